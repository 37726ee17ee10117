// Stands in for the app's message server (TCP, 4-byte length-prefixed frames, servant "MircoSMS"),
// using the app's own wire structs: accounts by phone number, activation codes (the SMS gateway's
// part is printed on this console), login with its upgrade answer, phone-number matching, messages
// pushed or kept offline, profile names, heartbeat, and voice data served back by URL over HTTP.
// The accounts are kept in a file when one is named; offline messages stay in memory.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import unnamed.*;

/**
 * Start: java server.MsgServer [port [httpPort [accountsFile]]] (defaults 14000 and 14080; the
 * accounts file holds a line "phone active imei name" each, tab-separated). The login answer's
 * upgrade code comes from -Dmsgserver.upgrade (0 none, 3 optional, 2 forced) and its link from
 * -Dmsgserver.upgradeUrl.
 */
public class MsgServer implements Runnable, HttpHandler {

    /** One phone number's account. */
    static class Account {
        long phone;
        String code;
        boolean active;
        String imei;
        String name = "";
        Conn conn;
        Vector offline = new Vector();
    }

    private final Hashtable accounts = new Hashtable();
    private final Hashtable uploads = new Hashtable();
    private final Hashtable files = new Hashtable();
    private final Random random = new Random();
    private final ServerSocket listener;
    private final HttpServer http;
    private File accountsFile;

