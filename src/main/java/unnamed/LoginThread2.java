package unnamed;

/**
 * Runs ChatScreen.sendCurrent off the calling thread.
 */
class LoginThread2 extends Thread {
	private final ChatScreen owner;

	LoginThread2(ChatScreen bookscreen) {
		super();
		owner = bookscreen;
	}

	@Override
	public void run() {
		ChatScreen.sendCurrent(owner);
	}
}
