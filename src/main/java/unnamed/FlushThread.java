package unnamed;

/**
 * Runs the BookScreen call manager's flush on its own thread.
 */
class FlushThread extends Thread {
	private final BookScreen owner;

	FlushThread(BookScreen bookscreen) {
		super();
		owner = bookscreen;
	}

	@Override
	public void run() {
		BookScreen.getCallManager(owner).flush();
	}
}
