package unnamed;

/**
 * Does the same as InviteSendThread but with message type 1.
 */
class InviteRetryThread extends Thread {
	private final BookScreen owner;

	InviteRetryThread(BookScreen bookscreen) {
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
				BookScreen.getSelectedOf(owner).phone, (byte) 1);
	}
}
