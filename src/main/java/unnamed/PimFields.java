/*
 * Translates between JSR 75 PIM field and attribute numbers and property or parameter names such
 * as TEL, CELL or DTSTART. fieldName and encodeAttributes turn numbers into names, and fieldId and
 * attributeFlag turn names back into numbers. Each is keyed by list type: PIM.CONTACT_LIST for
 * contacts, and the raw types 2 and 3 for the other two tables. Unknown inputs yield null, -1 or
 * an empty string instead of an exception, and name matching ignores case.
 */
package unnamed;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;

public class PimFields {
	/**
	 * The length check comes first so strings that can't match are never lowercased; a null
	 * argument throws NullPointerException.
	 */
	public static boolean equalsIgnoreCase(String first,
			String second) {
		if (first.length() != second.length())
			return false;
		return first.toLowerCase().equals(second.toLowerCase());
	}

	/**
	 * Builds the parameter suffix for a contact attribute bit mask, each set bit adding ";NAME" in
	 * a fixed order: CAR, FAX, CELL, X-ASSISTANT, OTHER, PAGER, MSG, WORK, HOME, PREF. Example:
	 * ATTR_MOBILE | ATTR_HOME gives ";CELL;HOME". A zero mask, or any list type other than
	 * contacts, gives an empty string.
	 */
	public static String encodeAttributes(int listType, int attributes) {
		StringBuffer buffer = new StringBuffer();
		if (listType == PIM.CONTACT_LIST) {
			// Bits 0x2, 0x1 and 0x100 are tested as raw values; attributeFlag maps CAR,
			// X-ASSISTANT and MSG back to those same numbers.
			if ((attributes & 0x2) != 0) {
				buffer.append(";");
				buffer.append("CAR");
			}
			if ((attributes & Contact.ATTR_FAX) != 0) {
				buffer.append(";");
				buffer.append("FAX");
			}
			if ((attributes & Contact.ATTR_MOBILE) != 0) {
				buffer.append(";");
				buffer.append("CELL");
			}
			if ((attributes & 0x1) != 0) {
				buffer.append(";");
				buffer.append("X-ASSISTANT");
			}
			if ((attributes & Contact.ATTR_OTHER) != 0) {
				buffer.append(";");
				buffer.append("OTHER");
			}
			if ((attributes & Contact.ATTR_PAGER) != 0) {
				buffer.append(";");
				buffer.append("PAGER");
			}

			if ((attributes & 0x100) != 0) {
				buffer.append(";");
				buffer.append("MSG");
			}
			if ((attributes & Contact.ATTR_WORK) != 0) {
				buffer.append(";");
				buffer.append("WORK");
			}
			if ((attributes & Contact.ATTR_HOME) != 0) {
				buffer.append(";");
				buffer.append("HOME");
			}
			if ((attributes & Contact.ATTR_PREFERRED) != 0) {
				buffer.append(";");
				buffer.append("PREF");
			}
		}
		return buffer.toString();
	}

	/**
	 * The item argument is not read. Returns null for a field or list type that has no entry.
	 */
	public static String fieldName(int listType, PIMItem item,
			int field) {
		String str = null;
		if (listType == PIM.CONTACT_LIST)
			switch (field) {
			case Contact.FORMATTED_NAME:
				str = "FN";
				break;
			case Contact.ADDR:
				str = "ADR";
				break;
			case Contact.BIRTHDAY:
				str = "BDAY";
				break;
			case Contact.URL:
				str = "URL";
				break;
			case Contact.EMAIL:
				str = "EMAIL";
				break;
			// Raw field numbers are matched alongside Contact constants here; fieldId maps LABEL,
			// KEY and REV back to 104, 112 and 114.
			case 104:
				str = "LABEL";
				break;
			case Contact.NOTE:
				str = "NOTE";
				break;
			case Contact.PHOTO:
				str = "PHOTO";
				break;
			case 111:
				str = "PHOTO;VALUE=URL";
				break;
			case Contact.NICKNAME:
				str = "NICKNAME";
				break;
			case Contact.NAME:
				str = "N";
				break;
			// Both 112 and 113 give KEY, so fieldId can only return 112 for that name.
			case 112:
				str = "KEY";
				break;
			case 113:
				str = "KEY";
				break;
			case Contact.ORG:
				str = "ORG";
				break;
			case 114:
				str = "REV";
				break;
			case Contact.TEL:
				str = "TEL";
				break;
			case Contact.TITLE:
				str = "TITLE";
				break;
			case Contact.UID:
				str = "UID";
				break;
			}
		else if (listType == 3)
			switch (field) {
			case 100:
				str = "CLASS";
				break;
			case 102:
				str = "COMPLETED";
				break;
			case 103:
				str = "DUE";
				break;
			case 104:
				str = "DESCRIPTION";
				break;
			case 107:
				str = "SUMMARY";
				break;
			case 108:
				str = "UID";
				break;
			case 105:
				str = "PRIORITY";
				break;
			case 106:
				str = "LAST-MODIFIED";
				break;
			// Both 101 and 102 give COMPLETED for this list type; fieldId returns 102.
			case 101:
				str = "COMPLETED";
			}
		else if (listType == 2)
			switch (field) {
			case 102:
				str = "DTEND";
				break;
			case 103:
				str = "LOCATION";
				break;
			case 104:
				str = "DESCRIPTION";
				break;
			case 105:
				str = "LAST-MODIFIED";
				break;
			case 106:
				str = "DTSTART";
				break;
			case 100:
				str = "DALARM";
				break;
			case 101:
				str = "CLASS";
				break;
			case 107:
				str = "SUMMARY";
				break;
			case 108:
				str = "UID";
			}
		return str;
	}

