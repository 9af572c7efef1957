package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.stub.server.Activities;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.prinolor.ui.NumberImage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;

/**
 * Quiz: QZ opens it; the number is typed on the keypad (which stops at 9999), Entry and
 * OK send V2QZ; a wrong number costs a ticket and gets a hint, the right one wins the prize. A
 * number out of range is refused.
 */
public class QuizTest {
	static void typeNumber(World w, int n) throws Exception {
		w.h.click(w.h.onGdxThread(() -> MissionTest.at("nwSecret", "pnlSecret", "pnlSet", "pnlInput", "btnEdit")));
		w.h.stepUntil(() -> World.shown("nwCal"), 3);
		w.h.click(w.child("nwCal", "btnC"));
		for (char c : String.valueOf(n).toCharArray()) w.h.click(w.child("nwCal", "btn" + c));
		w.h.click(w.child("nwCal", "btnOk"));
	}

	static String input(World w) throws Exception {
		return w.h.onGdxThread(() -> MissionTest.<NumberImage>at("nwSecret", "pnlSecret", "pnlSet", "pnlInput", "niInput").getValue());
	}

	static String say() {
		return MissionTest.<Label>at("nwSecret", "pnlInfo", "pnlCaption", "lblResult").getText().toString();
	}

	@Test
	public void aWrongNumberGetsAHintTheRightOneWinsAndOutOfRangeIsRefused() throws Exception {
		try (World w = World.enter("ann")) {
			Activities.openQuiz(w.server, "ann");
			w.h.stepUntil(() -> World.shown("nwSecret"), 5);
			int secret = Activities.quizSecret(w.server);

			// the keypad stops at 9999
			typeNumber(w, 123456);
			assertEquals("9999", input(w));

			int wrong = secret == 0 ? 1 : secret - 1;
			typeNumber(w, wrong);
			assertEquals(String.format("%04d", wrong), input(w));
			w.h.click(w.h.onGdxThread(() -> MissionTest.at("nwSecret", "pnlSecret", "pnlSet", "btnEntry")));
			MissionTest.confirm(w);
			w.h.stepUntil(() -> say().contains("higher"), 5);
			assertEquals(String.valueOf(wrong), w.sent("V2QZ").get(0)[2]);
			assertEquals(2, (int) w.h.onGdxThread(() -> PlayerObject.instance.checkItem("X001")));

			typeNumber(w, secret);
			w.h.click(w.h.onGdxThread(() -> MissionTest.at("nwSecret", "pnlSecret", "pnlSet", "btnEntry")));
			MissionTest.confirm(w);
			w.h.stepUntil(() -> say().contains("right"), 5);
			w.h.stepUntil(() -> MissionTest.<Label>at("nwSecret", "pnlSecret", "pnlSet", "pnlName", "lblName").getText().toString().equals("ann"), 5);
			assertEquals(1, (int) w.h.onGdxThread(() -> PlayerObject.instance.checkItem("X002")));

			// another player's number out of range is refused, no ticket used
			Peer bob = w.peer("bob");
			bob.send("V2QZ;1;10000");
			assertTrue(bob.await("QZSAY")[2].contains("0 to 9999"));
			assertEquals(3, w.server.account("bob").inventory.get(1).count);
		}
	}
}
