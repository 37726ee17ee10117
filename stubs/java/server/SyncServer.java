// Stands in for the contact-sync server that the app's GameController talks to over HTTP (see the
// protocol in GameController's class comment). It keeps each account's vCards, in a file when one
// is named, and does the merges and overwrites. After a login it sends the link that
// -Dsyncserver.upgradeUrl names, if set, as a newer version of the app. Sign-in is a plain
// stand-in: accounts come from a file of lines "account password [address-book-password]"; after
// a wrong password the account must answer a captcha (a PNG of digits; the digits are also printed
// on this console).
// Start: java -cp <classes> server.SyncServer <port> <accounts-file> [books-file]
// The books file holds each account's vCards after a line "ACCOUNT:<account>".
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import javax.imageio.ImageIO;

/**
 * Serves every request through one synchronized handle, so the account, book, captcha, session and
 * phone-key maps are only touched under the server's lock. A login that passes the captcha,
 * password and optional address-book password checks maps a new random hex sid to the account;
 * every other path needs that sid in the query, else it answers ret=-1, or nothing for "/". Sync
 * batches change the account's list of vCards, with contacts matched by their N and TEL key, and
 * the books file is rewritten after each batch; get then pages through the list twenty cards at a
 * time. An op 3 get compares against the keys that the same session's op 3 syncs stored, so those
 * syncs, starting with one flagged first=1, must come before it.
 */
public class SyncServer implements HttpHandler {
    private static final int PAGE = 20;
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, List<String>> books = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Set<String>> phoneKeys = new HashMap<>();
    private final Random random = new Random();
    private Path booksFile;

