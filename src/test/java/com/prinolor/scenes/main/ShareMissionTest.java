/*
 * Takes one player through a shared mission in the real client while a second player, on a plain
 * server connection, joins it too. Each step waits by stepping the client until a window, counter
 * or button changes, then checks the screen and the server's account record. Ann joins first so
 * she holds the top rank, and bob joins only after his connection has seen her join. The result
 * alarm is awaited once the mission window is closed, and claiming from its list ends the test.
 */
package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.stub.server.Activities;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.prinolor.ui.NumberImage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;

/**
 * Shared missions: SMINFO opens the mission; Join (SMJOIN) gives a heart and the ranking
 * follows; at the goal the result alarm comes (SMAIL), which lists the results (SMS); one is
 * claimed (SMGET), the window empties and the alarm goes.
 */
public class ShareMissionTest {
	@Test
	public void joinRankReachTheGoalAndClaim() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");
			Activities.showSharedMission(w.server, "ann");
			w.h.stepUntil(() -> World.shown("nwShareMission"), 5);
			assertEquals("Heart drive", w.text("nwShareMission", "lblTitle"));

			w.h.click(w.child("nwShareMission", "btnJoin"));
			// The target counter moves from "1,3" after ann's join to "2,3" after bob's.
			w.h.stepUntil(() -> MissionTest.<NumberImage>at("nwShareMission", "pnlTarget", "niEa").getValue().equals("1,3"), 5);
			assertEquals("ann", w.h.onGdxThread(() -> MissionTest.<Label>at("nwShareMission", "pnlRank01", "lblName").getText().toString()));
			// The heart count is read from the server's account record, not from the screen.
			assertEquals(4, w.account.heartAvail);
			// Blocks until bob's connection receives SMINFOP, so his join comes after ann's.
			bob.await("SMINFOP");

			bob.send("SMJOIN;SM1");
			w.h.stepUntil(() -> MissionTest.<NumberImage>at("nwShareMission", "pnlTarget", "niEa").getValue().equals("2,3"), 5);
			w.h.click(w.child("nwShareMission", "btnJoin"));
			// Ann's second tap on Join is followed by a wait for the button to turn disabled.
			w.h.stepUntil(() -> ((Button) World.find("nwShareMission", "btnJoin")).isDisabled(), 5);
			assertEquals("ann", w.h.onGdxThread(() -> MissionTest.<Label>at("nwShareMission", "pnlRank01", "lblName").getText().toString()));
			assertEquals("bob", w.h.onGdxThread(() -> MissionTest.<Label>at("nwShareMission", "pnlRank02", "lblName").getText().toString()));
			w.h.click(w.child("nwShareMission", "btnClose"));

			// the results: the alarm, the list, a claim
			w.h.stepUntil(() -> MissionTest.alarm("btnShareMission"), 5);
			w.h.click(w.child("nwAlarm", "btnShareMission"));
			w.h.stepUntil(() -> World.shown("nwResultShareMission"), 5);
			int before = w.h.onGdxThread(() -> PlayerObject.instance.checkItem("X002"));
			// The first row of the result list holds the receive button; it is looked up on the
			// libGDX thread and then clicked.
			w.h.click(w.h.onGdxThread(() -> ((Button) MissionTest.<com.badlogic.gdx.scenes.scene2d.ui.Table>at("nwResultShareMission", "Table").getChildren().get(0)).findActor("btnReceive")));
			w.h.stepUntil(() -> !World.shown("nwResultShareMission"), 5);
			assertEquals("best giver's gift", before + 1, (int) w.h.onGdxThread(() -> PlayerObject.instance.checkItem("X002")));
			w.h.stepUntil(() -> !MissionTest.alarm("btnShareMission"), 5);
			// Claiming empties the results the server keeps and sends SMGET exactly once.
			assertTrue(w.account.shareResults.isEmpty());
			assertEquals(1, w.sent("SMGET").size());
		}
	}
}
