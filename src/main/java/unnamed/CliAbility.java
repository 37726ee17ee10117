/*
 * Serializes a single long, ability, as JCE field tag 0, which is marked required when reading
 * back; equals compares only that value.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class CliAbility extends JceStruct {
	public long ability;

	public String getStructName() {
		return "KQQ.CliAbility";
	}

	public boolean equals(Object other) {
		CliAbility otherAbility = (CliAbility) other;
		return JceEquals.equals(this.ability, otherAbility.ability);
	}

	public void writeTo(JceOutputStream out) throws IOException {
		out.write(this.ability, 0);
	}

	public void readFrom(JceInputStream in)
			throws EOFException {
		this.ability = in.read(this.ability, 0, true);
	}
}
