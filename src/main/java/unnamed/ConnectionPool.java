package unnamed;

public class ConnectionPool
{
    boolean inUse;
	//一次只能发送一个
    private HttpRequest2 connection;
    private static ConnectionPool instance = null;
    protected static Object lock = new Object();
    
    public ConnectionPool()
    {
    	this.inUse = false;
    }
    
    public static ConnectionPool getInstance()
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                {
                    instance = new ConnectionPool();
                }
            }
        }
        return instance;
    }
    
    public synchronized HttpRequest2 acquire(final String url)
    {
        if (null == url)
        {
            return null;
        }
        if (!this.inUse)
        {
            connection = new HttpRequest2(url);
            this.inUse = true;
            return this.connection;
        }
        return null;
    }
    
    public synchronized void release(final HttpRequest2 httpRequest2)
    {
        if (null == httpRequest2)
        {
            return;
        }
        try
        {
        	httpRequest2.close2();
        }
        finally
        {
            this.notify();
            this.inUse = false;
        }
    }
}
