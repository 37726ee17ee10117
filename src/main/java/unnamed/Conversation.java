/*
 * Holds one conversation, whose creation time in milliseconds is also its id. A static lastStamp
 * keeps ids strictly increasing within a run. toBytes and fromBytes write and read the header
 * fields in one fixed order and leave out the items. fromBytes raises lastStamp to each loaded id,
 * so conversations created later do not reuse a stored id.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A conversation: who started it, with whom, and its messages (MessageRecord items). Saved in
 * "qcon" without its items, which come back from the "msg_" stores.
 */
public class Conversation {

    /**
     * Holds the highest id handed out or loaded so far, guarded by the class lock.
     */
    private static long lastStamp = 0;

    private long timestamp;
    private String name = "";
    private String fromContact = "";
    private String[] recipients = new String[0];
    private int mode;
    private int direction;
    private Vector items = new Vector();

    public Conversation() {
    }

    /**
     * The creation time is the conversation's id, so two made in the same millisecond still get
     * different ids.
     */
    public Conversation(String name, String fromContact, String[] toContacts, int threadMode, int direction) {
        synchronized (Conversation.class) {
            // If lastStamp is 1000 and the clock still reads 1000, the new id is 1001.
            timestamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
            lastStamp = timestamp;
        }
        // A null name is stored as empty, so writeUTF in toBytes has a string to write.
        this.name = name == null ? "" : name;
        this.fromContact = fromContact;
        this.recipients = toContacts;
        this.mode = threadMode;
        this.direction = direction;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The contact who started the conversation. */
    public String getFromContact() {
        return fromContact;
    }

    public String getName() {
        return name;
    }

    public String[] getRecipients() {
        return recipients;
    }

    public int getMode() {
        return mode;
    }

    public int getDirection() {
        return direction;
    }

    public Vector getItems() {
        return items;
    }

    public void addItem(MessageRecord item) {
        items.addElement(item);
    }

    /**
     * The field order must stay the same as in fromBytes, or stored conversations will read back
     * wrongly.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeLong(timestamp);
        dos.writeUTF(name);
        dos.writeUTF(fromContact);
        dos.writeInt(recipients.length);
        for (int i = 0; i < recipients.length; i++) {
            dos.writeUTF(recipients[i]);
        }
        dos.writeInt(mode);
        dos.writeInt(direction);
        dos.flush();
        return baos.toByteArray();
    }

    /**
     * Returns a Conversation whose items are empty, so callers cast the result and add the items
     * themselves.
     */
    public static Object fromBytes(byte[] data) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        Conversation m = new Conversation();
        m.timestamp = dis.readLong();
        m.name = dis.readUTF();
        m.fromContact = dis.readUTF();
        m.recipients = new String[dis.readInt()];
        for (int i = 0; i < m.recipients.length; i++) {
            m.recipients[i] = dis.readUTF();
        }
        m.mode = dis.readInt();
        m.direction = dis.readInt();
        synchronized (Conversation.class) {
            // Without this step, a conversation made right after loading could reuse the id of a
            // stored one.
            lastStamp = Math.max(lastStamp, m.timestamp);
        }
        return m;
    }
}
