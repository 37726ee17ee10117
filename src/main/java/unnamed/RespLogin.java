/*
 * Login response. The RespHeader at tag 0 and the int result at tag 1 are required. After them
 * come an optional ItemInfo vector at tag 2, an errorMsg string at tag 3, and eight numeric fields
 * at tags 4–11 (five ints, then three longs). writeTo drops only a null items vector or a null
 * errorMsg and always writes the numeric tags. readFrom, however, treats every tag from 2 onward
 * as optional.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class RespLogin extends JceStruct
{

    public RespLogin()
    {
        header = new RespHeader();
        // items is null by default, so tag 2 is omitted from the output unless a caller assigns a
        // vector.
        items = null;
        errorMsg = "";
    }

    public String getStructName()
    {
        return "KQQ.RespLogin";
    }

    public boolean equals(Object obj)
    {
        RespLogin resplogin = (RespLogin)obj;
        return JceEquals.equals(header, resplogin.header) && JceEquals.equals(result, resplogin.result) && JceEquals.equals(items, resplogin.items) && JceEquals.equals(errorMsg, resplogin.errorMsg) && JceEquals.equals(flags, resplogin.flags) && JceEquals.equals(rank, resplogin.rank) && JceEquals.equals(level, resplogin.level) && JceEquals.equals(score, resplogin.score) && JceEquals.equals(expire, resplogin.expire) && JceEquals.equals(timestamp, resplogin.timestamp) && JceEquals.equals(lastLogin, resplogin.lastLogin) && JceEquals.equals(sessionId, resplogin.sessionId);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(header, 0);
        jceoutputstream.write(result, 1);
        if(items != null)
            jceoutputstream.write(items, 2);
        if(errorMsg != null)
            jceoutputstream.write(errorMsg, 3);
        jceoutputstream.write(flags, 4);
        jceoutputstream.write(rank, 5);
        jceoutputstream.write(level, 6);
        jceoutputstream.write(score, 7);
        jceoutputstream.write(expire, 8);
        jceoutputstream.write(timestamp, 9);
        jceoutputstream.write(lastLogin, 10);
        jceoutputstream.write(sessionId, 11);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        header = new RespHeader();
        header = (RespHeader)jceinputstream.read(header, 0, true);
        result = jceinputstream.read(result, 1, true);
        items = new Vector();
        // sample element tells the reader the element type
        items.addElement(new ItemInfo());
        // The seeded template is replaced by the vector that readVector returns for tag 2.
        items = (Vector)jceinputstream.readVector(items, 2, false);
        errorMsg = jceinputstream.read(errorMsg, 3, false);
        // Each optional numeric read falls back to the current field value. On a fresh instance,
        // any absent tag from 4 to 11 therefore leaves 0.
        flags = jceinputstream.read(flags, 4, false);
        rank = jceinputstream.read(rank, 5, false);
        level = jceinputstream.read(level, 6, false);
        score = jceinputstream.read(score, 7, false);
        expire = jceinputstream.read(expire, 8, false);
        timestamp = jceinputstream.read(timestamp, 9, false);
        lastLogin = jceinputstream.read(lastLogin, 10, false);
        sessionId = jceinputstream.read(sessionId, 11, false);
    }

    public RespHeader header;
    public int result;
    public Vector items;
    public String errorMsg;
    public int flags;
    public int rank;
    public int level;
    public int score;
    public int expire;
    public long timestamp;
    public long lastLogin;
    public long sessionId;
}
