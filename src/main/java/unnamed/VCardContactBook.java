/*
 * Converts contacts between vCard 2.1 text and a contact list from the J2ME PIM API, in both
 * directions. Import runs normalizeVCard over the text, splits it into properties with
 * VCardParser, then matches each property against the list's supported fields and attributes,
 * fills one new Contact, commits it and returns its UID. Export works through a shared cursor:
 * resetEnumeration creates itemEnumeration, nextContact or nextContactUid move currentContact
 * along it, and toVCard serializes whatever currentContact holds. nextContactBatch groups exported
 * cards by size across several calls and uses hasPending to carry one held-back contact into the
 * next call. itemEnumeration is null until resetEnumeration runs, so nextContact and
 * nextContactUid need a reset first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.UnsupportedFieldException;

public class VCardContactBook {
	private PIM pim;
	/**
	 * The list that every import writes into and every export, count and delete reads from.
	 */
	private ContactList contactList;
	/**
	 * The contact last taken from the cursor. toVCard, buildVCard and getUid all read it, and
	 * resetEnumeration sets it back to null.
	 */
	private Contact currentContact;
	/**
	 * Cursor over contactList.items(), shared by the export, count and delete methods. Each of
	 * those except nextContact and nextContactUid resets it first.
	 */
	private Enumeration itemEnumeration;
	/**
	 * Parser for the card most recently passed to importVCard.
	 */
	private VCardParser vcardParser;
	/**
	 * Result of the last countContacts call.
	 */
	private int contactCount = 0;
	public static int instanceCount = 0;
	/**
	 * Set when nextContactBatch returned while currentContact was still unsent. The next call then
	 * sends that contact first instead of resetting the cursor.
	 */
	private boolean hasPending = false;


	/**
	 * Opens the device's default contact list for reading and writing. A PIMException from
	 * openPIMList reaches the caller.
	 */
	public VCardContactBook() throws PIMException {
		this.pim = PIM.getInstance();

		this.contactList = (ContactList) this.pim.openPIMList(
				PIM.CONTACT_LIST, PIM.READ_WRITE);

	}

	/**
	 * Uses a list that the caller has already opened, in whatever mode the caller chose.
	 */
	public VCardContactBook(ContactList contactList) {
		this.pim = PIM.getInstance();
		this.contactList = contactList;
	}

	public boolean isPending() {
		return this.hasPending;
	}

	/**
	 * Linear search. For example, value 3 in {1, 3, 5} returns true after two comparisons, and an
	 * empty array returns false.
	 */
	public boolean containsValue(int value, int values[]) {
		for (int i = 0; i < values.length; i++) {
			if (value == values[i])
				return true;
		}
		return false;
	}

	/**
	 * Reorders a card's lines as follows: lines before the first TEL line, then the TEL;CELL;HOME
	 * and TEL;CELL;WORK lines, then the remaining lines, then the untyped TEL: lines, then
	 * END:VCARD. Lines containing TEL;X-CUSTOM are dropped. A null argument fails at the first
	 * indexOf.
	 */
	public String normalizeVCard(String vcardStr) {
		// Make sure the vCard string ends properly
		if (vcardStr.indexOf("END:VCARD") == -1) {
			vcardStr = vcardStr + "\nEND:VCARD\n";
		} else if (!vcardStr.endsWith("\n")) {
			// the loop below only collects lines that end in a line break
			vcardStr = vcardStr + "\r\n";
		}

		// Each line ends up in exactly one of these buckets, except dropped X-CUSTOM lines.
		String remainingVCardStr = "";
		String msisdnVCardStr = "";
		String otherLinesVCardStr = "";
		String cellVCardStr = "";

		if (vcardStr != null) {
			remainingVCardStr = vcardStr;

			// Sony Ericsson: rewrite
			// TEL;CELL;HOME
			// TEL;CELL;WORK
			// to
			// TEL;HOME
			// TEL;WORK

			if (DeviceProfile.isSonyEricssonModel) {
				remainingVCardStr = replaceAll(remainingVCardStr,
						"TEL;CELL;HOME", "TEL;HOME");

				remainingVCardStr = replaceAll(remainingVCardStr,
						"TEL;CELL;WORK", "TEL;WORK");
			}
		}

		// Parse the text line by line -- we delete the remaining
		// string as we go, until we are through.
		while (remainingVCardStr.indexOf('\n') != -1) {
			// lineEnd is just past the '\n', so each collected line keeps its own line break, and
			// the buckets can be joined without adding separators.
			int newlineIndex = remainingVCardStr.indexOf('\n');
			int lineEnd = Math.min(newlineIndex + 1, remainingVCardStr.length());

			// parse off the current line
			String curLine = remainingVCardStr.substring(0, lineEnd);

			// chop off the part parsed
			remainingVCardStr = remainingVCardStr.substring(Math.min(
					remainingVCardStr.indexOf('\n') + 1,
					remainingVCardStr.length()));

			// These lines are removed because they are never added to any bucket.
			if (curLine.indexOf("TEL;X-CUSTOM") != -1) {
				continue;
			}

			if (DeviceProfile.isSonyEricssonModel) {
				// remove further instances of the same property
				remainingVCardStr = removeProperty(curLine,
						remainingVCardStr);
			}

			// Only a number with no parameters matches "TEL:". A typed number such as "TEL;HOME:1"
			// has ';' before the colon, so it goes to the other lines instead.
			int telNoType = curLine.indexOf("TEL:");
			if (telNoType != -1) {
				msisdnVCardStr = msisdnVCardStr + curLine;
			} else if ((curLine.indexOf("TEL;CELL;HOME") == -1)
					&& (curLine.indexOf("TEL;CELL;WORK") == -1)) {
				// keep adding the remaining lines
				otherLinesVCardStr = otherLinesVCardStr + curLine;
			} else {
				// Where the rewrite above has run, no such line is left, and this bucket stays
				// empty.
				cellVCardStr = cellVCardStr + curLine;
			}
		}

		// Reassemble: lines before the first TEL, the mobile home/work
		// numbers, the rest, the untyped numbers and finally END:VCARD
		int firstTelStart = otherLinesVCardStr.indexOf("\nTEL") + 1;
		// If otherLinesVCardStr has no line starting with TEL, indexOf gives -1 and firstTelStart
		// is 0. headerLines is then empty and telLines holds everything up to END:VCARD, so the
		// order is kept. Both substrings need END:VCARD present, which the first step guarantees.
		String headerLines = otherLinesVCardStr.substring(0, firstTelStart);
		String telLines = otherLinesVCardStr.substring(
				otherLinesVCardStr.indexOf("\nTEL") + 1,
				otherLinesVCardStr.indexOf("END:VCARD"));
		String endLines = otherLinesVCardStr.substring(otherLinesVCardStr
				.indexOf("END:VCARD"));

		return headerLines + cellVCardStr + telLines + msisdnVCardStr
				+ endLines;
	}


	/**
	 * Replaces every occurrence, for example "TEL;CELL;HOME:1" with from "TEL;CELL;HOME" and to
	 * "TEL;HOME" gives "TEL;HOME:1". Each search resumes where the replacement starts. The loop
	 * ends when indexOf returns -1 or too little text is left to hold another match.
	 */
	public String replaceAll(String main, String from, String to) {
		int index = 0;
		int len = from.length();

		while ((index + len) <= main.length()) {
			index = main.indexOf(from, index);

			if (index == -1)
				break;

			main = main.substring(0, index) + to
					+ main.substring(index + len, main.length());
		}

		return main;
	}

	/**
	 * Deletes from the unparsed remainder every whole line that begins with the same name and
	 * parameters as curLine, up to and including the colon. For example, curLine "TEL;HOME:1"
	 * removes later "TEL;HOME:" lines but keeps "TEL;WORK:" lines.
	 */
	public String removeProperty(String curLine, String remainingVCardStr) {
		String before = "";
		// property name including the colon
		String propertyStart = curLine.substring(0, curLine.indexOf(":") + 1);

		// a line without a property name has nothing to match
		if (propertyStart.length() == 0) {
			return remainingVCardStr;
		}

		// drop every later line that starts the same property (a match inside a line, such as
		// "N:" in "FN:", is not one)
		while (("\n" + remainingVCardStr).indexOf("\n" + propertyStart) != -1) {
			// The index found in "\n" + text equals the start of the matching line in the
			// unprefixed text, so before ends with that line's preceding newline. Example: in
			// "TEL:1\r\nEMAIL:b\r\nEND:VCARD\r\n" with property "EMAIL:", the index is 7 and
			// before is "TEL:1\r\n".
			before = remainingVCardStr.substring(0, ("\n" + remainingVCardStr)
					.indexOf("\n" + propertyStart));

			// Skipping one character past the index, then cutting through the next '\n', drops the
			// whole matched line. In the example this leaves "END:VCARD\r\n".
			String after = remainingVCardStr.substring(("\n" + remainingVCardStr)
					.indexOf("\n" + propertyStart) + 1);
			after = after.substring(after.indexOf("\n") + 1);

			remainingVCardStr = before + after;
		}
		return remainingVCardStr;
	}

	/**
	 * Builds one contact from the card and commits it, then returns its UID. A PIMException from
	 * commit is printed and rethrown. Any other failure at that point returns null. Failures while
	 * adding a single field are swallowed, and that field is skipped.
	 */
	public String importVCard(String vcard) throws PIMException {
		String uidString = null;

		PIMItem item = contactList.createContact();
		// Only properties whose field id appears in this array are imported. The same array
		// decides whether the placeholder name can go into FORMATTED_NAME or NAME.
		int fieldList[] = contactList.getSupportedFields();

		vcard = normalizeVCard(vcard);

		// Set up compatible defaults
		if (!DeviceProfile.getPlatform().toLowerCase().startsWith("nokia")
				|| DeviceProfile.isNokiaX200) {

			if ((vcard.indexOf("\nN:") == -1)
					&& (vcard.indexOf("\nN;") == -1)) {
				String name = "\u672a\u547d\u540d";

				if (containsValue(Contact.FORMATTED_NAME, fieldList)) {
					item.addString(Contact.FORMATTED_NAME, PIMItem.ATTR_NONE, name);
				}

				if (containsValue(Contact.NAME, fieldList)) {
					// Only the placeholder slot is filled, and every other element of the array
					// stays null.
					String names[] = new String[contactList
							.stringArraySize(Contact.NAME)];
					// With more than one element, the placeholder goes into index 1, the slot the
					// export reads as the given name (index 0 on Samsung-flagged devices).
					if (names.length > 1 && !DeviceProfile.isSamsungFlagged) {
						names[1] = name;
					}
					else {
						names[0] = name;
					}

					item.addStringArray(
							Contact.NAME, PIMItem.ATTR_NONE, names);
				}
			}

			// Placeholder mobile number "0"; it is left out again on export
			if ((DeviceProfile.isOppoOrMaui)
					&& (vcard.indexOf("TEL;CELL") == -1)) {
				item.addString(Contact.TEL, Contact.ATTR_MOBILE, "0");
			}
		}

		vcardParser = new VCardParser(vcard);

		// Proceed with importing the field
		Vector properties = vcardParser.getProperties();
		Vector fieldTypeSamples = new Vector();

		// Each property is compared against every supported field. At most one field id equals the
		// id PimFields gives for the property name, so a property lands in at most one field
		// through the switch below.
		for (int i = 0; i < properties.size(); i++) {
			// Property name
			String name = ((VCardProperty) properties.elementAt(i)).getName();
			// Property params
			String params = ((VCardProperty) properties.elementAt(i))
					.getParams();
			// Property value
			String value = ((VCardProperty) properties.elementAt(i)).getValue();

			byte[] b = ((VCardProperty) properties.elementAt(i)).getBytes();

			for (int j = 0; j < fieldList.length; j++) {
				int supportedAttrList[] = contactList
						.getSupportedAttributes(fieldList[j]);

				// On platforms outside the prefix, an N property also produces a FORMATTED_NAME
				// value. This happens while the loop visits a NAME or FORMATTED_NAME entry of
				// fieldList, and only when the list supports FORMATTED_NAME.
				if (!DeviceProfile.getPlatform().toLowerCase().startsWith(
						"nokia")) {
					if ((fieldList[j] == Contact.NAME)
							|| (fieldList[j] == Contact.FORMATTED_NAME)) {
						if (PimFields.fieldId(PIM.CONTACT_LIST, name) == Contact.NAME
								&& containsValue(Contact.FORMATTED_NAME, fieldList)) {
							try {
								if (value != null) {
									// Separate the interesting parts so
									// we can concatenate them
									if (value.length() > 0) {
										String composedValue = "";
										// For example, "Doe;John;;;" splits into "Doe", "John",
										// "", "" and "", and the loop below joins them into
										// "DoeJohn". On the LG-flagged device only element 1 is
										// taken, and a one-part value throws, which the outer
										// handler swallows.
										Vector splitValueVector = splitValues(
												value, Contact.NAME);
										if (DeviceProfile.isLgModel) {
											composedValue = (String) splitValueVector
													.elementAt(1);
										}
										else {
											for (int splitLoopCount = 0; splitLoopCount < splitValueVector
													.size(); splitLoopCount++) {
												if (splitValueVector
														.elementAt(splitLoopCount) != null) {
													composedValue = composedValue
															+ splitValueVector
																	.elementAt(splitLoopCount);
												}
											}
										}

										try {
											// An N value made only of separators would give an
											// empty formatted name, so the placeholder is used
											// instead.
											if (composedValue.equals("")) {
												composedValue = "\u672a\u547d\u540d";
											}

											item
													.addString(Contact.FORMATTED_NAME,
															PIMItem.ATTR_NONE,
															composedValue);
										}
										catch (Exception e) {
										}
									}
								}
							}

							catch (Throwable T) {
							}
						}
					}
				}

				// This is the main dispatch. The property is stored only under the field whose id
				// matches its name.
				if (PimFields.fieldId(PIM.CONTACT_LIST, name) == fieldList[j]) {

					switch (fieldList[j]) {
					case Contact.ADDR:
					case Contact.NAME:

						try {
							
							// These are the array indices the list accepts for this field, and
							// names[i] is only filled when i is one of them.
							int nameArrElts[] = contactList
									.getSupportedArrayElements(fieldList[j]);
							
							String names[] = new String[contactList
									.stringArraySize(fieldList[j])];
							Vector splitValueVector = splitValues(value,
									fieldList[j]);
							boolean hasPopulatedArray = false;

							// The first two parts are swapped, so "Doe;John" gives names[0] =
							// "John" and names[1] = "Doe". A value with a single part throws at
							// elementAt(1), and the catch below drops the field.
							if (DeviceProfile.isSamsungFlagged) {
								names[0] = (String) splitValueVector
										.elementAt(1);
								names[1] = (String) splitValueVector
										.elementAt(0);
								hasPopulatedArray = true;
							}

							else {
								// Part i goes into names[i] only when the list supports index i
								// and the value had at least i + 1 parts. Otherwise the element
								// stays null.
								for (int iNames = 0; iNames < names.length; iNames++) {
									for (int y = 0; y < nameArrElts.length; y++) {
										if (iNames == nameArrElts[y]) {
											if (iNames < splitValueVector
													.size()) {
												names[iNames] = (String) splitValueVector
														.elementAt(iNames);
												hasPopulatedArray = true;
											}
										}
									}
								}
							}

							if (hasPopulatedArray) {
								if (fieldList[j] == Contact.NAME) {
									if (!(DeviceProfile
											.getPlatform()
											.toLowerCase()
											.startsWith("nokia"))
											&& (names.length > 1)) {
										// String concatenation turns null into "null", so this
										// test only holds when both elements are empty strings. It
										// then puts the placeholder into the same slot the import
										// default uses.
										if ((names[0] + names[1]).equals("")) {

											names[DeviceProfile.isSamsungFlagged ? 0 : 1] = "\u672a\u547d\u540d";

										}
									}

									item.addStringArray(fieldList[j],
											PIMItem.ATTR_NONE, names);
								}
								else {
									// for the address use the attribute
									if (params != null
											&& (params.equals(""))
											&& (value != null)
											&& (value.length() > 0)) {
										item.addStringArray(fieldList[j],
												supportedAttrList[0], names);
									}
									else {
										// With parameters, the address is added once for each
										// supported attribute equal to the flag PimFields derives
										// from params. If nothing matches, nothing is added.
										for (int k = 0; k < supportedAttrList.length; k++) {
											if (supportedAttrList[k] == PimFields
													.attributeFlag(PIM.CONTACT_LIST, params)) {
												item.addStringArray(
														fieldList[j],
														supportedAttrList[k],
														names);
											}
										}
									}
								}
							}

						}
						catch (Throwable T) {
						}
						break;

					case Contact.BIRTHDAY:
						try {
							// Example: "1980-07-15" splits into "1980", "07" and "15", which gives
							// year 1980, Calendar month 6 and day 15. The time of day comes from
							// Calendar.getInstance(). A form without dashes such as "19800715"
							// yields one part, so elementAt(1) throws and the birthday is skipped.
							Date thisDate = new Date();
							Calendar calendar = Calendar.getInstance();
							Vector dateVector = splitValues(value,
									fieldList[j]);
							calendar.set(Calendar.YEAR, Integer.parseInt(
									(String) dateVector.elementAt(0)));

							calendar.set(Calendar.MONTH, Integer
									.parseInt((String) dateVector.elementAt(1)) - 1);
							calendar.set(Calendar.DATE, Integer.parseInt(
									(String) dateVector.elementAt(2)));
							thisDate = calendar.getTime();

							item.addDate(Contact.BIRTHDAY, PIMItem.ATTR_NONE, thisDate
									.getTime());

						}
						catch (Throwable T) {
						}
						break;

					case Contact.EMAIL:
					case Contact.NICKNAME:
					case Contact.NOTE:
					case Contact.ORG:
					case Contact.TITLE:
					case Contact.URL:
						// These fields are stored as plain text with no attribute, and empty
						// values are skipped.
						try {
							if ((value != null) && (value.length() > 0)) {
								item
										.addString(fieldList[j], PIMItem.ATTR_NONE,
												value);
							}
						}
						catch (Throwable T) {
						}
						break;

					case Contact.PHOTO:
						// The photo comes from the property's decoded bytes in b, not from value.
						// Without parameters it is stored under the first supported attribute.
						try {
							if (params != null && (params.equals(""))
									&& (value != null) && (value.length() > 0)) {
								try {
									item.addBinary(Contact.PHOTO,
											supportedAttrList[0], b, 0,
											b.length);
								}

								catch (Exception e) {
								}
								
							}
							else {
								for (int k = 0; k < supportedAttrList.length; k++) {
									if (supportedAttrList[k] == PimFields
											.attributeFlag(PIM.CONTACT_LIST, params)) {
										if ((b != null) && (b.length > 0)) {
											try {
												item.addBinary(Contact.PHOTO,
														supportedAttrList[k],
														b, 0, b.length);
											}

											catch (Exception e) {
												// This leaves the attribute loop after the first
												// rejected addBinary, so no other attribute is
												// tried.
												break;
											}
										}
									}
								}
							}
						}
						catch (Throwable T) {
						}
						break;

					case Contact.TEL:
						try {
							// The matching uses substrings, so "TEL;WORK;CELL" counts the same as
							// "TEL;CELL;WORK".
							if (params.indexOf("CELL") != -1
									&& params.indexOf("WORK") != -1) {
								try {
									item.addString(Contact.TEL,
											Contact.ATTR_MOBILE | Contact.ATTR_WORK, value);
								}
								catch (Throwable T) {
									// combined attribute rejected
									item.addString(Contact.TEL,
											Contact.ATTR_WORK, value);
								}
							}
							else if (params.indexOf("CELL") != -1
									&& params.indexOf("HOME") != -1) {
								try {
									item.addString(Contact.TEL,
											Contact.ATTR_MOBILE | Contact.ATTR_HOME, value);
								}
								catch (Throwable T) {
									// combined attribute rejected
									item.addString(Contact.TEL,
											Contact.ATTR_HOME, value);
								}
							}
							else if ((params != null && (params.equals(""))
									&& (value != null) && (value.length() > 0))
									|| (!containsValue(PimFields.attributeFlag(PIM.CONTACT_LIST,
											params), supportedAttrList)
											&& (value != null) && (value.length() > 0))) {
								// no usable attribute: store as "other" or
								// without attribute
								if (!containsValue(Contact.ATTR_OTHER,
										supportedAttrList)
										&& item.countValues(fieldList[j]) != 0) {
									if (containsValue(PIMItem.ATTR_NONE,
											supportedAttrList)) {
										item.addString(fieldList[j],
												PIMItem.ATTR_NONE, value);
									}
								}
								else {
									item.addString(fieldList[j],
											Contact.ATTR_OTHER, value);
								}
							}
							else {
								// A supported attribute matching the parameters stores the number
								// under that attribute.
								for (int k = 0; k < supportedAttrList.length; k++) {
									if (supportedAttrList[k] == PimFields
											.attributeFlag(PIM.CONTACT_LIST, params)) {
										item.addString(fieldList[j],
												supportedAttrList[k], value);
									}
								}
							}
						}
						catch (Throwable T) {
						}
						break;
					}
				}
			}

			// CATEGORIES is split on commas and checked against the list itself, not against
			// fieldList. Each missing category is created in the list before the contact joins it.
			if (name.equals("CATEGORIES")) {
				Vector categoryValues = splitValues(value, -1);

				for (int catCounter = 0; catCounter < categoryValues.size(); catCounter++) {
					String currentCategory = (String) categoryValues
							.elementAt(catCounter);
					try {
						if (!contactList.isCategory(currentCategory)) {
							contactList
									.addCategory(currentCategory);
						}

						item.addToCategory(currentCategory);
					}

					catch (PIMException e) {
						e.printStackTrace();
					} catch (Throwable T) {
					}
				}
			}
		}

		try {
			item.commit();

			// The UID is read only after commit, once the list has stored the contact. If the list
			// has no UID field, the catch below returns null.
			uidString = item.getString(Contact.UID, 0);
		}

		catch (PIMException e) {
			e.printStackTrace();
			throw e;
		} catch (Throwable T) {
		}

		return uidString;

	}

	/**
	 * Removes each contact through the shared cursor, then deletes every category, passing true as
	 * deleteCategory's second argument. The first PIMException while removing returns false, and
	 * the contacts removed before it stay removed. A failure while deleting categories is only
	 * printed, and the method still returns true.
	 */
	public boolean deleteAllContacts() {
		try {
			resetEnumeration();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		while (itemEnumeration.hasMoreElements()) {
			try {
				// This also moves currentContact to the contact being removed.
				Contact currentContact = nextContact();
				contactList.removeContact(currentContact);
			}

			catch (PIMException e) {
				e.printStackTrace();
				return false;
			}
		}

		try {
			String categoriesToDelete[] = contactList
					.getCategories();
			for (int iCat = 0; iCat < categoriesToDelete.length; iCat++) {
				contactList.deleteCategory(
						categoriesToDelete[iCat], true);
			}
		}

		catch (PIMException e) {
			e.printStackTrace();
		}

		return true;
	}

	public void resetEnumeration() throws PIMException {
		// A new cursor starts again at the list's first item.
		itemEnumeration = contactList.items();
		// Clears the current contact, and a contact pending from the old cursor, so an export
		// stopped in the middle starts again from the first contact after a reset.
		currentContact = null;
		hasPending = false;
	}

	/**
	 * The count reuses the shared cursor and leaves it exhausted, so an export must reset again
	 * afterwards. The reset also clears hasPending, so counting in the middle of a batch export
	 * restarts that export.
	 */
	public int countContacts() throws PIMException {
		contactCount = 0;
		resetEnumeration();
		while (itemEnumeration.hasMoreElements()) {
			contactCount++;
			itemEnumeration.nextElement();
		}

		return contactCount;
	}

	/**
	 * At the end of the list this returns null and leaves currentContact unchanged.
	 */
	public Contact nextContact() {
		if (itemEnumeration.hasMoreElements()) {
			currentContact = (Contact) itemEnumeration.nextElement();
			return currentContact;
		} else {
			return null;
		}
	}

	/**
	 * Moves the cursor and currentContact along and returns the UID. It returns "" at the end of
	 * the list, and also when the list has no UID field, in which case the cursor has still
	 * advanced. nextContactBatch and exportAllVCards call it only to advance.
	 */
	public String nextContactUid() {
		if (itemEnumeration.hasMoreElements()) {

			this.currentContact = (Contact) itemEnumeration.nextElement();
			if (this.contactList.isSupportedField(Contact.UID)) {
				return this.currentContact.getString(Contact.UID, 0);
			}
		}

		return "";
	}

	/**
	 * Returns null if the list throws instead of returning its fields.
	 */
	public int[] getSupportedFields() {
		int supportedFields[] = null;
		try {
			supportedFields = contactList.getSupportedFields();
		}

		catch (IllegalArgumentException e) {

		}

		catch (UnsupportedFieldException e) {

		}

		catch (Exception e) {

		}

		return supportedFields;

	}

	public int[] getPhoneAttributes() {
		return contactList
				.getSupportedAttributes(Contact.TEL);
	}

	/**
	 * Splits a value into its parts. Categories (fieldNumber -1) split on ',', BIRTHDAY splits on
	 * '-', and every other field splits on ';'. Each part is unescaped, and a separator preceded
	 * by a single backslash stays inside the part. A null value throws.
	 */
	public Vector splitValues(String value, int fieldNumber) {
		int separatorIndex = 0;
		int doubleBackslashIndex = 0;
		int escapedIndex = 0;
		int elementStart = 0;
		Vector valVector = new Vector();
		String seperatorStr = (fieldNumber == -1) ? "," : ";";

		if (fieldNumber != Contact.BIRTHDAY) {
			StringBuffer parsedVal = new StringBuffer();
			String escapedSeparator = new String();

			// while there are valid PROPERTY separators
			while (separatorIndex != -1) {
				separatorIndex = value.indexOf(seperatorStr, separatorIndex);
				escapedSeparator = "\\" + seperatorStr;
				escapedIndex = value.indexOf(escapedSeparator, escapedIndex);
				doubleBackslashIndex = value.indexOf("\\\\", doubleBackslashIndex);
				// A separator counts as escaped only when a backslash sits directly before it and
				// that backslash is not the second of a "\\\\" pair. For "a\\\\;b" the ';' still
				// splits.
				if ((escapedIndex != -1)
				// If this is an escaped separator
						&& (separatorIndex - escapedIndex == 1)
						&& (separatorIndex - doubleBackslashIndex != 2)) {
					// Example "a\;b;c": the first ';' at index 2 is escaped, so "a;" is buffered
					// and scanning resumes at 3. The next ';' completes "a;b", and the end of the
					// string gives "c", so the result is two parts.
					String unescaped = unescapeValue(value
							.substring(elementStart, escapedIndex));
					parsedVal.append(unescaped + seperatorStr);

					separatorIndex = escapedIndex = doubleBackslashIndex = elementStart =
							separatorIndex + 1;
				}

				else if (separatorIndex == -1) {
					// The text after the last separator becomes the final part, so "Doe;John;"
					// ends with an empty part.
					parsedVal.append(unescapeValue(value.substring(elementStart)));

					valVector.addElement(parsedVal.toString());
				} else {
					parsedVal
							.append(unescapeValue(value.substring(elementStart,
									separatorIndex)));

					valVector.addElement(parsedVal.toString());

					// The buffer is cleared only here, after a real separator, so escaped pieces
					// keep building the same part.
					parsedVal.delete(0, parsedVal.length());

					separatorIndex = doubleBackslashIndex = escapedIndex = elementStart =
							separatorIndex + 1;
				}
			}
		}

		else {
			// Splits the birthday on each '-' with no unescaping. "1980-07-15" gives three parts.
			while (separatorIndex != -1) {
				separatorIndex = value.indexOf("-", separatorIndex);
				if (separatorIndex == -1)
					valVector.addElement(value.substring(elementStart));
				else {
					valVector.addElement(value.substring(elementStart, separatorIndex));

					separatorIndex = elementStart = separatorIndex + 1;
				}
			}
		}

		return valVector;
	}

	// Prefixes every occurrence of the character with a backslash
	public String escapeChar(char aChar, String strValue) {
		// Example: escapeChar(',', "a,b") gives "a\,b". The callers escape '\\' before ',' or ';',
		// so the backslash added before a separator is not doubled.
		if (strValue == null) {
			return null;
		}
		char strAsChar[] = strValue.toCharArray();

		StringBuffer result = new StringBuffer();
		for (int x = 0; x < strAsChar.length; x++) {
			if (strAsChar[x] == aChar) {
				result.append('\\');
				result.append(aChar);
			} else {
				result.append(strAsChar[x]);
			}
		}
		return result.toString();
	}

	/**
	 * Turns every CRLF, lone CR and lone LF into the two characters backslash and 'n'. Example:
	 * "a\r\nb\rc" gives "a\\nb\\nc".
	 */
	public String escapeNewlines(String str) {
		if (str == null) {
			return null;
		}

		if (str.equals("")) {
			return "";
		}

		StringBuffer crLfDone = new StringBuffer();
		StringBuffer crDone = new StringBuffer();
		StringBuffer lfDone = new StringBuffer();
		String text = new String();
		String lineBreak = "\r\n";

		int index = -1;

		// CRLF pairs are replaced first. If LF or CR were replaced first, one CRLF would become
		// two escapes.
		while ((index = str.indexOf(lineBreak)) != -1) {
			crLfDone.append(str.substring(0, index) + "\\n");

			str = str.substring(index + lineBreak.length());

			index = -1;
		}

		crLfDone.append(str);

		text = crLfDone.toString();

		index = -1;
		lineBreak = "\r";

		while ((index = text.indexOf(lineBreak)) != -1) {
			crDone.append(text.substring(0, index) + "\\n");

			text = text.substring(index + lineBreak.length());

			index = -1;
		}

		crDone.append(text);

		text = crDone.toString();

		index = -1;
		lineBreak = "\n";

		while ((index = text.indexOf(lineBreak)) != -1) {
			lfDone.append(text.substring(0, index) + "\\n");

			text = text.substring(index + lineBreak.length());

			index = -1;
		}
		lfDone.append(text);

		return lfDone.toString();
	}

	// Turns every double backslash into a single one
	public String unescapeValue(String strValue) {
		if (strValue == null) {
			return null;
		} else {
			StringBuffer result = new StringBuffer();
			int index = -1;
			String doubleBackslash = "\\\\";

			// After each pair the search resumes past it, so four backslashes become two and a
			// single backslash is kept as it is.
			while ((index = strValue.indexOf(doubleBackslash)) != -1) {
				result
						.append(strValue.substring(0, index)
								+ doubleBackslash.substring(doubleBackslash
										.length() / 2));
				strValue = strValue.substring(index + doubleBackslash.length());
				index = -1;
			}

			result.append(strValue);

			return result.toString();
		}
	}

	public void truncateAtLine(StringBuffer parsedString, String lineStr,
			int attrCode) {
		String workingString;
		// The search key is the newline, the field literal and the encoded attributes, the same
		// text buildVCard appended when it started this line. Taking lastIndexOf on a copy finds
		// the most recent such line.
		workingString = parsedString.toString();
		// The line just started is the last one in the buffer. The deletion starts one character
		// before its "\n", so the preceding "\r" goes too, and everything after the line is cut
		// off. The line must be present in the buffer. Otherwise lastIndexOf gives -1, the start
		// becomes -2, and delete throws.
		parsedString.delete(workingString.lastIndexOf("\n" + lineStr +
				PimFields.encodeAttributes(PIM.CONTACT_LIST, attrCode)) - 1,
				workingString.length());
	}

	/**
	 * Returns a Vector of String pairs, each holding {uid, vCard}, whose combined size reaches
	 * bytesToFill as described below. When a call ends with hasPending false the export is
	 * complete, and the next call starts again from the first contact.
	 */
	public Vector nextContactBatch(int bytesToFill) {
		int batchBytes = 0;

		Vector contactsToSend = new Vector();

		// The cursor is kept while a contact is pending, so a follow-up call continues where the
		// previous batch stopped.
		if (!this.hasPending) {
			try {
				this.resetEnumeration();

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		while (hasPending || this.itemEnumeration.hasMoreElements()) {

			if (!hasPending) {
				// This advances currentContact. When a contact is pending, currentContact still
				// holds it, and it is serialized again here.
				nextContactUid();
			} else {
				hasPending = false;
			}

			String vCard = toVCard();
			String uid = getUid();

			// The pending contact's size counts toward the batch that returned without it, and
			// again toward the next batch, which starts from zero.
			batchBytes += AppUtil.utf8Length(vCard);

			// The size is counted before the contact is added. A contact that reaches or exceeds
			// the limit, including one that exactly fills it, is held back with hasPending, unless
			// the batch is still empty: a contact bigger than the limit goes alone.
			// Example: limit 1000, sizes 600 and 450 give a batch with one contact, and the second
			// contact comes with the next call.
			if (batchBytes >= bytesToFill && contactsToSend.size() > 0) {
				// buffer is full; the current contact is sent with the next batch
				hasPending = true;
				return contactsToSend;
			}

			else {
				String entry[] = new String[2];
				entry[0] = uid;
				entry[1] = vCard;
				contactsToSend.addElement(entry);
			}
		}

		// everything is done and nothing is left over
		hasPending = false;
		return contactsToSend;
	}

	/**
	 * Serializes every contact in list order and returns the cards without UIDs. Resetting the
	 * cursor first also discards any pending batch state.
	 */
	public Vector exportAllVCards() {
		try {
			resetEnumeration();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		Vector vCards = new Vector();
		while (itemEnumeration.hasMoreElements()) {
			// advance the cursor
			nextContactUid();

			String vCard = toVCard();

			vCards.addElement(vCard);
		}
		return vCards;
	}

	/**
	 * Returns "0" when the list rejects the UID field with UnsupportedFieldException.
	 */
	public String getUid() {
		String uid = "0";

		try {
			uid = currentContact.getString(Contact.UID, 0);
		} catch (UnsupportedFieldException e) {
		}

		return uid;
	}

	/**
	 * Serializes currentContact. On platforms outside the tested prefix, or with the isNokiaX200
	 * flag, it uses buildVCard. Otherwise it uses the platform's own serializer and then appends
	 * the categories. Any failure yields "".
	 */
	public String toVCard() {
		String vcard = "";

		if (!(DeviceProfile.getPlatform().toLowerCase().startsWith("nokia"))
				|| DeviceProfile.isNokiaX200) {
			if (vcard != null && !vcard.equals("")) {
				StringBuffer parsedVCard = new StringBuffer();
				String categories[];
				categories = currentContact.getCategories();
				String parsedCategories = "";

				if (categories != null) {
					if (categories.length > 0) {
						parsedVCard.append("CATEGORIES");
						parsedVCard.append(":");

						for (int z = 0; z < categories.length; z++) {
							if (categories[z] != null) {
								categories[z] = escapeChar('\\', categories[z]);
								categories[z] = escapeChar(',', categories[z]);

								categories[z] = escapeNewlines(categories[z]);

								parsedVCard.append(categories[z]);

								// if not LAST CATEGORY, add comma
								if (z < (categories.length) - 1) {
									parsedVCard.append(",");
								}
							}
						}

						parsedVCard.append("\r\n");
					}
				}

				parsedCategories = parsedVCard.toString();

				if (parsedCategories != null && !parsedCategories.equals("")) {
					int insertionPoint = vcard.indexOf("END:VCARD");
					if (insertionPoint > -1) {
						vcard = vcard.substring(0, insertionPoint)
								+ parsedCategories
								+ vcard.substring(insertionPoint, vcard
										.length());
					}
				}
			}

			else {
				// Any Throwable from buildVCard leaves the result as "".
				try {
					vcard = buildVCard();
				} catch (Throwable T) {
				}
			}
		}

		else {
			// Nokia: let the platform serialize the contact, then add the
			// categories
			String serialFormats[] = PIM.getInstance().supportedSerialFormats(
					PIM.CONTACT_LIST);

			try {

				byte[] bytes;

				ByteArrayOutputStream output = new ByteArrayOutputStream();

				PIM.getInstance().toSerialFormat(currentContact, output,
						"UTF-8", serialFormats[0]);

				bytes = output.toByteArray();

				// On any failure vcard stays "". Then there is no END:VCARD to insert the
				// categories before, so "" is returned.
				vcard = new String(bytes, "UTF-8");
			}

			catch (PIMException pimEx) {
			}

			catch (Throwable t) {
			}

			StringBuffer parsedVCard = new StringBuffer();
			String categories[];
			categories = currentContact.getCategories();
			String parsedCategories = "";

			if (categories != null) {
				if (categories.length > 0) {
					parsedVCard.append("CATEGORIES");
					parsedVCard.append(":");

					for (int z = 0; z < categories.length; z++) {
						if (categories[z] != null) {
							// Backslashes are escaped before commas, so a comma inside a name
							// survives the comma split on import.
							categories[z] = escapeChar('\\', categories[z]);
							categories[z] = escapeChar(',', categories[z]);

							categories[z] = escapeNewlines(categories[z]);

							parsedVCard.append(categories[z]);

							// if not LAST CATEGORY, add comma
							if (z < (categories.length) - 1) {
								parsedVCard.append(",");
							}
						}
					}

					parsedVCard.append("\r\n");
				}
			}

			parsedCategories = parsedVCard.toString();

			if (parsedCategories != null && !parsedCategories.equals("")) {
				int insertionPoint = vcard.indexOf("END:VCARD");
				if (insertionPoint > -1) {
					// The categories line goes just before END:VCARD. Example: "...\r\nEND:VCARD"
					// becomes "...\r\nCATEGORIES:a,b\r\nEND:VCARD".
					vcard = vcard.substring(0, insertionPoint)
							+ parsedCategories
							+ vcard.substring(insertionPoint, vcard
									.length());
				}
			}

		}

		return vcard;
	}

	/**
	 * Writes a vCard 2.1 card from currentContact, one line per field value, with categories last.
	 * Each line is the field literal from PimFields, then the encoded attributes, then ':' and the
	 * value. Placeholders added on import are left out again by cutting their half-written line
	 * with truncateAtLine.
	 */
	public String buildVCard() {
		StringBuffer parsedVCard = new StringBuffer();

		String tmpCompleteName = "";

		parsedVCard.append("BEGIN:VCARD");

		parsedVCard.append("\r\n");
		parsedVCard.append("VERSION:2.1");
		parsedVCard.append("\r\n");

		if (currentContact != null) {
			int contactFields[] = currentContact.getFields();

			if (contactFields != null) {
				for (int fieldIndex = 0; fieldIndex < contactFields.length; fieldIndex++) {
					// A field that PimFields gives no literal for is left out entirely.
					String fieldLiteral = PimFields.fieldName(PIM.CONTACT_LIST,
							currentContact, contactFields[fieldIndex]);

					if ((fieldLiteral != null)
							&& (fieldLiteral.length() != 0)) {
						int valueCount = currentContact
								.countValues(contactFields[fieldIndex]);

						for (int valueCounter = 0; valueCounter < valueCount; valueCounter++) {

							// A contact without a NAME field writes its FORMATTED_NAME under the
							// literal "N".
							if (fieldLiteral.equals("FN")
									&& !containsValue(Contact.NAME, contactFields)) {
								parsedVCard.append("N");
							}

							else {
								parsedVCard.append(fieldLiteral);
							}

							int attributes = 0;
							attributes = currentContact
									.getAttributes(contactFields[fieldIndex],
											valueCounter);

							parsedVCard.append(PimFields.encodeAttributes(PIM.CONTACT_LIST,
									attributes));

							if ((contactFields[fieldIndex] == Contact.NOTE)
									|| (contactFields[fieldIndex] == Contact.PHOTO)) {
								// NOTE and PHOTO both get the BASE64 encoding parameter. Only the
								// note is encoded here, while the photo's bytes are written as
								// returned by getBinary.
								parsedVCard.append(";ENCODING=BASE64");
							}

							parsedVCard.append(":");

							switch (contactFields[fieldIndex]) {
							case Contact.ADDR:
							case Contact.NAME: {
								String names[] = currentContact
										.getStringArray(contactFields[fieldIndex],
												valueCounter);

								if (names != null) {
									if (contactFields[fieldIndex] == Contact.NAME) {
										// Get the index of the actual name
										int nameIndex = DeviceProfile.isSamsungFlagged ? 0
												: names.length > 1 ? 1 : 0;

										// drop the placeholder name set on import
										if (names[nameIndex] != null
												&& names[nameIndex]
														.equals("\u672a\u547d\u540d")) {
											names[nameIndex] = "";
										}

										if (DeviceProfile.isU1270
												&& names[0] != null
												&& names[0]
														.equals("\u672a\u547d\u540d")) {
											names[0] = "";
										}

										if (DeviceProfile.isLgModel) {
											// tmpCompleteName holds the formatted name only if
											// FORMATTED_NAME came before NAME in getFields order.
											// Otherwise it is still "".
											names[nameIndex] = tmpCompleteName;
										}

										String exportedName;
										// Only the first two elements decide whether the name is
										// empty, with null counted as "".
										if (names.length > 1) {
											exportedName = ((names[0] != null) ? names[0]
													: "")
													+ ((names[1] != null) ? names[1]
															: "");
										}

										else {
											exportedName = names[0];
										}

										// An empty name removes "\r\nN...:" from the buffer. The
										// break leaves the switch, and the line break appended
										// after the switch restores the end of the previous line.
										if (exportedName.equals("")) {
											// truncate the field off
											truncateAtLine(parsedVCard,
													fieldLiteral, attributes);
											break;
										}
									}

									// Each element is escaped for backslash, then ';', then line
									// breaks. Null elements stay empty between separators, so
									// {"Doe", "John", null} gives "Doe;John;".
									for (int nameCounter = 0; nameCounter < names.length; nameCounter++) {
										if (names[nameCounter] != null) {
											names[nameCounter] = escapeChar(
													'\\', names[nameCounter]);
											names[nameCounter] = escapeChar(
													';', names[nameCounter]);
											names[nameCounter] = escapeNewlines(names[nameCounter]);
											try {
												parsedVCard
														.append(names[nameCounter]);
											}

											catch (Exception e) {
												e.printStackTrace();
											}
										}

										if (nameCounter + 1 < names.length) {
											parsedVCard.append(";");
										}
									}
								}
								break;
							}

							case Contact.BIRTHDAY: {

								// The date is written without zero padding, for example 1980-7-5.
								// Import reads it back with parseInt.
								Date thisDate = new Date(
										currentContact.getDate(
												contactFields[fieldIndex],
												valueCounter));

								Calendar calendar = Calendar.getInstance();
								calendar.setTime(thisDate);
								parsedVCard.append(calendar.get(Calendar.YEAR));
								parsedVCard.append("-");

								parsedVCard.append(
										calendar.get(Calendar.MONTH) + 1)
												.toString();

								parsedVCard.append("-");

								parsedVCard.append(
										calendar.get(Calendar.DAY_OF_MONTH))
												.toString();
								break;
							}

							case Contact.EMAIL:
							case Contact.NICKNAME:
							case Contact.ORG:
							case Contact.TEL:
							case Contact.TITLE:
							case Contact.URL:
								try {
									String fieldValue = currentContact
											.getString(contactFields[fieldIndex],
													valueCounter);

									// leave out the placeholder mobile number
									// added on import
									if (contactFields[fieldIndex] == Contact.TEL
											&& attributes == Contact.ATTR_MOBILE
											&& DeviceProfile.isOppoOrMaui
											&& fieldValue.equals("0")) {
										truncateAtLine(parsedVCard,
												fieldLiteral, attributes);
										break;
									}

									parsedVCard.append(escapeNewlines(fieldValue));
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								break;

							case Contact.FORMATTED_NAME:
								try {
									String formattedName = currentContact
											.getString(contactFields[fieldIndex],
													valueCounter);
									if (formattedName != null
											&& formattedName
													.equals("\u672a\u547d\u540d")) {
										// A formatted name equal to the placeholder removes the
										// line already started for it ("N" only when there is no NAME).
										truncateAtLine(parsedVCard, containsValue(Contact.NAME, contactFields)
												? fieldLiteral : "N", attributes);
										break;
									}

									// The value is kept for the NAME field, and this line is
									// written with an empty value.
									if (DeviceProfile.isLgModel) {
										// used later for the name field
										tmpCompleteName = formattedName;
										break;
									}

									parsedVCard.append(escapeNewlines(formattedName));
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								break;

							case Contact.NOTE: {
								String note = currentContact
										.getString(contactFields[fieldIndex],
												valueCounter);

								try {
									// Line breaks are escaped first, and the UTF-8 bytes are then
									// Base64-encoded.
									parsedVCard.append(new String(Base64Codec
											.encode(escapeNewlines(note)
													.getBytes("UTF-8")),
											"UTF-8"));
								} catch (UnsupportedEncodingException e) {
								}

								// Together with the line break after the switch, this leaves a
								// blank line, which in vCard 2.1 ends a base64 value.
								parsedVCard.append("\r\n");
								break;
							}

							case Contact.PHOTO: {
								byte[] binaryToWrite = currentContact
										.getBinary(contactFields[fieldIndex],
												valueCounter);

								try {
									parsedVCard.append(new String(binaryToWrite,
											"UTF-8"));
								}

								catch (UnsupportedEncodingException e) {
								}

								parsedVCard.append("\r\n");

								break;
							}
							}
							// Every value line ends with CRLF, including lines whose value was cut
							// by truncateAtLine.
							parsedVCard.append("\r\n");
						}
					}
				}
			}

			// Categories are written the same way as in toVCard's other branch, as the last
			// property.
			String categories[];
			categories = currentContact.getCategories();
			if (categories != null) {
				if (categories.length > 0) {
					parsedVCard.append("CATEGORIES");
					parsedVCard.append(":");

					for (int z = 0; z < categories.length; z++) {
						if (categories[z] != null) {
							// escape both backslashes and commas
							categories[z] = escapeChar('\\', categories[z]);
							categories[z] = escapeChar(',', categories[z]);

							categories[z] = escapeNewlines(categories[z]);

							parsedVCard.append(categories[z]);

							if (z < (categories.length) - 1) {
								parsedVCard.append(",");
							}
						}
					}
					parsedVCard.append("\r\n");
				}
			}
		}

		// The card ends with END:VCARD and no trailing line break.
		parsedVCard.append("END:VCARD");

		return parsedVCard.toString();
	}

}
