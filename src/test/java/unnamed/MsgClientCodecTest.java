/*
 * Checks MsgClient's frames by decoding them with RequestPacket, and feeds it replies built the
 * same way under service name "MircoSMS". The tests cover login fields, field-by-field equality, a
 * MID-match round trip, and how missing required or optional tags decode.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class MsgClientCodecTest {

    /**
     * Decodes a whole frame, its 4-byte length prefix included.
     */
    static RequestPacket decode(byte[] frame) throws Exception {
        RequestPacket p = new RequestPacket();
        p.decode(frame);
        return p;
    }

    /**
     * The body is stored under a key equal to the function name, which is the key that get and
     * MsgClient's parsers look up.
     */
    static byte[] reply(String name, JceStruct body) throws Exception {
        RequestPacket p = new RequestPacket();
        p.setServiceName("MircoSMS");
        p.setFunctionName(name);
        p.put(name, body);
        return p.encode();
    }

    @Test
    public void loginRequestComesBackWithItsValues() throws Exception {
        MsgClient client = new MsgClient();
        client.setUin(13800138000L);
        byte[] frame = client.requestLogin(2, "secret", "J2ME:35");
        // The frame starts with a big-endian int equal to its full length.
        assertEquals(frame.length, new java.io.DataInputStream(new java.io.ByteArrayInputStream(frame)).readInt());
        assertEquals("ReqLogin", MsgClient.parseFunctionName(frame));

        RequestPacket p = decode(frame);
        assertEquals("MircoSMS", p.servantName);
        ReqLogin r = (ReqLogin) p.get(new ReqLogin(), "ReqLogin");
        assertEquals(client.getHead(), r.header);
        // appId 5 and ability 134 are not arguments of requestLogin, so they come from the client
        // itself.
        assertEquals(5, r.appId);
        assertEquals(2, r.loginType);
        assertEquals("secret", r.password);
        assertEquals("J2ME:35", r.imei);
        assertEquals(134L, r.deviceInfo.ability);
        // A reader that knows fewer fields skips the rest.
        assertEquals(13800138000L, ((ReqHello) p.get(new ReqHello(), "ReqLogin")).header.uin);
    }

    @Test
    public void packetsCompareByTheirFields() throws Exception {
        MsgClient client = new MsgClient();
        byte[] frame = client.requestHello();
        assertEquals(decode(frame), decode(frame));
        // A hello and an offline-message request must not compare equal.
        assertFalse(decode(frame).equals(decode(client.requestOffLineMsg(1))));
    }

    @Test
    public void midMatchRoundTrip() throws Exception {
        MsgClient client = new MsgClient();
        Vector phones = new Vector();
        phones.addElement(new Long(13900000001L));
        // A negative id is included to show that midList returns values exactly as sent.
        phones.addElement(new Long(-5L));
        ReqMIDMatch req = (ReqMIDMatch) decode(client.requestMidMatch(phones)).get(new ReqMIDMatch(), "ReqMIDMatch");
        assertEquals(phones, req.midList);

        RespMidMatch resp = new RespMidMatch();
        resp.matchedIds = new Vector();
        // The reply holds 0 and one real number; the callback must get only 13900000001, so the
        // zero entry is dropped.
        resp.matchedIds.addElement(new Long(0));
        resp.matchedIds.addElement(new Long(13900000001L));
        final Vector[] got = new Vector[1];
        assertTrue(client.parseMidMatchResponse(reply("RespMIDMatch", resp), new MidMatchCallback() {
            public void onMatched(Vector ids) {
                got[0] = ids;
            }
        }));
        assertEquals(1, got[0].size());
        assertEquals(new Long(13900000001L), got[0].elementAt(0));
    }

    @Test(expected = SyncException.class)
    public void missingRequiredTagFails() throws Exception {
        // A RespHeader alone lacks RespCheckActivateCode's required result at tag 1.
        decode(reply("RespCheckActivateCode", new RespHeader())).get(new RespCheckActivateCode(), "RespCheckActivateCode");
    }

    @Test
    public void missingOptionalTagGivesDefault() throws Exception {
        RespLogin sent = new RespLogin();
        // Null strings and a missing vector go out. They come back as "" and null, while the flags
        // value 7 survives.
        sent.header.message = null;
        sent.errorMsg = null;
        sent.flags = 7;
        RespLogin got = (RespLogin) decode(reply("RespLogin", sent)).get(new RespLogin(), "RespLogin");
        assertEquals("", got.header.message);
        assertEquals("", got.errorMsg);
        assertNull(got.items);
        assertEquals(7, got.flags);
    }
}
