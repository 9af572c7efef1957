package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolor.stub.server.Activities;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

/**
 * Missions: the server's MIS and TMIS raise the mission alarms, which open the mission
 * window; today's mission can be reset (V2MISRESET → a new TMIS); doing what a mission asks brings
 * the completion window (MISF) and its reward.
 */
public class MissionTest {
	/** Answers the open yes/no dialog with OK (it takes a moment to become touchable). */
	static void confirm(World w) throws Exception {
		w.h.stepUntil(() -> World.shown("fwMessage"), 5);
		w.h.step(10);
		w.h.click(w.child("fwMessage", "btnOK"));
	}

	/** The control at the end of a path of names from a window, each looked up inside the one before; on the libGDX thread. */
	@SuppressWarnings("unchecked")
	static <T extends Actor> T at(String window, String... path) {
		Actor a = com.prinolor.ui.UILib.instance.getActor(window);
		for (String name : path) a = a == null ? null : com.prinolor.ui.UILib.instance.getActor((com.badlogic.gdx.scenes.scene2d.Group) a, name);
		return (T) a;
	}

	/** Whether the alarm bar shows the named button; on the libGDX thread. */
	static boolean alarm(String name) {
		Actor a = World.find("nwAlarm", name);
		return a != null && a.getParent() != null;
	}

	@Test
	public void theAlarmsOpenTheMissionsTodaysIsResetAndAPoppedBalloonCompletesTheNormalOne() throws Exception {
		try (World w = World.enter("ann")) {
			Activities.giveMissions(w.server, "ann");
			w.h.stepUntil(() -> alarm("btnMission") && alarm("btnDaily"), 5);

			w.h.click(w.child("nwAlarm", "btnMission"));
			w.h.stepUntil(() -> World.shown("nwMission"), 3);
			assertEquals("Pop a balloon in town.", w.text("nwMission", "lblObject"));
			assertFalse("no reset for a normal mission", w.h.onGdxThread(() -> World.find("nwMission", "btnReset").isVisible()));
			w.h.click(w.child("nwMission", "btnClose"));

			w.h.click(w.child("nwAlarm", "btnDaily"));
			w.h.stepUntil(() -> World.shown("nwMission"), 3);
			assertEquals("Take today's attendance gift.", w.text("nwMission", "lblObject"));
			w.h.click(w.child("nwMission", "btnReset"));
			confirm(w);
			w.h.stepUntil(() -> !World.shown("nwMission"), 3);
			w.h.stepUntil(() -> w.sent("V2MISRESET").size() == 1, 3);
			w.h.step(10);
			w.h.click(w.child("nwAlarm", "btnDaily"));
			w.h.stepUntil(() -> World.shown("nwMission"), 3);
			assertEquals("Guess the quiz number once.", w.text("nwMission", "lblObject"));
			w.h.click(w.child("nwMission", "btnClose"));

			// pop a balloon: the normal mission is done
			int uid = Activities.balloon(w.server, "town", "GIFT", 15, 1);
			w.h.stepUntil(() -> BalloonTest.balloonOf(uid) != null && BalloonTest.balloonOf(uid).isVisible(), 5);
			w.h.step(3);
			BalloonTest.tap(w, w.h.onGdxThread(() -> BalloonTest.balloonOf(uid)));
			w.h.stepUntil(() -> World.shown("nwMissionComplete"), 5);
			assertEquals("Pop a balloon in town.", w.text("nwMissionComplete", "lblObject"));
			assertEquals(1, w.account.mission);
			assertEquals(1000 + 20 + 100, w.account.money);
			// the next mission arrives with its alarm
			w.h.click(w.child("nwMissionComplete", "btnClose"));
			w.h.stepUntil(() -> !World.shown("nwMissionComplete"), 3);
			w.h.stepUntil(() -> alarm("btnMission"), 3);
			w.h.click(w.child("nwAlarm", "btnMission"));
			w.h.stepUntil(() -> World.shown("nwMission"), 3);
			assertEquals("Complete a set in the collection book.", w.text("nwMission", "lblObject"));
		}
	}
}
