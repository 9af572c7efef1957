package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.testutil.World;
import com.prinolor.ui.NumberImage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Test;

/**
 * The mini-game HUDs: on the boat map each stroke (MOV) raises the score the boat window
 * shows (BOATS); in the tomb the ghost-defence window buys bullets for points (V2DEFEX) and drops
 * a bomb (V2USEDDR).
 */
public class MiniGameTest {
	static String value(String panel, String name) {
		String window = panel.equals("pnlScore") && World.shown("nwBoat") ? "nwBoat" : "nwGhost";
		return MissionTest.<NumberImage>at(window, panel, name).getValue();
	}

	@Test
	public void theBoatScoresStrokesAndTheGhostDefenceBuysBulletsAndBombs() throws Exception {
		try (World w = World.enter("ann")) {
			w.server.moveTo("ann", "dd01");
			w.h.stepUntil(() -> World.shown("nwBoat"), 10);
			w.waitInWorld();
			w.hold(com.badlogic.gdx.Input.Keys.RIGHT, 40);
			w.h.stepUntil(() -> w.account.boatScore > 0 && !value("pnlScore", "niScore").equals("0"), 5);
			assertTrue(w.sent("MOV").size() > 0);

			w.server.moveTo("ann", "tomb");
			w.h.stepUntil(() -> World.shown("nwGhost"), 10);
			w.waitInWorld();
			assertTrue("the boat window goes with the boat map", !w.h.onGdxThread(() -> World.shown("nwBoat")));
			assertEquals("200", w.h.onGdxThread(() -> value("pnlPoint", "niPoint")));

			w.h.click(w.child("nwGhost", "pnlBullet"));
			w.h.stepUntil(() -> value("pnlBullet", "niBullet").equals("10"), 5);
			assertEquals("150", w.h.onGdxThread(() -> value("pnlPoint", "niPoint")));
			w.h.step(40);
			w.h.click(w.child("nwGhost", "pnlSuperBullet"));
			w.h.stepUntil(() -> value("pnlSuperBullet", "niBullet").equals("3"), 5);

			// the bomb is ready once its first wait has run out
			w.h.stepUntil(() -> !((Button) World.find("nwGhost", "btnBomb")).isDisabled(), 8);
			w.h.click(w.child("nwGhost", "btnBomb"));
			w.h.stepUntil(() -> value("btnBomb", "niCount").equals("1"), 5);
			assertEquals("100", w.h.onGdxThread(() -> value("pnlScore", "niScore")));
			assertEquals(1, w.sent("V2USEDDR").size());
		}
	}
}
