/*
 * Carries an event code and its arguments from HttpClient to the dispatcher.
 */
package unnamed;

import java.util.Vector;

public class HttpEvent
{
	public int code;
	public Vector args = null;
	public String text = null;

	public HttpEvent()
	{

	}
}
