package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.UserPref;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.avatar.UserObject;
import com.prinolor.common.UserShapeData;
import com.prinolor.net.NetUtil;
import com.prinolor.servers.ServerInfo;
import com.prinolor.stub.server.Account;
import com.prinolor.stub.server.StandInServer;
import com.prinolor.testutil.GdxTestHarness;
import com.prinolor.ui.UILib;
import com.prinolor.util.StringUtil;

import org.junit.After;
import org.junit.Test;

/**
 * Logging in through the real client: the stand-in's IN;1 and world lines bring up GameScreen in
 * town with the player, and a second player's arrival, walk and chat reach the screen.
 */
public class EnterWorldTest {
	private StandInServer server;
	private GdxTestHarness h;
	private NetUtil other;

	@After
	public void stop() throws Exception {
		if (other != null) {
			other.needDisplay = false;
			other.stopNow();
		}
		if (h != null) h.close();
		server.stop();
		System.clearProperty("sogon.server");
	}

	@Test
	public void logInAndMeetAnotherPlayerInTown() throws Exception {
		GdxTestHarness.clearLocalFiles();
		server = new StandInServer();
		server.start(0);
		System.setProperty("sogon.server", "127.0.0.1:" + server.getPort());
		Account ann = server.createAccount("ann", 1, "0", "");
		h = new GdxTestHarness();
		h.stepUntil(() -> UILib.instance.getActor("pnlContract").isVisible(), 6);
		h.onGdxThread(() -> {
			UserShapeData u = UserPref.instance.getBlankSlot();
			u.Name = "ann";
			u.Key = ann.key;
			return UserPref.instance.saveBiscuit();
		});
		h.toLoginScreen();

		h.click(h.actor("nwLogin", "btnStart"));
		h.stepUntil(() -> UILib.instance.getActor("fwMessage").isVisible(), 5);
		h.click(h.actor("fwMessage", "btnOK"));    // the desktop's "no Google account" notice
		h.stepUntil(() -> GameScreen.instance != null && PlayerObject.instance != null
				&& PlayerObject.instance.objectID == ann.uid, 15);
		// the player came in: the client asked for its friends and stickers
		h.stepUntil(() -> server.wire().contains("> FLIST") && server.wire().contains("> V2STCK;"), 5);
		assertEquals(ann.money, (int) h.onGdxThread(() -> PlayerObject.instance.getMoney(0)));
		assertEquals(126f, h.onGdxThread(() -> PlayerObject.instance.worldPos.x), 0.01f);

		// a second player, on its own connection
		NetUtil game = NetUtil.instance;
		other = new NetUtil();
		NetUtil.instance = game;
		other.init();
		other.setConnectInfo(new ServerInfo("sogon", "127.0.0.1", server.getPort()));
		other.connect();
		other.sendNEW("bob", 0, "pc2", 1, "", "", "bob.2021.0129");
		Account bob = awaitAccount("bob");
		other.putMessage_v2("IN;bob;" + bob.key + ";108;en_US;pc2;1;" + bob.crdate);
		h.stepUntil(() -> { other.update(0); return GameScreen.instance.getUserObject(bob.uid) != null; }, 10);

		other.putMessage_v2("MOV;2;20000;12600");
		other.putMessage_v2("SAY;0;" + StringUtil.encodeString("hello, ann", null));
		h.stepUntil(() -> { other.update(0); return server.wire().contains("< SAY;" + bob.uid + ";bob;0;hello\\6 ann"); }, 5);
		h.step(20);
		UserObject seen = h.onGdxThread(() -> GameScreen.instance.getUserObject(bob.uid));
		assertEquals("bob", seen.objectName);
		assertTrue(server.wire().contains("< MOV;" + bob.uid + ";2;20000;12600"));
		// the client took every line: a short CIN would come back as V2ERR
		assertTrue(server.wire().stream().noneMatch(e -> e.startsWith("> V2ERR") || e.startsWith("! ")));
	}

	private Account awaitAccount(String nick) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (server.account(nick) == null) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no " + nick);
			other.update(0);
			Thread.sleep(10);
		}
		return server.account(nick);
	}
}
