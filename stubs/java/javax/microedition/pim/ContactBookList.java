// Part of the JSR-75 PIM stand-in: the phone's one contact list, in memory, loaded from and
// saved back to a vCard file after every change.
package javax.microedition.pim;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Unlike JSR-75's lists, this one is never closed, so no call here throws PIMException because the
 * list was closed.
 */
class ContactBookList implements ContactList {
    static final String NAME = "Contacts";
    private static final int[] FIELDS = { Contact.ADDR, Contact.BIRTHDAY, Contact.EMAIL,
            Contact.FORMATTED_NAME, Contact.NAME, Contact.NICKNAME, Contact.NOTE, Contact.ORG,
            Contact.PHOTO, Contact.TEL, Contact.TITLE, Contact.UID, Contact.URL };
    private static final String[] FIELD_NAMES = { "ADR", "BDAY", "EMAIL", "FN", "N", "NICKNAME",
            "NOTE", "ORG", "PHOTO", "TEL", "TITLE", "UID", "URL" };
    private static final int[] ATTRS = { Contact.ATTR_FAX, Contact.ATTR_HOME, Contact.ATTR_MOBILE,
            Contact.ATTR_OTHER, Contact.ATTR_PAGER, Contact.ATTR_PREFERRED, Contact.ATTR_WORK };

    private final String file;
    private final Vector contacts = new Vector();
    private final Vector categories = new Vector();
    private int nextUid = 1;

