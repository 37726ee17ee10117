package unnamed;

import java.util.Vector;

/**
 * The contact-sync engine. It signs in to the sync server (account password, captcha, address-book
 * password), then uploads the phone's contacts (merged into or overwriting the network book) or
 * downloads the network book (merged into or overwriting the phone's). Contacts are read and
 * written through PimBridge; the server is reached through HttpClient. Each job runs on its own
 * thread and reports to the attached ResponseListener.
 *
 * Server protocol: POST to the server URL plus "login", "count", "sync?..." or "get?...". The
 * login body is "key=value" lines (uin, pwd, vc, bookpwd). The reply starts with a line
 * "ret=N&key=value..."; after it come the captcha image, the vCards of a download, or, after a
 * login, the link to a newer version of the app if there is one.
 */
public class GameController implements HttpResponseListener, ResultListener, Runnable {
    private static final String SERVER = "http://sync.example/";
    private final HttpClient http = HttpClient.getInstance(1);
    private final PimBridge pim = new PimBridge();
    private ResponseListener listener;
    private ResponseListener verifyListener;

    private String account;
    private String password;
    private String sessionKey;
    private boolean confirmed;
    private boolean upgradeNoticed;

    /**
     * lock guards job, pendingRequest, reply and pimResult. job counts started and stopped jobs; a
     * worker whose number is no longer current stops at its next wait and reports nothing.
     */
    private final Object lock = new Object();
    private int job;
    private HttpRequest pendingRequest;
    private byte[] reply;
    private PimResult pimResult;

    public void start() {
        // Listeners are set before the threads start, so no reply arrives unheard.
        http.setListener(this);
        http.start();
        pim.setListener(this);
        pim.start();
    }

    public void attach(ResponseListener l) {
        listener = l;
    }

    public void bindLogin(ResponseListener l) {
        verifyListener = l;
    }

