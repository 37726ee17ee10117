/*
 * Builds encoded request packets for a messaging service and decodes the replies. A typical
 * builder creates a RequestPacket with msgServiceName and a function name, fills one request
 * struct, stores it under that same name with put, and returns the bytes from encode(), or null if
 * encoding throws. Many requests carry the shared head object, so the uin last set by setUin,
 * updateUin or checkActivateCode is the one later requests send. The parsers decode bytes with a
 * UTF-8 codec from newCodec and fetch the reply struct by name. They pass its fields to an
 * optional callback and turn the header resultCode into a boolean or an int. The synchronized
 * counter behind nextSeq numbers CSPackage commands.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class MsgClient {

	/**
	 * Every packet built in this class uses this value as its service name.
	 */
	private String msgServiceName = "MircoSMS";
	private String groupServiceName = "MGroupSvc";
	private String addrBookServiceName = "FriAddrBookSvc";
	private final short serviceType;
	/**
	 * Counter read by nextSeq; the constructor sets it to 0 and only nextSeq advances it.
	 */
	private int seq;
	/**
	 * Shared request header. Many builders attach this object itself rather than a copy, so a
	 * change to its uin reaches every request built after it.
	 */
	private ReqHeader head = new ReqHeader();
	/**
	 * Second header whose version and uin are kept by setPushUin and updateUin; setPushUin also
	 * sets its result code to 0 and its message to empty.
	 */
	private RespHeader pushHead = new RespHeader();

	/**
	 * A new client starts with the counter at 0 and uin 0 on both headers.
	 */
	public MsgClient() {
		serviceType = 5;
		resetSeq();
		setUin(0L);
		setPushUin(0L);
	}

	private void resetSeq() {
		seq = 0;
	}

	public void setUin(long uin) {
		// 0x203 is 515 in decimal, the same version that buildRespSvrMsg and buildRespPushId write
		// into their reply headers.
		head.version = 0x203;
		head.uin = uin;
	}

	public void setPushUin(long uin) {
		pushHead.version = 0x203;
		pushHead.uin = uin;
		pushHead.resultCode = 0;
		pushHead.message = "";
	}

	public ReqHeader getHead() {
		return head;
	}

	/**
	 * Post-increment under the instance lock, so concurrent callers each get a different value: a
	 * new client returns 0, then 1, 2 and so on. After Integer.MAX_VALUE the int wraps to a
	 * negative value.
	 */
	public synchronized int nextSeq() {
		return seq++;
	}

	/**
	 * Gives a new header holding only uin and version, so the caller can change it without
	 * touching the shared head.
	 */
	ReqHeader copyHead() {
		ReqHeader copy = new ReqHeader();
		copy.uin = head.uin;
		copy.version = head.version;
		return copy;
	}

	/**
	 * Unlike setUin, this leaves the version fields alone and updates both headers.
	 */
	void updateUin(long uin) {
		head.uin = uin;
		pushHead.uin = uin;
	}

	public byte[] requestActivateCode(long uin, int requestCode) {
		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName);
		packet.setFunctionName("ReqActivateCode");
		ReqHeader header;
		(header = copyHead()).uin = uin;
		ReqActivateCode request;
		(request = new ReqActivateCode()).header = header;
		request.requestCode = requestCode;

		try {
			packet.put("ReqActivateCode", request);
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] data = null;

		try {
			data = packet.encode();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data;
	}

	public byte[] checkActivateCode(long uin, String code) {
		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName);
		packet.setFunctionName("ReqCheckActivateCode");
		CheckActivateCodeRequest request;
		request = new CheckActivateCodeRequest();
		// This overwrites the shared head's uin, so every later request that carries head sends
		// this uin as well.
		head.uin = uin;
		request.head = head;
		request.code = code;

		try {
			packet.put("ReqCheckActivateCode", request);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			return packet.encode();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public byte[] requestLongActivateCode(int activateCode) {
		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName);
		packet.setFunctionName("ReqLongActivateCode");
		ReqLongActivateCode request;
		(request = new ReqLongActivateCode()).header = getHead();
		request.activateCode = activateCode;

		try {
			packet.put("ReqLongActivateCode", request);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			return packet.encode();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	byte[] requestLogin(int loginType, String password, String imei) {
		CliAbility ability;
		(ability = new CliAbility()).ability = 134L;
		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName);
		packet.setFunctionName("ReqLogin");
		ReqLogin request;
		(request = new ReqLogin()).header = head;
		request.loginType = loginType;
		request.appId = 5;
		request.password = password;
		request.imei = imei;
		request.deviceInfo = ability;

		try {
			packet.put("ReqLogin", request);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			return packet.encode();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	byte[] requestMidMatch(Vector midList) {
		// A null list returns null before any packet is built; an empty list is still sent.
		if (null == midList) {
			return null;
		}

		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName);
		packet.setFunctionName("ReqMIDMatch");
		ReqMIDMatch request;
		(request = new ReqMIDMatch()).header = head;
		request.midList = midList;

		try {
			packet.put("ReqMIDMatch", request);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			return packet.encode();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public byte[] requestHello() {
		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName);
		packet.setFunctionName("ReqHello");
		ReqHello request;
		(request = new ReqHello()).header = head;

		try {
			packet.put("ReqHello", request);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			return packet.encode();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The request is sent exactly as given, with no header filled in here. Unlike most builders,
	 * an encode failure is thrown to the caller instead of becoming null.
	 */
	byte[] requestReported(ReqReported request) throws IOException {
		if (null == request) {
			return null;
		} else {
			RequestPacket packet;
			packet = new RequestPacket();
			packet.setServiceName(msgServiceName);
			packet.setFunctionName("ReqReported");

			try {
				packet.put("ReqReported", request);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return packet.encode();
		}
	}

	/**
	 * The seqId is sent exactly as given and does not come from nextSeq.
	 */
	byte[] requestOffLineMsg(int seqId) {
		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName);
		packet.setFunctionName("ReqGetOffLineMsg");
		ReqGetOffLineMsg request;
		(request = new ReqGetOffLineMsg()).header = head;
		request.seqId = seqId;

		try {
			packet.put("ReqGetOffLineMsg", request);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			return packet.encode();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	byte[] packString(String str, short msgType, int msgId, long fromUin, long toUin) throws UnsupportedEncodingException {
		byte data[] = null;
		// Null and empty strings both become zero-length content. Any other text is encoded as
		// UTF-8, so "hé" gives 3 bytes.
		if (str != null && str.length() != 0) {
			data = str.getBytes("UTF-8");// 把要传输的数据转为Bytes
		} else {
			data = new byte[0];
		}

		return buildClientMsg(data, msgType, msgId, fromUin, toUin);
	}

	/**
	 * If writeTo throws, the message is still built from whatever bytes were written. If
	 * toByteArray throws, the content passed on is null.
	 */
	public byte[] packRichMsg(RichMsg richMsg, short msgType, int msgId, long fromUin, long toUin) {
		JceOutputStream out = new JceOutputStream();
		try {// 将内容进行序列化
			richMsg.writeTo(out);
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte data[] = null;
		try {
			data = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buildClientMsg(data, msgType, msgId, fromUin, toUin);
	}

	/**
	 * Wraps the content in a MsgPacket stamped with the current time in seconds (5,500 ms gives 5)
	 * and attaches the shared head.
	 */
	byte[] buildClientMsg(byte[] content, short msgType, int msgId, long fromUin, long toUin) {
		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName); // 填入服务名称
		packet.setFunctionName("ClientMsg");// 填入具体的服务

		ClientMsg clientMsg;
		(clientMsg = new ClientMsg()).body = new MsgPacket();
		clientMsg.body.msgType = msgType;
		clientMsg.body.msgId = msgId;
		clientMsg.body.toUin = toUin;
		clientMsg.body.fromUin = fromUin;

		// 因为AppUtil.nowMillis()返回的是ms所以要除以1000
		// The time is sent in whole seconds; it is cast to int after dividing the milliseconds by
		// 1000.
		clientMsg.body.time = (int) (AppUtil.nowMillis() / 1000L);
		clientMsg.body.content = content;
		clientMsg.head = head;// 将head也进行构造

		try {
			packet.put("ClientMsg", clientMsg);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			return packet.encode();
		}
		// 异常处理
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the reply to a server message. It copies the given id, type, uins and time, sends
	 * empty content, and uses a new reply header with the shared head's uin, result 0 and version
	 * 515.
	 */
	byte[] buildRespSvrMsg(int msgId, short msgType, long fromUin, long toUin, long time) {

		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName);
		packet.setFunctionName("RespSvrMsg");

		RespSvrMsg srvMsg;
		(srvMsg = new RespSvrMsg()).body = new MsgPacket();
		srvMsg.body.msgType = msgType;
		srvMsg.body.msgId = msgId;

		srvMsg.body.toUin = toUin;
		// The time is narrowed to int, so only its low 32 bits survive.
		srvMsg.body.time = (int) time;
		srvMsg.body.fromUin = fromUin;
		srvMsg.body.content = new byte[0];

		srvMsg.head = new RespHeader();
		srvMsg.head.uin = head.uin;
		srvMsg.head.resultCode = 0;
		srvMsg.head.version = 515;

		try {
			packet.put("RespSvrMsg", srvMsg);
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] data = null;

		try {
			data = packet.encode();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * The packet carries only a reply header with the shared head's uin, result 0 and version 515;
	 * no other field is set here.
	 */
	byte[] buildRespPushId() {
		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName);
		packet.setFunctionName("RespPushID");

		RespPushId pushId;
		(pushId = new RespPushId()).head = new RespHeader();
		pushId.head.uin = head.uin;
		pushId.head.resultCode = 0;
		pushId.head.version = 515;

		try {
			packet.put("RespPushID", pushId);
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] data = null;

		try {
			data = packet.encode();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data;
	}

	byte[] requestDownloadFile(long fileId, short fileType, String fileName) {
		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName);
		packet.setFunctionName("ReqDownLoadFile");

		DownloadFileRequest request;
		(request = new DownloadFileRequest()).head = head;
		request.fileId = fileId;
		request.fileType = fileType;
		request.fileName = fileName;

		try {
			packet.put("ReqDownLoadFile", request);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			return packet.encode();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	byte[] requestSetInfo(Vector infoList) {
		// Same rule as requestMidMatch: a null list returns null and no packet is built.
		if (null == infoList) {
			return null;
		}

		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName);
		packet.setFunctionName("ReqSetInfo");

		ReqSetInfo request;
		(request = new ReqSetInfo()).header = head;
		request.infoList = infoList;

		try {
			packet.put("ReqSetInfo", request);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			return packet.encode();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public byte[] requestCsPackage(long packageSeq, byte flag, byte[] payload, SendResultCallback callback) {
		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName);
		packet.setFunctionName("CSPackage");

		CsPackage pack;
		// The sequence number is taken and reported before the packet is encoded, so it is used up
		// even when encoding fails and null is returned.
		int cmd = nextSeq();
		if (callback != null) {
			// The callback receives the same number this packet carries as cmd.
			callback.onSeq(cmd);
		}

		(pack = new CsPackage()).seq = packageSeq;
		pack.flag = flag;
		pack.payload = payload;
		pack.cmd = cmd;

		try {
			packet.put("CSPackage", pack);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			return packet.encode();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uses a cmd supplied by the caller and leaves the nextSeq counter unchanged. The cast keeps
	 * only the low 32 bits, so 4294967297 becomes 1.
	 */
	public byte[] requestCsPackageAt(long packageSeq, byte flag, byte[] payload, long cmd) {
		RequestPacket packet;
		(packet = new RequestPacket()).setServiceName(msgServiceName);
		packet.setFunctionName("CSPackage");

		CsPackage pack;
		(pack = new CsPackage()).seq = packageSeq;
		pack.flag = flag;
		pack.payload = payload;
		pack.cmd = (int) cmd;

		try {
			packet.put("CSPackage", pack);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			return packet.encode();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The parsers decode through this UTF-8 codec, while the builders use a RequestPacket without
	 * setEncoding.
	 */
	public static RequestPacket newCodec() {
		RequestPacket codec;
		(codec = new RequestPacket()).setEncoding("UTF-8");
		return codec;
	}

	/**
	 * A decode failure is only printed and the lookup still runs; a SyncException from get returns
	 * null.
	 */
	public CsPackage parsePackage(byte[] bytes) {
		RequestPacket codec;
		codec = newCodec();

		try {
			codec.decode(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}

		CsPackage csPackage;
		csPackage = new CsPackage();
		try {
			return (CsPackage) codec.get(csPackage, "CSPackage");
		} catch (SyncException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Any Throwable thrown while reading is caught, and the method returns null instead of passing
	 * it on.
	 */
	public static RichMsg parseRichMsg(byte[] bytes) {
		try {
			RichMsg richMsg = new RichMsg();
			JceInputStream stream = new JceInputStream(bytes);
			richMsg.readFrom(stream);
			return richMsg;
		} catch (Throwable exception) {
			return null;
		}
	}

	/**
	 * Reads the same RichMsg struct as parseRichMsg and also returns null on any Throwable.
	 */
	public static RichMsg parseMsgContent(byte[] bytes) {
		try {
			RichMsg content = new RichMsg();
			JceInputStream stream = new JceInputStream(bytes);
			content.readFrom(stream);
			return content;
		} catch (Throwable exception) {
			return null;
		}
	}

	public static String parseFunctionName(byte[] b) {
		RequestPacket codec;
		codec = newCodec();

		try {
			codec.decode(b);
		} catch (IOException e) {
			e.printStackTrace();
		}

		String s;
		// A null and an empty function name both come back as null, so callers only need to check
		// for null.
		if (null != (s = codec.getFunctionName()) && s.length() != 0) {
			return s;
		} else {
			return null;
		}
	}

	/**
	 * The header message goes to the callback before the result code is checked, so it is
	 * delivered on failure too.
	 */
	public boolean parseActivateResponse(byte[] b, ActivateCodeCallback callback) {
		RequestPacket codec;
		codec = newCodec();

		try {
			codec.decode(b);
		} catch (IOException e) {
			e.printStackTrace();
		}

		RespActivateCode respactivatecode;
		respactivatecode = new RespActivateCode();

		try {
			respactivatecode = (RespActivateCode) codec.get(respactivatecode, "RespActivateCode");
		} catch (SyncException e) {
			e.printStackTrace();
		}

		if (respactivatecode == null) {
			return false;
		} else {
			if (callback != null) {
				callback.onMessage(respactivatecode.header.message);
			}

			// A zero resultCode in the response header is read as success; any other value is
			// failure.
			if (respactivatecode.header.resultCode == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * The callback gets the result, then the header message, then the header uin, all before the
	 * resultCode check.
	 */
	public boolean parseCheckActivateResponse(byte[] b, CheckActivateCallback callback) {
		RequestPacket codec;
		codec = newCodec();

		try {
			codec.decode(b);
		} catch (IOException e) {
			e.printStackTrace();
		}

		RespCheckActivateCode respcheckactivatecode;
		respcheckactivatecode = new RespCheckActivateCode();

		try {
			respcheckactivatecode = (RespCheckActivateCode) codec.get(respcheckactivatecode, "RespCheckActivateCode");
		} catch (SyncException e) {
			e.printStackTrace();
		}

		if (respcheckactivatecode == null) {
			return false;
		} else {
			if (callback != null) {
				callback.onResult(respcheckactivatecode.result);
				callback.onMessage(respcheckactivatecode.header.message);
				callback.onUin(respcheckactivatecode.header.uin);
			}

			if (respcheckactivatecode.header.resultCode == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Unlike the other activate parsers, the message passed to the callback comes from the reply
	 * body, while success is read from head.resultCode.
	 */
	public boolean parseLongActivateResponse(byte[] bytes, LongActivateCallback callback) {
		RequestPacket codec = newCodec();
		try {
			codec.decode(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		RespLongActivateCode respLongActivateCode = new RespLongActivateCode();
		try {
			respLongActivateCode = (RespLongActivateCode) codec.get(respLongActivateCode, "RespLongActivateCode");
		} catch (SyncException e) {
			e.printStackTrace();
		}

		if (respLongActivateCode == null) {
			return false;
		}

		if (null != callback) {
			callback.onActivateCode(respLongActivateCode.activateCode);
			callback.onMessage(respLongActivateCode.message);
		}

		if (respLongActivateCode.head.resultCode == 0) {
			return true;
		} else {
			return false;
		}
	}

	public int parseLoginResponse(byte[] b, LoginCallback callback) {
		RequestPacket codec;
		codec = newCodec();

		try {
			codec.decode(b);
		} catch (IOException e) {
			e.printStackTrace();
		}

		RespLogin resplogin;
		resplogin = new RespLogin();

		try {
			resplogin = (RespLogin) codec.get(resplogin, "RespLogin");
		} catch (SyncException e) {
			e.printStackTrace();
		}

		if (resplogin == null) {
			return 1;
		} else {
			if (callback != null) {
				callback.onResult(resplogin.result);
				callback.onErrorMsg(resplogin.errorMsg);
				callback.onFlags(resplogin.flags);
				callback.onLevel(resplogin.level);
				callback.onScore(resplogin.score);

				callback.onRank(resplogin.rank);

				callback.onMessage(resplogin.header.message);
				callback.onExpire(resplogin.expire);
				callback.onItems(resplogin.items);
			}

			// When items is non-null, onItems runs twice: first with the reply's own vector, then
			// with a new Vector holding the same elements. When items is null, the first call gets
			// null and the second is skipped.
			Vector vector = new Vector();

			if (null != resplogin.items) {
				for (int i = 0; i < resplogin.items.size(); ++i) {
					vector.addElement(resplogin.items.elementAt(i));
				}

				if (callback != null) {
					callback.onItems(vector);
				}
			}

			// The raw resultCode is returned, with 0 meaning success; 1 signals that no response
			// object was obtained.
			return resplogin.header.resultCode;
		}
	}

	/**
	 * A null callback returns false without decoding anything.
	 */
	boolean parseMidMatchResponse(byte[] b, MidMatchCallback callback) {
		if (null == callback) {
			return false;
		} else {
			RequestPacket codec;
			codec = newCodec();

			try {
				codec.decode(b);
			} catch (IOException e) {
				e.printStackTrace();
			}

			RespMidMatch respmidmatch;
			respmidmatch = new RespMidMatch();

			try {
				respmidmatch = (RespMidMatch) codec.get(respmidmatch, "RespMIDMatch");
			} catch (SyncException e) {
				e.printStackTrace();
			}

			if (callback != null) {
				Vector vector = new Vector();

				if (respmidmatch.matchedIds != null) {
					for (int i = 0; i < respmidmatch.matchedIds.size(); ++i) {
						// keep only non-zero ids
						if (0L != Long.parseLong(respmidmatch.matchedIds.elementAt(i) + "")) {
							vector.addElement(respmidmatch.matchedIds.elementAt(i));
						}
					}

					callback.onMatched(vector);
				}
			}

			if (respmidmatch.head.resultCode == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * The callback is called without a null check, so a non-null callback is required whenever a
	 * reply is decoded.
	 */
	boolean parseOffLineMsgResponse(byte[] b, OfflineMsgCallback callback) {

		RequestPacket codec;
		codec = newCodec();

		try {
			codec.decode(b);
		} catch (IOException e) {
			e.printStackTrace();
		}

		RespGetOffLineMsg resp;
		resp = new RespGetOffLineMsg();

		try {
			resp = (RespGetOffLineMsg) codec.get(resp, "RespGetOffLineMsg");
		} catch (SyncException e) {
			e.printStackTrace();
		}

		if (null == resp) {
			return false;
		} else {
			callback.onCount(resp.count);
			callback.onFlag(resp.flag);
			if (resp.header.resultCode == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	public boolean parseClientMsgResponse(byte[] bytes, MsgPacket msgPacket, long time) {
		RequestPacket codec;
		codec = newCodec();

		try {
			codec.decode(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}

		RespClientMsg respclientmsg;
		respclientmsg = new RespClientMsg();

		try {
			respclientmsg = (RespClientMsg) codec.get(respclientmsg, "RespClientMsg");
		} catch (SyncException e) {
			e.printStackTrace();
		}

		// Success depends only on whether the decoded header's resultCode is 0.
		boolean success = respclientmsg.header.resultCode == 0;

		if (success) {
			MsgPacket packet = respclientmsg.body;
			long uin = respclientmsg.header.uin;
		}

		return success;
	}

	boolean parseDownloadResponse(byte[] b, DownloadCallback callback) {
		RequestPacket codec;
		codec = newCodec();

		try {
			codec.decode(b);
		} catch (IOException e) {
			e.printStackTrace();
		}

		RespDownLoadFile respdownloadfile;
		respdownloadfile = new RespDownLoadFile();

		try {
			respdownloadfile = (RespDownLoadFile) codec.get(respdownloadfile, "RespDownLoadFile");
		} catch (SyncException e) {
			e.printStackTrace();
		}

		// The callback is reached only for a non-null response with resultCode 0.
		if (respdownloadfile != null && respdownloadfile.header.resultCode == 0) {
			if (callback != null) {
				callback.onFileUrl(respdownloadfile.fileUrl);
			}
			if (respdownloadfile.header.resultCode == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	boolean parseSetInfoResponse(byte[] b) {
		RequestPacket codec;
		codec = newCodec();

		try {
			codec.decode(b);
		} catch (IOException e) {
			e.printStackTrace();
		}

		RespSetInfo respsetinfo;
		respsetinfo = new RespSetInfo();

		try {
			respsetinfo = (RespSetInfo) codec.get(respsetinfo, "RespSetInfo");
		} catch (SyncException e) {
			e.printStackTrace();
		}

		// Success needs a decoded reply whose head resultCode is 0; a null reply gives false.
		if (null == respsetinfo) {
			return false;
		} else if (respsetinfo.head.resultCode == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The callback gets the sender uin, then the whole message body, then a status flag that is
	 * true only when status equals 1. Nothing is returned, so results reach the caller only
	 * through the callback.
	 */
	void parseSvrMsg(byte[] b, SvrMsgCallback callback) {

		RequestPacket codec;
		codec = newCodec();

		try {
			codec.decode(b);
		} catch (IOException e) {
			e.printStackTrace();
		}

		SvrMsg svrmsg;
		svrmsg = new SvrMsg();

		try {
			svrmsg = (SvrMsg) codec.get(svrmsg, "SvrMsg");
		} catch (SyncException e) {
			e.printStackTrace();
		}

		if (callback != null) {
			callback.onFromUin(svrmsg.body.fromUin);
			callback.onMsg(svrmsg.body);
			callback.onStatus(svrmsg.status == 1);
		}

	}

	void parsePushId(byte[] b, PushIdCallback callback) {
		RequestPacket codec;
		codec = newCodec();

		try {
			codec.decode(b);
		} catch (IOException e) {
			e.printStackTrace();
		}

		PushId push;
		push = new PushId();

		try {
			push = (PushId) codec.get(push, "PushID");
		} catch (SyncException e) {
			e.printStackTrace();
		}

		// The callback gets the header uin first, then the push id.
		if (callback != null) {
			callback.onUin(push.head.uin);
			callback.onPushId(push.id);
		}

	}
}
