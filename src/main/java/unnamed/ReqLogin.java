/*
 * Login request. The header, appId and loginType at tags 0–2 are always written and are required
 * on read. The ticket vector, password, imei and CliAbility device info at tags 3–6 are optional.
 * writeTo drops any of those four that is null, and readFrom reads them with required set to
 * false. Because the constructor leaves ticketList null, a default instance omits tag 3 but still
 * writes the empty password and imei strings.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class ReqLogin extends JceStruct
{

    public ReqLogin()
    {
        header = new ReqHeader();
        ticketList = null;
        password = "";
        imei = "";
        deviceInfo = new CliAbility();
    }

    public String getStructName()
    {
        return "KQQ.ReqLogin";
    }

    public boolean equals(Object obj)
    {
        ReqLogin reqlogin = (ReqLogin)obj;
        return JceEquals.equals(header, reqlogin.header) && JceEquals.equals(appId, reqlogin.appId) && JceEquals.equals(loginType, reqlogin.loginType) && JceEquals.equals(ticketList, reqlogin.ticketList) && JceEquals.equals(password, reqlogin.password) && JceEquals.equals(imei, reqlogin.imei) && JceEquals.equals(deviceInfo, reqlogin.deviceInfo);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(header, 0);
        jceoutputstream.write(appId, 1);
        jceoutputstream.write(loginType, 2);
        // Each null check removes its tag from the output entirely rather than writing an empty
        // value, so a reader sees that tag as absent.
        if(ticketList != null)
            jceoutputstream.write(ticketList, 3);
        if(password != null)
            jceoutputstream.write(password, 4);
        if(imei != null)
            jceoutputstream.write(imei, 5);
        if(deviceInfo != null)
            jceoutputstream.write(deviceInfo, 6);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        header = new ReqHeader();
        header = (ReqHeader)jceinputstream.read(header, 0, true);
        appId = jceinputstream.read(appId, 1, true);
        loginType = jceinputstream.read(loginType, 2, true);
        ticketList = new Vector();
        // sample element tells the reader the element type
        ticketList.addElement(new Integer(0));
        // The seeded vector is only a template. The field takes the vector that readVector returns
        // for the optional tag 3.
        ticketList = (Vector)jceinputstream.readVector(ticketList, 3, false);
        password = jceinputstream.read(password, 4, false);
        imei = jceinputstream.read(imei, 5, false);
        // The same template pattern applies to the nested CliAbility struct: a new instance is
        // handed in and the returned object is cast back.
        deviceInfo = new CliAbility();
        deviceInfo = (CliAbility)jceinputstream.read(deviceInfo, 6, false);
    }

    public ReqHeader header;
    public short appId;
    public int loginType;
    public Vector ticketList;
    public String password;
    public String imei;
    public CliAbility deviceInfo;
}
