package unnamed;

/**
 * Told the result code of each login answer (2 asks for a forced upgrade, 3 offers one).
 */
public interface LoginResultCallback {

	/**
	 * Called for each login answer with the server's result code.
	 */
	void onResult(int resultCode);
}
