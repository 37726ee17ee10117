package unnamed;

/**
 * Sends the text typed in the ChatScreen's input box to its current contact as a type-1 message.
 */
class SendTextThread extends Thread {
	private final ChatScreen owner;

	SendTextThread(ChatScreen chatScreen) {
		super();
		owner = chatScreen;
	}

	/**
	 * The recipient is the contact's phone number as a decimal string and the sender is the
	 * signed-in uin; the send runs on this thread, not the caller's.
	 */
	public void run() {
		String recipients[] = new String[1];
		recipients[0] = String.valueOf(owner.getContact().getPhoneNumber());
		MessageManager.getInstance().sendMessage(
				String.valueOf(SessionKeyStore.getInstance().getUserId()),
				recipients,
				ChatScreen.getDraftOf(owner), (byte) 1);
	}
}
