package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.io.HttpConnection;

public class RequestManager
{
	private final int unknownCode = 999;
	private final int successCode = 0;
	private final int retryCode = -1;
	private final int failCode = -2;
	private static RequestManager instance = null;
	
    GuardedQueue queue;
    RequestTask current;
    
    
    public RequestManager()
    {
    	queue = new GuardedQueue();
    	this.current = null;
    }
    
    public static RequestManager getInstance()
    {
        if (instance == null)
        {
            instance = new RequestManager();
        }
        return instance;
    }
    
    
    private String getRequestUrl(final RequestTask requestTask)
    {
        if (requestTask == null || requestTask.url == null)
        {
            return null;
        }
        if (requestTask.type != 0 && requestTask.type != 1)
        {
            return null;
        }
        return requestTask.url;
    }
    
    public synchronized void process(RequestTask rt) 
    {
        int result = this.unknownCode;
        synchronized (queue)
        {
            if (queue != null) 
            {
                queue.enqueue(rt);
            }
        }
        while (!queue.isQueueEmpty())
        {
            current = (RequestTask) queue.peek();
            result = this.doRequest(current);
            switch (result)
            {
                case failCode: 
                {
                    current.callback.onResult(current, false);
                    queue.dequeue();
                    break;
                }
                case retryCode: 
                {
                    result = this.doRequest(current);
                    if (result < 0)
                    {
                        current.callback.onResult(current, false);
                        queue.dequeue();
                        break;
                    }
                   
                    current.callback.onResult(current, true);
                    queue.dequeue();
                    break;
                }
                case successCode: 
                {
                    current.callback.onResult(current, true);
                    queue.dequeue();
                    break;
                }
            }
        }
    }
    
    public int doRequest(final RequestTask requestTask)
    {
        if (requestTask == null || requestTask.url == null)
        {
            return successCode;
        }
        //判断是否已完成请求请求
        if (requestTask.done)
        {
            return successCode;
        }
       //获取请求URL
        final String url = this.getRequestUrl(requestTask);
        //未知请求
        if (null == url)
        {
            return this.failCode;
        }
        //从连接池中获取连接
        final HttpConnectionWrapper conn = ConnectionPool.getInstance().acquire(url);
        //获取不到连接，则直接返回无连接消息
        if (null == conn)
        {
            return this.retryCode;
        }
        try
        {
            try
            {
            	//配置头文件
            	if (requestTask.type == 0)
                {
                    conn.configure(1);
                }
                else
                {
                	conn.configure(2);
                }
                
            	if (requestTask.type == 0)
                {
                    conn.postWithProgress(requestTask.data, null);
                }
                else
                {
                	conn.setGetMethod();
                }
                
            	final int responseCode = conn.getResponseCode();
            	//获取服务器端返回数据
                final byte[] array = conn.readResponse(null);
                boolean handleSuccess = false;
                try
                {
                	//处理服务端返回数据,解析 成功 失败
                    handleSuccess = this.handleResponse(requestTask.requestId, responseCode, array, requestTask.type);
                }
                catch (Throwable t)
                {
                	handleSuccess = false;
                }
                if (handleSuccess)
                {
                    return successCode;
                }
                return failCode;
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            	return this.retryCode;
            }
        }
        finally
        {
        	//关闭Http连接和流IO
            conn.close();
            //将已用完的连接放回到连接池中
            ConnectionPool.getInstance().release(conn);
        }
    }
    
    
    
    private boolean handleResponse(long requestId, int responseCode, final byte[] array, final int type)
    {
        //HTTP_OK
        if (responseCode != HttpConnection.HTTP_OK)
        {
            return false;
        }
        if (array == null)
        {
            return false;
        }
        int i;
        if (type == 0)
        {
            int index = -1;
            String string;
            try
            {
                //返回服务器端数据
            	string = new String(array, "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                return false;
            }
            
            //用“&”分隔字符串
            final String[] split = AppUtil.splitString(string, "&");
            if (null == split)
            {
                return false;
            }

            boolean retFound;
            boolean success;
            boolean errmsgFound;
            for (retFound = false, success = false, errmsgFound = false, i = 0; i < split.length; ++i)
            {
                final String s = split[i];
                if (null != s)
                {
                	if (!retFound)
                    {
                        index = AppUtil.lastIndexOfString(s, "ret=");
                        if (index >= 0)
                        {
                        	retFound = true;
                            final String substring = s.substring(index + 4);
                            if (substring.equals("0"))//“ret=”参数为0时，表示成功
                            {
                                success = true;
                                continue;
                            }
                            else
                            {
                                success = false;
                            }
                        }
                    }
                	if (!errmsgFound)
                    {
                        final String key = "errmsg=";
                        final int index2 = s.indexOf(key);
                        int index3;
                        if ((index3 = s.indexOf("\n\t</body>")) > key.length() && index2 >= 0)
                        {
                            errmsgFound = true;
                            s.substring(index2 + key.length(), index3);
                        }
                    }
                	if (retFound && errmsgFound)
                    {
                        break;
                    }
                }
            }
            if (success)
            {
                return true;
            }
        }
        else
        {
        	if (array.length < 4)
            {
                return false;
            }
            final byte flag = array[0];
            final byte key2 = array[1];
            if (flag == 1)
            {
            	final int length = array.length - 4;
                final byte[] newMsg = new byte[length];
                for (i = 0; i < length; ++i)
                {
                    newMsg[i] = (byte)(array[4 + i] ^ key2);
                }
                MessageManager.getInstance().handlePacket(newMsg);
                MessageManager.getInstance().setTimestamp(requestId);
            }
            else
            {
                MessageManager.getInstance().handlePacket(array);
            }
            return true;
        }
        return false;
    }
    
    
}
