/*
 * Message record serialized as a tagged JCE struct. writeTo emits the six fields under tags 0 to
 * 5, and readFrom reads them back under the same tags, each marked required. A change to any
 * field's tag must be made in both methods to keep encoding and decoding in step.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class MsgPacket extends JceStruct
{
    public short msgType;
    public int msgId;
    public long fromUin;
    public long toUin;
    public int time;
    public byte[] content;
    
    public MsgPacket()
    {
    	// content starts as an empty array, so it is not null on a freshly built packet.
    	this.content = new byte[0];
    }
    
    public String getStructName()
    {
        return "KQQ.Msg";
    }
    
    /**
     * Two packets are equal when all six fields match by JceEquals, including the content bytes.
     */
    public boolean equals(final Object o)
    {
    	final MsgPacket msgPacket = (MsgPacket)o;
        if (JceEquals.equals(this.msgType, msgPacket.msgType) && JceEquals.equals(this.msgId, msgPacket.msgId) && JceEquals.equals(this.fromUin, msgPacket.fromUin) && JceEquals.equals(this.toUin, msgPacket.toUin) && JceEquals.equals(this.time, msgPacket.time) && JceEquals.equals(this.content, msgPacket.content))
        {
            return true;
        }
        return false;
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) throws IOException
    {
        jceOutputStream.write(this.msgType, 0);
        jceOutputStream.write(this.msgId, 1);
        jceOutputStream.write(this.fromUin, 2);
        jceOutputStream.write(this.toUin, 3);
        jceOutputStream.write(this.time, 4);
        jceOutputStream.write(this.content, 5);
    }
    
    public void readFrom(final JceInputStream jceInputStream) throws EOFException
    {
        this.msgType = jceInputStream.read(this.msgType, 0, true);
        this.msgId = jceInputStream.read(this.msgId, 1, true);
        this.fromUin = jceInputStream.read(this.fromUin, 2, true);
        this.toUin = jceInputStream.read(this.toUin, 3, true);
        this.time = jceInputStream.read(this.time, 4, true);
        this.content = new byte[0];
        this.content = jceInputStream.read(this.content, 5, true);
    }
}
