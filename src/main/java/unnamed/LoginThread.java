package unnamed;

/**
 * Logs in on a background thread with the account and password entered on
 * the login screen.
 */
class LoginThread extends Thread {
	private final LoginScreen screen;

	/**
	 * @param screen
	 *            is the login screen object
	 */
	LoginThread(final LoginScreen screen) {
		this.screen = screen;
	}

	/**
	 * Reads the field texts when the thread runs, not when it is created.
	 */
	public void run() {
		AppController.getInstance().getEngine().login(Flags.LOGIN,
				LoginScreen.getAccountField(screen).getText(),
				LoginScreen.getPasswordField(screen).getText());
	}
}
