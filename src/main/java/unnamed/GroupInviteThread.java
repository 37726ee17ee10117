package unnamed;

/**
 * Sends the emoji picked in EmojiPickerScreen to the current contact as a type-12 message.
 */
class GroupInviteThread extends Thread {
	private final ChatScreen owner;

	GroupInviteThread(ChatScreen chatScreen) {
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
				EmojiPickerScreen.selectedEmoji, (byte) 12);
	}
}
