/*
 * A two-field struct, a short id at tag 0 and an int time at tag 1, that writes both fields in tag
 * order and reads them back by the same tags as required fields. equals compares both fields
 * through JceEquals and rejects any object of another type.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ItemInfo extends JceStruct {

	public short stampId;
	public int stampTime;

	public String getStructName() {
		return "KQQ.ConfStamp";
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof ItemInfo))
			return false;
		final ItemInfo other = (ItemInfo)obj;
		
		if(
				!JceEquals.equals(this.stampId, other.stampId)
			||
				!JceEquals.equals(this.stampTime, other.stampTime)
		)
			return false;
		
		return true;
	}
	
	@Override
	public void writeTo(JceOutputStream stream) throws IOException {
		stream.write(this.stampId, 0);
		stream.write(this.stampTime, 1);
	}

	@Override
	public void readFrom(JceInputStream stream) throws EOFException {
		this.stampId = stream.read(this.stampId, 0, true);
		this.stampTime = stream.read(this.stampTime, 1, true);
	}

}
