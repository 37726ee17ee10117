/*
 * Probes network modes while holding HttpClient.lock, trying mode 1 only, or modes 1, 2 and 3 in
 * turn when proxyAllowed, and stopping at the first success. It then records the outcome, clears
 * the started flag and wakes the threads waiting on the lock.
 */
package unnamed;

class ConnectTask implements Runnable {
	 ConnectTask(HttpClient instance, Boolean proxyAllowed) {
		this.client = instance;
		this.proxyAllowed = proxyAllowed;
	}

	 public void run() {
		synchronized (HttpClient.lock) {
			boolean ok = false;
			int mode = this.client.getNetworkMode();
			int[] tested = new int[] { 1, 2, 3 };
			int len = (this.proxyAllowed) ? 3 : 1; //是否重新尝试
			for (int i = 0; i < len; i++) {
				mode = tested[i];
				ok = HttpClient.runConnectionTest(this.client, mode);
				HttpClient.setInitialized(ok);
				if (ok) {
					break;
				}
			}
			HttpClient.setInitialized(ok);
			
			if (ok) {
				HttpClient.storeNetworkMode(this.client, mode);
			} else {
				// The fallback mode is set in memory only; unlike storeNetworkMode, it is not
				// persisted.
				HttpClient.setNetworkMode(2);
			}
			HttpClient.setStarted(false);
			HttpClient.lock.notifyAll();
		  
			if(!HttpClient.isInitialized())
			{
				HttpClient.offline = true;
			}
		}
	}

	private final  Boolean proxyAllowed;
	private final HttpClient client;
}