    public SyncServer(String accountsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
            String[] a = line.trim().split("\\s+");
            if (a.length >= 2) {
                accounts.put(a[0], a);
                books.put(a[0], new ArrayList<String>());
            }
        }
    }

    public int start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized List<String> book(String account) {
        return new ArrayList<>(books.get(account));
    }

    /** Loads the books kept in file, which from now on is written after each upload. */
    public synchronized void keepBooks(Path file) throws IOException {
        booksFile = file;
        if (!Files.exists(file)) {
            return;
        }
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        for (String part : text.split("(?m)^ACCOUNT:")) {
            List<String> book = books.get(part.replaceAll("(?s)\\s.*", ""));
            if (book != null) {
                book.addAll(cards(part));
            }
        }
    }

    private void saveBooks() throws IOException {
        if (booksFile == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : books.entrySet()) {
            sb.append("ACCOUNT:").append(e.getKey()).append("\r\n");
            for (String card : e.getValue()) {
                sb.append(card);
            }
        }
        Files.write(booksFile, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer(args[1]);
        if (args.length > 2) {
            server.keepBooks(Paths.get(args[2]));
        }
        int port = server.start(Integer.parseInt(args[0]));
        System.out.println("sync server on http://127.0.0.1:" + port + "/");
    }

    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int eq = kv.indexOf('=');
            q.put(kv.substring(0, Math.max(eq, 0)), kv.substring(eq + 1));
        }
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0;) {
            in.write(buf, 0, n);
        }
        String body = new String(in.toByteArray(), StandardCharsets.UTF_8);
        byte[] reply;
        if (path.endsWith("/login")) {
            reply = login(body);
        } else if (!sessions.containsKey(q.get("sid"))) {
            reply = path.length() > 1 ? "ret=-1\n".getBytes() : new byte[0]; // "/" answers the network probe
        } else {
            String account = sessions.get(q.get("sid"));
            List<String> book = books.get(account);
            if (path.endsWith("/sync")) {
                reply = sync(q.get("sid"), book, Integer.parseInt(q.get("op")), "1".equals(q.get("first")), body);
                saveBooks();
            } else if (path.endsWith("/get")) {
                reply = get(q.get("sid"), book, Integer.parseInt(q.get("op")), Integer.parseInt(q.get("from")));
            } else {
                reply = ("ret=0&count=" + book.size() + "\n").getBytes();
            }
        }
        ex.sendResponseHeaders(200, reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    private byte[] login(String body) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String line : body.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                p.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        String uin = p.get("uin");
        String[] account = accounts.get(uin);
        String code = captchas.get(uin);
        if (code != null && (code.isEmpty() || !code.equals(p.get("vc")))) {
            return captcha(uin);
        }
        if (account == null || !account[1].equals(p.get("pwd"))) {
            captchas.put(uin, "");
            return "ret=1\n".getBytes();
        }
        captchas.remove(uin);
        if (account.length > 2 && p.get("bookpwd") == null) {
            return "ret=3\n".getBytes();
        }
        if (account.length > 2 && !account[2].equals(p.get("bookpwd"))) {
            return "ret=4\n".getBytes();
        }
        String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(sid, uin);
        return ("ret=0&sid=" + sid + "\n" + System.getProperty("syncserver.upgradeUrl", "")).getBytes();
    }

    private byte[] captcha(String uin) throws IOException {
        String code = String.valueOf(1000 + random.nextInt(9000));
        captchas.put(uin, code);
        System.out.println("captcha for " + uin + ": " + code);
        // seven-segment digits: bits a,b,c,d,e,f,g
        int[] seg = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
        int[][] rect = { { 2, 0, 8, 2 }, { 10, 2, 2, 8 }, { 10, 12, 2, 8 }, { 2, 20, 8, 2 }, { 0, 12, 2, 8 },
                { 0, 2, 2, 8 }, { 2, 10, 8, 2 } };
        BufferedImage img = new BufferedImage(70, 30, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 4; i++) {
            int bits = seg[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                for (int x = 0; (bits >> s & 1) == 1 && x < rect[s][2] * rect[s][3]; x++) {
                    img.setRGB(5 + i * 16 + rect[s][0] + x % rect[s][2], 4 + rect[s][1] + x / rect[s][2], 0xFFFFFF);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write("ret=2\n".getBytes());
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /** op 1 merges into the book, 2 overwrites it (first batch clears it), 3 only tells the phone's contacts. */
    private byte[] sync(String sid, List<String> book, int op, boolean first, String body) {
        if (first && op == 2) {
            book.clear();
        }
        if (first && op == 3) {
            phoneKeys.put(sid, new HashSet<String>());
        }
        Set<String> have = new HashSet<>();
        for (String card : book) {
            have.add(key(card));
        }
        for (String card : cards(body)) {
            if (op == 3) {
                phoneKeys.get(sid).add(key(card));
            } else if (op == 2 || have.add(key(card))) {
                book.add(card);
            }
        }
        return "ret=0\n".getBytes();
    }

    /** A page of the book from index from: all of it (op 4), or what the phone lacks (op 3). */
    private byte[] get(String sid, List<String> book, int op, int from) {
        List<String> send = new ArrayList<>();
        for (String card : book) {
            if (op != 3 || !phoneKeys.get(sid).contains(key(card))) {
                send.add(card);
            }
        }
        StringBuilder sb = new StringBuilder("ret=0&total=" + send.size() + "\n");
        for (int i = from; i < send.size() && i < from + PAGE; i++) {
            sb.append(send.get(i));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static List<String> cards(String text) {
        List<String> list = new ArrayList<>();
        for (int s = text.indexOf("BEGIN:VCARD"); s >= 0; s = text.indexOf("BEGIN:VCARD", s + 1)) {
            int e = text.indexOf("END:VCARD", s) + "END:VCARD".length();
            list.add(text.substring(s, e) + "\r\n");
        }
        return list;
    }

    /** Two contacts are the same when their names (N, trailing empty parts aside) and phone numbers (TEL) are. */
    static String key(String card) {
        Set<String> parts = new TreeSet<>();
        for (String line : card.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
            String name = line.replaceAll("[;:].*", "").toUpperCase();
            if ((name.equals("N") || name.equals("TEL")) && line.indexOf(':') > 0) {
                parts.add(name + ":" + line.substring(line.indexOf(':') + 1).replaceAll("[ \\-]|;+$", ""));
            }
        }
        return parts.toString();
    }
}
