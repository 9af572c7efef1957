package com.prinolor.testutil;

import com.prinolor.net.NetUtil;
import com.prinolor.servers.ServerInfo;
import com.prinolor.stub.server.Account;
import com.prinolor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Another player beside the program under test: a plain client speaking the protocol through a
 * second instance of the project's own NetUtil (framing, check digits, the NIO read path), logged
 * in as a character of the stand-in. No second SogonSogonApp can run in one JVM (its statics), so
 * this player has no screen: what it sees is the lines it receives. NetUtil's constructor takes
 * over the static NetUtil.instance; the game's own connection is put back at once, on the
 * libGDX thread.
 */
public final class Peer implements AutoCloseable {
	public final Account account;
	private final GdxTestHarness h;
	private final NetUtil net;
	private final List<String[]> received = new ArrayList<>();
	private final java.util.Set<Integer> taken = new java.util.HashSet<>();

	private Peer(GdxTestHarness h, NetUtil net, Account account) {
		this.h = h;
		this.net = net;
		this.account = account;
	}

	static Peer logIn(GdxTestHarness h, int port, Account account) throws Exception {
		NetUtil net = h.onGdxThread(() -> {
			NetUtil game = NetUtil.instance;
			NetUtil other = new NetUtil();
			NetUtil.instance = game;
			return other;
		});
		net.needDisplay = false;
		if (!net.init() || !net.setConnectInfo(new ServerInfo("sogon", "127.0.0.1", port)) || !net.connect()) {
			throw new AssertionError("the second client could not connect");
		}
		Peer p = new Peer(h, net, account);
		long end = System.currentTimeMillis() + 5000;
		while (!net.isConnected() && System.currentTimeMillis() < end) Thread.sleep(10);
		p.send("IN;" + account.nick + ";" + account.key + ";" + NetUtil.gProtocolVersion + ";en_US;0;1;" + account.crdate);
		String[] in = p.await("IN");
		if (!"1".equals(in[2])) throw new AssertionError("the second client's log-in was refused: " + String.join(";", in));
		p.await("PIN");
		return p;
	}

	/** Sends one request line, framed by NetUtil. */
	public void send(String line) {
		net.putMessage_v2(line);
	}

	/** Says a line in the room, escaped as ChatForm escapes it. */
	public void say(String text) {
		send("SAY;0;" + StringUtil.encodeString(text, null));
	}

	/** Walks: MOV with the position ×100, as NetUtil.sendMOV sends it. */
	public void move(int dir, float x, float y) {
		send("MOV;" + dir + ";" + (int) (x * 100) + ";" + (int) (y * 100));
	}

	/** Reads what has arrived so far. */
	private void poll() {
		net.update(0);
		String line;
		while ((line = net.getMessage()) != null) {
			synchronized (received) {
				received.add(StringUtil.getTokens(line, ";"));
			}
		}
	}

	/**
	 * The oldest line with this code that no earlier await returned (fields split on `;`,
	 * [0] the header, [1] the code). Lets the game run frames meanwhile; fails after 10 s.
	 */
	public String[] await(String code) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			poll();
			synchronized (received) {
				for (int i = 0; i < received.size(); i++) {
					if (received.get(i)[1].equals(code) && taken.add(i)) {
						return received.get(i);
					}
				}
			}
			if (System.currentTimeMillis() > end) throw new AssertionError(account.nick + " got no " + code + " in 10 s");
			h.step(1);
		}
	}

	/** Every line received so far with this code. */
	public List<String[]> received(String code) {
		poll();
		List<String[]> list = new ArrayList<>();
		synchronized (received) {
			for (String[] f : received) if (f[1].equals(code)) list.add(f);
		}
		return list;
	}

	/** Logs out (OUT;0) and ends the connection. */
	@Override public void close() throws Exception {
		net.needDisplay = false;
		if (net.isConnected()) {
			net.sendOUT(0);
			net.join(2000);
		}
		net.stopNow();
		net.join(2000);
	}
}
