package unnamed;

/**
 * Does the same as InviteSendThread but with message type 1.
 */
class InviteRetryThread extends Thread {
	private final ChatScreen owner;

	InviteRetryThread(ChatScreen bookscreen) {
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
				ChatScreen.getSelectedOf(owner).content, (byte) 1);
	}
}
