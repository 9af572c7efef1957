package com.prinolor.scenes.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The ignore list and the report form. */
public class IgnoreAndReportTest {
	private static List<String> ignored() {
		return Ui.rows(Ui.at("nwIgnoreList", "Table"), "lblNickname");
	}

	@Test
	public void ignoreFromTheTargetFormThenListAddDeleteOneAndAll() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");
			Peer cat = w.peer("cat");
			bob.say("hello");
			Ui.tapChatName(w, "bob:hello");
			w.h.click(w.child("nwTarget2", "btnAddMenu"));
			w.h.click(w.child("nwTarget2", "btnIgnore"));
			w.h.stepUntil(() -> w.account.ignored.contains("bob"), 5);

			// bob's chat no longer reaches ann; cat's does
			bob.say("second");
			cat.say("third");
			w.h.stepUntil(() -> Ui.chatLines().contains("cat:third"), 5);
			w.h.step(10);
			assertFalse(w.h.onGdxThread(() -> Ui.chatLines().contains("bob:second")));

			// the menu's list (the chat pane, opened to tap bob's name, is shut first): bob;
			// add cat by name; delete bob; delete all
			w.h.click(w.child("nwChat", "btnResizeSmall"));
			Ui.menu(w, "btnMyMenu", "pnlMyMenu", "btnIgnore");
			w.h.stepUntil(() -> World.shown("nwIgnoreList") && ignored().equals(Arrays.asList("bob")), 5);
			w.h.click(w.child("nwIgnoreList", "txtName"));
			w.answerDialog("cat");
			w.h.click(w.child("nwIgnoreList", "btnAdd"));
			w.h.stepUntil(() -> ignored().equals(Arrays.asList("bob", "cat")), 5);
			w.h.onGdxThread(() -> {
				Actor cancel = Ui.row(Ui.at("nwIgnoreList", "Table"), "lblNickname", "bob").findActor("btnCancel");
				Ui.reveal(cancel);
				Ui.tapAt(cancel, cancel.getWidth() / 2, cancel.getHeight() / 2);
				return null;
			});
			w.h.stepUntil(() -> ignored().equals(Arrays.asList("cat")), 5);
			w.h.click(w.child("nwIgnoreList", "btnDeleteAll"));
			w.h.stepUntil(() -> ignored().isEmpty() && World.shown("pnlNoList"), 5);
			assertTrue(w.account.ignored.isEmpty());

			// no longer ignored: bob is heard again
			bob.say("back");
			w.h.stepUntil(() -> Ui.chatLines().contains("bob:back"), 5);
		}
	}

	@Test
	public void aReportNeedsANicknameAndTwentyCharacters() throws Exception {
		try (World w = World.enter("ann")) {
			w.peer("bob");
			com.prinolor.stub.server.Account gm = w.server.createAccount("gina", 1, "0", "");
			gm.gm = 1;
			Peer gina = w.peer(gm);
			Ui.menu(w, "btnOptionMenu", "pnlOptionMenu", "btnReport");
			w.h.stepUntil(() -> World.shown("nwReport"), 5);

			// other categories need no nickname: the target panel hides; back to "bad user"
			w.h.click(w.child("nwReport", "btnR"));
			assertFalse(w.h.onGdxThread(() -> Ui.<Actor>at("nwReport", "pnlTarget").isVisible()));
			w.h.click(w.child("nwReport", "btnL"));
			assertTrue(w.h.onGdxThread(() -> Ui.<Actor>at("nwReport", "pnlTarget").isVisible()));

			// bad user: no nickname, then a text of 19 characters: refused by the form
			Ui.click(w, "nwReport", "pnlContent", "btnEdit");
			w.answerDialog("nineteen characters");
			w.h.click(w.child("nwReport", "btnReport"));
			w.h.stepUntil(() -> Ui.toast().equals("Enter a nickname."), 5);
			Ui.click(w, "nwReport", "pnlTarget", "btnEdit");
			w.answerDialog("bob");
			Ui.click(w, "nwReport", "pnlContent", "btnEdit");
			Ui.answerAfresh(w, "nineteen characters");
			w.h.click(w.child("nwReport", "btnReport"));
			w.h.step(10);
			assertTrue(w.sent("REP").isEmpty());

			// 20 characters go out; the server takes it and the form closes
			Ui.click(w, "nwReport", "pnlContent", "btnEdit");
			Ui.answerAfresh(w, "he spams the town 20");
			w.h.click(w.child("nwReport", "btnReport"));
			w.h.stepUntil(() -> !World.shown("nwReport"), 5);
			assertEquals("1", w.sent("REP").get(0)[1]);

			// it reached the GM desk: a GM's list has it, a call (type 1) from ann about bob
			gina.send("GM_REPLIST");
			String[] row = gina.await("GM_REPLIST")[3].split(":");
			assertEquals(Arrays.asList("1", "R1", "ann", "bob"), Arrays.asList(row).subList(0, 4));
			assertEquals(w.sent("REP").get(0)[3], row[7]);
		}
	}
}
