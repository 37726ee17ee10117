/*
 * Plain holder for a server's name, address, token and region strings, all initially null.
 */
package unnamed;

public class ServerInfo {

    public String name;
    public String address;
    public String token;
    public String region;

    public ServerInfo() {
    }

}
