/*
 * Worker thread that repeatedly polls HttpClient's request queue and runs each request through
 * performRequest. It holds the connection and streams of the current request so HttpClient can
 * close them through closeStreams. The cancelled flag is set by HttpClient.cancelAll and read
 * through shouldStop.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

class WorkerThread extends Thread{
	 WorkerThread(HttpClient instance) {
		this.client = instance;
		this.cancelled = false;
		this.connection = null;
		this.input = null;
		this.output = null;
	}
	/**
	 * Declared volatile so a flag set by cancelAll on another thread is seen by the running
	 * transfer.
	 */
	volatile boolean cancelled;
	HttpConnection connection;
	DataInputStream input;
	OutputStream output;
	public void run() {
		HttpRequest req = null;
		while (HttpClient.isInUse(this.client)) {
			try {
				// While a ConnectTask probe holds HttpClient.lock, this blocks until the probe is
				// done, then sleeps 1 ms and wakes the other waiters.
				if (HttpClient.isStarted()) {
					synchronized (HttpClient.lock) {
						try {
							Thread.sleep(1L);
						} catch (Exception e) {
							e.printStackTrace();
						}
						HttpClient.lock.notifyAll();
					}
				}
				// The first poll argument follows thread priority: 10 for MAX_PRIORITY, 5 for
				// NORM_PRIORITY and 1 otherwise.
				if (getPriority() == Thread.MAX_PRIORITY) {
					req = (HttpRequest) HttpClient.getRequestQueue(this.client).poll(10, HttpClient.getQueueKey(this.client), 0);
				} else if (getPriority() == Thread.NORM_PRIORITY) {
					req = (HttpRequest) HttpClient.getRequestQueue(this.client).poll(5, HttpClient.getQueueKey(this.client), 0);
				} else {
					req = (HttpRequest) HttpClient.getRequestQueue(this.client).poll(1, HttpClient.getQueueKey(this.client), 0);
				}
				if (null != req) {
					if (!req.isDone()) {
						// Cleared before each request, so a cancelAll only affects the transfer
						// that was running at the time.
						this.cancelled = false;
						this.client.performRequest(req, this, true);
					}

				} else {

					continue;
				}
			} catch (OutOfMemoryError ex) {
				continue;
			} catch (Throwable ex) {
				continue;
			}
		}
	}

	/**
	 * Each resource is closed in its own try block so one failure does not keep the others open,
	 * and each field is nulled once closed.
	 */
	public void closeStreams() {
		try {
			if (this.input != null) {
				this.input.close();
				this.input = null;
			}
		} catch (Exception e) {
		}
		try {
			if (this.output != null) {
				this.output.close();
				this.output = null;
			}
		} catch (Exception e) {
		}
		try {
			if (this.connection != null) {
				this.connection.close();
				this.connection = null;
			}
		} catch (Exception e) {
		}
	}

	private final HttpClient client;
}
