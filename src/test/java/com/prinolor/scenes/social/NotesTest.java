package com.prinolor.scenes.social;

import static org.junit.Assert.assertEquals;

import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;

/** Notes: 1:1 messages between two clients through NoteForm. */
public class NotesTest {
	/** Taps the note window's text (its first line), which opens the input dialog. */
	private static void tapNote(World w) throws Exception {
		w.h.onGdxThread(() -> {
			Actor a = World.<Group>find("nwNote", "Table").getChildren().first();
			Ui.tapAt(a, 4, a.getHeight() / 2);
			return null;
		});
		w.h.step(2);
	}

	/** Taps the note window's empty area below its lines, which opens the input dialog too. */
	private static void tapNoteArea(World w) throws Exception {
		w.h.onGdxThread(() -> {
			Actor pane = World.find("nwNote", "ScrollPane");
			Ui.tapAt(pane, pane.getWidth() / 2, 10);
			return null;
		});
		w.h.step(2);
	}

	@Test
	public void notesBetweenTwoPlayers() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");

			// TargetForm's note button opens the note to bob; a typed line reaches him
			bob.say("hi");
			Ui.tapChatName(w, "bob:hi");
			w.h.click(w.child("nwTarget2", "btnAddMenu"));
			w.h.click(w.child("nwTarget2", "btnNote"));
			w.h.stepUntil(() -> World.shown("nwNote"), 5);
			tapNoteArea(w);
			w.answerDialog("hello bob");
			String[] msg = bob.await("MSG");
			assertEquals("ann", msg[2]);
			assertEquals("hello bob", StringUtil.decodeString(msg[3], null));

			// bob's answer shows in the open note
			bob.send("MSG;ann;" + StringUtil.encodeString("hi ann", null));
			w.h.stepUntil(() -> labels("nwNote").contains("bob:hi ann"), 5);