	/**
	 * Inverse of fieldName for the names it accepts, compared without case; it returns -1 when the
	 * name or list type is unknown. Example: (PIM.CONTACT_LIST, "tel") returns Contact.TEL.
	 */
	public static int fieldId(int listType, String name) {
		switch (listType) {
		case 3:
			if (equalsIgnoreCase(name, "CLASS"))
				return 100;
			if (equalsIgnoreCase(name, "PRIORITY"))
				return 105;
			if (equalsIgnoreCase(name, "DESCRIPTION"))
				return 104;
			if (equalsIgnoreCase(name, "SUMMARY"))
				return 107;
			if (equalsIgnoreCase(name, "UID"))
				return 108;
			if (equalsIgnoreCase(name, "DUE"))
				return 103;
			if (equalsIgnoreCase(name, "LAST-MODIFIED"))
				return 106;
			if (equalsIgnoreCase(name, "COMPLETED"))
				return 102;
			break;
		case 2:
			if (equalsIgnoreCase(name, "CLASS"))
				return 101;
			if (equalsIgnoreCase(name, "DTSTART"))
				return 106;
			if (equalsIgnoreCase(name, "DTEND"))
				return 102;
			if (equalsIgnoreCase(name, "LOCATION"))
				return 103;
			if (equalsIgnoreCase(name, "DESCRIPTION"))
				return 104;
			if (equalsIgnoreCase(name, "SUMMARY"))
				return 107;
			if (equalsIgnoreCase(name, "UID"))
				return 108;
			if (equalsIgnoreCase(name, "LAST-MODIFIED"))
				return 105;
			if (equalsIgnoreCase(name, "DALARM"))
				return 100;
			// RNUM has a number here but no name in fieldName.
			if (equalsIgnoreCase(name, "RNUM"))
				return 32;
			break;
		case PIM.CONTACT_LIST:
			if (equalsIgnoreCase(name, "N"))
				return Contact.NAME;
			if (equalsIgnoreCase(name, "TEL"))
				return Contact.TEL;
			if (equalsIgnoreCase(name, "FN"))
				return Contact.FORMATTED_NAME;
			if (equalsIgnoreCase(name, "NICKNAME"))
				return Contact.NICKNAME;
			if (equalsIgnoreCase(name, "ADR"))
				return Contact.ADDR;
			if (equalsIgnoreCase(name, "BDAY"))
				return Contact.BIRTHDAY;
			if (equalsIgnoreCase(name, "LABEL"))
				return 104;
			if (equalsIgnoreCase(name, "EMAIL"))
				return Contact.EMAIL;
			if (equalsIgnoreCase(name, "NOTE"))
				return Contact.NOTE;
			if (equalsIgnoreCase(name, "ORG"))
				return Contact.ORG;
			// PHOTO always maps to Contact.PHOTO; the URL form that fieldName produces for 111 has
			// no entry here.
			if (equalsIgnoreCase(name, "PHOTO"))
				return Contact.PHOTO;
			if (equalsIgnoreCase(name, "KEY"))
				return 112;
			if (equalsIgnoreCase(name, "REV"))
				return 114;
			if (equalsIgnoreCase(name, "TITLE"))
				return Contact.TITLE;
			if (equalsIgnoreCase(name, "URL"))
				return Contact.URL;
			break;
		}

		return -1;
	}

	/**
	 * Maps one attribute name to its bit for contact lists; returns -1 for any other list type or
	 * an unknown name.
	 */
	public static int attributeFlag(int listType, String name) {
		if (listType != PIM.CONTACT_LIST)
			return -1;
		if (equalsIgnoreCase(name, "X-ASSISTANT"))
			return 1;
		if (equalsIgnoreCase(name, "CAR"))
			return 2;
		if (equalsIgnoreCase(name, "FAX"))
			return Contact.ATTR_FAX;
		if (equalsIgnoreCase(name, "HOME"))
			return Contact.ATTR_HOME;
		if (equalsIgnoreCase(name, "CELL"))
			return Contact.ATTR_MOBILE;
		if (equalsIgnoreCase(name, "OTHER"))
			return Contact.ATTR_OTHER;
		if (equalsIgnoreCase(name, "PAGER"))
			return Contact.ATTR_PAGER;
		if (equalsIgnoreCase(name, "PREF"))
			return Contact.ATTR_PREFERRED;
		if (equalsIgnoreCase(name, "MSG"))
			return 256;
		if (equalsIgnoreCase(name, "WORK"))
			return Contact.ATTR_WORK;
		// Image type names and an empty name yield 0, a valid result that sets no attribute bit,
		// unlike -1.
		if ((equalsIgnoreCase(name, "PNG"))
				|| (equalsIgnoreCase(name, "JPG"))
				|| (equalsIgnoreCase(name, "BMP")))
			return 0;
		if (name.equals(""))
			return 0;
		return -1;
	}
}
