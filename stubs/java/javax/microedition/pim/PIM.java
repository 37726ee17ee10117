// Stand-in for JSR-75's javax.microedition.pim.PIM (the phone host has no PIM API): one contact
// list, held in memory and kept in the vCard file that the system property "pim.contacts.file"
// names (none set: the list lives in memory only).
package javax.microedition.pim;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_WRITE = 3;

    private static PIM instance;
    private ContactBookList contacts;

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new PIM();
        }
        return instance;
    }

    public synchronized PIMList openPIMList(int type, int mode) throws PIMException {
        if (contacts == null) {
            contacts = new ContactBookList(System.getProperty("pim.contacts.file"));
        }
        return contacts;
    }

    /**
     * The name, type and mode are ignored here, while JSR-75 opens the list asked for.
     */
    public PIMList openPIMList(int type, int mode, String name) throws PIMException {
        return openPIMList(type, mode);
    }

    public String[] listPIMLists(int type) {
        return new String[] { ContactBookList.NAME };
    }

    public String[] supportedSerialFormats(int type) {
        return new String[] { "VCARD/2.1" };
    }

    public void toSerialFormat(PIMItem item, OutputStream out, String enc, String format)
            throws PIMException, UnsupportedEncodingException {
        try {
            out.write(((StoredContact) item).toVCard().getBytes(enc));
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (IOException e) {
            throw new PIMException(e.getMessage());
        }
    }
}
