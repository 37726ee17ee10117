/*
 * The outcome of one request: a result code and the values that are passed to the listener.
 */
package unnamed;

import java.util.Vector;

public class PimResult {
	public int code = 0;
	public Vector params = new Vector();
	public String message = null;
}
