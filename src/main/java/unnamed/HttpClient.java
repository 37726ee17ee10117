/*
 * Singleton HTTP client whose worker threads take HttpRequest objects from a shared BoundedQueue.
 * Each request is sent directly or through a proxy, depending on a static network mode, along with
 * any POST body. The response is streamed into the request, and progress, completion and errors
 * are reported as HttpEvent codes through an HttpEventDispatcher to the listener. start must run
 * before execute accepts requests. connect runs ConnectTask to pick a working mode, and the
 * started flag and the static lock coordinate that probe with the workers. Static state holds the
 * network mode and the received and sent byte totals, which are loaded from and written back to
 * RmsStorage.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class HttpClient{
	/**
	 * Does not write RmsStorage; the next saveTotalReceived or saveTotalSent call persists the
	 * reset base plus any new traffic.
	 */
	public void resetTotals()
	{
		HttpClient.totalReceivedBytes=0;
		HttpClient.totalSentBytes=0;
	}
	private String queueKey = null;
	private BoundedQueue requestQueue = new BoundedQueue();

	// 通信主体
	private WorkerThread[] workers;

	/**
	 * One worker gets MAX_PRIORITY unless workerCount is 1 or less, in which case the constructor
	 * sets this to 0.
	 */
	private int highPriorityCount = 1;// 预留的高优先低数目
	private final int workerCount;// 执行网络IO的wroker的数目
	private boolean inUse = false;

	// 默认网络模式
	private static int networkMode = 1;
	/**
	 * Becomes true after the first successful response or a successful ConnectTask probe;
	 * ConnectTask sets offline when it is still false after probing.
	 */
	private static boolean initialized = false;
	private static int savedNetworkMode = 0;

	private static long totalReceivedBytes = 0;
	private static long totalSentBytes = 1;
	public static final Object lock = new Object();
	/**
	 * True while a ConnectTask probe runs; connect refuses to start a second probe until
	 * ConnectTask clears it.
	 */
	private static boolean started = false;

	// 最近一次请求的开始时间
	private static long lastRequestTime = -1L;

	/**
	 * Example: workerCount 3 gives worker 0 MAX_PRIORITY and workers 1 and 2 NORM_PRIORITY, while
	 * workerCount 1 gives a single NORM_PRIORITY worker. The threads are created here but not
	 * started until start.
	 */
	private HttpClient(int workerCount) {
		this.workerCount = workerCount;
		if (highPriorityCount >= workerCount) {
			highPriorityCount = 0;
		}
		workers = new WorkerThread[workerCount];
		for (int i = 0; i < highPriorityCount; i++) {
			workers[i] = new WorkerThread(this);
			workers[i].setPriority(Thread.MAX_PRIORITY);
		}
		for (int i = highPriorityCount; i < workerCount; i++) {
			workers[i] = new WorkerThread(this);
			workers[i].setPriority(Thread.NORM_PRIORITY);
		}
		totalReceivedBytes = RmsStorage.loadLong(INCOME_KEY);
		totalSentBytes = RmsStorage.loadLong(SENT_KEY);
		savedNetworkMode = RmsStorage.loadInt(NETWORK_KEY);
		// A stored mode of 0 falls back to direct mode 1.
		if (savedNetworkMode == 0) {
			networkMode = 1;
		} else {
			networkMode = savedNetworkMode;
		}
	}

	private static HttpClient instance = null;

	/**
	 * The argument only matters on the first call; later calls return the existing instance
	 * whatever workerCount they pass.
	 */
	public static HttpClient getInstance(int workerCount) {
		if (instance == null) {
			instance = new HttpClient(workerCount);
		}
		return instance;
	}

	/**
	 * Each postEvent overload wraps the request, plus an optional second argument, in an
	 * HttpEvent. HttpEventDispatcher reads args[0] as the request and args[1] as params or text,
	 * depending on the code.
	 */
	private void postEvent(int id, HttpRequest req) {
		HttpEvent event = new HttpEvent();
		event.code = id;
		event.args = new Vector(1);
		event.args.addElement(req);
		dispatcher.enqueue(event, 5);
	}

	private void postEvent(int id, HttpRequest req, Vector params) {
		HttpEvent event = new HttpEvent();
		event.code = id;
		event.args = new Vector(2);
		event.args.addElement(req);
		event.args.addElement(params);
		dispatcher.enqueue(event, 5);
	}

	protected void postEvent(int eventId, HttpRequest req, String errText) {
		HttpEvent event = new HttpEvent();
		event.code = eventId;
		event.args = new Vector(2);
		event.args.addElement(req);
		event.args.addElement(errText);
		dispatcher.enqueue(event, 5);
	}

	private static Hashtable hostCounts = new Hashtable(3);

	/**
	 * 每次（重新）尝试一个请求，统计请求的host是否均可成功连接网络
	 * 
	 * @param url
	 * @param success
	 *            是否能连接上网络
	 */
	private void updateHostCount(String url, boolean success) {
		synchronized (hostCounts) {
			if (success) {
				hostCounts.clear();
			} else {
				String host = getBaseUrl(url);
				if (!hostCounts.containsKey(host)) {
					Integer count = new Integer(1);
					hostCounts.put(host, count);
				} else {
					Integer count = (Integer) hostCounts.get(host);
					count = new Integer(count.intValue() + 1);
					hostCounts.put(host, count);
				}
			}
		}
	}

	/**
	 * @return 通信已关闭或请求已取消时返回 true
	 */
	private boolean shouldStop(HttpRequest req, boolean cancelled) {
		// Checked before and after each blocking step, so cancelAll, disposal or a finished
		// request aborts the transfer with an IOException.
		if (inUse && !cancelled && !req.isDone()) {
			return false;
		}
		return true;
	}

	/**
	 * Streams the response body into req, counting bytes and posting 5001 progress, 5002
	 * completion and 1000 reply events; any IOException thrown here reaches the handler in
	 * performRequest.
	 */
	private void readBody(HttpRequest req, WorkerThread worker, boolean useWap) throws IOException {
		HttpConnection connection = worker.connection;
		InputStream bodyStream = null;
		DataInputStream stream = null;
		byte buffer[] = null;

		String ct = ((ContentConnection) connection).getType();
		String ce = ((ContentConnection) connection).getEncoding();
		try {
			String _ct = (ct == null) ? "" : ct.toLowerCase();
			// With useWap set, a WML response re-runs the request once with useWap false, so the
			// nested call cannot recurse again.
			if (useWap && (_ct.indexOf("text/vnd.wap.wml") != -1 || _ct.indexOf("application/vnd.wap.wmlc") != -1)) {
				performRequest(req, worker, false);
				return;
			}
			try {
				// setHeader ignores a null value, so a missing Content-Length leaves the request
				// headers unchanged.
				req.setHeader("Content-Length", connection.getHeaderField("Content-Length"));
			} catch (Exception ex) {
			}
			req.headerBytes = computeHeaderSize(connection);
			stream = ((InputConnection) connection).openDataInputStream();

			int readLen = 0;
			buffer = new byte[2048];
			boolean hasNoData = true;
			boolean gZipped = false;
			// Any non-null Content-Encoding is decoded through DecodingInputStream. In the plain
			// case, stream is nulled so the finally block closes the underlying stream only once,
			// as bodyStream.
			if (ce != null) {
				bodyStream = new DecodingInputStream(stream, 1024, 1, true);
				gZipped = true;
			} else {
				bodyStream = stream;
				stream = null;
			}
			boolean isFinished;
			do {
				if (shouldStop(req, worker.cancelled)) {
					throw new java.io.IOException("HttpCommunicator closed or msg caceled! url=" + req.getUrl());
				}
				try {
					readLen = bodyStream.read(buffer);
				} catch (Exception ex) {
					// 如果之前没有数据，则是挂在了方法上，应该抛错，来决定是否切换网络；
					// 如果有数据，说明超时在传输过程中
					if (hasNoData) {
						throw new IOException("IO Exception...");
					} else {
						readLen = -1;
					}
				}
				isFinished = (readLen < 0);
				if (shouldStop(req, worker.cancelled)) {
					throw new java.io.IOException("HttpCommunicator closed or msg caceled! url=" + req.getUrl());
				}
				// A zero-length read waits 200 ms and reads again instead of being treated as end
				// of stream.
				if (readLen == 0) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException localInterruptedException) {
					}
				} else {
					if (readLen > 0) {
						if (gZipped) {
							// For encoded bodies, the count is taken from the decoder's
							// getBytesRead rather than summed from readLen.
							req.bytesReceived = ((DecodingInputStream) bodyStream).getBytesRead();
						} else {
							req.bytesReceived += readLen;
						}
					}
					hasNoData = false;
					// The last argument is true while data keeps arriving and false on the
					// end-of-stream call, where readLen is -1 and appendData adds no bytes.
					req.appendData(buffer, 0, readLen, !(isFinished));
					// 读完，或流式请求缓冲已满时才通知
					if (isFinished || ((!req.isStreaming()) || req.getBufferedSize() >= AppConfig.bufferSize) && req.isStreaming()) {
						Object requests[] = new Object[] { req };
						if (req.isStreaming() || isFinished) {
							Vector params = new Vector(1);
							// Kilobytes as a string, e.g. 5000 received bytes gives "4".
							params.addElement(String.valueOf(req.bytesReceived / 1024L)); // >>10
							if (readLen > 0) {
								// 进度
								postEvent(5001, req, params);
							}
							if (isFinished) {
								// 完成
								postEvent(5002, req, params);
							}
							if (requests != null) {
								for (int i = 0; i < requests.length; i++) {
									postEvent(1000, (HttpRequest) requests[i]);
								}
								try {
									Thread.sleep(5);
								} catch (InterruptedException localInterruptedException) {
								}
							}
						}
						if (isFinished) {
							// Header bytes are added to the received total only once, when the
							// body finishes.
							saveTotalReceived(totalReceivedBytes + req.bytesReceived + req.headerBytes);
						}
					}
				}
			} while (!isFinished);
			return;
		} finally {
			try {
				if (bodyStream != null) {
					bodyStream.close();
				}
				if (stream != null) {
					stream.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Runs one request on the calling worker: it connects, sends any POST body and reads the
	 * status. It then either streams the body or reports an error as a 5002 event followed by an
	 * event whose code is the HTTP status or one of the 600x codes below.
	 */
	protected void performRequest(HttpRequest req, WorkerThread worker, boolean allowSwitch) {
		HttpConnection connection = null;
		String errorText = "";
		boolean hasError = false;
		int networkMode = getNetworkMode();
		int retryCount = 0;
		boolean receivedResponse = false;
		int responseCode = -1;
		// Resetting the start time and clearing the buffer lets a re-run, such as the WML case,
		// start from empty state.
		lastRequestTime = AppUtil.nowMillis();
		req.setStartTime(lastRequestTime);
		req.reset();
		try {
			do {
				try {
					worker.closeStreams();
					// Streams left from a previous request on this worker are closed before the
					// new connection replaces worker.connection.
					connection = worker.connection = openConnection(req, networkMode, true, true);
					if (connection == null) {
						throw new IOException("get http connection fail.");
					}
					// 发送数据，设置data body，http头的contentLength长度
					if (req.getMethod().equals("POST")) {
						byte[] postData = req.getBody();
						if (postData != null) {
							connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
							worker.output = ((OutputConnection) connection).openOutputStream();
							worker.output.write(postData);
							// The sent total adds the body length and the estimate that
							// openConnection accumulated in req.sentBytes.
							saveTotalSent(totalSentBytes + postData.length + req.sentBytes);
						} else {
							connection.setRequestProperty("Content-Length", "0");
							saveTotalSent(totalSentBytes + req.sentBytes);
						}
					}
					try {
						// A failure here leaves responseCode at -1, which later becomes a
						// "Response code: -1" error.
						responseCode = connection.getResponseCode();
					} catch (Exception ex) {
					}
					if (shouldStop(req, worker.cancelled)) {
						throw new java.io.IOException("HttpCommunicator closed or msg caceled! url=" + req.getUrl());
					}
					if (!receivedResponse) {
						postEvent(5000, req, (Vector) null);
					}
					// The first request that gets a status persists the mode it used, and the
					// constructor loads that mode on later startups.
					if (!initialized) {
						initialized = true;
						saveNetworkMode(networkMode);
					}
					retryCount = 0; // 设为0才可跳出循环
					updateHostCount(req.getUrl(), true);
				} catch (IOException ex) {
					req.sentBytes = 0;
					// retryCount starts at 0, so the first IOException makes it 1 and is rethrown;
					// the outer handler maps it to 6005.
					retryCount++;
					if (retryCount < 1) {
						worker.closeStreams();
					} else {
						throw ex;
					}
				}
			} while (retryCount != 0);
			// Only 200 and 206 read a body; any other status becomes an error text such as
			// "Response code: 404 " followed by the server's message.
			if (responseCode == HttpConnection.HTTP_OK || responseCode == HttpConnection.HTTP_PARTIAL) {
				readBody(req, worker, allowSwitch);
			} else {
				hasError = true;
				errorText = "Response code: " + responseCode + " "
						+ (connection == null ? "" : connection.getResponseMessage());
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			hasError = true;
			responseCode = 6002;
			errorText = "IllegalArgumentException: " + ex.getMessage();
		} catch (ConnectionNotFoundException ex) {
			ex.printStackTrace();
			hasError = true;
			responseCode = 6001;
			errorText = "ConnectionNotFoundException: " + ex.getMessage();
		} catch (IOException ex) {
			hasError = true;
			responseCode = 6005;
			errorText = "IOException: " + ex.getMessage();
			// Only the IOException path records a failure for the host.
			updateHostCount(req.getUrl(), false);
		} catch (SecurityException ex) {
			ex.printStackTrace();
			hasError = true;
			responseCode = 6003;
			errorText = "SecurityException: " + ex.getMessage();
		} catch (Throwable ex) {
			ex.printStackTrace();
			hasError = true;
			responseCode = 6000;
			errorText = "Throwable(" + ex.getClass().getName() + "): " + ex.getMessage();
		} finally {
			worker.closeStreams();
		}
		try {
			if (hasError) {
				// Cancelled or finished requests get no error events.
				if (!shouldStop(req, worker.cancelled)) {
					postEvent(5002, req, (Vector) null);
					req.setErrorText(errorText);
					req.setResponseCode(responseCode);
					postEvent(responseCode, req, errorText);
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * http请求
	 * 
	 * @param req
	 * @param networkMode
	 * @param withHeaders
	 *            是否设置请求方法和请求头
	 * @param end2end
	 * @return
	 */
	private HttpConnection openConnection(HttpRequest req, int networkMode, boolean withHeaders, boolean end2end) throws IOException {
		HttpConnection connection = null;
		String url = req.getUrl();
		if (url.startsWith("dttp://")) {
			url = url.substring("dttp://".length());
		}
		// 消除端口无效
		if (url.indexOf(":", 7) > 0) {
			int ind = url.indexOf('/', 8);
			if (ind > 0) {
				if (getBaseUrl(url).indexOf(":", 7) < 0) { // 无端口
					url = url.substring(0, ind) + ":80" + url.substring(ind);
				}
			} else {
				if (getBaseUrl(url).indexOf(":", 7) < 0) {
					url = url + ":80";
				}
			}
		}
		// Mode 1 connects directly; other modes send the request to a proxy and name the real host
		// in X-Online-Host.
		if (networkMode == 1) {
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			// sentBytes is an estimate built from the URL length here and from header lengths
			// below.
			req.sentBytes += url.length();
		} else
		// CMWAP、UNIWAP处理
		{
			String realhost = null;
			String path = null;
			int host_from = "http://".length();
			int host_to = url.indexOf('/', host_from);
			if (host_to < 0) {
				realhost = url.substring(host_from);
				path = "";
			} else {
				realhost = url.substring(host_from, host_to);
				path = url.substring(host_to);
			}
			String port = "80";
			// Mode 3 uses proxy port 9201; mode 2 and any other mode except 1 use 80.
			if (networkMode == 3) {
				port = "9201";
			} else if (networkMode == 2) {
				port = "80";
			}
			// The proxy host comes from the net.proxy.host system property, or from the default
			// written here.
			url = "http://" + setting("net.proxy.host", "10.0.0.172") + ":" + port + path;
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			if (connection != null) {
				connection.setRequestProperty("X-Online-Host", realhost);
			}
			req.sentBytes += url.length();
		}
		if (connection == null) {
			return null;
		}
		// With withHeaders false, no method or headers are set. testConnection uses this.
		if (!withHeaders) {
			return connection;
		}
		// 设置请求方法
		connection.setRequestMethod(req.getMethod());
		Enumeration ens = req.getHeaderNames();
		while (ens.hasMoreElements()) {
			// 读取头信息标记
			String key = (String) ens.nextElement();
			String val = req.getHeader(key);
			connection.setRequestProperty(key, val);
			// Each header adds its key and value lengths plus 4, with a null key or value counted
			// as 4.
			req.sentBytes += (key == null ? 4 : key.length());
			req.sentBytes += (val == null ? 4 : val.length());
			req.sentBytes += 4;
		}
		if (acceptGzip) {
			connection.setRequestProperty("Accept-Encoding", "gzip");
			req.sentBytes += 23;
		}
		return connection;
	}

	/**
	 * Success means only that a status line came back, whatever the status code. A null connection
	 * throws on getResponseCode and yields false.
	 */
	private boolean testConnection(int mode) {
		// 测试连接，返回是否连接成功
		boolean result = false;
		HttpConnection connection = null;
		try {
			// The probe URL can be overridden with the net.probe.url property, and no method or
			// headers are set on it.
			HttpRequest req = new HttpRequest(50, setting("net.probe.url", "http://wap.3g.qq.com/"), null);
			connection = openConnection(req, mode, false, true);
			connection.getResponseCode();
			result = true;
		} catch (IOException ex) {
			result = false;
		} catch (Exception ex) {
			result = false;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException ex) {
				}
			}
		}
		return result;
	}

	public String execute(HttpRequest req) {
		try {
			// Returns null for a null request or before start has been called.
			if (req == null || !this.inUse) {
				return null;
			}
			// The request is queued under its priority level, not its priority, and a worker
			// thread performs it.
			requestQueue.putWithMode(req, req.getPriorityLevel());
			return req.getResult();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public void start() {
		// start may be called only once per instance. A second call throws.
		if (inUse) {
			throw new IllegalStateException("HttpCommunicator already in using or disposed!");
		}
		inUse = true;
		for (int i = 0; i < workerCount; i++) {
			workers[i].start();
		}
		dispatcher.startDispatching();
	}

	public int getNetworkMode() {
		return networkMode;
	}

	/**
	 * Writes both the static mode and its stored copy; getNetworkMode reads the static field.
	 */
	private synchronized void saveNetworkMode(int mode) {
		networkMode = mode;
		RmsStorage.saveInt(NETWORK_KEY, networkMode);
	}

	/**
	 * Each worker clears its flag before its next request, so this aborts only transfers in
	 * progress and drops queued ones.
	 */
	public void cancelAll() {
		this.requestQueue.clear();
		for (int i = 0; i < this.workerCount; i++) {
			this.workers[i].cancelled = true;
		}
	}

	private static final int INCOME_KEY = 0x20001;
	private static final int SENT_KEY = 0x20002;
	private static final int NETWORK_KEY = 0x10001;

	/**
	 * Callers pass the new absolute total, i.e. the old total plus the increment.
	 */
	private static void saveTotalReceived(long amount) {
		totalReceivedBytes = amount;
		RmsStorage.saveLong(INCOME_KEY, amount);
	}

	private static void saveTotalSent(long amount) {
		totalSentBytes = amount;
		RmsStorage.saveLong(SENT_KEY, totalSentBytes);
	}

	/**
	 * variable dispatcher: HttpEventDispatcher
	 */
	private HttpEventDispatcher dispatcher = new HttpEventDispatcher();

	/**
	 * function: setListener brief: binds this HttpClient to a
	 * HttpResponseListener through its HttpEventDispatcher aListener: the target
	 * HttpResponseListener
	 */
	public void setListener(HttpResponseListener aListener) {
		if (dispatcher != null)
			dispatcher.setListener(aListener);
	}

	/**
	 * When true, openConnection adds Accept-Encoding: gzip to each request.
	 */
	protected boolean acceptGzip = AppConfig.enableLog;

	/**
	 * Example: a single header Content-Type: text/html gives 15 + (12 + 2) + (9 + 2) = 40. The
	 * loop ends at the first null key, and an IOException returns the size counted so far.
	 */
	public static int computeHeaderSize(HttpConnection connection) {
		int size = 15; // status line crlf
		try {
			int i = 0;
			while (true) {
				String key = connection.getHeaderFieldKey(i);
				if (key == null)
					break;
				String val = connection.getHeaderField(i);
				size += key.length() + 2;
				if (val != null)
					size += val.length() + 2;
				i++;
			}
		} catch (IOException ignore) {
		}
		return size;
	}

	public String getBaseUrl(String url) {
		int hostStart = findSchemeEnd(url);
		int hostEnd = url.indexOf('/', hostStart);

		if (hostEnd > 0) {
			return url.substring(0, hostEnd);
		} else {
			return url;
		}
	}

	private int findSchemeEnd(String url) {
		int limit = 0;
		int len = url.length();

		for (int i = 0; i < len; i++) {
			char ch = url.charAt(i);

			if (ch == '/') {
				if (i + 1 < len && url.charAt(i + 1) == '/') {
					limit = i + 2;
					i++;
				} else {
					break;
				}
			} else if (ch == '?') {
				break;
			}
		}

		return limit;
	}

	/**
	 * 测试方法的桥梁。
	 * 
	 * @param mode 测试方式（不同连接模式）
	 */
	static boolean runConnectionTest(HttpClient client, int mode) {
		return client.testConnection(mode);
	}

	/**
	 * 标记为初始化过，即可连接网络的。
	 */
	static boolean setInitialized(boolean flag) {
		return initialized = flag;
	}

	/**
	 * 记录下net模式
	 * 
	 * @param mode
	 */
	static void storeNetworkMode(HttpClient client, int mode) {
		client.saveNetworkMode(mode);
	}

	/**
	 * Changes only the in-memory mode, unlike storeNetworkMode.
	 */
	static int setNetworkMode(int net) {
		return networkMode = net;
	}

	/**
	 * 标记是否正在测试网络
	 */
	static boolean setStarted(boolean bool) {
		return started = bool;
	}

	/**
	 * @return 是否是第一次连接访问(初始化即进行访问)
	 */
	static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Each WorkerThread keeps polling while this is true.
	 */
	static boolean isInUse(HttpClient c) {
		return c.inUse;
	}

	/**
	 * @return 是否 正在进行测试可用网络。
	 */
	static boolean isStarted() {
		return started;
	}

	static String getQueueKey(HttpClient c) {
		return c.queueKey;
	}

	/**
	 * @return 请求连接的队列对象
	 */
	static BoundedQueue getRequestQueue(HttpClient c) {
		return c.requestQueue;
	}

	// 网络连接设置
	public void connect(boolean proxyAllowed) {
		// A probe already running makes this a no-op; ConnectTask clears started when it finishes,
		// allowing another call.
		if (started) {
			return;
		}
		started = true;
		Thread th = new Thread(new ConnectTask(this, new Boolean(proxyAllowed)));
		th.start();
	}

	// 没有可用网络
	public static boolean offline = false;

	/**
	 * A host or URL the code names, unless the system property key gives another (e.g. one on
	 * 127.0.0.1).
	 */
	static String setting(String key, String value) {
		String set = System.getProperty(key);
		return set == null ? value : set;
	}
}
