/*
 * Worker thread for PimBridge: it runs any pending init, then takes queued requests and dispatches
 * each one until the bridge stops running.
 */
package unnamed;

class CommandWorker extends Thread {
	private final PimBridge bridge;

	CommandWorker(PimBridge bridge) {
		this.bridge = bridge;
	}

	public void run() {
		PimRequest request = null;
		while (PimBridge.isRunning(this.bridge)) {
			// Every Throwable, even OutOfMemoryError, is discarded here, so one failing request
			// does not end the thread.
			try {
				if (PimBridge.isInitPending(this.bridge))
					this.bridge.init();
				request = (PimRequest) PimBridge.getQueue(this.bridge).take();

				if ((null == request) || (request.isCancelled()))
					continue;
				PimBridge.dispatch(this.bridge, request);
			} catch (OutOfMemoryError e) {
			} catch (Throwable e) {
			}

			request = null;
		}
	}
}
