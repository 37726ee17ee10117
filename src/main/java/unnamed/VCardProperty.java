/*
 * Holds one vCard property parsed from a line of the form NAME;PARAMS:VALUE and decodes its value.
 * parse splits the line and decides whether the value is complete. An incomplete BASE64 or
 * quoted-printable value is extended through appendValue and acceptChar, which VCardParser calls
 * for the following lines, and decodeValue runs once the value is complete.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public class VCardProperty {
	private String encoding = "";
	private String charset = "";
	private String name = "";
	private String params = "";
	private String value = "";

	/**
	 * False while more lines are expected: for a BASE64 value, or for a quoted-printable value
	 * that ends in '='.
	 */
	private boolean complete = false;

	private byte[] bytes = null;

	public VCardProperty() {

	}

	public VCardProperty(String line) {
		parse(line);
	}

	public String getName() {
		return this.name;
	}

	public String getParams() {
		return this.params;
	}

	public String getValue() {
		return this.value;
	}

	public byte[] getBytes() {
		return this.bytes;
	}

	/**
	 * Returns true while the property wants the next line. A BASE64 value continues only if the
	 * next line starts with a space or tab; anything else, including '\r' for no next line,
	 * completes and decodes it.
	 */
	public boolean acceptChar(char next) {
		if (this.complete)
			return false;
		if ((this.encoding.equalsIgnoreCase("BASE64"))
				&& ((next == '\r') || ((next != ' ') && (next != '\t')))) {
			this.complete = true;
		}
		if (this.complete)
			decodeValue();
		return (!this.complete);
	}

	public String toString() {
		String str = this.name;
		if (this.encoding != "")
			str += ";ENCODING=" + this.encoding;
		if (this.charset != "")
			str += ";CHARSET=" + this.charset;
		if (this.params != "")
			str += ";" + this.params;
		str += ":" + this.value + "\r\n";
		return str;
	}

	/**
	 * Any failure leaves value as it was. Quoted-printable turns each '=' followed by two hex
	 * digits into one byte, e.g. "a=20b" gives the bytes a, 0x20, b, and decodes them with
	 * charset, or with UTF-8 when none is given; an '=' in the last two positions is copied
	 * unchanged.
	 */
	protected void decodeValue() {
		if (this.encoding.equalsIgnoreCase("BASE64"))
			try {
				Base64Codec codec = new Base64Codec();
				byte[] decoded = codec.decode(this.value);
				this.bytes = decoded;
				this.value = new String(decoded, "UTF-8");
			} catch (Exception e) {
			}
		else if (this.encoding.equalsIgnoreCase("QUOTED-PRINTABLE"))
			try {
				ByteArrayOutputStream decoded = new ByteArrayOutputStream();
				for (int i = 0; i < this.value.length(); i++) {
					if ((this.value.charAt(i) == '=') && (i + 2 < this.value.length())) {
						decoded.write(Integer.parseInt(this.value.substring(i + 1, i + 3), 16));
						i += 2;
					} else
						decoded.write(this.value.charAt(i));
				}
				this.value = new String(decoded.toByteArray(),
						this.charset.equals("") ? "UTF-8" : this.charset);
			} catch (Exception e) {
			}
	}

	public void appendValue(String line) {
		// a quoted-printable value goes on after a soft line break, whose '=' is dropped
		if (this.encoding.equalsIgnoreCase("QUOTED-PRINTABLE") && this.value.endsWith("="))
			this.value = this.value.substring(0, this.value.length() - 1);
		// Continuation lines are trimmed before joining, so folding whitespace is dropped.
		this.value += line.trim();
		if ((this.encoding.equalsIgnoreCase("QUOTED-PRINTABLE"))
				&& !((this.value.length() > 0)
				&& (this.value.charAt(this.value.length() - 1) == '='))) {
			this.complete = true;
			decodeValue();
		}
	}

	/**
	 * The name is the text before the first ';' or ':', and the value is everything after the
	 * first ':'. Segments containing '=' set encoding or charset when their key starts with those
	 * words and are otherwise dropped; bare segments go into params, where PREF survives only when
	 * it is alone. Example: "TEL;PREF;CELL:123" gives name TEL, params CELL and value 123.
	 */
	protected void parse(String line) {
		boolean nameSeen = false;
		boolean done = false;
		int paramStart = 0;
		int valueStart = -1;
		for (int i = 0; i < line.length(); i++) {
			switch (line.charAt(i)) {
			case ':':
				done = true;
				this.value = line.substring(i + 1);
				if (!nameSeen)
					this.name = line.substring(0, i);
				// falls through to close the last parameter
			case ';':
				if (!nameSeen) {
					this.name = line.substring(0, i);
					nameSeen = true;
				} else if (valueStart != -1) {
					if (line.regionMatches(
							true, paramStart, "encoding", 0, 8))
						this.encoding = line.substring(valueStart, i);
					else if (line.regionMatches(
							true, paramStart, "charset", 0, 7))
						this.charset = line.substring(valueStart, i);

				} else if ((!this.params.equals(""))
						&& (!this.params.equals("PREF"))) {
					if (!line.substring(paramStart, i).equals("PREF"))
						this.params = this.params + ";" + line.substring(paramStart, i);
				} else
					this.params = line.substring(paramStart, i);
				paramStart = i + 1;
				valueStart = -1;
				break;
			case '=':
				valueStart = i + 1;
			}
			if (done)
				break;
		}
		// A value with no encoding is complete as soon as ':' is found; a BASE64 value always
		// waits for acceptChar.
		if ((this.encoding == "") && done)
			this.complete = true;
		else if ((this.encoding.equalsIgnoreCase("QUOTED-PRINTABLE")) && (this.value.length() > 0)
				&& (this.value.charAt(this.value.length() - 1) == '='))
			this.complete = false; // a soft line break: the value goes on in the next line
		else if (!this.encoding.equalsIgnoreCase("BASE64"))
			this.complete = true;
		if (this.complete) {
			decodeValue();
		}
	}
}
