package unnamed;

public class VCardProperty {
	private String encoding = "";
	private String charset = "";
	private String name = "";
	private String params = "";
	private String value = "";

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

	protected void decodeValue() {
		if (this.encoding.equalsIgnoreCase("BASE64"))
			try {
				Base64Codec codec = new Base64Codec();
				byte[] decoded = codec.decode(this.value);
				this.bytes = decoded;
				this.value = new String(decoded, "UTF-8");
			} catch (Exception e) {
			}
	}

	public void appendValue(String line) {
		this.value += line.trim();
		if ((this.encoding.equalsIgnoreCase("QUOTED-PRINTABLE"))
				&& (this.value.length() > 0)
				&& (this.value.charAt(this.value.length() - 1) == '='))
			this.complete = true;
	}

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
		if ((this.encoding == "") && done)
			this.complete = true;
		else if ((this.encoding.equalsIgnoreCase("QUOTED-PRINTABLE")) && (this.value.length() > 0)
				&& (this.value.charAt(this.value.length() - 1) == '='))
			this.complete = true;
		else if (!this.encoding.equalsIgnoreCase("BASE64"))
			this.complete = true;
		if (this.complete) {
			decodeValue();
		}
	}
}