    public MsgServer(int port, int httpPort) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        listener = new ServerSocket(port, 50, lo);
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/voice/", this);
        http.start();
        Thread t = new Thread(this, "MsgServer");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "14000");
        int httpPort = Integer.parseInt(args.length > 1 ? args[1] : "14080");
        MsgServer s = new MsgServer(port, httpPort);
        if (args.length > 2) {
            s.keepAccounts(new File(args[2]));
        }
        System.out.println("message server on 127.0.0.1:" + s.getPort() + ", voice files on port "
                + s.http.getAddress().getPort());
        synchronized (s) {
            try {
                s.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public void run() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                Conn c = new Conn(s);
                new Thread(c, "MsgConn").start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Serves a kept voice message: /voice/<from>_<id>. */
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data = (byte[]) files.get(path.substring(path.lastIndexOf('/') + 1));
        ex.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
        if (data != null) {
            ex.getResponseBody().write(data);
        }
        ex.close();
    }

    /** Loads the accounts kept in file, which from now on is written at each change. */
    public synchronized void keepAccounts(File file) throws IOException {
        accountsFile = file;
        if (!file.exists()) {
            return;
        }
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            Account a = account(Long.parseLong(f[0]), true);
            a.active = "1".equals(f[1]);
            a.imei = f[2];
            a.name = f[3];
        }
    }

    private synchronized void saveAccounts() throws IOException {
        if (accountsFile == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (java.util.Enumeration e = accounts.elements(); e.hasMoreElements();) {
            Account a = (Account) e.nextElement();
            sb.append(a.phone + "\t" + (a.active ? 1 : 0) + "\t" + (a.imei == null ? "" : a.imei) + "\t"
                    + a.name + "\n");
        }
        Files.write(accountsFile.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized Account account(long phone, boolean create) {
        Account a = (Account) accounts.get(new Long(phone));
        if (a == null && create) {
            a = new Account();
            a.phone = phone;
            accounts.put(new Long(phone), a);
        }
        return a;
    }

    private synchronized Account byImei(String imei) {
        for (java.util.Enumeration e = accounts.elements(); e.hasMoreElements();) {
            Account a = (Account) e.nextElement();
            if (a.active && imei != null && imei.length() > 0 && imei.equals(a.imei)) {
                return a;
            }
        }
        return null;
    }

    private static RespHeader header(long uin, int seq, String message) {
        RespHeader h = new RespHeader();
        h.uin = uin;
        h.resultCode = seq;
        h.message = message;
        return h;
    }

    /** Hands a message to its addressee: pushed if online, kept if not, an SMS if no account. */
    private void deliver(MsgPacket body) throws IOException {
        Account to = account(body.toUin, false);
        SvrMsg m = new SvrMsg();
        m.head.uin = body.toUin;
        m.body = body;
        if (to == null || !to.active) {
            String text = new String(body.content, "UTF-8");
            System.out.println("[SMS gateway] to " + body.toUin + ": "
                    + (text.length() > 0 ? text : body.fromUin + " invites you to use Q信"));
        } else {
            try {
                to.conn.send("SvrMsg", m);
            } catch (Exception e) {
                // not connected: kept until it asks for its offline messages
                to.offline.addElement(m);
            }
        }
    }

    /** One client connection. */
    class Conn implements Runnable {
        final Socket socket;
        final OutputStream out;
        Account account;

        Conn(Socket s) throws IOException {
            socket = s;
            out = s.getOutputStream();
        }

        synchronized void send(String name, JceStruct value) throws IOException {
            RequestPacket p = new RequestPacket();
            p.setServiceName("MircoSMS");
            p.setFunctionName(name);
            p.put(name, value);
            out.write(p.encode());
            out.flush();
        }

        void bind(Account a) {
            account = a;
            a.conn = this;
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int len = in.readInt();
                    byte[] frame = new byte[len];
                    in.readFully(frame, 4, len - 4);
                    RequestPacket p = new RequestPacket();
                    p.decode(frame);
                    handle(p.getFunctionName(), p);
                }
            } catch (IOException e) {
                // the phone went away
            } finally {
                if (account != null && account.conn == this) {
                    account.conn = null;
                }
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }

        void handle(String fn, RequestPacket p) throws IOException {
            if ("ReqActivateCode".equals(fn)) {
                ReqActivateCode r = (ReqActivateCode) p.get(new ReqActivateCode(), fn);
                Account a = account(r.header.uin, true);
                a.code = String.valueOf(1000 + random.nextInt(9000));
                System.out.println("[SMS gateway] to " + a.phone + ": your activation code is " + a.code);
                saveAccounts();
                RespActivateCode resp = new RespActivateCode();
                resp.header = header(a.phone, 0, "");
                send("RespActivateCode", resp);
            } else if ("ReqCheckActivateCode".equals(fn)) {
                CheckActivateCodeRequest r = (CheckActivateCodeRequest) p.get(new CheckActivateCodeRequest(), fn);
                Account a = account(r.head.uin, false);
                boolean ok = a != null && a.code != null && a.code.equals(r.code);
                if (ok) {
                    a.active = true;
                    bind(a);
                    saveAccounts();
                }
                RespCheckActivateCode resp = new RespCheckActivateCode();
                resp.header = header(r.head.uin, ok ? 0 : 1, ok ? "" : "wrong code");
                resp.result = ok ? "0" : "1";
                send("RespCheckActivateCode", resp);
            } else if ("ReqLogin".equals(fn)) {
                ReqLogin r = (ReqLogin) p.get(new ReqLogin(), fn);
                Account a = r.header.uin != 0 ? account(r.header.uin, false) : byImei(r.imei);
                RespLogin resp = new RespLogin();
                if (a != null && a.active) {
                    a.imei = r.imei;
                    bind(a);
                    saveAccounts();
                    resp.header = header(a.phone, 0, "");
                    resp.result = Integer.parseInt(System.getProperty("msgserver.upgrade", "0"));
                    resp.errorMsg = resp.result == 0 ? null : System.getProperty("msgserver.upgradeUrl",
                            "http://127.0.0.1:" + http.getAddress().getPort() + "/upgrade");
                } else {
                    resp.header = header(r.header.uin, 1, "not activated");
                }
                send("RespLogin", resp);
            } else if ("ReqMIDMatch".equals(fn)) {
                ReqMIDMatch r = (ReqMIDMatch) p.get(new ReqMIDMatch(), fn);
                RespMidMatch resp = new RespMidMatch();
                resp.head = header(r.header.uin, 0, "");
                resp.matchedIds = new Vector();
                for (int i = 0; i < r.midList.size(); i++) {
                    Account a = account(((Long) r.midList.elementAt(i)).longValue(), false);
                    resp.matchedIds.addElement(new Long(a != null && a.active ? a.phone : 0L));
                }
                send("RespMIDMatch", resp);
            } else if ("ReqGetOffLineMsg".equals(fn)) {
                Vector kept = account == null ? new Vector() : account.offline;
                RespGetOffLineMsg resp = new RespGetOffLineMsg();
                resp.header = header(account == null ? 0 : account.phone, 0, "");
                resp.count = kept.size();
                send("RespGetOffLineMsg", resp);
                while (kept.size() > 0) {
                    send("SvrMsg", (SvrMsg) kept.elementAt(0));
                    kept.removeElementAt(0);
                }
            } else if ("ClientMsg".equals(fn)) {
                ClientMsg r = (ClientMsg) p.get(new ClientMsg(), fn);
                RespClientMsg resp = new RespClientMsg();
                resp.header = header(r.head.uin, account == null ? 1 : 0, "");
                resp.body = r.body;
                if (account != null) {
                    r.body.fromUin = account.phone;
                    deliver(r.body);
                }
                send("RespClientMsg", resp);
            } else if ("ReqSetInfo".equals(fn)) {
                ReqSetInfo r = (ReqSetInfo) p.get(new ReqSetInfo(), fn);
                for (int i = 0; account != null && i < r.infoList.size(); i++) {
                    UsrInfo u = (UsrInfo) r.infoList.elementAt(i);
                    if (u.type == 0) {
                        account.name = new String(u.value, "UTF-8");
                        System.out.println("profile name of " + account.phone + ": " + account.name);
                    }
                }
                saveAccounts();
                RespSetInfo resp = new RespSetInfo();
                resp.head = header(r.header.uin, account == null ? 1 : 0, "");
                send("RespSetInfo", resp);
            } else if ("CSPackage".equals(fn) && account != null) {
                // voice pieces: seq is the message, flag 1 closes it; the kept file gets back the
                // 6-byte AMR header the phone leaves out
                CsPackage r = (CsPackage) p.get(new CsPackage(), fn);
                String key = account.phone + "_" + r.seq;
                ByteArrayOutputStream data = (ByteArrayOutputStream) uploads.get(key);
                if (data == null) {
                    data = new ByteArrayOutputStream();
                    data.write("#!AMR\n".getBytes("ISO-8859-1"));
                    uploads.put(key, data);
                }
                data.write(r.payload);
                if (r.flag == 1) {
                    files.put(key, data.toByteArray());
                    uploads.remove(key);
                }
            } else if ("ReqDownLoadFile".equals(fn)) {
                DownloadFileRequest r = (DownloadFileRequest) p.get(new DownloadFileRequest(), fn);
                String key = r.fileName + "_" + r.fileId;
                RespDownLoadFile resp = new RespDownLoadFile();
                resp.header = header(r.head.uin, files.get(key) == null ? 1 : 0, "");
                resp.fileUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/voice/" + key;
                send("RespDownLoadFile", resp);
            }
            // ReqHello (heartbeat), RespSvrMsg, RespPushID and ReqReported need no answer
        }
    }
}
