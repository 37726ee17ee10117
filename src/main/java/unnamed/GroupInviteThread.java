package unnamed;

/**
 * Sends the selected emoji from GroupConfig to the current contact as a type-12 message.
 */
class GroupInviteThread extends Thread {
	private final BookScreen owner;

	GroupInviteThread(BookScreen bookscreen) {
		super();
		owner = bookscreen;
	}

	@Override
	public void run() {
		String shareteams[] = new String[1];
		shareteams[0] = String.valueOf(BookScreen.getContactOf(owner)
				.getId());
		ActivationService.getInstance().sendMessage(
				String.valueOf(Clock.getInstance().getCurrentTime()),
				shareteams,
				GroupConfig.selectedEmoji, (byte) 12);
	}
}
