/*
 * Holds one request's URL, method (POST by default), body, headers and priorities, plus a growable
 * buffer that HttpClient.readBody fills and callers drain through getResponseBytes. HttpClient
 * also accumulates traffic estimates in the public counters and checks isDone to abort work.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class HttpRequest {
    public HttpRequest(int priority, String url, byte[] body)
    {
        this.priority = priority;
        this.url = url;
        if (body == null) {
            this.body = null;
        } else {
            this.body = body;
        }
        this.startTime = AppUtil.nowMillis();
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Never returns null: a missing body comes back as a zero-length array.
     */
    public byte[] getBody() {
        byte[] val = null;
        if (this.body == null) {
            val = new byte[0];
        } else {
            val = this.body;
        }
        return val;
    }

    public void setBody(byte[] body) {
        this.body = null;
        if (body != null) {
            this.body = body;
        }
    }

    public int getPriority() {
        return this.priority;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public String getMethod() {
        return this.method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * priorityLevel, not priority, is what HttpClient.execute passes to the queue.
     */
    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public int getPriorityLevel() {
        return this.priorityLevel;
    }

    /**
     * A null name or value is ignored, leaving any existing entry in place.
     */
    public void setHeader(String headerName, String headerValue) {
        if ((headerValue == null) || (headerName == null))
            return;
        this.headers.put(headerName, headerValue);
    }

    public String getHeader(String headName) {
        return (String) this.headers.get(headName);
    }

    public Enumeration getHeaderNames() {
        return this.headers.keys();
    }

    public boolean isStreaming() {
        return this.streaming;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * A start time below 1 starts the clock now and reports not expired. Otherwise, with e.g.
     * startTime 1000 and timeout 500, the request is expired once the clock passes 1500.
     */
    public boolean isExpired(long timeout) {
        long currentTime = AppUtil.nowMillis();
        if (this.startTime < 1L)
        {
            this.startTime = currentTime;
            return false;
        }
        return this.startTime + timeout < currentTime;
    }

    public String getResult() {
        return result;
    }

    /**
     * Null data or a length of 0 or less adds nothing but still records the flag; once the buffer
     * grows past AppConfig.bufferSize, trimToSize is called on it.
     */
    public synchronized void appendData(byte[] buf, int offset, int len, boolean lastChunk)
    {
        if ((buf != null) && (buffer != null) && (len > 0)) {
            buffer.addBytes(buf, offset, len);
            if (buffer.size() > AppConfig.bufferSize) {
                buffer.trimToSize();
            }
        }

        this.lastChunk = lastChunk;
    }

    protected int getBufferedSize() {
        return buffer.size();
    }

    public synchronized byte[] getResponseBytes()
    {
        return getResponseBytesUpTo(Integer.MAX_VALUE);
    }

    /**
     * Example with limit 1024: 3000 buffered bytes return takeBytes(0, 1024), while 500 buffered
     * bytes return all 500 and reset the buffer. The result is also kept for getResponse.
     */
    public synchronized byte[] getResponseBytesUpTo(int limit)
    {
        if (buffer != null) {
            int size = buffer.size();
            // With more than limit bytes buffered, only the first limit bytes are taken and
            // complete is set. Otherwise the buffer is drained and complete follows lastChunk.
            if (size > limit) {
                response = buffer.takeBytes(0, limit);
                complete = true;
            } else {
                response = buffer.toByteArray();
                complete = lastChunk;
                buffer.reset();
            }
        }
        return response;
    }
    
    public byte[] getResponse() {
        return response;
    }

    /**
     * HttpClient.performRequest calls this at the start of each run, so no bytes from an earlier
     * run stay buffered.
     */
    public synchronized void reset()
    {
        complete = true;
        response = null;		//Default = null
        lastChunk = true;		//Default = true
        buffer.reset();
    }

    public boolean isDone() {
        return done;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    
    private GrowableBuffer buffer = new GrowableBuffer((byte)1);

    private int priority = 50;

    private String url;

    private String method = "POST";
    private byte[] body;
    private boolean complete = true;
    private byte[] response;

    private boolean lastChunk = true;

    private int responseCode = -1;


    private String errorText = null;

    /**
     * Filled by readBody, either by summing read lengths or from the decoder's count for encoded
     * bodies.
     */
    public long bytesReceived = 0L;

    private Hashtable headers = new Hashtable();

    private int priorityLevel = 1;

    private boolean streaming = false;

    private long startTime = 0L;

    private boolean done = false;
    
    private String result = null;
    /**
     * sentBytes is an estimate grown by openConnection and zeroed after a failed attempt;
     * headerBytes comes from HttpClient.computeHeaderSize.
     */
    public int sentBytes, headerBytes;
    
    private boolean closed = false;
}
