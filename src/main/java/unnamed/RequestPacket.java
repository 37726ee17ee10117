/*
 * Builds and parses a length-prefixed request frame. The frame carries a version, type codes, an
 * id, service and function names, a byte payload, a timeout and two maps. On encode, the base
 * class's own encoding becomes the payload, this struct is written at tags 1 to 10, and a length
 * is put in front. On decode, the length is skipped, the struct is read, and only then is the
 * payload handed to the base class, so the two steps depend on each other's order.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

public final class RequestPacket extends PacketBase
{

    /**
     * Every field starts with a value, so a fresh packet has something for each tag that writeTo
     * sends.
     */
    public RequestPacket()
    {
        version = 0;
        packetType = 0;
        messageType = 0;
        requestId = 0;
        servantName = "";
        funcName = "";
        timeout = 0;
        context = new Hashtable();
        status = new Hashtable();
    }

    public void setServiceName(String name)
    {
        servantName = name;
    }

    public void setFunctionName(String name)
    {
        funcName = name;
    }

    public String getFunctionName()
    {
        return funcName;
    }

    /**
     * The frame: a 4-byte big-endian length that counts itself, then this struct, whose buffer
     * holds the named values.
     */
    public byte[] encode() throws IOException
    {
        // The base class's encoding replaces whatever buffer held, and it must run before writeTo
        // so that tag 7 carries it.
        buffer = super.encode();
        JceOutputStream out = new JceOutputStream();
        writeTo(out);
        byte[] body = out.toByteArray();
        JceOutputStream frame = new JceOutputStream();
        // The length counts its own 4 bytes: a 30-byte body gives a prefix of 34.
        frame.writeInt(body.length + 4);
        frame.write(body, 0, body.length);
        return frame.toByteArray();
    }

    public void decode(byte[] frame) throws IOException
    {
        JceInputStream in = new JceInputStream(frame);
        // The length prefix is read and discarded.
        in.readInt();
        try
        {
            readFrom(in);
            // The payload can only be handed to the base class after readFrom, because readFrom is
            // what fills buffer.
            super.decode(buffer);
        }
        catch(RuntimeException e)
        {
            // Runtime failures from reading or from base decoding become an IOException with the
            // original's text. EOFException is already an IOException and passes through as is.
            throw new IOException(e.toString());
        }
    }

    public boolean equals(Object obj)
    {
        RequestPacket requestpacket = (RequestPacket)obj;
        return JceEquals.equals(version, requestpacket.version) && JceEquals.equals(packetType, requestpacket.packetType) && JceEquals.equals(messageType, requestpacket.messageType) && JceEquals.equals(requestId, requestpacket.requestId) && JceEquals.equals(servantName, requestpacket.servantName) && JceEquals.equals(funcName, requestpacket.funcName) && JceEquals.equals(buffer, requestpacket.buffer) && JceEquals.equals(timeout, requestpacket.timeout) && JceEquals.equals(context, requestpacket.context) && JceEquals.equals(status, requestpacket.status);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    throws IOException
    {
        // These tag numbers must match readFrom's exactly. packetType goes through writeByte.
        jceoutputstream.write(version, 1);
        jceoutputstream.writeByte(packetType, 2);
        jceoutputstream.write(messageType, 3);
        jceoutputstream.write(requestId, 4);
        jceoutputstream.write(servantName, 5);
        jceoutputstream.write(funcName, 6);
        jceoutputstream.write(buffer, 7);
        jceoutputstream.write(timeout, 8);
        jceoutputstream.write(context, 9);
        jceoutputstream.write(status, 10);
    }

    public void readFrom(JceInputStream jceinputstream)
    throws EOFException
    {
        // Every tag is read as required. Each field is reset first, and the reset value serves as
        // the type example for the read.
        version = 0;
        version = jceinputstream.read(version, 1, true);
        packetType = 0;
        packetType = jceinputstream.read(packetType, 2, true);
        messageType = 0;
        messageType = jceinputstream.read(messageType, 3, true);
        requestId = 0;
        requestId = jceinputstream.read(requestId, 4, true);
        servantName = "";
        servantName = jceinputstream.read(servantName, 5, true);
        funcName = "";
        funcName = jceinputstream.read(funcName, 6, true);
        // The one-byte array tells the stream to read a byte array. The returned array replaces
        // it.
        buffer = new byte[1];
        buffer[0] = 0;
        buffer = jceinputstream.read(buffer, 7, true);
        timeout = 0;
        timeout = jceinputstream.read(timeout, 8, true);
        context = new Hashtable();
        // The single empty-string entry tells readMap the key and value types to expect. The
        // returned map replaces this placeholder.
        context.put("", "");
        context = (Hashtable)jceinputstream.readMap(context, 9, true);
        status = new Hashtable();
        status.put("", "");
        status = (Hashtable)jceinputstream.readMap(status, 10, true);
    }

    public String getStructName()
    {
        return "com.qq.taf.RequestPacket";
    }

    public short version;
    public byte packetType;
    public int messageType;
    public int requestId;
    public String servantName;
    public String funcName;
    public byte buffer[];
    public int timeout;
    public Hashtable context;
    public Hashtable status;
}
