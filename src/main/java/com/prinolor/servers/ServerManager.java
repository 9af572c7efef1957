/*
 * Builds a fixed list of server entries, can point all of them at one host and port taken from a
 * system property, and registers those whose id exactly equals a SERVER_PREFIX name. The
 * constructor stores itself in the static live field.
 */
package com.prinolor.servers;

import com.badlogic.gdx.utils.ArrayMap;

public class ServerManager {
    public static ServerManager live = null;

    public ArrayMap<String, ServerInfo> listServer = new ArrayMap<>();

    public final String[] SERVER_PREFIX= {"sogon", "test"};

    public ServerManager() {
        live = this;
        ServerInfo[] serverList = new ServerInfo[] {
			new ServerInfo("sogon", "game-server.example", 8080),
            new ServerInfo("test", "192.168.0.35", 8080)
        };
        // -Dsogon.server=host:port points both entries at that address (the stand-in server)
        String[] local = System.getProperty("sogon.server", "").split(":");
        // The override applies only when the value splits into exactly two parts; a non-numeric
        // port makes parseInt throw.
        for(int i = 0; local.length == 2 && i < serverList.length; i++)
            serverList[i] = new ServerInfo(serverList[i].id, local[0], Integer.parseInt(local[1]));

        // only servers whose id matches a known prefix are registered
        for(int i = 0; i < serverList.length; i++) {
            for(int j = 0; j < SERVER_PREFIX.length; j++) {
                if(SERVER_PREFIX[j].compareTo(serverList[i].id) == 0) {
                    listServer.put(serverList[i].id, serverList[i]);
                    break;
                }
            }
        }
    }

    public ServerInfo get(String aType) {
        return listServer.get(aType);
    }

}
