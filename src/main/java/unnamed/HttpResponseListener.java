/*
 * Callbacks that receive an HttpRequest's outcome: a result vector, the request alone, or status
 * with text.
 */
package unnamed;

import java.util.Vector;

public interface HttpResponseListener {
  public abstract void onReplies(int statusCode, HttpRequest req, Vector result);
  public abstract void onReply(HttpRequest req);
  public abstract void onReplyText(int statusCode, HttpRequest req, String text);
}
