package com.prinolor.gmscenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinolor.scenes.main.GameScreen;
import com.prinolor.stub.server.GmDesk;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.prinolor.ui.UILib;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The GM report desk: `#gm` in GM mode opens the desktop GM tool (ui/gmui.xml) with the reports players filed. */
public class GMToolTest {
	private static void say(World w, String text) throws Exception {
		w.h.key(Keys.ENTER);
		w.answerDialog(text);
	}

	/** A control of the GM tool inside the named panel; on the libGDX thread. */
	static <T extends Actor> T gm(String panel, String name) {
		return UILib.gm.<T>getActor(UILib.gm.<Group>getActor(panel), name);
	}

	static String text(Group parent, String name) {
		return UILib.gm.<Label>getActor(parent, name).getText().toString();
	}

	/** The report rows the list shows: `nickname|text preview`; on the libGDX thread. */
	static List<Button> slots() {
		List<Button> list = new ArrayList<>();
		for (Actor a : GMToolTest.<Table>gm("pnlList", "Table").getChildren()) list.add((Button) a);
		return list;
	}

	static List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (Button b : slots()) rows.add(text(b, "lblNickname") + "|" + text(b, "lblText"));
		return rows;
	}

	@Test
	public void aGmReadsAReportWithItsChatLogAndAnswersIt() throws Exception {
		try (World w = World.enter("ann", 1, a -> a.gm = 1)) {
			Peer bob = w.peer("bob");
			Peer carol = w.peer("carol");
			carol.say("you are all silly");
			bob.await("SAY");
			String call = GmDesk.file(w.server, "bob", GmDesk.CALL, "carol", StringUtil.encodeString("carol calls everyone names, all day long", null));
			GmDesk.file(w.server, "carol", GmDesk.SUGGEST, "", StringUtil.encodeString("more hats in the shop", null));

			w.h.stepUntil(() -> GameScreen.instance.gmMode, 5);
			say(w, "#gm");
			w.h.stepUntil(() -> GMToolForm.live != null && GMToolForm.live.isVisible(), 5);
			assertTrue(w.sent("SAY").isEmpty());
			assertEquals(1, w.sent("GM_REPLIST").size());
			assertEquals(List.of("bob|carol calls everyone nam", "carol|more hats in the shop"), w.h.onGdxThread(GMToolTest::rows));

			// the Suggest tab keeps the suggestion only; All brings both back
			w.h.click(w.h.onGdxThread(() -> gm("pnlList", "btnSelectSuggest")));
			assertEquals(List.of("carol|more hats in the shop"), w.h.onGdxThread(GMToolTest::rows));
			w.h.click(w.h.onGdxThread(() -> gm("pnlList", "btnSelectAll")));
			assertEquals(2, (int) w.h.onGdxThread(() -> slots().size()));

			// View: the entry, then the chat log the stand-in kept streams in
			Button view = w.h.onGdxThread(() -> UILib.gm.<Button>getActor(slots().get(0), "btnView"));
			w.h.click(view);
			assertEquals(call, w.sent("GM_REPITEM").get(0)[1]);
			w.h.stepUntil(() -> gm("pnlView", "lblChatText") != null
					&& "carol: you are all silly\r\n".equals(text(UILib.gm.getActor("pnlView"), "lblChatText")), 5);
			assertTrue(w.h.onGdxThread(() -> UILib.gm.getActor("pnlView").isVisible() && !UILib.gm.getActor("pnlList").isVisible()));
			assertEquals("bob", w.h.onGdxThread(() -> text(UILib.gm.getActor("pnlView"), "lblNickname")));
			assertEquals("carol", w.h.onGdxThread(() -> text(UILib.gm.getActor("pnlView"), "lblTarget")));
			assertEquals("carol calls everyone names, all day long", w.h.onGdxThread(() -> text(UILib.gm.getActor("pnlView"), "lblText")));

			// the answer: #n is a new line; Confirm sends it, bob gets it as a note
			w.h.click(w.h.onGdxThread(() -> gm("pnlView", "txtMessage")));
			w.h.type("Thanks.#nWe will talk to her.");
			assertEquals("Thanks.\r\nWe will talk to her.", w.h.onGdxThread(() -> text(UILib.gm.getActor("pnlView"), "lblMessage")));
			w.h.click(w.h.onGdxThread(() -> gm("pnlView", "btnConfirm")));
			String[] fin = w.sent("GM_REPFIN").get(0);
			assertEquals(call, fin[1]);
			String[] note = bob.await("MSG");
			assertEquals("ann", note[2]);
			assertEquals("Thanks.\r\nWe will talk to her.", StringUtil.decodeString(note[3], null));

			// back in the list the answered report is grey and carries the GM's name
			w.h.stepUntil(() -> w.server.wire().stream().filter(l -> l.startsWith("< GM_REPLIST;2;")).count() == 2, 5);
			w.h.step(2);
			w.h.click(w.h.onGdxThread(() -> gm("pnlView", "btnBack")));
			assertTrue(w.h.onGdxThread(() -> UILib.gm.getActor("pnlList").isVisible()));
			w.h.click(w.h.onGdxThread(() -> UILib.gm.<Button>getActor(slots().get(0), "btnView")));
			w.h.stepUntil(() -> "ann".equals(text(UILib.gm.getActor("pnlView"), "lblOpName")), 5);

			// Close hides the tool
			w.h.click(w.h.onGdxThread(() -> gm("pnlView", "btnBack")));
			w.h.click(w.h.onGdxThread(() -> gm("pnlList", "btnClose")));
			assertFalse(w.h.onGdxThread(() -> GMToolForm.live.isVisible()));

			// a list longer than one line comes as GM_REPLIST and GM_REPLISTEX lines: all of it shows
			for (int i = 0; i < 60; i++) {
				GmDesk.file(w.server, "bob", GmDesk.QA, "", StringUtil.encodeString("question " + i + ": how long is a piece of string, and why is it that long?", null));
			}
			// the closed tool's answer field keeps the keyboard until the player taps the world
			w.h.onGdxThread(() -> Gdx.input.getInputProcessor().touchDown(1200, 300, 0, Buttons.LEFT)
					| Gdx.input.getInputProcessor().touchUp(1200, 300, 0, Buttons.LEFT));
			w.h.step(2);
			say(w, "#gm");
			w.h.stepUntil(() -> GMToolForm.live.isVisible() && slots().size() == 62, 5);
			assertTrue(w.server.wire().stream().anyMatch(l -> l.startsWith("< GM_REPLISTEX;")));
			assertEquals("bob|question 59: how long is", w.h.onGdxThread(() -> rows().get(61)));
		}
	}

	@Test
	public void outsideGmModeAHashLineIsFamilyChat() throws Exception {
		try (World w = World.enter("ann")) {
			say(w, "#gm");
			w.h.stepUntil(() -> !w.sent("SAY").isEmpty(), 5);
			assertEquals("#gm", StringUtil.decodeString(w.sent("SAY").get(0)[2], null));
			w.h.step(10);
			assertTrue(w.sent("GM_REPLIST").isEmpty());
			assertNull(w.h.onGdxThread(() -> UILib.gm));
		}
	}
}
