/*
 * Body of DownloadQueue's worker thread, which load starts: it loops forever, blocks on the
 * queue's monitor, and trims the queue after each wake-up.
 */
package unnamed;

class QueueWorker implements Runnable {

	private final DownloadQueue queue;

	QueueWorker(DownloadQueue queue) {
		this.queue = queue;
	}

	public void run() {
		while (true) {
			synchronized (DownloadQueue.getMonitor(queue)) {
				try {
					DownloadQueue.getMonitor(queue).wait();
					DownloadQueue.triggerTrim(queue);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				} catch (Throwable e) {
				}
			}
		}
	}

}
