package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The Q信 service: drives MsgClient over SocketClient, reads every frame the server sends and
 * turns the answers into screen callbacks, contact matches and stored messages.
 */
public class MessageManager implements PacketListener, Runnable, LoginCallback, ActivateCodeCallback,
        CheckActivateCallback, MidMatchCallback, OfflineMsgCallback, SvrMsgCallback, DownloadCallback {
    /** Item status for a message that went out (see DownloadQueue.changeItemState). */
    public static final int STATUS_SENT = 3;
    /** Item status of a message that could not be sent. */
    public static final int STATUS_FAILED = -1;
    /** The upgrade link the server gave with its last login answer. */
    public static String lastErrorText;

    private static MessageManager instance;
    private final MsgClient client = DatabaseHolder.getInstance().getClient();
    private final SocketClient socket = SocketClient.getInstance();
    private LoginResultCallback stateListener;
    private ProgressCallback errorListener;
    private ActivationListener activationListener;
    private MenuScreen failureHandler;
    private final Vector listeners = new Vector();
    /** Record ids of sent messages, answered in order by RespClientMsg. */
    private final Vector pendingSends = new Vector();
    /** Voice messages waiting for their file url, answered in order by RespDownLoadFile. */
    private final Vector pendingFiles = new Vector();
    /** The number asked for by findUser, 0 while a batch check runs. */
    private long searchPhone;
    /**
     * loginResult and loginErrorMsg are filled by onResult and onErrorMsg while parseLoginResponse
     * runs, then read in handlePacket.
     */
    private int loginResult;
    private String loginErrorMsg;
    /**
     * Set in handlePacket just before parseDownloadResponse and read by onFileUrl.
     */
    private MsgPacket lastMsg;
    private Timer heartbeat;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    private MessageManager() {
        // Every frame and close event from the socket then comes in through handlePacket and
        // onClose.
        socket.setListener(this);
    }

    public void setStateListener(LoginResultCallback l) {
        stateListener = l;
    }

    public void setErrorListener(ProgressCallback l) {
        errorListener = l;
    }

    public void setActivationListener(ActivationListener l) {
        activationListener = l;
    }

    public void setFailureHandler(MenuScreen handler) {
        failureHandler = handler;
    }

    /**
     * Registers a receiver of login results (the update check). An activated phone connects and
     * logs in here, so the result of that first login reaches the listener.
     */
    public void addListener(LoginResultCallback l) {
        listeners.addElement(l);
        // A connect thread starts only for an activated phone with no live socket. Otherwise the
        // listener waits for the next login answer.
        if (AppController.loggedIn && !SocketClient.connected) {
            // This runs on its own thread, so the caller is not held up by connect retries.
            new Thread(this).start();
        }
    }

    public void run() {
        startConnect();
    }

    /**
     * Connects (with SocketClient's retries); an activated phone then logs in and starts the
     * heartbeat.
     */
    public synchronized boolean startConnect() {
        boolean ok;
        try {
            // An IOException counts as a failed connect.
            ok = SocketClient.connected || socket.connect();
        } catch (IOException e) {
            ok = false;
        }
        // Because the method is synchronised, only one timer is created; later connects reuse it.
        // It sends a hello every 60 s, starting after 60 s, and skips ticks while disconnected.
        if (ok && heartbeat == null) {
            heartbeat = new Timer();
            heartbeat.schedule(new TimerTask() {
                public void run() {
                    if (SocketClient.connected) {
                        socket.send(client.requestHello());
                    }
                }
            }, 60000L, 60000L);
        }
        if (ok && AppController.loggedIn) {
            sendLogin();
        }
        return ok;
    }

    public void retryConnect() {
        new Thread(this).start();
    }

    public void disconnect() {
        socket.disconnect(false);
    }

    /** Asks the server to send an activation code to this phone number by SMS. */
    public void requestActivationCode(long phone) {
        socket.send(client.requestActivateCode(phone, 0));
    }

    /** Sends the activation code the user typed in for this phone number. */
    public void checkActivationCode(long phone, String code) {
        socket.send(client.checkActivateCode(phone, code));
    }

    /** Auto-activation: a login that the server answers from this phone's IMEI. */
    public void requestAutoActivation() {
        socket.send(client.requestLogin(1, "", RequestUtil.getImei()));
    }

    public void sendLogin() {
        // A uin of 0 is taken as unset, so the stored user id is used.
        if (client.getHead().uin == 0L) {
            client.setUin(SessionKeyStore.getInstance().getUserId());
        }
        // If no connection can be made, the login is dropped without notice.
        if (!SocketClient.connected && !startConnect()) {
            return;
        }
        socket.send(client.requestLogin(0, "", RequestUtil.getImei()));
    }

    /** Asks which of these contacts have the service; returns how many numbers went out. */
    public int matchContacts(Vector contacts) {
        Vector ids = new Vector();
        for (int i = 0; i < contacts.size(); i++) {
            ids.addElement(new Long(((FriendItem) contacts.elementAt(i)).getPhoneNumber()));
        }
        // Nothing is sent for an empty list or when no connection can be made, and the result is
        // then 0.
        if (ids.size() == 0 || !SocketClient.connected && !startConnect()) {
            return 0;
        }
        // A value of 0 tells onMatched this is a batch check, not a findUser search.
        searchPhone = 0L;
        socket.send(client.requestMidMatch(ids));
        return ids.size();
    }

    /** Looks up one phone number among the registered users (the find-friend search). */
    public void findUser(long phone) {
        Vector ids = new Vector();
        ids.addElement(new Long(phone));
        searchPhone = phone;
        if (SocketClient.connected || startConnect()) {
            socket.send(client.requestMidMatch(ids));
        } else {
            // Without a connection the search is answered at once with no matches.
            ContactStore.getInstance().onMatched(new Vector(), phone);
        }
    }

    /**
     * Invites these numbers: a message to each (empty for the server's own invitation text),
     * which the server passes on as an SMS to a number that has no account.
     */
    public void sendInvite(String[] phones, byte[] text) {
        for (int i = 0; i < phones.length; i++) {
            if (phones[i] != null && phones[i].length() > 0) {
                // Each number must be all digits, because Long.parseLong throws
                // NumberFormatException otherwise. Invites are queued under id 0.
                send(0L, client.buildClientMsg(text, (short) 1, 0, client.getHead().uin, Long.parseLong(phones[i])));
            }
        }
    }

    /** Sends the profile entries (ReqSetInfo). */
    public void sendProfile(Vector infoList) {
        if (SocketClient.connected || startConnect()) {
            socket.send(client.requestSetInfo(infoList));
        }
    }

    /** Stores an outgoing text (type 1) or emoji (type 12) message and sends it. */
    public long sendMessage(String sender, String[] to, String body, byte type) {
        // The frame goes only to to[0]; the stored record gets the whole array.
        MessageRecord record = new MessageRecord(type, body, to[0], null, 1);
        long id = DownloadQueue.getInstance().submit(true, to[0], sender, to, 0, record);
        byte[] frame = null;
        try {
            // The queue id, cut to an int, becomes the frame's message id. If packing fails, frame
            // stays null and send marks the message failed.
            frame = client.packString(body, type, (int) id, Long.parseLong(sender), Long.parseLong(to[0]));
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(id, frame);
        return id;
    }

    /** Stores an outgoing voice message; its data then goes out through sendRaw. */
    public long sendBinaryMessage(boolean isSender, String sender, String[] to, byte[] data, int x, int y) {
        MessageRecord record = new MessageRecord(8, "", to[0], data, 1);
        return DownloadQueue.getInstance().submit(isSender, to[0], sender, to, 0, record);
    }

    /**
     * Sends one piece of a voice message as a CSPackage (seq = the message, cmd = the packet).
     * The closing piece (flag 1) also sends the type-8 message that tells the addressee.
     */
    public long sendRaw(long receiver, int packetId, int baseId, short sequence, byte flag, byte[] data, int off, int len) {
        if (!SocketClient.connected && !startConnect()) {
            return -1L;
        }
        // With null data the piece is len zero bytes.
        byte[] payload = new byte[len];
        if (data != null) {
            System.arraycopy(data, off, payload, 0, len);
        }
        socket.send(client.requestCsPackageAt(baseId, flag, payload, packetId));
        if (flag == 1) {
            // Queued before the type-8 message is sent, so that message's RespClientMsg updates
            // baseId.
            pendingSends.addElement(new Long(baseId));
            socket.send(client.buildClientMsg(new byte[0], (short) 8, baseId, client.getHead().uin, receiver));
        }
        // Returns packetId, not a queue id; -1 means no connection could be made.
        return packetId;
    }

    /** Deletes the conversation a message belongs to. */
    public boolean removeConversation(long conversationId) {
        return DownloadQueue.getInstance().removeConversation(conversationId);
    }

    /** The stored voice data of a message. */
    public byte[] loadFile(String path) {
        return MessageStore.getInstance().readBytes(path);
    }

    public void setTimestamp(long time) {
    }

    private void send(long id, byte[] frame) {
        // An id is queued only for a frame actually sent, so RespClientMsg answers pair up in
        // order.
        if (frame != null && (SocketClient.connected || startConnect())) {
            pendingSends.addElement(new Long(id));
            socket.send(frame);
        } else {
            DownloadQueue.getInstance().changeItemState(id, STATUS_FAILED);
        }
    }

    /** Every frame from the server: picks the parser by the function name. */
    public String handlePacket(byte[] packet) {
        // Frames with any other name are not parsed; only their name is returned.
        String name = MsgClient.parseFunctionName(packet);
        if ("RespActivateCode".equals(name)) {
            client.parseActivateResponse(packet, this);
        } else if ("RespCheckActivateCode".equals(name)) {
            // A correct code saves the session and logs in at once.
            if (client.parseCheckActivateResponse(packet, this)) {
                SessionKeyStore.getInstance().login(client.getHead().uin, RequestUtil.getImei());
                sendLogin();
            } else if (activationListener != null) {
                activationListener.showCodeError(1);
            }
        } else if ("RespLogin".equals(name)) {
            // Cleared first so that error text from an earlier answer is not saved again.
            loginErrorMsg = null;
            // Any value but 0 is passed to errorListener as the failure code.
            int seq = client.parseLoginResponse(packet, this);
            if (seq == 0) {
                client.updateUin(loginUin(packet));
                if (loginErrorMsg != null && loginErrorMsg.length() > 0) {
                    lastErrorText = loginErrorMsg;
                    // Saved together with the result code of the same answer.
                    RmsStorage.saveUpdateInfo(loginResult, lastErrorText);
                }
                // The session is saved when the phone is not yet logged in or when the server gave
                // a different account.
                if (!AppController.loggedIn || SessionKeyStore.getInstance().getUserId() != client.getHead().uin) {
                    SessionKeyStore.getInstance().login(client.getHead().uin, RequestUtil.getImei());
                }
                // Every successful login asks for the messages waiting on the server.
                socket.send(client.requestOffLineMsg(0));
                if (stateListener != null) {
                    // the activation screen's answer: later logins (update check) go to listeners only
                    LoginResultCallback l = stateListener;
                    // Cleared before the call, so a listener set during the callback is kept.
                    stateListener = null;
                    l.onResult(loginResult);
                }
                for (int i = 0; i < listeners.size(); i++) {
                    ((LoginResultCallback) listeners.elementAt(i)).onResult(loginResult);
                }
            } else if (errorListener != null) {
                errorListener.onFinish(0L, seq);
            }
        } else if ("RespMIDMatch".equals(name)) {
            client.parseMidMatchResponse(packet, this);
        } else if ("RespGetOffLineMsg".equals(name)) {
            client.parseOffLineMsgResponse(packet, this);
        } else if ("RespClientMsg".equals(name)) {
            boolean ok = client.parseClientMsgResponse(packet, null, 0L);
            // Answers pair with pendingSends in arrival order. An answer with nothing pending is
            // ignored, and success sets status 2.
            if (pendingSends.size() > 0) {
                long id = ((Long) pendingSends.elementAt(0)).longValue();
                pendingSends.removeElementAt(0);
                DownloadQueue.getInstance().changeItemState(id, ok ? 2 : STATUS_FAILED);
            }
        } else if ("SvrMsg".equals(name)) {
            client.parseSvrMsg(packet, this);
        } else if ("RespDownLoadFile".equals(name)) {
            // A file answer with no voice message waiting is dropped.
            if (pendingFiles.size() > 0) {
                lastMsg = (MsgPacket) pendingFiles.elementAt(0);
                pendingFiles.removeElementAt(0);
                client.parseDownloadResponse(packet, this);
            }
        }
        return name;
    }

    /** The account the server logged this phone in as (auto-activation sends no number). */
    private long loginUin(byte[] packet) {
        try {
            RequestPacket codec = MsgClient.newCodec();
            codec.decode(packet);
            return ((RespLogin) codec.get(new RespLogin(), "RespLogin")).header.uin;
        } catch (IOException e) {
            // If the frame cannot be decoded, the current uin is kept.
            return client.getHead().uin;
        }
    }

    public void onClose(boolean error) {
        if (error) {
            // After an error close, no answer can arrive for unanswered sends, so each is marked
            // failed.
            for (int i = 0; i < pendingSends.size(); i++) {
                DownloadQueue.getInstance().changeItemState(((Long) pendingSends.elementAt(i)).longValue(), STATUS_FAILED);
            }
            pendingSends.removeAllElements();
            if (failureHandler != null) {
                failureHandler.onFailure(2002, "网络异常");
            }
        }
    }

    public void onMessage(String message) {
    }

    public void onResult(String result) {
    }

    public void onUin(long uin) {
        client.updateUin(uin);
    }

    public void onResult(int result) {
        loginResult = result;
    }

    public void onErrorMsg(String errorMsg) {
        loginErrorMsg = errorMsg;
    }

    public void onFlags(int flags) {
    }

    public void onLevel(int level) {
    }

    public void onScore(int score) {
    }

    public void onRank(int rank) {
    }

    public void onExpire(int expire) {
    }

    public void onItems(Vector items) {
    }

    /** Registered users among the numbers asked for, handed to the contact store. */
    public void onMatched(Vector ids) {
        // searchPhone is 0 for a batch check and the searched number otherwise.
        ContactStore.getInstance().onMatched(ids, searchPhone);
    }

    public void onCount(int count) {
    }

    public void onFlag(int flag) {
    }

    public void onFromUin(long fromUin) {
    }

    /**
     * A message pushed by the server: text and emoji are stored at once, a voice message once its
     * data has been fetched. The server is told it arrived.
     */
    public void onMsg(MsgPacket msg) {
        // Acknowledged first, even if storing or fetching the message fails afterwards.
        socket.send(client.buildRespSvrMsg(msg.msgId, msg.msgType, msg.fromUin, msg.toUin, msg.time));
        if (msg.msgType == 8) {
            // Queued before the request is sent, so the answer finds this message at the head.
            pendingFiles.addElement(msg);
            socket.send(client.requestDownloadFile(msg.msgId, (short) 8, String.valueOf(msg.fromUin)));
        } else {
            String text = "";
            try {
                // If decoding fails, the message is stored with empty text.
                text = new String(msg.content, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            receive(msg, new MessageRecord(msg.msgType, text, String.valueOf(msg.toUin), null, 0));
        }
    }

    public void onStatus(boolean status) {
    }

    /** The voice data of lastMsg, fetched from the url the server gave. */
    public void onFileUrl(String url) {
        try {
            HttpConnection conn = (HttpConnection) Connector.open(url);
            InputStream in = conn.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Reads until the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            conn.close();
            // On an IOException the voice message is not stored.
            receive(lastMsg, new MessageRecord(8, "", String.valueOf(lastMsg.toUin), out.toByteArray(), 0));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void receive(MsgPacket msg, MessageRecord record) {
        String from = String.valueOf(msg.fromUin);
        // As in sendMessage, the second argument is the other party, which for an incoming message
        // is the sender.
        DownloadQueue.getInstance().submit(false, from, from, new String[] { String.valueOf(msg.toUin) }, 0, record);
    }
}
