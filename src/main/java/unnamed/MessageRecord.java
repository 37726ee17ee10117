package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One chat message. Subtype 1 is text, 8 voice and 12 emoji; priority 0 is sent by this phone, 1
 * received; kind is the status icon (-1 failed, 1 sending, 2 delivered, 3 sent); version 0 marks
 * an incoming message not yet read, and a new message starts at 1 (read). The state is its RMS
 * record id in the "msg_" store of its conversation. A voice body is kept in its own store
 * (buildAudioName), not in the record.
 */
public class MessageRecord {

    private static long lastSeq = 0;

    private String sender = "";
    private String receiver = "";
    private long msgId;
    private long audioSeq;
    private int channel;
    private long timeStamp;
    private int priority;
    private int version = 1;
    private int subType;
    private byte[] text;
    private int kind;
    private int length;
    private int state;
    private String[] recipients = new String[0];

    private MessageRecord() {
    }

    /**
     * A new message: content is the text or the emoji code, data the raw body (the voice data
     * for subtype 8). Its sequence is unique and also orders messages by time.
     */
    public MessageRecord(int subType, String content, String receiver, byte[] data, int kind) {
        this.subType = subType;
        this.sender = content == null ? "" : content;
        this.receiver = receiver == null ? "" : receiver;
        this.text = data;
        this.length = data == null ? 0 : data.length;
        this.kind = kind;
        this.timeStamp = System.currentTimeMillis();
        synchronized (MessageRecord.class) {
            audioSeq = Math.max(timeStamp, lastSeq + 1);
            lastSeq = audioSeq;
        }
    }

    /** The message's text (or emoji code). */
    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getMsgId() {
        return String.valueOf(msgId);
    }

    /** The id of the Conversation it belongs to. */
    public long getMsgIdValue() {
        return msgId;
    }

    public long getAudioSeq() {
        return audioSeq;
    }

    public int getChannel() {
        return channel;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getPriority() {
        return priority;
    }

    public int getVersion() {
        return version;
    }

    public int getSubType() {
        return subType;
    }

    public byte[] getText() {
        return text;
    }

    public int getKind() {
        return kind;
    }

    public int getLength() {
        return length;
    }

    public int getState() {
        return state;
    }

    public String[] getRecipients() {
        return recipients;
    }

    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String buildMsgKey() {
        return "msg_" + msgId;
    }

    public String buildAudioName() {
        return "amr_" + audioSeq;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(sender);
        dos.writeUTF(receiver);
        dos.writeLong(msgId);
        dos.writeLong(audioSeq);
        dos.writeInt(channel);
        dos.writeLong(timeStamp);
        dos.writeInt(priority);
        dos.writeInt(version);
        dos.writeInt(subType);
        dos.writeInt(kind);
        dos.writeInt(length);
        dos.writeInt(recipients.length);
        for (int i = 0; i < recipients.length; i++) {
            dos.writeUTF(recipients[i]);
        }
        byte[] body = subType == 8 || text == null ? new byte[0] : text;
        dos.writeInt(body.length);
        dos.write(body);
        dos.flush();
        return baos.toByteArray();
    }

    public static Object fromBytes(byte[] data) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        MessageRecord m = new MessageRecord();
        m.sender = dis.readUTF();
        m.receiver = dis.readUTF();
        m.msgId = dis.readLong();
        m.audioSeq = dis.readLong();
        m.channel = dis.readInt();
        m.timeStamp = dis.readLong();
        m.priority = dis.readInt();
        m.version = dis.readInt();
        m.subType = dis.readInt();
        m.kind = dis.readInt();
        m.length = dis.readInt();
        m.recipients = new String[dis.readInt()];
        for (int i = 0; i < m.recipients.length; i++) {
            m.recipients[i] = dis.readUTF();
        }
        m.text = new byte[dis.readInt()];
        dis.readFully(m.text);
        if (m.subType == 8) {
            m.text = MessageStore.getInstance().readBytes(m.buildAudioName());
        }
        synchronized (MessageRecord.class) {
            lastSeq = Math.max(lastSeq, m.audioSeq);
        }
        return m;
    }
}
