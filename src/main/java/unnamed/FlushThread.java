package unnamed;

/**
 * Runs the ChatScreen call manager's flush on its own thread.
 */
class FlushThread extends Thread {
	private final ChatScreen owner;

	FlushThread(ChatScreen chatScreen) {
		super();
		owner = chatScreen;
	}

	@Override
	public void run() {
		ChatScreen.getCallManager(owner).flush();
	}
}
