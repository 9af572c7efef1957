package com.prinolor.scenes.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.common.UserShapeData;
import com.prinolor.common.StringEnum;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.servers.ServerManager;
import com.prinolor.stub.server.Account;
import com.prinolor.stub.server.StandInServer;
import com.prinolor.tables.StringTable;
import com.prinolor.tables.StringTable2;
import com.prinolor.testutil.GdxTestHarness;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The account jobs of the login screen, through the real SogonSogonApp and its forms, against the
 * stand-in game server in this JVM on a free loopback port (pointed at by -Dsogon.server).
 */
public class AccountJobsTest {
	private StandInServer server;
	private GdxTestHarness h;

	@Before
	public void start() throws Exception {
		GdxTestHarness.clearLocalFiles();
		server = new StandInServer();
		server.start(0);
		System.setProperty("sogon.server", "127.0.0.1:" + server.getPort());
		h = new GdxTestHarness();
		// the terms window follows the 3 s logo
		h.stepUntil(() -> UILib.instance.getActor("pnlContract").isVisible(), 6);
		h.click(h.actor("pnlContract", "btnConfirm1"));
		h.click(h.actor("pnlContract", "btnConfirm2"));
	}

	@After
	public void stop() throws Exception {
		System.out.println("wire: " + server.wire());
		if (h != null) h.close();
		server.stop();
		System.clearProperty("sogon.server");
	}

	/** Agrees to the terms; the login screen then lists the characters saved on this machine (nick, key pairs). */
	private void openLoginScreen(String... savedNickKey) throws Exception {
		h.onGdxThread(() -> {
			for (int i = 0; i < savedNickKey.length; i += 2) save(savedNickKey[i], savedNickKey[i + 1]);
			return null;
		});
		h.click(h.actor("pnlContract", "btnAgree"));
		h.stepUntil(() -> LoginScreen.instance != null && UILib.instance.getActor("nwLogin").isVisible(), 10);
	}

	private static void save(String nick, String key) {
		UserShapeData u = UserPref.instance.getBlankSlot();
		u.Name = nick;
		u.Key = key;
		UserPref.instance.saveBiscuit();
	}

	/** A control inside a window; on the libGDX thread. */
	private static <T extends Actor> T find(String window, String name) {
		return UILib.instance.<T>getActor((Group) UILib.instance.getActor(window), name);
	}

	private static boolean shown(String window) {
		return UILib.instance.getActor(window).isVisible();
	}

	/** The name the login screen shows; on the libGDX thread. */
	private static String nameShown() {
		return ((Label) find("nwLogin", "lblName")).getText().toString();
	}

	/** The text of the toast on screen, or "" when none shows; on the libGDX thread. */
	private static String toast() {
		return shown("nwToast") ? ((Label) find("nwToast", "lblText")).getText().toString() : "";
	}

	private static String dialogText() {
		return shown("fwMessage") ? ((Label) find("fwMessage", "lblMessage")).getText().toString() : "";
	}

	/** Types into the desktop input dialog the game opened and presses its OK. */
	private void answerDialog(String text) throws Exception {
		h.stepUntil(() -> shown("wStringDialog"), 5);
		// the dialog opens with the field's current text: erase it first
		int old = h.onGdxThread(() -> ((TextField) find("wStringDialog", "txtInput")).getText().length());
		h.type("\b".repeat(old) + text);
		h.click(h.actor("wStringDialog", "btnOK"));
	}

	private boolean wireHas(String entry) {
		return server.wire().contains(entry);
	}

	private boolean sent(String code) {
		for (String e : server.wire()) if (e.startsWith("> " + code + ";")) return true;
		return false;
	}

	/** The create form filled in and confirmed: female, the given name, a coupon. */
	private void createCharacter(String name, String coupon) throws Exception {
		h.click("btnNewAvatar");
		h.click(h.actor("nwCreateAvatar", "btnFemale"));
		h.click(h.actor("nwCreateAvatar", "btnCoupon"));
		answerDialog(coupon);
		if (!name.isEmpty()) {
			h.click(h.actor("nwCreateAvatar", "txtName"));
			answerDialog(name);
		}
		h.click(h.actor("nwCreateAvatar", "btnOK"));
	}

	/** Start, then OK on the desktop's "no Google account" notice: sends IN + BOGOMIBS. */
	private void start(String nick) throws Exception {
		h.stepUntil(() -> nick.equals(nameShown()), 5);
		h.click("btnStart");
		h.stepUntil(() -> shown("fwMessage"), 5);
		h.click(h.actor("fwMessage", "btnOK"));
	}

