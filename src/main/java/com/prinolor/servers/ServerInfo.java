/*
 * Plain holder pairing a server id with its host address and port.
 */
package com.prinolor.servers;

public class ServerInfo {
    public ServerInfo(String aID, String anIPAddr, int aPort) {
        id = aID;
        ipaddr = anIPAddr;
        port = aPort;
    }

    public String id;
    public String ipaddr;
    public int port;
}
