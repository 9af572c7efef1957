/*
 * Stand-in for the game server, which cannot be had. Plain, not a game: one process, one thread
 * per connection, state in memory only. It speaks the client's line protocol (net/NetUtil.java)
 * and answers each request from the request and its own state.
 *
 *     java com.prinolor.stub.server.StandInServer PORT     (listens on 127.0.0.1 only)
 *     java -Dsogon.gm=NAME,NAME ... StandInServer PORT     (those characters log in as GMs)
 */
package com.prinolor.stub.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInServer {
    public static final String START_ROOM = "town";
    /** x100 world pixels: the middle of cell (11,10) of 36-pixel cells, mid-town (every map has it), so what shows above a player stays on the map. */
    public static final int START_X = 41400;
    public static final int START_Y = 37800;

    /** Result codes; the client shows the string.csv (codestr.csv for REVC) text `<CMD><code %03d>`. */
    public static final int OK = 1;
    public static final int NEW_TAKEN = 0, NEW_BADNAME = 2;
    public static final int IN_REFUSED = 0, IN_PLAYING = 2;
    public static final int REVC_NOTFOUND = 0, REVC_OTHERDEVICE = 2;
    public static final int DELC_REFUSED = 0;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Session> sessions = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    private final List<String> wire = new ArrayList<>();
    private final Map<String, List<String>> requestsByNick = new LinkedHashMap<>();
    private int nextUid = 1001;
    private int nextItemId = 1;
    private ServerSocket listener;
    /** Prints every line of the wire log too (the command-line server). */
    public boolean verbose = false;
    /** Characters that log in as GMs (the command line's -Dsogon.gm=name,name). */
    public final Set<String> gmNames = new HashSet<>();
    /** The reports players filed, oldest first (GmDesk). */
    final List<GmDesk.Report> reports = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("sogon.port", "0"));
        StandInServer server = new StandInServer();
        server.verbose = true;
        for (String nick : System.getProperty("sogon.gm", "").split(",")) {
            if (!nick.isEmpty()) server.gmNames.add(nick);
        }
        server.start(port);
        System.out.println("stand-in game server listening on 127.0.0.1:" + server.getPort());
        // the image side on the next port (or a free one): the client's -Dsogon.images
        ImageServer images = ImageServer.start(port == 0 ? 0 : port + 1);
        System.out.println("stand-in images at " + images.base());
        Console.start(server, System.in);
    }

    /** Listens on the loopback address; port 0 takes a free one. */
    public void start(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "stand-in-accept");
        t.start();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException e) {
            // closing anyway
        }
        List<Session> all;
        synchronized (this) {
            all = new ArrayList<>(sessions);
        }
        for (Session s : all) s.close();
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Session s = new Session(this, socket);
                synchronized (this) {
                    sessions.add(s);
                }
                Thread t = new Thread(s, "stand-in-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- state -----------------------------------------------------------------------------

    public synchronized Account account(String nick) {
        return accounts.get(nick);
    }

    /** Makes a character with its starting body, clothes, inventory and recovery id/password. */
    public synchronized Account createAccount(String nick, int gender, String device, String coupon) {
        int uid = nextUid++;
        String key = String.format("%016x", random.nextLong());
        String password = String.format("%06d", random.nextInt(1000000));
        String crdate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Account a = new Account(nick, uid, gender, key, device, "S" + uid, password, crdate, coupon);
        // hair colour from the name, so two characters rarely look alike; the face in its
        // tables/itemc.csv colour (a face saved with 0 is looked up in the item table, which only
        // the running game has: BBActivity's export would fail on it)
        int hair = 0x202020 + (nick.hashCode() & 0x7f7f7f);
        if (gender == 0) {
            a.body.add("1:H001:" + hair);
            a.body.add("2:B001:0");
            a.body.add("3:F001:" + 0x302010);
            a.wear.add("4:U001:" + 0x3060c0);
        } else {
            a.body.add("1:H002:" + hair);
            a.body.add("2:B001:0");
            a.body.add("3:F002:" + 0x203060);
            a.wear.add("4:U002:" + 0xc03060);
            a.wear.add("5:P001:" + 0xc03060);
        }
        a.inventory.put(0, new Account.Item(nextItemId++, "C001", 0xffffff, 1));
        a.inventory.put(1, new Account.Item(nextItemId++, "X001", 0, 3));
        accounts.put(nick, a);
        return a;
    }

    /** A new unique item id. */
    synchronized int newItemId() {
        return nextItemId++;
    }

    synchronized void deleteAccount(Account a) {
        accounts.remove(a.nick);
        for (Account other : accounts.values()) other.friends.remove(a.nick);
    }

    /** The session a character is logged in on, or null. */
    public synchronized Session online(String nick) {
        for (Session s : sessions) {
            if (s.account != null && s.account.nick.equals(nick)) return s;
        }
        return null;
    }

    /** Everyone logged in and in the given room. */
    synchronized List<Session> inRoom(String room) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions) {
            if (s.account != null && s.account.room.equals(room)) list.add(s);
        }
        return list;
    }

    synchronized List<Session> loggedIn() {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions) {
            if (s.account != null) list.add(s);
        }
        return list;
    }

    /** A server push: the logged-in character goes to another room (a map id, or `home:<nick>`) as a door would take it. */
    public synchronized void moveTo(String nick, String room) {
        Session s = online(nick);
        if (s != null) WorldRequests.changeRoom(s, room);
    }

    synchronized void removeSession(Session s) {
        sessions.remove(s);
    }

    // ---- what went over the wire (for tests and the console) --------------------------------

    void log(String entry) {
        synchronized (wire) {
            wire.add(entry);
            if (wire.size() > 20000) wire.subList(0, 10000).clear();
        }
        if (verbose) System.out.println(entry);
    }

    /** Keeps the line under the connection it came from, findable by the character logged in on it. */
    void logRequest(Session s, String body) {
        synchronized (wire) {
            s.requests.add(body);
            if (s.account != null) requestsByNick.put(s.account.nick, s.requests);
        }
    }

    /** Every line the connection logged in as this character sent (from the log-in on), oldest first. */
    public List<String> requests(String nick) {
        synchronized (wire) {
            List<String> list = requestsByNick.get(nick);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    /** Every line so far: `> ` client to server, `< ` server to client, `! ` a dropped line. */
    public List<String> wire() {
        synchronized (wire) {
            return new ArrayList<>(wire);
        }
    }

    // ---- social (SocialJobs) ----

    synchronized int nextItemId() {
        return nextItemId++;
    }

    /** A new nick for a character: the accounts, friend, ignore and family lists follow it. */
    synchronized void rename(Account a, String nick) {
        String old = a.nick;
        accounts.remove(old);
        a.nick = nick;
        accounts.put(nick, a);
        for (Account o : accounts.values()) {
            if (o.friends.remove(old)) o.friends.add(nick);
            if (o.favourites.remove(old)) o.favourites.add(nick);
            if (o.ignored.remove(old)) o.ignored.add(nick);
            if (nick.equals(o.couple) || old.equals(o.couple)) o.couple = nick;
        }
        if (a.family != null) {
            if (a.family.members.remove(old)) a.family.members.add(nick);
            if (a.family.masters.remove(old)) a.family.masters.add(nick);
            if (old.equals(a.family.founder)) a.family.founder = nick;
        }
        synchronized (wire) {
            List<String> list = requestsByNick.remove(old);
            if (list != null) requestsByNick.put(nick, list);
        }
    }
}
