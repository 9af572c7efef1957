package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.avatar.UserObject;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.badlogic.gdx.Input.Keys;

import org.junit.Test;

/** Walking: the arrow keys move the avatar and send MOV, which the other player receives. */
public class WalkTest {
	@Test
	public void theRightArrowWalksRightAndTheOtherPlayerSeesIt() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");
			// ann's client shows bob, who came in after her
			w.h.stepUntil(() -> GameScreen.instance.getUserObject(bob.account.uid) != null, 5);
			float x0 = w.h.onGdxThread(() -> PlayerObject.instance.worldPos.x);

			w.hold(Keys.RIGHT, 40);
			float x1 = w.h.onGdxThread(() -> PlayerObject.instance.worldPos.x);
			assertTrue("the avatar moved right: " + x0 + " -> " + x1, x1 > x0 + 0.5f);

			String[] mov = bob.await("MOV");
			assertEquals(String.valueOf(w.account.uid), mov[2]);
			assertEquals("2", mov[3]);
			assertTrue(Integer.parseInt(mov[4]) > (int) (x0 * 100));

			// and bob walking left shows on ann's screen
			float bx0 = w.h.onGdxThread(() -> GameScreen.instance.getUserObject(bob.account.uid).worldPos.x);
			bob.move(3, 3f, 5f);
			w.h.stepUntil(() -> GameScreen.instance.getUserObject(bob.account.uid).worldPos.x < bx0 - 1, 5);
		}
	}
}