    /** No valid session yet: the caller goes through login first. */
    public boolean needsLogin() {
        return sessionKey == null;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getAccountId() {
        return account;
    }

    public void login(int mode, String account, String password) {
        // mode stays the current operation while signing in.
        Flags.currentOp = mode;
        this.account = account;
        this.password = password;
        // Each sign-in step sends the account and password again; extra adds the step's own line.
        begin(0, "");
    }

    public void submitCode(String code) {
        begin(1, "vc=" + code + "\n");
    }

    public void resendCode() {
        begin(2, "vc=\n");
    }

    public void setPassword(String bookPassword) {
        begin(3, "bookpwd=" + bookPassword + "\n");
    }

    public void cancelVerify() {
        stopJob();
    }

    public void cancel() {
        stopJob();
    }

    /** Stops the running job; the session stays. */
    public void stopJob() {
        synchronized (lock) {
            // Bumping job wakes every waiting worker, which then finds itself stale and returns
            // null.
            job++;
            lock.notifyAll();
        }
        // Runs outside the lock. The worker has already been woken and returns null whatever
        // arrives.
        http.cancelAll();
    }

    public void startOverwritePhone() {
        startOp(4, false);
    }

    public void startOverwriteServer() {
        startOp(2, false);
    }

    public void startMergeToPhone() {
        startOp(3, false);
    }

    public void startMergeToServer() {
        startOp(1, false);
    }

    /** "Yes" to 1107: the network book overwrites the phone's after all. */
    public void confirmOverwritePhone() {
        startOp(4, true);
    }

    /** "Yes" to 1106: the phone's book overwrites the network book after all. */
    public void confirmOverwriteServer() {
        startOp(2, true);
    }

    private void startOp(int op, boolean confirmed) {
        Flags.currentOp = op;
        // confirmed holds for this job only; every startOp sets it, so a plain start clears it.
        this.confirmed = confirmed;
        begin(-1, null);
    }

    /**
     * All three return this controller.
     */
    public GameController getTaskQueue() {
        return this;
    }

    public GameController getLoader() {
        return this;
    }

    public GameController getStatsManager() {
        return this;
    }

    /** Finds the network mode (direct or through a WAP proxy) before the first sync. */
    public void run() {
        http.connect(true);
    }

    public void load() {
        run();
    }

    /** Finds and stores the access point kind before the network book opens in the browser. */
    public void reportOnce() {
        new NetworkProbe().probeGateways(false);
    }

    private void begin(final int step, final String extra) {
        final int myJob;
        synchronized (lock) {
            // Each begin makes a new current job, so starting one supersedes the one running.
            myJob = ++job;
        }
        new Thread() {
            public void run() {
                try {
                    if (step >= 0) {
                        signIn(myJob, step, extra);
                    } else {
                        runOp(myJob, Flags.currentOp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A stale job's exception is not reported. Any parse failure, such as a
                    // missing ret field, ends up here as 2002.
                    if (myJob == job) {
                        listener.onFailure(2002, e.toString());
                    }
                }
            }
        }.start();
    }

    /** step 0 login, 1 captcha answer, 2 new captcha, 3 address-book password. */
    private void signIn(int myJob, int step, String extra) throws Exception {
        byte[] r = post(myJob, "login", AppUtil.toUtf8Bytes("uin=" + account + "\npwd=" + password + "\n" + extra));
        if (r == null) {
            return;
        }
        String head = head(r);
        int ret = Integer.parseInt(field(head, "ret"));
        if (ret == 0) {
            sessionKey = field(head, "sid");
            RmsStorage.saveBoolean(196609, true);
            RmsStorage.saveString(196610, account);
            // The password is stored only while the boolean under 196612 is set; otherwise its
            // store is removed.
            if (RmsStorage.loadBoolean(196612)) {
                RmsStorage.saveString(196611, password);
            } else {
                RmsStorage.deleteStore("rmsTag_196611");
            }
            byte[] link = payload(r);
            // After a successful login the payload is the upgrade link. It is announced at most
            // once per controller.
            if (link.length > 0 && !upgradeNoticed) {
                upgradeNoticed = true;
                Vector args = new Vector();
                args.addElement(new String(link, "UTF-8"));
                AppController.getInstance().getSyncHome().onEvent(1001, args);
            }
            // A sync already chosen starts right after login instead of reporting 1004.
            if (Flags.syncAction != 0) {
                startOp(Flags.syncAction, false);
            } else {
                listener.onEvent(1004, new Vector());
            }
        } else if (ret == 1) {
            listener.onEvent(1008, new Vector());
        } else if (ret == 2) {
            Vector args = new Vector();
            args.addElement(AppUtil.imageFromBytes(payload(r)));
            // A captcha on the first login goes to the main listener. On a later step it goes to
            // the verify listener, with 1006 first when an answer was sent.
            if (step == 0) {
                listener.onEvent(1005, args);
            } else {
                if (step == 1) {
                    listener.onEvent(1006, new Vector());
                }
                verifyListener.onEvent(1007, args);
            }
        } else if (ret == 3) {
            listener.onEvent(1011, new Vector());
        } else if (ret == 4) {
            listener.onEvent(1009, new Vector());
        } else {
            listener.onEvent(1002, new Vector());
        }
    }

    private void runOp(int myJob, int op) throws Exception {
        listener.onResult(3001, progress(0));
        if (!confirmed && (op == 2 || op == 4)) {
            // Overwriting the bigger book with the smaller one asks first.
            Object c = pimCall(myJob, 3, "");
            byte[] r = post(myJob, "count?sid=" + sessionKey, null);
            if (c == null || r == null || !ok(r)) {
                return;
            }
            int phone = ((Integer) ((Vector) c).elementAt(0)).intValue();
            int net = Integer.parseInt(field(head(r), "count"));
            // Example: phone 40 and network 55 give 1106 with 40 and 15. Nothing is uploaded until
            // confirmOverwriteServer.
            if (op == 2 && phone < net) {
                listener.onEvent(1106, counts(phone, net - phone, -1));
                return;
            }
            if (op == 4 && net < phone) {
                listener.onEvent(1107, counts(net, phone - net, -1));
                return;
            }
        }
        // Uploads report 1103 for a merge and 1102 for an overwrite, with the count sent.
        if (op == 1 || op == 2) {
            int sent = upload(myJob, op, 3002);
            if (sent >= 0) {
                listener.onEvent(op == 1 ? 1103 : 1102, counts(sent, -1, -1));
            }
            return;
        }
        int deleted = 0;
        if (op == 3) {
            // The server learns the phone's contacts, so only the ones the phone lacks come down.
            if (upload(myJob, 3, 3004) < 0) {
                return;
            }
        } else {
            // The phone's count is taken before PimRequest type 1 and reported first in 1100.
            Object c = pimCall(myJob, 3, "");
            if (c == null || pimCall(myJob, 1, "") == null) {
                return;
            }
            deleted = ((Integer) ((Vector) c).elementAt(0)).intValue();
        }
        int done = 0;
        int failed = 0;
        // total starts at 1 so the first request runs, and each reply replaces it. from is the
        // count already handled, so each page continues where the last one ended.
        int total = 1;
        while (done + failed < total) {
            byte[] r = post(myJob, "get?sid=" + sessionKey + "&op=" + op + "&from=" + (done + failed), null);
            if (r == null || !ok(r)) {
                return;
            }
            total = Integer.parseInt(field(head(r), "total"));
            String cards = new String(payload(r), "UTF-8");
            int end;
            for (int start = cards.indexOf("BEGIN:VCARD"); start >= 0; start = cards.indexOf("BEGIN:VCARD", end)) {
                // Each card is cut from BEGIN:VCARD to END:VCARD and handed on with a trailing
                // CRLF.
                end = cards.indexOf("END:VCARD", start) + "END:VCARD".length();
                Object v = pimCall(myJob, 0, cards.substring(start, end) + "\r\n");
                if (v == null) {
                    return;
                }
                // Only a stale job stops the loop here; a card the phone rejects counts as failed.
                if (!"-1".equals(v)) {
                    done++;
                } else {
                    failed++;
                }
                // Example: 30 of 120 handled gives 25 percent.
                listener.onResult(3003, progress((done + failed) * 100 / total));
            }
        }
        listener.onEvent(op == 3 ? 1101 : 1100, op == 3 ? counts(done, failed, -1) : counts(deleted, done, failed));
    }

    /** Sends the phone's contacts in batches; returns how many, or -1 if the job ended. */
    private int upload(int myJob, int op, int progressEvent) throws Exception {
        Object c = pimCall(myJob, 3, "");
        if (c == null) {
            return -1;
        }
        int total = ((Integer) ((Vector) c).elementAt(0)).intValue();
        int sent = 0;
        // Batches keep coming until PimBridge has none pending; first is 1 only for the first
        // batch.
        do {
            Object b = pimCall(myJob, 2, "");
            if (b == null) {
                return -1;
            }
            Vector batch = (Vector) ((Vector) b).elementAt(0);
            StringBuffer body = new StringBuffer();
            for (int i = 0; i < batch.size(); i++) {
                body.append(((String[]) batch.elementAt(i))[1]);
            }
            byte[] r = post(myJob, "sync?sid=" + sessionKey + "&op=" + op + "&first=" + (sent == 0 ? 1 : 0), AppUtil.toUtf8Bytes(body.toString()));
            if (r == null || !ok(r)) {
                return -1;
            }
            sent += batch.size();
            // An empty phone book reports 100 instead of dividing by zero. Example: 100 of 250
            // sent gives 40.
            listener.onResult(progressEvent, progress(total == 0 ? 100 : sent * 100 / total));
        } while (pim.isPending());
        return sent;
    }

    /** A server answer other than ret=0 ends the job: 10 for a lost session, else 1003. */
    private boolean ok(byte[] r) {
        String ret = field(head(r), "ret");
        if ("0".equals(ret)) {
            return true;
        }
        if ("-1".equals(ret)) {
            // A lost session clears sessionKey, so needsLogin is true again.
            sessionKey = null;
        }
        listener.onEvent("-1".equals(ret) ? 10 : 1003, new Vector());
        return false;
    }

    private byte[] post(int myJob, String path, byte[] body) throws InterruptedException {
        HttpRequest req = new HttpRequest(50, HttpClient.setting("sync.server.url", SERVER) + path, body);
        req.setPriorityLevel(5);
        synchronized (lock) {
            pendingRequest = req;
            reply = null;
            http.execute(req);
            // Waits for onReply or onReplyText, or for the job to go stale.
            while (reply == null && myJob == job) {
                lock.wait();
            }
            // A stale job returns null without reading reply, which may still be null. An empty
            // reply marks a failure that has already been reported.
            return myJob == job && reply.length > 0 ? reply : null;
        }
    }

    /** Runs one PimBridge request (PimRequest types 0-3); returns its params, or null. */
    private Object pimCall(int myJob, int type, String content) throws InterruptedException {
        PimRequest request = new PimRequest();
        request.type = type;
        request.content = content;
        synchronized (lock) {
            // Cleared before submit, so the wait sees only a result that arrives after it.
            pimResult = null;
            pim.submit(request);
            while (pimResult == null && myJob == job) {
                lock.wait();
            }
            if (myJob != job) {
                return null;
            }
            if (type == 0) {
                // a contact the phone could not save counts as failed
                return pimResult.code == 10000 ? pimResult.params.elementAt(1) : "-1";
            }
            // Codes of 20000 and above end the job with 2003.
            if (pimResult.code >= 20000) {
                listener.onFailure(2003, "PIM " + pimResult.code);
                return null;
            }
            return pimResult.params;
        }
    }

    public void onResult(int code, Vector params) {
        synchronized (lock) {
            pimResult = new PimResult();
            pimResult.code = code;
            pimResult.params = params;
            lock.notifyAll();
        }
    }

    public void onReply(HttpRequest req) {
        synchronized (lock) {
            // Only the reply to the request being waited on is kept.
            if (req == pendingRequest) {
                reply = req.getResponseBytes();
                lock.notifyAll();
            }
        }
    }

    public void onReplies(int statusCode, HttpRequest req, Vector result) {
    }

    public void onReplyText(int statusCode, HttpRequest req, String text) {
        synchronized (lock) {
            if (req == pendingRequest) {
                // An empty reply tells post that the request failed; the failure itself is
                // reported here.
                reply = new byte[0];
                listener.onFailure(2002, text);
                lock.notifyAll();
            }
        }
    }

    private static String head(byte[] r) {
        int n = 0;
        while (n < r.length && r[n] != '\n') {
            n++;
        }
        // The head is the bytes before the first newline; with no newline, it is the whole reply.
        return new String(r, 0, n);
    }

    private static byte[] payload(byte[] r) {
        // The head's char length is used as a byte offset, so the head line must be ASCII.
        int n = head(r).length() + 1;
        byte[] p = new byte[r.length - n];
        System.arraycopy(r, n, p, 0, p.length);
        return p;
    }

    private static String field(String head, String key) {
        String[] parts = AppUtil.splitString(head, "&");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith(key + "=")) {
                return parts[i].substring(key.length() + 1);
            }
        }
        // A missing key gives null, which Integer.parseInt rejects.
        return null;
    }

    private static Vector progress(int percent) {
        Vector v = new Vector();
        v.addElement(new Integer(percent));
        return v;
    }

    /** The counts of a result event as numeric Strings; -1 ends the list. */
    private static Vector counts(int a, int b, int c) {
        Vector v = new Vector();
        int[] n = { a, b, c };
        // Example: counts(7, -1, -1) gives the one-element list "7"; a -1 in the middle drops the
        // values after it.
        for (int i = 0; i < n.length && n[i] >= 0; i++) {
            v.addElement(String.valueOf(n[i]));
        }
        return v;
    }
}
