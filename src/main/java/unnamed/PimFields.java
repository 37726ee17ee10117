package unnamed;

import javax.microedition.pim.PIMItem;

public class PimFields {
	public static boolean equalsIgnoreCase(String first,
			String second) {
		if (first.length() != second.length())
			return false;
		return first.toLowerCase().equals(second.toLowerCase());
	}

	public static String encodeAttributes(int listType, int attributes) {
		StringBuffer buffer = new StringBuffer();
		if (listType == 1) {
			if ((attributes & 0x2) != 0) {
				buffer.append(";");
				buffer.append("CAR");
			}
			if ((attributes & 0x4) != 0) {
				buffer.append(";");
				buffer.append("FAX");
			}
			if ((attributes & 0x10) != 0) {
				buffer.append(";");
				buffer.append("CELL");
			}
			if ((attributes & 0x1) != 0) {
				buffer.append(";");
				buffer.append("X-ASSISTANT");
			}
			if ((attributes & 0x20) != 0) {
				buffer.append(";");
				buffer.append("OTHER");
			}
			if ((attributes & 0x40) != 0) {
				buffer.append(";");
				buffer.append("PAGER");
			}

			if ((attributes & 0x100) != 0) {
				buffer.append(";");
				buffer.append("MSG");
			}
			if ((attributes & 0x200) != 0) {
				buffer.append(";");
				buffer.append("WORK");
			}
			if ((attributes & 0x8) != 0) {
				buffer.append(";");
				buffer.append("HOME");
			}
			if ((attributes & 0x80) != 0) {
				buffer.append(";");
				buffer.append("PREF");
			}
		}
		return buffer.toString();
	}

	public static String fieldName(int listType, PIMItem item,
			int field) {
		String str = null;
		if (listType == 1)
			switch (field) {
			case 105:
				str = "FN";
				break;
			case 100:
				str = "ADR";
				break;
			case 101:
				str = "BDAY";
				break;
			case 118:
				str = "URL";
				break;
			case 103:
				str = "EMAIL";
				break;
			case 104:
				str = "LABEL";
				break;
			case 108:
				str = "NOTE";
				break;
			case 110:
				str = "PHOTO";
				break;
			case 111:
				str = "PHOTO;VALUE=URL";
				break;
			case 107:
				str = "NICKNAME";
				break;
			case 106:
				str = "N";
				break;
			case 112:
				str = "KEY";
				break;
			case 113:
				str = "KEY";
				break;
			case 109:
				str = "ORG";
				break;
			case 114:
				str = "REV";
				break;
			case 115:
				str = "TEL";
				break;
			case 116:
				str = "TITLE";
				break;
			case 117:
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
			if (equalsIgnoreCase(name, "RNUM"))
				return 32;
			break;
		case 1:
			if (equalsIgnoreCase(name, "N"))
				return 106;
			if (equalsIgnoreCase(name, "TEL"))
				return 115;
			if (equalsIgnoreCase(name, "FN"))
				return 105;
			if (equalsIgnoreCase(name, "NICKNAME"))
				return 107;
			if (equalsIgnoreCase(name, "ADR"))
				return 100;
			if (equalsIgnoreCase(name, "BDAY"))
				return 101;
			if (equalsIgnoreCase(name, "LABEL"))
				return 104;
			if (equalsIgnoreCase(name, "EMAIL"))
				return 103;
			if (equalsIgnoreCase(name, "NOTE"))
				return 108;
			if (equalsIgnoreCase(name, "ORG"))
				return 109;
			if (equalsIgnoreCase(name, "PHOTO"))
				return 110;
			if (equalsIgnoreCase(name, "KEY"))
				return 112;
			if (equalsIgnoreCase(name, "REV"))
				return 114;
			if (equalsIgnoreCase(name, "TITLE"))
				return 116;
			if (equalsIgnoreCase(name, "URL"))
				return 118;
			break;
		}

		return -1;
	}

	public static int attributeFlag(int listType, String name) {
		if (listType != 1)
			return -1;
		if (equalsIgnoreCase(name, "X-ASSISTANT"))
			return 1;
		if (equalsIgnoreCase(name, "CAR"))
			return 2;
		if (equalsIgnoreCase(name, "FAX"))
			return 4;
		if (equalsIgnoreCase(name, "HOME"))
			return 8;
		if (equalsIgnoreCase(name, "CELL"))
			return 16;
		if (equalsIgnoreCase(name, "OTHER"))
			return 32;
		if (equalsIgnoreCase(name, "PAGER"))
			return 64;
		if (equalsIgnoreCase(name, "PREF"))
			return 128;
		if (equalsIgnoreCase(name, "MSG"))
			return 256;
		if (equalsIgnoreCase(name, "WORK"))
			return 512;
		if ((equalsIgnoreCase(name, "PNG"))
				|| (equalsIgnoreCase(name, "JPG"))
				|| (equalsIgnoreCase(name, "BMP")))
			return 0;
		if (name.equals(""))
			return 0;
		return -1;
	}
}
