package com.prinolor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.common.eDirection;
import com.prinolor.servers.ServerInfo;
import com.prinolor.stub.server.StandInServer;
import com.prinolor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Two clients' own NetUtil (framing, check digits, the NIO read path) against the stand-in game
 * server: what one player does reaches the other as the lines GameScreen parses.
 */
public class StandInProtocolTest {
	private StandInServer server;
	private final List<NetUtil> clients = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		server.start(0);
	}

	@After
	public void stopAll() {
		for (NetUtil n : clients) n.stopNow();
		server.stop();
	}

	private NetUtil connect() throws Exception {
		NetUtil n = new NetUtil();
		clients.add(n);
		assertTrue(n.init());
		assertTrue(n.setConnectInfo(new ServerInfo("sogon", "127.0.0.1", server.getPort())));
		assertTrue(n.connect());
		return n;
	}

	/** Lets the client send what it queued and returns the first received line with this code. */
	private static String await(NetUtil n, String code) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			n.update(0);
			String line;
			while ((line = n.getMessage()) != null) {
				String[] t = StringUtil.getTokens(line, ";");
				if (t.length > 1 && t[1].equals(code)) return line;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + code + " within 5 s");
	}

	/** Creates a character the way CreateAvatarForm does, logs it in as LoginForm does. */
	private NetUtil enter(String nick, int gender) throws Exception {
		NetUtil n = connect();
		n.sendNEW(nick, gender, "0", 1, "", "", nick + ".2021.0129");
		assertEquals("*0000;NEW;1", await(n, "NEW"));
		String[] sk = StringUtil.getTokens(await(n, "SK"), ";");
		n.putMessage_v2("IN;" + nick + ";" + sk[4] + ";" + NetUtil.gProtocolVersion + ";en_US;0;1;" + sk[9]);
		n.putMessage_v2("BOGOMIBS;0;99999999;1280;720;P;UENfVkVSU0lPTl8yMDE1");
		assertEquals("*0000;IN;1", await(n, "IN"));
		return n;
	}

	@Test
	public void playerEntersTheWorldWithAFullPin() throws Exception {
		NetUtil n = enter("ann", 1);
		// the hidden header check digits were right, or nothing would have come back
		assertEquals("*0000;MID;town", await(n, "MID"));
		String[] pin = StringUtil.getTokens(await(n, "PIN"), ";");
		assertEquals(38, pin.length);
		assertEquals("ann", pin[2]);
		assertEquals("1", pin[5]);
		assertEquals("3", pin[21]);
		assertTrue(StringUtil.getTokens(await(n, "INFOS"), ";").length >= 13);
		assertEquals("*0000;MONEY;1000;0", await(n, "MONEY"));
		assertTrue(StringUtil.getTokens(await(n, "STIME"), ";")[2].length() >= 11);
	}

	@Test
	public void moveActAndChatReachTheRoom() throws Exception {
		NetUtil a = enter("ann", 1);
		NetUtil b = enter("bob", 0);
		String[] cin;
		do {
			cin = StringUtil.getTokens(await(a, "CIN"), ";");   // the town's NPCs (type N) come first
		} while (!"U".equals(cin[3]));
		assertTrue(cin.length >= 37);
		assertEquals("bob", cin[2]);
		String bobUid = cin[4];
		String annUid = StringUtil.getTokens(await(b, "CIN"), ";")[4];

		a.moveTarget(new com.badlogic.gdx.math.Vector2(7.5f, 6.25f), eDirection.DIR_RIGHT);
		a.updateMove();
		assertEquals("*0000;MOV;" + annUid + ";2;750;625", await(b, "MOV"));
		a.changeDirection(com.prinolor.common.eAction.ACT_MOVE, eDirection.DIR_LEFT);
		assertEquals("*0000;ACT;" + annUid + ";0;3", await(b, "ACT"));

		b.putMessage_v2("SAY;0;" + StringUtil.encodeString("hi; all", null));
		// chat goes to the sender too, still escaped
		for (NetUtil n : new NetUtil[] {a, b}) {
			String[] say = StringUtil.getTokens(await(n, "SAY"), ";");
			assertEquals(6, say.length);
			assertEquals(bobUid, say[2]);
			assertEquals("hi; all", StringUtil.decodeString(say[5], null));
		}

		b.needDisplay = false;
		b.sendOUT(0);
		assertEquals("*0000;COUT;" + bobUid, await(a, "COUT"));
	}

	@Test
	public void takenNameAndWrongKeyAreRefused() throws Exception {
		enter("ann", 1);
		NetUtil n = connect();
		n.sendNEW("ann", 0, "0", 2, "", "", "x");
		assertEquals("*0000;NEW;0", await(n, "NEW"));
		n.putMessage_v2("IN;ann;notthekey;108;en_US;0;2;");
		assertEquals("*0000;IN;0", await(n, "IN"));
	}
}
