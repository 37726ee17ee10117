package unnamed;

import java.util.TimerTask;

/**
 * Sends the invitation typed in FriendListScreen's SMS form to each number in it (separated by
 * ';'), as an invitation: for a number that has no account the server passes the text on as an
 * SMS. It is not kept as a chat message.
 */
class SubmitTask extends TimerTask {
	private final FriendListScreen owner;

	SubmitTask(FriendListScreen owner) {
		this.owner = owner;
	}

	public void run() {
		// The appended ';' closes the last number. An empty field or a doubled ';' still sends
		// once with an empty number.
		String numbers = FriendListScreen.getNumberField(owner).getString() + ";";
		String text = FriendListScreen.getMessageField(owner).getString();
		for (int start = 0, end; (end = numbers.indexOf(';', start)) >= 0; start = end + 1) {
			String number = numbers.substring(start, end).trim();
			try {
				// Each number gets its own call, and the text is encoded as UTF-8 again for each.
				MessageManager.getInstance().sendInvite(new String[] { number }, text.getBytes("UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
