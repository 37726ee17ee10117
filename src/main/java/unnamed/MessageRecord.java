package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One chat message. Subtype 1 is text, 8 voice and 12 emoji; direction 0 is sent by this phone, 1
 * received; status is the status icon (-1 failed, 1 sending, 2 delivered, 3 sent); readFlag 0
 * marks an incoming message not yet read, and a new message starts at 1 (read). recordId is its
 * RMS record id in the "msg_" store of its conversation. A voice body is kept in its own store
 * (buildAudioName), not in the record.
 */
public class MessageRecord {

    /**
     * Shared by every record and guarded by the class lock; fromBytes raises it to each loaded
     * seq, so new messages always get a higher seq than stored ones.
     */
    private static long lastSeq = 0;

    private String content = "";
    private String receiver = "";
    private long conversationId;
    private long seq;
    private int channel;
    private long timeStamp;
    private int direction;
    /**
     * New messages count as read; the code that stores an incoming message must set 0 to mark it
     * unread.
     */
    private int readFlag = 1;
    private int subType;
    private byte[] data;
    private int status;
    private int length;
    private int recordId;
    private String[] recipients = new String[0];

    private MessageRecord() {
    }

    /**
     * A new message: content is the text or the emoji code, data the raw body (the voice data
     * for subtype 8). Its sequence is unique and also orders messages by time.
     */
    public MessageRecord(int subType, String content, String receiver, byte[] data, int status) {
        this.subType = subType;
        this.content = content == null ? "" : content;
        this.receiver = receiver == null ? "" : receiver;
        this.data = data;
        // length keeps the body size even for voice, whose body toBytes does not write.
        this.length = data == null ? 0 : data.length;
        this.status = status;
        this.timeStamp = System.currentTimeMillis();
        synchronized (MessageRecord.class) {
            // seq is strictly increasing even within one millisecond or if the clock goes back:
            // two messages at time 1000 get 1000 and 1001.
            seq = Math.max(timeStamp, lastSeq + 1);
            lastSeq = seq;
        }
    }

    /** The message's text (or emoji code). */
    public String getContent() {
        return content;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getConversationId() {
        return String.valueOf(conversationId);
    }

    /** The id of the Conversation it belongs to. */
    public long getConversationIdValue() {
        return conversationId;
    }

    public long getSeq() {
        return seq;
    }

    public int getChannel() {
        return channel;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getDirection() {
        return direction;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public int getSubType() {
        return subType;
    }

    public byte[] getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public int getLength() {
        return length;
    }

    public int getRecordId() {
        return recordId;
    }

    public String[] getRecipients() {
        return recipients;
    }

    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    /**
     * The name of the record store holding this conversation's messages.
     */
    public String buildMsgKey() {
        return "msg_" + conversationId;
    }

    /**
     * Keyed by seq, which is unique, so each voice clip gets its own store.
     */
    public String buildAudioName() {
        return "amr_" + seq;
    }

    /**
     * The field order here must match fromBytes exactly. writeUTF fails for strings over 65535
     * encoded bytes.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(content);
        dos.writeUTF(receiver);
        dos.writeLong(conversationId);
        dos.writeLong(seq);
        dos.writeInt(channel);
        dos.writeLong(timeStamp);
        dos.writeInt(direction);
        dos.writeInt(readFlag);
        dos.writeInt(subType);
        dos.writeInt(status);
        dos.writeInt(length);
        dos.writeInt(recipients.length);
        for (int i = 0; i < recipients.length; i++) {
            dos.writeUTF(recipients[i]);
        }
        // A voice body is written as empty; fromBytes reloads it from the store named by
        // buildAudioName.
        byte[] body = subType == 8 || data == null ? new byte[0] : data;
        dos.writeInt(body.length);
        dos.write(body);
        dos.flush();
        return baos.toByteArray();
    }

    /**
     * Reads the toBytes layout. For subtype 8 the empty body is replaced by the stored clip.
     */
    public static Object fromBytes(byte[] data) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        MessageRecord m = new MessageRecord();
        m.content = dis.readUTF();
        m.receiver = dis.readUTF();
        m.conversationId = dis.readLong();
        m.seq = dis.readLong();
        m.channel = dis.readInt();
        m.timeStamp = dis.readLong();
        m.direction = dis.readInt();
        m.readFlag = dis.readInt();
        m.subType = dis.readInt();
        m.status = dis.readInt();
        m.length = dis.readInt();
        m.recipients = new String[dis.readInt()];
        for (int i = 0; i < m.recipients.length; i++) {
            m.recipients[i] = dis.readUTF();
        }
        m.data = new byte[dis.readInt()];
        dis.readFully(m.data);
        if (m.subType == 8) {
            m.data = MessageStore.getInstance().readBytes(m.buildAudioName());
        }
        // Keeps later new messages ordered after every message already loaded.
        synchronized (MessageRecord.class) {
            lastSeq = Math.max(lastSeq, m.seq);
        }
        return m;
    }
}
