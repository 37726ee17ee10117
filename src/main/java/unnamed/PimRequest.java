/*
 * A work item for PimBridge: type selects the handler, content carries vCard text, and id is
 * echoed back.
 */
package unnamed;

public class PimRequest {
	public int type = -1;
	public String content = "";
	public String id = "";

	public boolean cancelled = false;

	public boolean isCancelled() {
		return this.cancelled;
	}
}