	@Test
	public void createACharacter() throws Exception {
		openLoginScreen();
		createCharacter("ann", "SPRING");
		// NEW;1 saves the character, the SK after it its key and clothes
		h.stepUntil(() -> "ann".equals(nameShown()) && !UserPref.instance.getUserShape("ann").Key.isEmpty(), 10);

		assertTrue(wireHas("< NEW;1"));
		Account a = server.account("ann");
		assertEquals(1, a.gender);
		assertEquals("SPRING", a.coupon);
		assertEquals(a.key, h.onGdxThread(() -> UserPref.instance.getUserShape("ann").Key));
		assertEquals(a.body.size() + a.wear.size(), (int) h.onGdxThread(() -> UserPref.instance.getUserShape("ann").EquipItems.size));
		assertFalse(h.onGdxThread(() -> shown("nwCreateAvatar")));
	}

	@Test
	public void aDeviceWithOtherDigitsStillReachesTheServer() throws Exception {
		Locale old = Locale.getDefault(Locale.Category.FORMAT);
		Locale.setDefault(Locale.Category.FORMAT, Locale.forLanguageTag("ar"));
		try {
			openLoginScreen();
			createCharacter("ann", "");
			h.stepUntil(() -> wireHas("< NEW;1"), 10);
		} finally {
			Locale.setDefault(Locale.Category.FORMAT, old);
		}
	}

	@Test
	public void aTakenNameShowsTheRefusal() throws Exception {
		server.createAccount("ann", 0, "other-device", "");
		openLoginScreen();
		createCharacter("ann", "");
		String text = h.onGdxThread(() -> StringTable.instance.getText("NEW000"));
		h.stepUntil(() -> toast().equals(text), 5);
		assertTrue(wireHas("< NEW;0"));
		assertEquals(0, (int) h.onGdxThread(() -> UserPref.instance.getUserCount()));
	}

	@Test
	public void anEmptyNameSendsNothingAndOneCharacterIsTheLimit() throws Exception {
		openLoginScreen();
		createCharacter("", "");
		h.step(10);
		assertTrue(server.wire().isEmpty());
		assertTrue(h.onGdxThread(() -> shown("nwCreateAvatar")));

		h.click(h.actor("nwCreateAvatar", "txtName"));
		answerDialog("bob");
		// the OK button waits 3 s between presses
		h.stepUntil(() -> !((Button) find("nwCreateAvatar", "btnOK")).isDisabled(), 5);
		// meanwhile a character is saved on this machine
		h.onGdxThread(() -> { save("ann", "k"); return null; });
		h.click(h.actor("nwCreateAvatar", "btnOK"));
		h.stepUntil(() -> toast().equals("Cannot create any more characters."), 5);
		assertFalse(sent("NEW"));
		assertNull(server.account("bob"));
	}


	/** The recover popup's row whose label reads the given text. */
	private Actor recoverRow(StringEnum.eString label) throws Exception {
		return h.onGdxThread(() -> {
			String text = SogonSogonApp.instance.getString(label);
			for (Actor row : ((Group) find("nwPopup", "Table")).getChildren()) {
				Label l = row instanceof Group ? UILib.instance.getActor((Group) row, "lblText") : null;
				if (l != null && l.getText().toString().equals(text)) return row;
			}
			throw new AssertionError("no row " + text);
		});
	}

	@Test
	public void recoverByName() throws Exception {
		// an unknown name fails, the right one brings the character back
		Account a = server.createAccount("ann", 1, "0", "");
		openLoginScreen();
		h.click("btnLoadAvatar");
		h.click(recoverRow(StringEnum.eString.txt_recover_simple));
		answerDialog("nobody");
		String fail = h.onGdxThread(() -> StringTable2.instance.getText("REVC", 0));
		h.stepUntil(() -> toast().equals(fail), 10);
		assertEquals(0, (int) h.onGdxThread(() -> UserPref.instance.getUserCount()));

		h.click("btnLoadAvatar");
		h.click(recoverRow(StringEnum.eString.txt_recover_simple));
		answerDialog("ann");
		// REVC;1 saves the character, the SK after it its key
		h.stepUntil(() -> "ann".equals(nameShown()) && a.key.equals(UserPref.instance.getUserShape("ann").Key), 10);
		assertTrue(wireHas("> V2REVC;ann;0"));
		assertEquals(1, (int) h.onGdxThread(() -> UserPref.instance.getUserShape("ann").Gender));
		String ok = h.onGdxThread(() -> StringTable2.instance.getText("REVC", 1));
		h.stepUntil(() -> toast().equals(ok), 5);
	}


	private void recoverById(String nick, String id, String password) throws Exception {
		h.click("btnLoadAvatar");
		h.click(recoverRow(StringEnum.eString.txt_recover_complex));
		h.stepUntil(() -> shown("nwLoadAvatar"), 5);
		h.click(h.actor("nwLoadAvatar", "txtName"));
		answerDialog(nick);
		h.click(h.actor("nwLoadAvatar", "txtSogonId"));
		answerDialog(id);
		h.click(h.actor("nwLoadAvatar", "txtPassword"));
		answerDialog(password);
		h.click(h.actor("nwLoadAvatar", "btnLoad"));
	}

