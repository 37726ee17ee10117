// Part of the JSR-75 PIM stand-in: one contact of ContactBookList, its values per field.
package javax.microedition.pim;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class StoredContact implements Contact {
    static final String[] ATTR_NAMES = { "ASST", "CAR", "FAX", "HOME", "CELL", "OTHER", "PAGER",
            "PREF", "MSG", "WORK" };
    final ContactBookList list;
    final Hashtable values = new Hashtable(); // Integer field -> Vector of Object[] {value, attrs}
    final Vector categories = new Vector();

    StoredContact(ContactBookList list) {
        this.list = list;
    }

    /**
     * A field with no value and a field the list does not support both throw
     * IndexOutOfBoundsException here, where JSR-75 throws UnsupportedFieldException for the
     * unsupported field.
     */
    private Vector of(int field) {
        Vector v = (Vector) values.get(new Integer(field));
        if (v == null) {
            throw new IndexOutOfBoundsException("no value");
        }
        return v;
    }

    private Object value(int field, int index) {
        return ((Object[]) of(field).elementAt(index))[0];
    }

    /**
     * The value's type is not checked against the field, so a String added under NAME is kept and
     * reading it with getStringArray throws ClassCastException; JSR-75 refuses it with
     * IllegalArgumentException when it is added.
     */
    private void add(int field, int attrs, Object value) {
        if (!list.isSupportedField(field)) {
            throw new UnsupportedFieldException(String.valueOf(field));
        }
        Vector v = (Vector) values.get(new Integer(field));
        if (v == null) {
            values.put(new Integer(field), v = new Vector());
        }
        v.addElement(new Object[] { value, new Integer(attrs) });
    }

    public int[] getFields() {
        int[] f = new int[values.size()];
        int i = 0;
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            f[i++] = ((Integer) e.nextElement()).intValue();
        }
        return f;
    }

    public int countValues(int field) {
        Vector v = (Vector) values.get(new Integer(field));
        return v == null ? 0 : v.size();
    }

    public int getAttributes(int field, int index) {
        return ((Integer) ((Object[]) of(field).elementAt(index))[1]).intValue();
    }

    public String getString(int field, int index) {
        return (String) value(field, index);
    }

    public String[] getStringArray(int field, int index) {
        // a copy, as a phone builds it from its own storage: the app edits what it gets
        return (String[]) ((String[]) value(field, index)).clone();
    }

    public long getDate(int field, int index) {
        return ((Long) value(field, index)).longValue();
    }

    public byte[] getBinary(int field, int index) {
        return (byte[]) value(field, index);
    }

    public String[] getCategories() {
        String[] c = new String[categories.size()];
        categories.copyInto(c);
        return c;
    }

    public void addString(int field, int attributes, String value) {
        add(field, attributes, value);
    }

    public void addStringArray(int field, int attributes, String[] value) {
        add(field, attributes, value);
    }

    public void addDate(int field, int attributes, long value) {
        add(field, attributes, new Long(value));
    }

    public void addBinary(int field, int attributes, byte[] value, int offset, int length) {
        byte[] b = new byte[length];
        System.arraycopy(value, offset, b, 0, length);
        add(field, attributes, b);
    }

    public void addToCategory(String category) throws PIMException {
        if (!list.isCategory(category)) {
            throw new PIMException("no category " + category);
        }
        if (!categories.contains(category)) {
            categories.addElement(category);
        }
    }

    public void commit() throws PIMException {
        list.commit(this);
    }

    /** The contact as a vCard 2.1 text, the way ContactBookList keeps it in its file. */
    String toVCard() {
        StringBuffer sb = new StringBuffer("BEGIN:VCARD\r\nVERSION:2.1\r\n");
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            Integer field = (Integer) e.nextElement();
            String name = ContactBookList.fieldName(field.intValue());
            Vector v = (Vector) values.get(field);
            for (int i = 0; name != null && i < v.size(); i++) {
                Object[] pair = (Object[]) v.elementAt(i);
                sb.append(name);
                int attrs = ((Integer) pair[1]).intValue();
                for (int b = 0; b < ATTR_NAMES.length; b++) {
                    if ((attrs & (1 << b)) != 0) {
                        sb.append(';').append(ATTR_NAMES[b]);
                    }
                }
                Object val = pair[0];
                if (val instanceof byte[]) {
                    sb.append(";ENCODING=BASE64:").append(Base64.getEncoder().encodeToString((byte[]) val));
                } else if (val instanceof Long) {
                    sb.append(':').append(new SimpleDateFormat("yyyyMMdd").format(new Date(((Long) val).longValue())));
                } else if (val instanceof String[]) {
                    String[] parts = (String[]) val;
                    sb.append(':');
                    for (int p = 0; p < parts.length; p++) {
                        sb.append(p > 0 ? ";" : "").append(parts[p] == null ? "" : escape(parts[p]));
                    }
                } else {
                    sb.append(':').append(escape((String) val));
                }
                sb.append("\r\n");
            }
        }
        if (!categories.isEmpty()) {
            sb.append("CATEGORIES:");
            for (int i = 0; i < categories.size(); i++) {
                sb.append(i > 0 ? "," : "").append(categories.elementAt(i));
            }
            sb.append("\r\n");
        }
        return sb.append("END:VCARD\r\n").toString();
    }

    private static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ';' || c == '\\') {
                sb.append('\\');
            }
            if (c == '\n') {
                sb.append("\\n");
            } else if (c != '\r') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
