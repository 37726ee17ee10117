/*
 * Callback with one method, called to signal that a piece of work has finished.
 */
package unnamed;

public interface Completion {

	void onDone();
}
