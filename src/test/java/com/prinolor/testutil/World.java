package com.prinolor.testutil;

import com.prinolor.UserPref;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.common.UserShapeData;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.scenes.start.LoginScreen;
import com.prinolor.stub.server.Account;
import com.prinolor.stub.server.StandInServer;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * The program in the world, for feature tests: the stand-in game server on a free loopback port
 * (pointed at by -Dsogon.server), the real SogonSogonApp in the headless harness, a character the
 * stand-in knows and this machine has saved, then the terms, Start, the desktop's "no Google
 * account" notice and IN;1, until the GameScreen has faded in with the player on the map.
 *
 * <pre>
 * try (World w = World.enter("ann")) {
 *     w.h.click(w.child("nwMenu", "btnBag"));     // drive the game as a user would
 *     w.sent("USE");                              // what the client sent
 *     Peer bob = w.peer("bob");                   // another player in the same room
 * }
 * </pre>
 */
public final class World implements AutoCloseable {
	public final StandInServer server;
	public final GdxTestHarness h;
	/** The stand-in's state of the logged-in character (money, room, inventory, ...). */
	public final Account account;
	private final List<Peer> peers = new ArrayList<>();

	/** A new female character in the stand-in's starting room. */
	public static World enter(String nick) throws Exception {
		return enter(nick, 1);
	}

	/** A new character of the given gender (0 male, 1 female); {@link #account} may be changed before the log-in by {@link #enter(String, int, java.util.function.Consumer)}. */
	public static World enter(String nick, int gender) throws Exception {
		return enter(nick, gender, a -> { });
	}

	/** As {@link #enter(String, int)}, with the stand-in's state of the character set up first. */
	public static World enter(String nick, int gender, java.util.function.Consumer<Account> setup) throws Exception {
		GdxTestHarness.clearLocalFiles();
		StandInServer server = new StandInServer();
		server.start(0);
		System.setProperty("sogon.server", "127.0.0.1:" + server.getPort());
		Account account = server.createAccount(nick, gender, "0", "");
		setup.accept(account);
		GdxTestHarness h = null;
		try {
			h = new GdxTestHarness();
			World w = new World(server, h, account);
			w.logIn();
			return w;
		} catch (Throwable t) {
			System.out.println("wire: " + server.wire());
			if (h != null) h.close();
			server.stop();
			System.clearProperty("sogon.server");
			throw t;
		}
	}

	private World(StandInServer server, GdxTestHarness h, Account account) {
		this.server = server;
		this.h = h;
		this.account = account;
	}

	private void logIn() throws Exception {
		h.stepUntil(() -> UILib.instance.getActor("pnlContract").isVisible() || UILib.instance.getActor("nwLogin").isVisible(), 10);
		// saved on this machine as the create form saves it (NEW;1, then the SK's key)
		h.onGdxThread(() -> {
			UserShapeData u = UserPref.instance.getBlankSlot();
			u.Name = account.nick;
			u.Key = account.key;
			u.Gender = account.gender;
			UserPref.instance.saveBiscuit();
			return null;
		});
		h.toLoginScreen();
		h.stepUntil(() -> LoginScreen.instance != null
				&& account.nick.equals(((Label) find("nwLogin", "lblName")).getText().toString()), 10);
		h.click(child("nwLogin", "btnStart"));
		// the desktop has no Google account: a notice, then IN and BOGOMIBS
		h.stepUntil(() -> shown("fwMessage"), 5);
		h.click(child("fwMessage", "btnOK"));
		waitInWorld();
	}

	/** Runs frames until the map is loaded and the player has faded in with the HUD (after a log-in or a map change). */
	public void waitInWorld() throws Exception {
		h.stepUntil(() -> GameScreen.instance != null && PlayerObject.instance != null
				&& PlayerObject.instance.objectID == account.uid && !GameScreen.instance.runFadeIn
				&& !GameScreen.instance.isFading() && shown("nwBasicInfo"), 20);
	}

	/** Another player logged in by a plain client in the same room (see {@link Peer}). */
	public Peer peer(String nick) throws Exception {
		Account a = server.createAccount(nick, 0, "0", "");
		Peer p = Peer.logIn(h, server.getPort(), a);
		peers.add(p);
		return p;
	}

	/** A character the stand-in already knows (made by the test, perhaps offline until now) logs in by a plain client. */
	public Peer peer(Account a) throws Exception {
		Peer p = Peer.logIn(h, server.getPort(), a);
		peers.add(p);
		return p;
	}

	/** A control inside a window or panel; on the libGDX thread. */
	public static <T extends Actor> T find(String window, String name) {
		return UILib.instance.<T>getActor((Group) UILib.instance.getActor(window), name);
	}

	/** A control inside a window or panel. */
	public <T extends Actor> T child(String window, String name) throws Exception {
		return h.onGdxThread(() -> World.<T>find(window, name));
	}

	/** Whether the named window is visible; on the libGDX thread. */
	public static boolean shown(String window) {
		Actor a = UILib.instance.getActor(window);
		return a != null && a.isVisible();
	}

	/** The text of a label inside a window. */
	public String text(String window, String label) throws Exception {
		return h.onGdxThread(() -> ((Label) find(window, label)).getText().toString());
	}

	/** Holds a key down for the given frames, then lets it go, through the game's input. */
	public void hold(int keycode, int frames) throws Exception {
		h.onGdxThread(() -> com.badlogic.gdx.Gdx.input.getInputProcessor().keyDown(keycode));
		h.step(frames);
		h.onGdxThread(() -> com.badlogic.gdx.Gdx.input.getInputProcessor().keyUp(keycode));
		h.step(2);
	}

	/** Turns the mouse wheel by the given notches (positive: towards the user), through the game's input. */
	public void wheel(int notches) throws Exception {
		for (int i = 0; i < Math.abs(notches); i++) {
			h.onGdxThread(() -> com.badlogic.gdx.Gdx.input.getInputProcessor().scrolled(0, Math.signum(notches)));
			h.step(1);
		}
	}

	/** Types into the desktop input dialog the game opened and presses its OK. */
	public void answerDialog(String text) throws Exception {
		h.stepUntil(() -> shown("wStringDialog"), 5);
		h.type(text);
		h.click(child("wStringDialog", "btnOK"));
	}

	/** The requests this client sent with the given code, fields split on `;`, oldest first. */
	public List<String[]> sent(String code) {
		List<String[]> list = new ArrayList<>();
		for (String line : server.requests(account.nick)) {
			String[] f = line.split(";", -1);
			if (f[0].equals(code)) list.add(f);
		}
		return list;
	}

	@Override public void close() throws Exception {
		try {
			for (Peer p : peers) p.close();
			h.close();
		} finally {
			server.stop();
			System.clearProperty("sogon.server");
		}
	}
}
