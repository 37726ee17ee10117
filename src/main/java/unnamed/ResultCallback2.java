package unnamed;

/**
 * Callback that receives a single sequence number.
 */
public interface ResultCallback2 {

	void onResult(int seq);
}