	@Test
	public void recoverByIdAndPassword() throws Exception {
		// made on another device: only the id and password bring it here, a wrong password fails
		Account a = server.createAccount("ann", 0, "phone", "");
		openLoginScreen();
		recoverById("ann", a.sogonId, a.password.equals("111111") ? "222222" : "111111");
		String fail = h.onGdxThread(() -> StringTable2.instance.getText("REVC", 0));
		h.stepUntil(() -> toast().equals(fail), 10);
		assertEquals(0, (int) h.onGdxThread(() -> UserPref.instance.getUserCount()));

		// the form stays open: the right password this time
		h.click(h.actor("nwLoadAvatar", "txtPassword"));
		answerDialog(a.password);
		h.click(h.actor("nwLoadAvatar", "btnLoad"));
		h.stepUntil(() -> "ann".equals(nameShown()) && a.key.equals(UserPref.instance.getUserShape("ann").Key), 10);
		assertFalse(h.onGdxThread(() -> shown("nwLoadAvatar")));
	}


	/** Presses Delete and reads the number the dialog asks for, as the user would. */
	private String deleteNumber() throws Exception {
		h.click("btnDeleteAvatar");
		h.stepUntil(() -> shown("wStringDialog"), 5);
		String msg = h.onGdxThread(() -> ((Label) find("wStringDialog", "lblDesc")).getText().toString());
		Matcher m = Pattern.compile("\\d{6}").matcher(msg);
		assertTrue(msg, m.find());
		return m.group();
	}

	@Test
	public void deleteACharacter() throws Exception {
		Account a = server.createAccount("ann", 0, "0", "");
		openLoginScreen("ann", a.key);
		answerDialogAfter(deleteNumber());
		h.stepUntil(() -> UserPref.instance.getUserCount() == 0, 10);
		assertTrue(wireHas("> DELC;ann;" + a.key + ";0"));
		assertTrue(wireHas("< DELC;1;ann"));
		assertNull(server.account("ann"));
		assertEquals("NEW CHARACTER", h.onGdxThread(() -> nameShown()));
	}

	private void answerDialogAfter(String number) throws Exception {
		h.type(number);
		h.click(h.actor("wStringDialog", "btnOK"));
	}


	@Test
	public void aWrongNumberKeepsTheCharacterTheMasterCodeDeletesItWithoutTheServer() throws Exception {
		Account a = server.createAccount("ann", 0, "0", "");
		openLoginScreen("ann", a.key);
		String n = deleteNumber();
		answerDialogAfter(n.equals("123456") ? "654321" : "123456");
		String errno = h.onGdxThread(() -> SogonSogonApp.instance.getString(StringEnum.eString.errno));
		h.stepUntil(() -> toast().equals(errno), 5);
		assertEquals(1, (int) h.onGdxThread(() -> UserPref.instance.getUserCount()));

		deleteNumber();
		answerDialogAfter("76647664");
		h.stepUntil(() -> UserPref.instance.getUserCount() == 0, 5);
		assertTrue(server.wire().isEmpty());
		assertNotNull(server.account("ann"));
	}

	@Test
	public void aRefusedLoginStaysOnTheLoginScreen() throws Exception {
		// saved here, but the server knows no such key
		server.createAccount("ann", 0, "0", "");
		openLoginScreen("ann", "stale");
		start("ann");
		String text = h.onGdxThread(() -> StringTable.instance.getText("IN000"));
		h.stepUntil(() -> toast().equals(text), 10);
		assertTrue(wireHas("< IN;0"));
		assertTrue(sent("BOGOMIBS"));
		assertNull(GameScreen.instance);
		// the login screen stays, with Start enabled again
		assertTrue(h.onGdxThread(() -> shown("nwLogin") && !((Button) find("nwLogin", "btnStart")).isDisabled()));
	}

	@Test
	public void theHiddenTestServerButtonUsesTheSameSetting() throws Exception {
		openLoginScreen("ghost", "k");
		assertEquals("127.0.0.1", ServerManager.live.get("test").ipaddr);
		assertEquals(server.getPort(), ServerManager.live.get("test").port);
		// the invisible button in the top-left corner
		Actor corner = h.onGdxThread(() -> {
			Stage stage = SogonSogonApp.instance.getStage();
			return stage.hit(2, stage.getHeight() - 2, true);
		});
		assertTrue(corner instanceof Button && corner.getX() == 0);
		h.click(corner);
		start("ghost");
		h.stepUntil(() -> wireHas("< IN;0"), 10);
	}

	@Test
	public void withoutAServerTheConnectionFails() throws Exception {
		server.stop();
		openLoginScreen();
		createCharacter("ann", "");
		String text = h.onGdxThread(() -> SogonSogonApp.instance.getString(StringEnum.eString.sysconfail));
		h.stepUntil(() -> dialogText().equals(text), 10);
		assertEquals(0, (int) h.onGdxThread(() -> UserPref.instance.getUserCount()));
	}
}
