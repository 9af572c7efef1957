package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.scenes.items.InventoryTest;
import com.prinolor.stub.server.Activities;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;

/** Daily attendance: the server's DAILY opens the book; Get sends GETDAILY and the day's gift comes; a second Get the same day is refused. */
public class AttendTest {
	static String toast() {
		return World.shown("nwToast") ? ((Label) World.find("nwToast", "lblText")).getText().toString() : "";
	}

	@Test
	public void getTakesTheDaysGiftOnceADay() throws Exception {
		try (World w = World.enter("ann")) {
			int before = w.h.onGdxThread(() -> PlayerObject.instance.checkItem("X001"));
			Activities.offerDaily(w.server, "ann");
			w.h.stepUntil(() -> World.shown("nwAttend"), 5);
			assertEquals("Guide", w.text("nwAttend", "lblNpcName"));
			// day 12's slot, the last of the second row, takes a tap: the caption names its gift
			w.h.click(w.h.onGdxThread(() -> ((Group) InventoryTest.at(w, "nwAttend", "pnlAttend", "pnlList", "Table")).getChildren().get(11)));
			assertTrue(w.text("nwAttend", "lblCaption").contains("Hair dye"));

			w.h.click(w.child("nwAttend", "btnGet"));
			w.h.stepUntil(() -> !World.shown("nwAttend"), 5);
			w.h.stepUntil(BalloonTest::rewardShown, 3);
			assertEquals(before + 1, (int) w.h.onGdxThread(() -> PlayerObject.instance.checkItem("X001")));
			assertEquals(1, w.account.attendDays);

			// the same day again: the book shows today stamped, Get is refused
			Activities.offerDaily(w.server, "ann");
			w.h.stepUntil(() -> World.shown("nwAttend"), 5);
			w.h.step(5);
			w.h.click(w.child("nwAttend", "btnGet"));
			w.h.stepUntil(() -> toast().contains("already taken"), 5);
			assertTrue(!w.h.onGdxThread(() -> World.shown("nwAttend")));
			assertEquals(1, w.account.attendDays);
			assertEquals(2, w.sent("GETDAILY").size());
		}
	}
}
