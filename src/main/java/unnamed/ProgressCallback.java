/*
 * Callback for progress reported as text, byte counts, a start length and finish.
 */
package unnamed;

public interface ProgressCallback {

	void onText(String title, int progress);

	void onBytes(long bytes, int progress);

	void onStart(long length, int progress);

	void onFinish(long bytes, int progress);
}
