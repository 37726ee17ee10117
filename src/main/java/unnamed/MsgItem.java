/*
 * A struct holding a type byte and a data byte array, written and read as required Jce tags 0 and
 * 1. Two items are equal when both fields match under JceEquals.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class MsgItem extends JceStruct {

	public byte type;
	public byte[] data = new byte[0];

	public String getStructName() {
		return "KQQ.MsgItem";
	}

	/** Null or another type is not equal. */
	public boolean equals(Object o) {
		if (!(o instanceof MsgItem)) {
			return false;
		}
		MsgItem other = (MsgItem) o;
		return JceEquals.equals(type, other.type) && JceEquals.equals(data, other.data);
	}

	public void writeTo(JceOutputStream _os) throws IOException {
		_os.write(type, 0);
		_os.write(data, 1);
	}

	public void readFrom(JceInputStream _is) throws EOFException {
		type = _is.read(type, 0, true);
		// data is reset to an empty array before the read, so the read starts from an empty array.
		data = new byte[0];
		data = _is.read(data, 1, true);
	}
}
