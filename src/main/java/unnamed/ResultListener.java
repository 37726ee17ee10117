/*
 * Callback that PimBridge.deliverResult invokes with a result code and its parameter vector.
 */
package unnamed;

import java.util.Vector;

public abstract interface ResultListener {
	public abstract void onResult(int code, Vector params);
}
