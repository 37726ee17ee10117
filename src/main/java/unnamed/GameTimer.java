/*
 * Puts the session id, message id, item list and final flag under fixed keys, then encodes through
 * PacketBase.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class GameTimer extends PacketBase {

	public String sessionId;
	public Short msgId;
	public Vector dtItems;
	public Boolean isFinal;

	public byte[] encode() throws IOException {
		put("sessionid", sessionId);
		put("msgid", msgId);
		put("dtitems", dtItems);
		put("final", isFinal);
		return super.encode();
	}
	
}