			// a line longer than the note window wraps inside it
			bob.send("MSG;ann;" + StringUtil.encodeString("alpha beta gamma delta epsilon zeta eta theta iota kappa lambda mu", null));
			w.h.stepUntil(() -> labels("nwNote").contains("bob:alpha beta gamma delta epsilon zeta eta theta iota kappa lambda mu"), 5);
			assertEquals(true, w.h.onGdxThread(() -> com.prinolor.scenes.main.ChatTest.linesFit("nwNote")));
		}
	}

	/** Whether a tap at the control's centre reaches it (nothing drawn over it takes the touch); on the libGDX thread. */
	private static boolean reachable(Actor a) {
		com.badlogic.gdx.math.Vector2 p = a.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(a.getWidth() / 2, a.getHeight() / 2));
		for (Actor hit = com.prinolor.SogonSogonApp.instance.getStage().hit(p.x, p.y, true); hit != null; hit = hit.getParent()) {
			if (hit == a) return true;
		}
		return false;
	}

	/** The note alarm's button is up (it sits in the alarm's list only while raised); on the libGDX thread. */
	private static boolean alarmUp() {
		Actor a = World.find("nwAlarm", "btnNote");
		return a != null && a.getStage() != null;
	}

	@Test
	public void noteListAlarmAndAnOfflineNoteWithHearts() throws Exception {
		try (World w = World.enter("ann", 1, a -> a.hearts[0] = 30)) {
			Peer bob = w.peer("bob");
			Peer cat = w.peer("cat");

			// a note with no note window open raises the alarm; it opens the list, one row a sender
			bob.send("MSG;ann;" + StringUtil.encodeString("hi ann", null));
			// two connections: cat's note goes only once bob's is passed on, so the rows come in that order
			w.h.stepUntil(() -> w.server.wire().stream().anyMatch(l -> l.startsWith("< MSG;") && l.endsWith(";hi ann")), 5);
			cat.send("MSG;ann;" + StringUtil.encodeString("hello from cat", null));
			w.h.stepUntil(() -> World.shown("nwAlarm") && alarmUp(), 5);
			w.h.click(w.child("nwAlarm", "btnNote"));
			w.h.stepUntil(() -> World.shown("nwNoteList"), 5);
			w.h.stepUntil(() -> Ui.rows(Ui.at("nwNoteList", "pnlMail", "Table"), "lblNickname").equals(java.util.Arrays.asList("bob", "cat")), 5);
			assertEquals("hello from cat", w.h.onGdxThread(() -> ((com.badlogic.gdx.scenes.scene2d.ui.Label)
					Ui.row(Ui.at("nwNoteList", "pnlMail", "Table"), "lblNickname", "cat").findActor("lblDesc")).getText().toString()).replace("cat:", ""));

			// a row's Agree opens the note with that sender and its history; a tapped line answers
			w.h.onGdxThread(() -> {
				Actor agree = Ui.row(Ui.at("nwNoteList", "pnlMail", "Table"), "lblNickname", "bob").findActor("btnAgree");
				Ui.reveal(agree);
				Ui.tapAt(agree, agree.getWidth() / 2, agree.getHeight() / 2);
				return null;
			});
			w.h.stepUntil(() -> World.shown("nwNote") && !World.shown("nwNoteList"), 5);
			assertEquals(true, w.h.onGdxThread(() -> labels("nwNote").contains("bob:hi ann")));
			tapNote(w);
			w.answerDialog("hi bob");
			assertEquals("hi bob", StringUtil.decodeString(bob.await("MSG")[3], null));

			// the larger size: its buttons are not under its text, the alarm not under the form
			w.h.click(w.child("nwNote", "btnResize"));
			w.h.step(2);
			cat.send("MSG;ann;" + StringUtil.encodeString("still there?", null));
			w.h.stepUntil(() -> alarmUp(), 5);
			assertEquals(true, w.h.onGdxThread(() -> reachable(World.find("nwAlarm", "btnNote"))
					&& reachable(World.find("nwNote", "btnClose")) && reachable(World.find("nwNote", "btnResize"))));

			// bob leaves: a note to him opens the offline note, sent with 10 hearts
			bob.close();
			w.h.stepUntil(() -> w.server.online("bob") == null, 5);
			tapNote(w);
			w.answerDialog("are you there");
			w.h.stepUntil(() -> World.shown("nwOffNote"), 5);
			w.h.click(w.child("nwOffNote", "txtName"));
			w.answerDialog("bob");
			w.h.click(w.child("nwOffNote", "btnEditMessage"));
			w.answerDialog("call me later");
			w.h.click(w.child("nwOffNote", "btnHeart10"));
			w.h.click(w.child("nwOffNote", "btnSend"));
			Ui.confirm(w);
			w.h.stepUntil(() -> !World.shown("nwOffNote"), 5);
			String[] off = w.sent("OFFNOTE").get(0);
			assertEquals(java.util.Arrays.asList("bob", "1", "0", "10"), java.util.Arrays.asList(off).subList(1, 5));
			assertEquals(20, w.account.hearts[0]);

			// the close button hands back to the chat
			w.h.click(w.child("nwNote", "btnClose"));
			w.h.stepUntil(() -> !World.shown("nwNote") && World.shown("nwChat"), 5);

			// bob's next log-in brings the note and the hearts
			Peer back = w.peer(w.server.account("bob"));
			String[] msg = back.await("MSG");
			assertEquals("ann", msg[2]);
			assertEquals("call me later", StringUtil.decodeString(msg[3], null));
			assertEquals(10, w.server.account("bob").hearts[0]);
		}
	}

	private static java.util.List<String> labels(String window) {
		java.util.List<String> list = new java.util.ArrayList<>();
		for (Actor a : World.<Group>find(window, "Table").getChildren()) {
			if (a instanceof com.badlogic.gdx.scenes.scene2d.ui.Label) list.add(((com.badlogic.gdx.scenes.scene2d.ui.Label) a).getText().toString());
		}
		return list;
	}
}
