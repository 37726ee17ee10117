package unnamed;

/**
 * Runs ChatScreen.sendCurrent off the calling thread.
 */
class VoiceResendThread extends Thread {
	private final ChatScreen owner;

	VoiceResendThread(ChatScreen chatScreen) {
		super();
		owner = chatScreen;
	}

	@Override
	public void run() {
		ChatScreen.sendCurrent(owner);
	}
}
