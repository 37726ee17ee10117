package unnamed;

import java.util.TimerTask;

/**
 * Sends the invitation typed in FriendListScreen's SMS form to each number in it (separated by
 * ';'). The text goes out as a Q信 message; for a number that has no account the server passes
 * it on as an SMS.
 */
class SubmitTask extends TimerTask {
	private final FriendListScreen owner;

	SubmitTask(FriendListScreen owner) {
		this.owner = owner;
	}

	public void run() {
		String numbers = FriendListScreen.getNumberField(owner).getString() + ";";
		String text = FriendListScreen.getMessageField(owner).getString();
		String own = String.valueOf(SessionKeyStore.getInstance().getUserId());
		for (int start = 0, end; (end = numbers.indexOf(';', start)) >= 0; start = end + 1) {
			String number = numbers.substring(start, end).trim();
			if (number.length() > 0) {
				MessageManager.getInstance().sendMessage(own, new String[] { number }, text, (byte) 1);
			}
		}
	}
}
