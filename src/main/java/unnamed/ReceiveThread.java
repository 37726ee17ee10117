/*
 * Reader loop for a SocketClient. While connected, it blocks reading one length-prefixed packet,
 * appends it to the receive queue and wakes the dispatch thread with notifyAll. A read failure is
 * printed and triggers disconnect(true), which tells the listener about the error.
 */
package unnamed;

class ReceiveThread extends Thread
{
	private final SocketClient owner;

	ReceiveThread(final SocketClient client, final String name)
    {
    	super(name);
        this.owner = client;
    }

    public void run()
    {
    	while (true)
        {
            try
            {
            	//尝试读取返回的数据包
                byte[] b = null;
                if (SocketClient.connected)
                {
                	b = SocketClient.readPacketOf(owner);
                }
                //如果完成了一次数据包读取
                if (b != null)
                {
                    // Appending and notifying under the queue's lock lets DispatchRunnable's timed
                    // wait return as soon as a packet arrives.
                    synchronized (SocketClient.getRecvQueue(owner))
                    {
                    	//将数据包放进队列尾部
                        SocketClient.getRecvQueue(owner).addElement(b);
                        SocketClient.getRecvQueue(owner).notifyAll();
                    }
                }
                
            }
            catch (Throwable t)
            {
            	t.printStackTrace();
                System.out.println("receive error");
                try
                {
                	// a socket closed by disconnect() (connected already false) must not close the next one
                	if (SocketClient.connected) owner.disconnect(true);
                }
                catch (Throwable t2)
                {
                	t2.printStackTrace();
                }
            }
        }
    }
}
