/*
 * Splits vCard text into VCardProperty objects, one per logical line. parse walks the
 * CRLF-separated lines and lets an unfinished property absorb the lines that follow. It recurses
 * on BEGIN and returns at END, adding every other property, including those of nested blocks, to
 * one shared vector.
 */
package unnamed;

import java.util.Vector;

public class VCardParser {
	private Vector properties = new Vector();

	public VCardParser() {
	}

	public VCardParser(String text) {
		parse(text, 0);
	}

	protected int parse(String text, int index) {
		int lineStart = index;
		VCardProperty property = null;
		if (index > text.length()) {
			return index;
		}

		while ((index = text.indexOf("\r\n", index)) != -1) {
			String line = text.substring(lineStart, index);
			if (line.length() > 0) {
				char next = '\r';
				if (index + 2 < text.length()) {
					next = text.charAt(index + 2);
				}
				if (property == null)
					property = new VCardProperty(line);
				else
					property.appendValue(line);
				// an unfinished property keeps collecting the following lines
				if (!property.acceptChar(next)) {
					// BEGIN itself is not stored; the nested call returns the index of the CRLF
					// that ends its END line, which the += 2 below then skips.
					if (property.getName().equalsIgnoreCase("BEGIN")) {
						index = parse(text, index + 2);
					} else {
						if (property.getName().equalsIgnoreCase("END"))
							return index;
						addProperty(property);
					}
					property = null;
				}
			}
			index += 2;
			lineStart = index;
		}

		if (lineStart < text.length()) {
			String line = text.substring(lineStart);
			VCardProperty lastProperty = new VCardProperty(line);
			if (lastProperty.getName().equalsIgnoreCase("END"))
				return text.length();
			addProperty(lastProperty);
		}
		return text.length();
	}

	public void addProperty(VCardProperty property) {
		this.properties.addElement(property);
	}

	public Vector getProperties() {
		return this.properties;
	}
}
