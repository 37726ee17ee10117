package unnamed;

/**
 * Sends the emoji picked in EmojiPickerScreen to the current contact as a type-12 message.
 */
class GroupInviteThread extends Thread {
	private final ChatScreen owner;

	GroupInviteThread(ChatScreen bookscreen) {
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
				EmojiPickerScreen.selectedEmoji, (byte) 12);
	}
}
