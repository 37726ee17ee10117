/*
 * Wraps a single MIDP HttpConnection for one request. configure must run first: it opens the
 * connection for the stored URL and sets a header profile chosen by an integer code. The body is
 * then sent with post or postWithProgress, or the method is switched with setGetMethod. After
 * that, getResponseCode and readResponse fetch the result, and close releases the connection.
 * Every step after configure uses the connection field, which is null until configure succeeds and
 * again after close.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class HttpConnectionWrapper
{
    private String url;
    private final int bufferSize;
    private HttpConnection connection;
    DataInputStream inputStream;
    DataOutputStream outputStream;
    
    
    public HttpConnectionWrapper(final String stringUrl)
    {
    	url = null;
        bufferSize = 2048;
        connection = null;
        inputStream = null;
        outputStream = null;
        setUrl(stringUrl);
    }
    
    
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    public void configure(int method) throws IOException
    {
		try
		{
			// An open failure is printed and rethrown, so no headers are set and connection keeps
			// its earlier value, which is null on a fresh wrapper.
			this.connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		
        // Code -1 adds a proxy host header. Code 1 sets an octet-stream keep-alive profile. Code 2
        // sets a keep-alive profile with an Accept-Encoding header. Code 0 or any other value
        // falls back to the profile that closes the connection. RequestManager passes 1 for POST
        // tasks and 2 for GET tasks.
        switch (method)
        {
            case -1:
            {
            	//HTTP请求通过代理服务器会被转发到Web服务器
                this.setProxyHeaders();
                break;
            }
            case 0:
            {
                this.setKjavaHeaders();
                break;
            }
            case 1:
            {
                this.setDataHeaders();
                break;
            }
            case 2:
            {
                this.setGzipHeaders();
                break;
            }
            default:
            {
                // 默认使用K平台网路属性 
                this.setKjavaHeaders();
                break;
            }
        }
    }
    
    
    /**
     * Uploads data as a POST body in bufferSize chunks and reports progress after each chunk. Null
     * or empty data returns without touching the connection. configure must have run first. Any
     * failure is rethrown as an IOException carrying the original text, and the output stream is
     * closed in every case.
     */
    public void postWithProgress(final byte[] data, final ProgressListener listener) throws IOException
    {
        if (data == null || data.length == 0)
        {
            return;
        }
        try
        {
            this.connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            this.connection.setRequestMethod("POST");
            final OutputConnection outputConnection = (OutputConnection) this.connection;
            this.outputStream = outputConnection.openDataOutputStream();
            //2048
            int remaining = bufferSize;
            int offset = 0;
            if (null != listener)
            {
                //回调进度
                listener.onProgress(false, offset, remaining);
            }
            // Example with 5000 bytes: writes of 2048, 2048 and 904, with progress reports of
            // 2048, 4096 and 5000 out of 5000. The report before the loop passes 0 and bufferSize
            // rather than the total.
            while (offset < data.length)
            {
                if (offset + remaining > data.length)
                {
                    //保留剩余字节数
                    remaining = data.length - offset;
                }
                //写入data中[offset, offset+remaining)数据
                this.outputStream.write(data, offset, remaining);
                offset += remaining;
                if (null != listener)
                {
                    listener.onProgress(false, offset, data.length);
                }
            }
            // After the payload, 256 zero bytes are written. The Content-Length header set above
            // counts only data.length.
            final byte[] zeroBytes = new byte[256];
            this.outputStream.write(zeroBytes, 0, 256);
            this.outputStream.flush();
        }
        catch (Exception e)
        {
            throw new IOException(e.toString());
        }
        finally
        {
            if (this.outputStream != null)
            {
                try
                {
                    this.outputStream.close();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
        }
    }
    /**
     * Same chunked POST as postWithProgress, but without progress callbacks or trailing zero
     * bytes. It also asks for the response code before the stream is closed, discarding the value.
     */
    public void post(final byte[] data, final int retry) throws IOException
    {
        if (data == null || data.length == 0)
        {
            return;
        }
        try
        {
            this.connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            this.connection.setRequestMethod("POST");
            final OutputConnection outputConnection = (OutputConnection) this.connection;
            this.outputStream = outputConnection.openDataOutputStream();
            int remaining = 2048;
            int offset = 0;
            while (offset < data.length)
            {
                if (offset + remaining > data.length)
                {
                    remaining = data.length - offset;
                }
                this.outputStream.write(data, offset, remaining);
                offset += remaining;
            }
            this.connection.getResponseCode();
        }
        catch (Exception e)
        {
        	throw new IOException(e.toString());
        }
        finally
        {
            if (this.outputStream != null)
            {
                try
                {
                    this.outputStream.close();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Returns 400 in place of any error, including a connection that was never opened, so a caller
     * cannot tell a failure from a real 400 reply.
     */
    public int getResponseCode()
    {
        try
        {
            return this.connection.getResponseCode();
        }
        catch (Throwable e)
        {
        	int unknownCode = 400;
        	return unknownCode;
        }
    }
 
    
    /**
     * Setting connection to null after closing makes repeated calls do nothing. This matters
     * because RequestManager's close is followed by the pool's release, which closes again.
     */
    public void close()
    {
        if (connection != null)
        {
            try
            {
            	connection.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            connection = null;
        }
    }
    
    
    /**
     * This and the other header helpers print and swallow failures, so configure still returns
     * normally.
     */
    private void setDataHeaders()
    {
        try
        {
            this.connection.setRequestProperty("User-Agent", "MicroMsg Android Client");
            this.connection.setRequestProperty("Connection", "keep-alive");
            this.connection.setRequestProperty("Content-Type", "application/octet-stream");
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
    }
    
    private void setGzipHeaders()
    {
        try
        {
            this.connection.setRequestProperty("User-Agent", "MicroMsg Android Client");
            this.connection.setRequestProperty("Accept-Encoding", "qzip");
            this.connection.setRequestProperty("Connection", "keep-alive");
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
    }
    
    private void setKjavaHeaders()
    {
        try
        {
            this.connection.setRequestProperty("User-Agent", "MicroMsg Kjava Client");
            this.connection.setRequestProperty("Content-Type", "application/octet-stream");
            this.connection.setRequestProperty("Connection", "close");
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
    } 
    
    private void setProxyHeaders()
    {
        try
        {
            this.connection.setRequestProperty("X-Online-Host", "gateway.example");
            this.connection.setRequestProperty("User-Agent", "MicroMsg Kjava Client");
            this.connection.setRequestProperty("Content-Type", "application/octet-stream");
            this.connection.setRequestProperty("Connection", "close");
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
    }
    
    
    
    /**
     * Switches the already opened connection to GET. Errors, including a null connection, are
     * printed and ignored.
     */
    public void setGetMethod()
    {
        try
        {
            this.connection.setRequestMethod("GET");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    
    
    /**
     * Reads the whole body in 2048-byte reads until end of stream and returns it. Any error, even
     * after some bytes arrived, yields null rather than partial data.
     */
    public byte[] readResponse(final ProgressListener listener)
    {
        byte[] result = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(outputStream);
        InputStream responseStream = null;
        try
        {
            responseStream = ((InputConnection) this.connection).openInputStream();
            final int count = 2048;
            final byte[] buffer = new byte[count];
            int bytesRead;
            do
            {
                // read may return fewer bytes than asked, or none. Only positive counts are
                // copied, and the loop ends only on -1.
                bytesRead = responseStream.read(buffer, 0, count);
                if (bytesRead > 0)
                {
                    dataOutput.write(buffer, 0, bytesRead);
                }
            }
            while (bytesRead != -1);
            result = outputStream.toByteArray();
        }
        catch (Throwable e)
        {
        }
        finally
        {
            try
            {
                if (outputStream != null)
                {
                	outputStream.close();
                }
                if (responseStream != null)
                {
                    responseStream.close();
                }
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
        }
        return result;
    }
}
