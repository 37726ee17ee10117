package unnamed;

/**
 * Sends a type-12 message to the ChatScreen's current contact: the selected message's emoji code
 * again.
 */
class InviteSendThread extends Thread {
	private final ChatScreen owner;

	InviteSendThread(ChatScreen chatScreen) {
		super();
		owner = chatScreen;
	}

	@Override
	public void run() {
		String recipients[] = new String[1];
		recipients[0] = String.valueOf(owner.getContact()
				.getPhoneNumber());
		MessageManager.getInstance().sendMessage(
				String.valueOf(SessionKeyStore.getInstance().getUserId()),
				recipients,
				ChatScreen.getSelectedOf(owner).content,
				(byte) 12);
	}
}
