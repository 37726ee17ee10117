/*
 * Delivers queued HttpEvents to an HttpResponseListener, choosing the callback by event code.
 */
package unnamed;

import java.util.Vector;

public class HttpEventDispatcher extends AbstractCommunicator {
	public void handle(Object listener, Object event) {
		// Any exception from a cast or from a listener callback is swallowed here.
		try {
			if ((listener == null) || (event == null)) {
				return;
			}
			dispatchEvent((HttpResponseListener) listener, (HttpEvent) event);
		} catch (Throwable throwable) {
		}
	}

	/**
	 * Code 1000 calls onReply, and codes 5000 to 5002 call onReplies with args[1] as a Vector that
	 * may be null. Every other code, such as an HTTP status or a 600x error, calls onReplyText
	 * with args[1] as the text.
	 */
	private void dispatchEvent(HttpResponseListener listener, HttpEvent event) {
		HttpRequest req = null;

		String text = null;
		switch (event.code) {
		case 1000:
			req = (HttpRequest) event.args.elementAt(0);
			listener.onReply(req);
			break;
		case 5000:
		case 5001:
		case 5002:

			req = (HttpRequest) event.args.elementAt(0);
			Vector params = (Vector) event.args.elementAt(1);

			listener.onReplies(event.code, req, params);
			break;
		default:
			req = (HttpRequest) event.args.elementAt(0);
			text = (String) event.args.elementAt(1);
			listener.onReplyText(event.code, req, text);
		}
	}
}
