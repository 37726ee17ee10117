package unnamed;

/**
 * Sends a type-12 message to the ChatScreen's current contact: the selected message's emoji code
 * again.
 */
class InviteSendThread extends Thread {
	private final ChatScreen owner;

	InviteSendThread(ChatScreen bookscreen) {
		super();
		owner = bookscreen;
	}

	@Override
	public void run() {
		String shareteams[] = new String[1];
		shareteams[0] = String.valueOf(owner.getContact()
				.getPhoneNumber());
		MessageManager.getInstance().sendMessage(
				String.valueOf(SessionKeyStore.getInstance().getUserId()),
				shareteams,
				ChatScreen.getSelectedOf(owner).content,
				(byte) 12);
	}
}
