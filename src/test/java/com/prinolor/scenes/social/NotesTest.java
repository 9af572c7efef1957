package com.prinolor.scenes.social;

import static org.junit.Assert.assertEquals;

import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;

/** Notes (job 37): 1:1 messages between two clients through NoteForm. */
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
			tapNote(w);
			w.answerDialog("hello bob");
			String[] msg = bob.await("MSG");
			assertEquals("ann", msg[2]);
			assertEquals("hello bob", StringUtil.decodeString(msg[3], null));

			// bob's answer shows in the open note
			bob.send("MSG;ann;" + StringUtil.encodeString("hi ann", null));
			w.h.stepUntil(() -> labels("nwNote").contains("bob:hi ann"), 5);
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
