/*
 * Finds a working network route by opening an HTTP connection to a configured probe URL over each
 * gateway type in turn and reading the response code. The first type that answers is kept in a
 * static field shared by every instance and saved through RmsStorage. If all four fail, type 2 is
 * set without saving. openConnection either opens the URL as given or rewrites it to a proxy host
 * and port, keeping the real host in a header.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class NetworkProbe {
    private static int connectionType = 1;

    public void probeGateways(boolean force) {
        boolean success = false;
        int workingGateway = getConnectionType();
        int maxAttempts = 4;
        // Tried strictly in this order, so the direct type wins whenever it works; the loop stops
        // at the first success and leaves workingGateway on that type.
        int[] gateways = new int[] { 1, 2, 3, 4 };
        for (int i = 0; i < maxAttempts; i++) {
            workingGateway = gateways[i];
            success = tryConnection(workingGateway);
            if (success)
                break;
        }
        // On total failure the field is assigned directly rather than through setConnectionType,
        // so RmsStorage.saveKind is not called.
        if (success)
            setConnectionType(workingGateway);
        else
            connectionType = 2;
    }

    public int getConnectionType() {
        return connectionType;
    }

    private synchronized void setConnectionType(int type) {
        connectionType = type;
        RmsStorage.saveKind(connectionType);
    }

    private boolean tryConnection(int gatewayType) {
        boolean success = false;
        HttpConnection conn = null;
        try {
            conn = openConnection(HttpClient.setting("net.probe.url", "http://probe.example/"), gatewayType, false,
                    true);
            if (conn != null) {
                // Reading the response code makes the request actually go out; any exception from
                // opening or reading marks this type as failed.
                conn.getResponseCode();
                success = true;
            }
        } catch (IOException e) {
            success = false;
        } catch (Exception e) {
            success = false;
        } finally {
            // Closing in finally releases each probe connection whether it succeeded or not; an
            // error on close is ignored.
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                }
            }
        }
        return success;
    }

    // Type 1 connects directly; other types go through a carrier WAP proxy
    // and pass the real host in the X-Online-Host header.
    private HttpConnection openConnection(String url, int connType,
            boolean flag, boolean isStream) throws IOException {
        HttpConnection conn;
        if (url.startsWith("dttp://"))
            url = url.substring(7);
        if (connType == 1)
            conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
        else {
            int startPos = "http://".length();
            int pathStart = url.indexOf('/', startPos);
            String path = "";
            System.out.println(pathStart);
            String host;
            // Without a slash after the host, the rest of the URL is the host and the path stays
            // empty, so the proxy URL ends at the port.
            if (pathStart < 0)
                host = url.substring(startPos);
            else {
                host = url.substring(startPos, pathStart);
                path = url.substring(pathStart);
            }

            String port;
            if (connType == 3)
                port = "9201";
            else if (connType == 2)
                port = "80";
            else if (connType == 4)
                port = "80";
            else
                port = "80";
            String newUrl;
            if (connType == 4)
                newUrl = "http://" + HttpClient.setting("net.proxy.host", "10.0.0.200") + ":" + port + path;
            else
                newUrl = "http://" + HttpClient.setting("net.proxy.host", "10.0.0.172") + ":" + port + path;
            System.out.println(newUrl);
            conn = (HttpConnection) Connector.open(newUrl, Connector.READ_WRITE, true);
            if (conn != null)
                conn.setRequestProperty("X-Online-Host", host);
        }
        if (conn == null)
            return null;
        else
            return conn;
    }
}
