/*
 * Checks the server's yes/no prompt with a home invitation from bob that arrives twice. Cancel
 * must send no CONFIRM. OK then sends VISIT with bob's uid, and the client moves into bob's home.
 */
package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;

import com.prinolor.map.ARAMapObject;
import com.prinolor.stub.server.Activities;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;

import org.junit.Test;

/** The server's yes/no prompts: CONFIRM opens the dialog; yes sends CONFIRM;code;uid;param back, no sends nothing. */
public class ConfirmTest {
	@Test
	public void noSendsNothingYesAnswersAndTheServerActs() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");
			Activities.inviteHome(w.server, "ann", "bob");
			w.h.stepUntil(() -> World.shown("fwMessage"), 5);
			// Stepping before the click and again before the count gives the dialog time to settle
			// and any reply time to go out, so the zero is meaningful.
			w.h.step(10);
			w.h.click(w.child("fwMessage", "btnCancel"));
			w.h.step(10);
			assertEquals(0, w.sent("CONFIRM").size());

			Activities.inviteHome(w.server, "ann", "bob");
			MissionTest.confirm(w);
			w.h.stepUntil(() -> GameScreen.instance.getMapObject().mapType == ARAMapObject.eMapType.MT_HOME, 10);
			w.waitInWorld();
			String[] sent = w.sent("CONFIRM").get(0);
			assertEquals("VISIT", sent[1]);
			assertEquals(String.valueOf(bob.account.uid), sent[2]);
			assertEquals("bob", w.h.onGdxThread(() -> GameScreen.instance.getMapObject().ownerName));
		}
	}
}
