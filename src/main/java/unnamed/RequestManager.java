/*
 * Runs HTTP request tasks one at a time through a queue. process adds a task, then drains the
 * whole queue by sending the head task with doRequest. doRequest borrows the single pooled
 * connection, configures it by task type, sends, reads, and passes the reply to handleResponse.
 * The returned code decides whether the callback reports success or failure, and a retry code
 * earns exactly one more attempt.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.io.HttpConnection;

public class RequestManager
{
	/**
	 * These are the result codes returned by doRequest. Because they are final with constant
	 * initializers, process can use them as case labels.
	 */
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
    
    
    /**
     * Returns the URL only for type 0 (POST) or type 1 (GET). Any other type yields null, which
     * doRequest turns into failCode.
     */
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
    
    /**
     * Synchronized so that only one caller drains the queue at a time. A second caller waits at
     * the method lock before its task is even queued.
     */
    public synchronized void process(RequestTask task) 
    {
        int result = this.unknownCode;
        synchronized (queue)
        {
            if (queue != null) 
            {
                queue.enqueue(task);
            }
        }
        while (!queue.isQueueEmpty())
        {
            current = (RequestTask) queue.peek();
            result = this.doRequest(current);
            // Example: a task whose first attempt finds the pool busy gets retryCode and is tried
            // once more. If that attempt also returns a negative code, its callback receives
            // false. Each of the three cases dequeues the head.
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
    
    /**
     * Returns successCode without any network work for a null task, a null URL or a task already
     * marked done. failCode means an unknown type or a rejected reply. retryCode means the pool
     * had no free wrapper or sending threw.
     */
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
            // Type 0 uses header profile 1 and a POST body. Type 1 uses profile 2 and GET.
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
                final byte[] response = conn.readResponse(null);
                boolean handleSuccess = false;
                // An exception thrown while parsing, or by MessageManager, counts as failure
                // rather than retry.
                try
                {
                	//处理服务端返回数据,解析 成功 失败
                    handleSuccess = this.handleResponse(requestTask.requestId, responseCode, response, requestTask.type);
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
            	// Errors from configure, the upload or setGetMethod are retried. The finally block
            	// still closes the wrapper and returns it to the pool, which clears the busy flag
            	// for the next task.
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
    
    
    
    /**
     * Accepts only HTTP 200 with a non-null body. Type 0 replies are text fields split on "&".
     * They succeed only when the first field containing ret= has exactly "0" after its last ret=.
     * For example, "a=1&ret=0" succeeds and "ret=01" fails. Replies of any other type count as
     * success once they reach MessageManager.
     */
    private boolean handleResponse(long requestId, int responseCode, final byte[] response, final int type)
    {
        //HTTP_OK
        if (responseCode != HttpConnection.HTTP_OK)
        {
            return false;
        }
        if (response == null)
        {
            return false;
        }
        int i;
        if (type == 0)
        {
            int index = -1;
            String text;
            try
            {
                //返回服务器端数据
            	text = new String(response, "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                return false;
            }
            
            //用“&”分隔字符串
            final String[] fields = AppUtil.splitString(text, "&");
            if (null == fields)
            {
                return false;
            }

            boolean retFound;
            boolean success;
            boolean errmsgFound;
            // Once ret= has been seen, later fields are not checked for it. The loop breaks early
            // only after an errmsg= field that also contains the body marker has been found.
            for (retFound = false, success = false, errmsgFound = false, i = 0; i < fields.length; ++i)
            {
                final String s = fields[i];
                if (null != s)
                {
                	if (!retFound)
                    {
                        index = AppUtil.lastIndexOfString(s, "ret=");
                        if (index >= 0)
                        {
                        	retFound = true;
                            final String retValue = s.substring(index + 4);
                            if (retValue.equals("0"))//“ret=”参数为0时，表示成功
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
                        final int errmsgStart = s.indexOf(key);
                        int bodyEnd;
                        if ((bodyEnd = s.indexOf("\n\t</body>")) > key.length() && errmsgStart >= 0)
                        {
                            errmsgFound = true;
                            s.substring(errmsgStart + key.length(), bodyEnd);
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
        	// Byte 0 is a flag and byte 1 a key; bytes 2 and 3 are skipped. With flag 1, the bytes
        	// from index 4 on are XORed with the key, so a 10-byte reply yields a 6-byte message.
        	// The request id is then recorded as the timestamp. Any other flag passes the whole
        	// reply on unchanged.
        	if (response.length < 4)
            {
                return false;
            }
            final byte flag = response[0];
            final byte xorKey = response[1];
            if (flag == 1)
            {
            	final int length = response.length - 4;
                final byte[] newMsg = new byte[length];
                for (i = 0; i < length; ++i)
                {
                    newMsg[i] = (byte)(response[4 + i] ^ xorKey);
                }
                MessageManager.getInstance().handlePacket(newMsg);
                MessageManager.getInstance().setTimestamp(requestId);
            }
            else
            {
                MessageManager.getInstance().handlePacket(response);
            }
            return true;
        }
        return false;
    }
    
    
}
