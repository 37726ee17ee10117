/*
 * Lends out at most one HttpConnectionWrapper at a time. acquire builds a fresh wrapper for the
 * URL and sets the busy flag. While the flag is set, acquire returns null rather than waiting.
 * release closes the given wrapper and clears the flag, so every successful acquire needs a
 * matching release.
 */
package unnamed;

public class ConnectionPool
{
    boolean inUse;
	//一次只能发送一个
    private HttpConnectionWrapper connection;
    private static ConnectionPool instance = null;
    protected static Object lock = new Object();
    
    public ConnectionPool()
    {
    	this.inUse = false;
    }
    
    /**
     * The second null check, made under the lock, stops two racing callers from each creating an
     * instance.
     */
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
    
    public synchronized HttpConnectionWrapper acquire(final String url)
    {
        if (null == url)
        {
            return null;
        }
        if (!this.inUse)
        {
            connection = new HttpConnectionWrapper(url);
            this.inUse = true;
            return this.connection;
        }
        return null;
    }
    
    public synchronized void release(final HttpConnectionWrapper conn)
    {
        if (null == conn)
        {
            return;
        }
        try
        {
        	conn.close();
        }
        finally
        {
            this.notify();
            this.inUse = false;
        }
    }
}
