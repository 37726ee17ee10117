/*
 * Keeps one shared TCP connection to a message server and moves packets through two Vector queues.
 * connect opens a socket, retrying on a timer, then starts three worker threads. SendRunnable
 * drains sendQueue to the output stream. ReceiveThread reads length-prefixed packets into
 * recvQueue. DispatchRunnable hands those packets to the PacketListener. All three consult the
 * static connected flag, which disconnect clears before closing everything and notifying the
 * listener.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

public class SocketClient
{
    private SocketConnection socket;
    protected static SocketClient instance = null;
    protected static Object lock = new Object();
    /**
     * Static and volatile, so worker threads see a change made by connect or disconnect without
     * holding a lock.
     */
    public static volatile boolean connected = false;
    // -Dmsgserver.host / -Dmsgserver.port point the client at another server (e.g. 127.0.0.1)
    private final String[] serverHosts = System.getProperty("msgserver.host") != null
            ? new String[] { System.getProperty("msgserver.host") } : new String[] { "203.0.113.74", "203.0.113.75" };
    private final String port = System.getProperty("msgserver.port") != null ? System.getProperty("msgserver.port") : "14000";
    private DataOutputStream outputStream;
    private DataInputStream inputStream;
    private Thread receiveThread;
    private Thread sendThread;
    private Thread dispatchThread;
    private final Vector sendQueue;
    private final Vector recvQueue;
    public PacketListener listener;
    /**
     * retryLeft counts the reconnect attempts left in the current connect call and is reset to 3
     * on both success and give-up. retryDelay is the pause before each attempt.
     */
    int retryLeft;
    long retryDelay;
    boolean reconnecting;

    public SocketClient()
    {
        this.sendThread = null;
        this.sendQueue = new Vector();
        this.recvQueue = new Vector();
        this.retryLeft = 3;
        this.retryDelay = 5000L;
        this.reconnecting = false;
    }

    public static SocketClient getInstance()
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                {
                    instance = new SocketClient();
                }
            }
        }
        return instance;
    }

    public void setListener(final PacketListener packetListener)
    {
        this.listener = packetListener;
    }

    /**
     * Returns true once connected, or false when interrupted or after three failed retries. The
     * immediate attempt happens only when there is neither a connection nor a socket. Example: the
     * immediate attempt fails, then retries leave retryLeft at 2, 1 and 0. The third failed retry
     * returns false about 15 seconds in. IOExceptions other than a missing host escape from
     * openSocket.
     */
    public synchronized boolean connect() throws IOException
    {
    	if (!SocketClient.connected && socket == null)
        {
		    System.out.println("I am first connect server!");
		    this.openSocket();
        }
	    while (!SocketClient.connected)
	    {
	        System.out.println("I am reconnect server!");
	        try
	        {
	        	Thread.sleep(this.retryDelay);
	        }
	        catch (InterruptedException e)
	        {
	            return false;
	        }
	        System.out.println(new StringBuffer().append("I am ").append(this.retryLeft).append(" reconnect server!").toString());
	        this.openSocket();
	        --this.retryLeft;
	        if (this.retryLeft == 0 && !SocketClient.connected)
	        {
	            System.out.println("sorry!I have not connected server!");
	            this.retryLeft = 3;
	            return false;
	        }
    	}
        this.retryLeft = 3;
        
    	//发送，接收，分发线程
    	this.startSendThread();
        this.startReceiveThread();
        this.startDispatchThread();
        return true;
    }

    /**
     * Each worker thread is created once per client, so a reconnect reuses the running workers,
     * which resume when connected is set again.
     */
    private void startSendThread()
    {
        if (this.sendThread != null)
        {
            return;
        }
        (this.sendThread = new Thread(new SendRunnable(this))).setPriority(Thread.MAX_PRIORITY);
        this.sendThread.start();
    }

    private void startReceiveThread()
    {
        if (this.receiveThread == null)
        {
        	this.receiveThread = new ReceiveThread(this, "RcvThread");
        	this.receiveThread.start();
        }
    }

    private void startDispatchThread()
    {
        if (null != this.dispatchThread)
        {
            return;
        }
        (this.dispatchThread = new Thread(new DispatchRunnable(this))).setPriority(Thread.MAX_PRIORITY);
        this.dispatchThread.start();
    }

    public boolean send(final byte[] array)
    {
        return this.enqueue(array);
    }

    /**
     * Appends to the tail and wakes a SendRunnable waiting on the queue. Null is refused with
     * false, and queuing succeeds even while disconnected.
     */
    public boolean enqueue(final byte[] data)
    {
        if (data == null)
        {
            return false;
        }
        synchronized (this.sendQueue)
        {
            this.sendQueue.addElement(data);
            this.sendQueue.notifyAll();
        }
        return true;
    }

    private void openSocket() throws IOException
    {
        final Random random = new Random();
        final String host = this.serverHosts[random.nextInt(this.serverHosts.length)];
        try
        {
        	this.socket = (SocketConnection)Connector.open(new StringBuffer().append("socket://").append(host).append(":").append(this.port).toString());
        }
        catch (ConnectionNotFoundException connectionNotFoundException)
        {
            SocketClient.connected = false;
            return;
        }
        System.out.println(new StringBuffer().append("msocket address--->socket://").append(host).append(":").append(this.port).toString());
        this.outputStream = ((OutputConnection) this.socket).openDataOutputStream();
        this.inputStream = ((InputConnection) this.socket).openDataInputStream();
        if (this.outputStream != null && this.inputStream != null)
        {
        	SocketClient.connected = true;
        }
    }

    /**
     * Clears connected first so the worker loops stop using the streams. It then closes the
     * socket, output and input in turn, nulling each only if its close succeeded. After a
     * one-second pause, the finally block calls listener.onClose(error) in every outcome.
     */
    public synchronized void disconnect(final boolean error)
    {
    	SocketClient.connected = false;
        try
        {
            if (this.socket != null)
            {
                try
                {
                	this.socket.close();
                    synchronized (this)
                    {
                    	this.socket = null;
                    }
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }
            }
            if (this.outputStream != null)
            {
                try
                {
                	this.outputStream.close();
                    synchronized (this)
                    {
                    	this.outputStream = null;
                    }
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }
            }
            if (this.inputStream != null)
            {
                try
                {
                	this.inputStream.close();
                    synchronized (this)
                    {
                    	this.inputStream = null;
                    }
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            return;
        }
        finally
        {
            try
            {
                Thread.sleep(1000L);
            }
            catch (Exception e)
            {}
            if (this.listener != null)
            {
            	this.listener.onClose(error);
            }
        }
    }

    /**
     * A frame is a 4-byte big-endian length that counts itself, followed by the body. The returned
     * array keeps that header: for length 12, the four header bytes are rewritten and 8 more are
     * read, giving 12 bytes. A length below 4 throws, which ReceiveThread treats as a disconnect.
     */
    private byte[] readPacket() throws IOException
    {
    	//4个字节表示消息长度
        final int length = this.inputStream.readInt();
        if (length < 4)
        {
            throw new IOException();
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits, so these four calls emit the length most
        // significant byte first.
        byteArrayOutputStream.write(length >>> 24);
        byteArrayOutputStream.write(length >>> 16);
        byteArrayOutputStream.write(length >>> 8);
        byteArrayOutputStream.write(length);
        return readBytes(this.inputStream, length - 4, byteArrayOutputStream);
    }

    /**
     * Copies up to length bytes one at a time. If the stream ends early, the shorter array is
     * returned without an error.
     */
    protected static byte[] readBytes(final DataInputStream dataInputStream, final int length, final ByteArrayOutputStream byteArrayOutputStream) throws IOException
    {
        int value;
        for (int i = 0; i < length && (value = dataInputStream.read()) != -1; ++i)
        {
            byteArrayOutputStream.write(value);
        }
        return byteArrayOutputStream.toByteArray();
    }

    static Vector getSendQueue(final SocketClient client)
    {
        return client.sendQueue;
    }

    static DataOutputStream getOutputStream(final SocketClient client)
    {
        return client.outputStream;
    }

    static byte[] readPacketOf(final SocketClient client) throws IOException
    {
        return client.readPacket();
    }

    static Vector getRecvQueue(final SocketClient client)
    {
        return client.recvQueue;
    }
}
