/*
 * Consumer loop for the client's receive queue. Each pass takes at most one packet from the head
 * and hands it to the owner's listener. If nothing is left, it then waits on the queue's monitor
 * for up to five seconds. ReceiveThread calls notifyAll after adding a packet, which ends that
 * wait early.
 */
package unnamed;

class DispatchRunnable implements Runnable
{
	private final SocketClient owner;

	DispatchRunnable(final SocketClient socketClient)
    {
        this.owner = socketClient; 
    }

    public void run()
    {
        while (true)
        {
            try
            {
                byte[] b = null;
                if (!SocketClient.getRecvQueue(owner).isEmpty()) 
                {
                	//从队列头部开始处理接收到的数据包
                    b = (byte[])SocketClient.getRecvQueue(owner).elementAt(0);
                    SocketClient.getRecvQueue(owner).removeElementAt(0);
                }
                //如果接收数据包非空
                if (b != null)
                {
                    // The listener's returned string is ignored. Any exception it throws is
                    // printed and the loop keeps running.
                    owner.listener.handlePacket(b);
                }
                
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
            catch (Throwable t)
            {
            	t.printStackTrace();
            }
            synchronized (SocketClient.getRecvQueue(owner))
            {
                try
                {
                    if (SocketClient.getRecvQueue(owner).isEmpty())//接收队列为空
                    {
                    	//则继续等待。5s
                    	SocketClient.getRecvQueue(owner).wait(5000L);
                    }
                }
                catch (Throwable t)
                {
                	t.printStackTrace();
                }
            }
        }
    }
}