    ContactBookList(String file) throws PIMException {
        this.file = file;
        if (file == null || !new File(file).exists()) {
            return;
        }
        try {
            String text = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
            StoredContact c = null;
            String[] lines = text.replaceAll("\r?\n[ \t]", "").split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (line.equalsIgnoreCase("BEGIN:VCARD")) {
                    c = new StoredContact(this);
                } else if (line.equalsIgnoreCase("END:VCARD") && c != null) {
                    commit(c);
                    c = null;
                } else if (c != null && line.indexOf(':') > 0) {
                    parseLine(c, line);
                }
            }
        } catch (IOException e) {
            throw new PIMException(e.getMessage());
        }
    }

    static String fieldName(int field) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i] == field) {
                return FIELD_NAMES[i];
            }
        }
        return null;
    }

    private void parseLine(StoredContact c, String line) throws PIMException {
        int colon = line.indexOf(':');
        String[] head = line.substring(0, colon).split(";");
        String value = line.substring(colon + 1);
        String name = head[0].toUpperCase();
        if (name.equals("CATEGORIES")) {
            String[] cats = value.split(",");
            for (int i = 0; i < cats.length; i++) {
                if (!isCategory(cats[i])) {
                    addCategory(cats[i]);
                }
                c.addToCategory(cats[i]);
            }
            return;
        }
        int field = -1;
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELD_NAMES[i].equals(name)) {
                field = FIELDS[i];
            }
        }
        if (field < 0) {
            return;
        }
        int attrs = 0;
        boolean base64 = false;
        for (int i = 1; i < head.length; i++) {
            String[] types = head[i].toUpperCase().replaceFirst("^(TYPE|ENCODING)=", "").split(",");
            for (int t = 0; t < types.length; t++) {
                base64 |= types[t].equals("BASE64") || types[t].equals("B");
                for (int b = 0; b < StoredContact.ATTR_NAMES.length; b++) {
                    if (StoredContact.ATTR_NAMES[b].equals(types[t])) {
                        attrs |= 1 << b;
                    }
                }
            }
        }
        if (field == Contact.PHOTO) {
            if (base64) {
                byte[] b = Base64.getMimeDecoder().decode(value);
                c.addBinary(field, attrs, b, 0, b.length);
            }
        } else if (field == Contact.BIRTHDAY) {
            try {
                c.addDate(field, attrs, new SimpleDateFormat("yyyyMMdd").parse(value.replaceAll("-", "")).getTime());
            } catch (java.text.ParseException e) {
                // a birthday the phone can't read is left out
            }
        } else if (field == Contact.NAME || field == Contact.ADDR) {
            String[] parts = new String[stringArraySize(field)];
            Vector split = split(value);
            for (int i = 0; i < parts.length && i < split.size(); i++) {
                parts[i] = (String) split.elementAt(i);
            }
            c.addStringArray(field, attrs, parts);
        } else {
            Vector parts = split(value);
            StringBuffer sb = new StringBuffer((String) parts.elementAt(0));
            for (int i = 1; i < parts.size(); i++) {
                sb.append(';').append(parts.elementAt(i));
            }
            c.addString(field, attrs, sb.toString());
        }
    }

    /** Splits a value on unescaped ';' and undoes the escapes. */
    private static Vector split(String value) {
        Vector parts = new Vector();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\\' && i + 1 < value.length()) {
                char n = value.charAt(++i);
                sb.append(n == 'n' || n == 'N' ? '\n' : n);
            } else if (ch == ';') {
                parts.addElement(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(ch);
            }
        }
        parts.addElement(sb.toString());
        return parts;
    }

    synchronized void commit(StoredContact c) throws PIMException {
        if (c.countValues(Contact.UID) == 0) {
            c.addString(Contact.UID, 0, String.valueOf(nextUid));
        }
        try {
            nextUid = Math.max(nextUid, Integer.parseInt(c.getString(Contact.UID, 0)) + 1);
        } catch (NumberFormatException e) {
            // a UID from elsewhere keeps its text
        }
        if (!contacts.contains(c)) {
            contacts.addElement(c);
        }
        save();
    }

    private void save() throws PIMException {
        if (file == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < contacts.size(); i++) {
            sb.append(((StoredContact) contacts.elementAt(i)).toVCard());
        }
        try {
            Files.write(new File(file).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new PIMException(e.getMessage());
        }
    }

    public Contact createContact() {
        return new StoredContact(this);
    }

    public synchronized void removeContact(Contact contact) throws PIMException {
        if (!contacts.removeElement(contact)) {
            throw new PIMException("not in the list");
        }
        save();
    }

    public int[] getSupportedFields() {
        return (int[]) FIELDS.clone();
    }

    public boolean isSupportedField(int field) {
        return fieldName(field) != null;
    }

    public int[] getSupportedAttributes(int field) {
        return field == Contact.TEL || field == Contact.EMAIL || field == Contact.ADDR ? (int[]) ATTRS.clone()
                : new int[0];
    }

    public int[] getSupportedArrayElements(int field) {
        int[] e = new int[stringArraySize(field)];
        for (int i = 0; i < e.length; i++) {
            e[i] = i;
        }
        return e;
    }

    /**
     * Any field other than NAME or ADDR gives 0 here, so getSupportedArrayElements gives an empty
     * array for it; JSR-75 throws IllegalArgumentException for a field that is not a string array.
     */
    public int stringArraySize(int field) {
        return field == Contact.NAME ? 5 : field == Contact.ADDR ? 7 : 0;
    }

    public synchronized Enumeration items() throws PIMException {
        return ((Vector) contacts.clone()).elements();
    }

    public String[] getCategories() throws PIMException {
        String[] c = new String[categories.size()];
        categories.copyInto(c);
        return c;
    }

    public boolean isCategory(String category) throws PIMException {
        return categories.contains(category);
    }

    public void addCategory(String category) throws PIMException {
        if (!categories.contains(category)) {
            categories.addElement(category);
        }
    }

    public synchronized void deleteCategory(String category, boolean deleteUnassignedItems) throws PIMException {
        categories.removeElement(category);
        for (int i = contacts.size() - 1; i >= 0; i--) {
            StoredContact c = (StoredContact) contacts.elementAt(i);
            if (c.categories.removeElement(category) && deleteUnassignedItems && c.categories.isEmpty()) {
                contacts.removeElementAt(i);
            }
        }
        save();
    }
}
