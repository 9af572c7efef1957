package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.map.ARAMapObject;
import com.prinolor.testutil.World;
import com.prinolor.ui.NumberImage;

import org.junit.Test;

/** Entering the world (job 3) through the real client and the stand-in game server. */
public class WorldTest {
	private static String number(World w, String panel, String name) throws Exception {
		return w.h.onGdxThread(() -> World.<NumberImage>find(panel, name).getValue());
	}

	@Test
	public void startEntersTheTownWithTheAvatarAndTheServersNumbers() throws Exception {
		try (World w = World.enter("ann", 1, a -> {
			a.money = 12345;
			a.stars = 7;
			a.level = 3;
			a.exp = 150;
		})) {
			assertEquals(1, w.sent("IN").size());
			ARAMapObject map = w.h.onGdxThread(() -> GameScreen.instance.getMapObject());
			assertEquals(ARAMapObject.eMapType.MT_NORMAL, map.mapType);
			assertEquals(30, map.getWidth());
			// the own avatar on the map at the PIN's place, named and dressed as the server says
			w.h.onGdxThread(() -> {
				PlayerObject p = PlayerObject.instance;
				assertEquals("ann", p.objectName);
				assertEquals(w.account.x / 100f, p.worldPos.x, 0.01f);
				assertEquals(w.account.y / 100f, p.worldPos.y, 0.01f);
				assertTrue(GameScreen.instance.getUserObject(w.account.uid) == p);
				return null;
			});
			assertEquals("12,345", number(w, "pnlMyGold", "niGold"));
			assertEquals("7", number(w, "pnlMyStar", "niStar"));
			assertEquals("3", number(w, "pnlMyLevel", "niLevel"));
			assertEquals("50", number(w, "pnlMyLevel", "niExp"));
			assertTrue(w.h.onGdxThread(() -> World.shown("nwMenu") && World.shown("nwChat")));
		}
	}
}
