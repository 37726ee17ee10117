package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ItemInfo extends TaggedStruct {

	public short stampId;
	public int stampTime;

	@Override
	public String className() {
		return "KQQ.ConfStamp";
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests on stampId and stampTime only.
		final ItemInfo con = (ItemInfo)obj;
		
		if(
				!FieldUtil.equal(this.stampId, con.stampId)
			||
				!FieldUtil.equal(this.stampTime, con.stampTime)
		)
			return false;
		
		return true;
	}
	
	@Override
	public void writeTo(TaggedOutputStream stream) throws IOException {
		stream.writeField(this.stampId, 0);
		stream.writeField(this.stampTime, 1);
	}

	@Override
	public void readFrom(TaggedInputStream stream) throws EOFException {
		// Tags 0 and 1 must stay in step with writeTo.
		this.stampId = stream.readField(this.stampId, 0, true);
		this.stampTime = stream.readField(this.stampTime, 1, true);
	}

}
