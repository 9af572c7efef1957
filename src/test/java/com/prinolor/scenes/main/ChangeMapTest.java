package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.map.ARAMapObject;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;

import org.junit.Test;

/** Changing the map: the menu's Home button sends RIN, the server answers DMID, then UPIN. */
public class ChangeMapTest {
	private static ARAMapObject map() {
		return GameScreen.instance.getMapObject();
	}

	@Test
	public void theHomeButtonTakesThePlayerHomeAndTheTownSeesHerLeave() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");
			w.h.stepUntil(() -> GameScreen.instance.getUserObject(bob.account.uid) != null, 5);

			w.h.click(w.child("nwMenu", "btnOpen"));
			w.h.click(w.child("nwMenu", "btnHome"));
			w.h.stepUntil(() -> map().mapType == ARAMapObject.eMapType.MT_HOME, 10);
			w.waitInWorld();
			assertEquals(1, w.sent("RIN").size());
			w.h.onGdxThread(() -> {
				assertEquals("ann", map().ownerName);
				assertTrue("her own home is hers to edit", map().enableEdit);
				assertEquals(20, map().getWidth());
				// placed where UPIN says, bob left behind in the town
				assertEquals(378f, PlayerObject.instance.worldPos.x, 0.01f);
				assertTrue(GameScreen.instance.getUserObject(bob.account.uid) == null);
				return null;
			});
			assertEquals(String.valueOf(w.account.uid), bob.await("COUT")[2]);
			assertEquals("home:ann", w.account.room);

			// a server push (as a door would) takes her to the city
			w.server.moveTo("ann", "city");
			w.h.stepUntil(() -> map().mapType == ARAMapObject.eMapType.MT_NORMAL, 10);
			w.waitInWorld();
			assertEquals(30, (int) w.h.onGdxThread(() -> map().getWidth()));
		}
	}

	@Test
	public void whoLeftFromAHomeLogsInAgainInTheTown() throws Exception {
		try (World w = World.enter("ann", 1, a -> a.room = "home:ann")) {
			// the town's 30x20 map, not an empty 10x10 one for a file named home:ann
			assertEquals(30 * 20, (int) w.h.onGdxThread(() -> map().getWidth() * map().getHeight()));
		}
	}
}
