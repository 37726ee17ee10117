/*
 * Writer loop for a SocketClient. While connected, it removes the oldest queued packet, writes and
 * flushes it to the socket stream, then pauses 50 ms. When the queue is empty, it waits up to five
 * seconds on the queue's monitor, and enqueue's notifyAll cuts that wait short. Packets queued
 * while disconnected stay queued.
 */
package unnamed;

class SendRunnable implements Runnable
{
	private final SocketClient owner;

	SendRunnable(final SocketClient socketClient)
    {
        this.owner = socketClient;
    }

    public void run()
    {
        while (true)
        {
            if (SocketClient.connected)
            {
                try
                {
                	
                    byte[] b = null;//发送的数据包
                    //判断发送队列是否为空
                    if (!SocketClient.getSendQueue(owner).isEmpty())
                    {
                    	//从队列头部读取发送数据包
                        b = (byte[])SocketClient.getSendQueue(owner).elementAt(0);
                        // The packet leaves the queue before the write, so a packet whose write
                        // throws is not sent again.
                        SocketClient.getSendQueue(owner).removeElementAt(0);
                    }
                    //数据包非空
                    if (b != null)
                    {
                        SocketClient.getOutputStream(owner).write(b, 0, b.length);
                        SocketClient.getOutputStream(owner).flush();
                    }
                    Thread.sleep(50L);
                }
                catch (Throwable t)
                {
                	t.printStackTrace();
                    System.out.println("send error");
                    try
                    {
                    	// A failed write closes the socket and reports the error to the listener
                    	// through disconnect(true).
                    	owner.disconnect(true);
                    }
                    catch (Throwable t2)
                    {
                    	t2.printStackTrace();
                    }
                }
            }
            synchronized (SocketClient.getSendQueue(owner))
            {
                if (SocketClient.getSendQueue(owner).isEmpty())
                {
                    try
                    {
                    	SocketClient.getSendQueue(owner).wait(5000L);
                    }
                    catch (Throwable t) {}
                }
            }
        }
    }
}
