package unnamed;

/**
 * Sends a type-12 message to the BookScreen's current contact, using the selected entry's phone
 * number and the current time as the message id.
 */
class InviteSendThread extends Thread {
	private final BookScreen owner;

	InviteSendThread(BookScreen bookscreen) {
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
				BookScreen.getSelectedOf(owner).phone,
				(byte) 12);
	}
}
