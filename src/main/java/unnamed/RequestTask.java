/*
 * Data holder for one HTTP request: payload, type code, URL, done flag and result callback.
 */
package unnamed;

public class RequestTask
{
    public byte[] data;
    public int type;
    public long requestId;
    public String url;
    public boolean done;
    public ResultCallback callback;
    public int retries;
    public int priority;
    
    public RequestTask() {
        this.done = false;
    }
}
