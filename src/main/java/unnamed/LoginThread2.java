package unnamed;

/**
 * Runs BookScreen.sendCurrent off the calling thread.
 */
class LoginThread2 extends Thread {
	private final BookScreen owner;

	LoginThread2(BookScreen bookscreen) {
		super();
		owner = bookscreen;
	}

	@Override
	public void run() {
		BookScreen.sendCurrent(owner);
	}
}
