/*
 * Sends the content of the ChatScreen's selected message to its current contact as a type-1
 * message from the user id in SessionKeyStore, off the calling thread.
 */
package unnamed;

class InviteRetryThread extends Thread {
	private final ChatScreen owner;

	InviteRetryThread(ChatScreen chatScreen) {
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
				ChatScreen.getSelectedOf(owner).content, (byte) 1);
	}
}
