// Stand-in for JSR-75's javax.microedition.pim.Contact: the field and attribute constants used,
// with their JSR-75 values.
package javax.microedition.pim;

/**
 * Lacks JSR-75's CLASS, REVISION and ATTR_SMS.
 */
public interface Contact extends PIMItem {
    int ADDR = 100;
    int BIRTHDAY = 101;
    int EMAIL = 103;
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int NICKNAME = 107;
    int NOTE = 108;
    int ORG = 109;
    int PHOTO = 110;
    int TEL = 115;
    int TITLE = 116;
    int UID = 117;
    int URL = 118;

    int ATTR_FAX = 4;
    int ATTR_HOME = 8;
    int ATTR_MOBILE = 16;
    int ATTR_OTHER = 32;
    int ATTR_PAGER = 64;
    int ATTR_PREFERRED = 128;
    int ATTR_WORK = 512;
}
