// Stand-in for JSR-75's javax.microedition.pim.PIMItem: only the members the app calls.
package javax.microedition.pim;

/**
 * Unlike JSR-75's PIMItem, values can only be added: there is no set, remove or isModified.
 */
public interface PIMItem {
    int ATTR_NONE = 0;

    int[] getFields();

    int countValues(int field);

    int getAttributes(int field, int index);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);

    long getDate(int field, int index);

    byte[] getBinary(int field, int index);

    String[] getCategories();

    void addString(int field, int attributes, String value);

    void addStringArray(int field, int attributes, String[] value);

    void addDate(int field, int attributes, long value);

    void addBinary(int field, int attributes, byte[] value, int offset, int length);

    void addToCategory(String category) throws PIMException;

    void commit() throws PIMException;
}
