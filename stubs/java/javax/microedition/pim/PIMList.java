// Stand-in for JSR-75's javax.microedition.pim.PIMList: only the members the app calls.
package javax.microedition.pim;

import java.util.Enumeration;

/**
 * Unlike JSR-75's PIMList, there is no close, getName or itemsByCategory.
 */
public interface PIMList {
    int[] getSupportedFields();

    boolean isSupportedField(int field);

    int[] getSupportedAttributes(int field);

    int[] getSupportedArrayElements(int field);

    int stringArraySize(int field);

    Enumeration items() throws PIMException;

    String[] getCategories() throws PIMException;

    boolean isCategory(String category) throws PIMException;

    void addCategory(String category) throws PIMException;

    void deleteCategory(String category, boolean deleteUnassignedItems) throws PIMException;
}
