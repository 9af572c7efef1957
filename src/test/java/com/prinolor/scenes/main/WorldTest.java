package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.map.ARAMapObject;
import com.prinolor.scenes.home.HomeTest;
import com.prinolor.testutil.GdxTestHarness;
import com.prinolor.testutil.World;
import com.prinolor.ui.NumberImage;
import com.prinolor.util.InputManager;

import org.junit.Test;

/** Entering the world through the real client and the stand-in game server. */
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

	/** The player's cell and the eight around it each take a tap on the map: no window lies over them; on the libGDX thread. */
	private static void playerSurroundingsClear() {
		int px = PlayerObject.instance.cellPos.x, py = PlayerObject.instance.cellPos.y;
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) assertNotNull("cell " + dx + "," + dy + " from the player", HomeTest.cellPoint(px + dx, py + dy));
		}
	}

	@Test
	public void theHudKeepsToTheEdgesWithTheChatPaneOpenToo() throws Exception {
		try (World w = World.enter("ann")) {
			// as the view settles after the fade-in
			w.h.stepUntil(() -> Math.abs(InputManager.zoomValue - 1200f / GdxTestHarness.WIDTH) < 0.002f, 10);
			w.h.onGdxThread(() -> { playerSurroundingsClear(); return null; });
			w.h.click(w.child("nwChat", "btnOpen"));
			w.h.onGdxThread(() -> {
				assertTrue(World.find("nwChat", "pnlChat").isVisible());
				playerSurroundingsClear();
				return null;
			});
		}
	}
}
