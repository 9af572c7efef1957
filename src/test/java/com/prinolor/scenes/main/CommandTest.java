package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolor.map.eLayerKind;
import com.prinolor.testutil.World;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

/** Debug commands: in GM mode the desktop chat line `#word` runs Command instead of going out as chat. */
public class CommandTest {
	private static void say(World w, String text) throws Exception {
		w.h.key(Keys.ENTER);
		w.answerDialog(text);
		w.h.step(2);
	}

	private static boolean chatHas(String prefix) {
		for (String line : ChatTest.chatLines()) {
			if (line.startsWith(prefix)) return true;
		}
		return false;
	}

	@Test
	public void theDebugCommandsChangeWhatTheyNameAndSendNothing() throws Exception {
		try (World w = World.enter("ann", 1, a -> a.gm = 1)) {
			w.h.stepUntil(() -> GameScreen.instance.gmMode, 5);

			say(w, "#grid");
			assertTrue(w.h.onGdxThread(() -> GameScreen.instance.drawGrid));
			w.h.step(5);    // the map draws its cells
			say(w, "#GRID");
			assertFalse(w.h.onGdxThread(() -> GameScreen.instance.drawGrid));

			// a sky by its number, SKY1..SKY3 only; town is tinted with it
			say(w, "#sky 2");
			assertEquals(eLayerKind.LAYER_SKY3, w.h.onGdxThread(() -> GameScreen.instance.getMapObject().getCurrentSkyLayer()));
			say(w, "#sky 5");
			assertEquals(eLayerKind.LAYER_SKY3, w.h.onGdxThread(() -> GameScreen.instance.getMapObject().getCurrentSkyLayer()));
			say(w, "#sky 1");
			assertEquals(eLayerKind.LAYER_SKY2, w.h.onGdxThread(() -> GameScreen.instance.getMapObject().getCurrentSkyLayer()));

			say(w, "#stat");
			assertTrue(w.h.onGdxThread(() -> ChatTest.chatLines().stream().anyMatch(l -> l.matches("memory +\\d+\\.\\d\\d% used"))));

			say(w, "#shader");
			assertFalse(w.h.onGdxThread(() -> Command.instance.useShader));
			w.h.step(5);    // the avatars draw without the colour shader

			say(w, "#debug bob");
			assertEquals("bob", w.h.onGdxThread(() -> GameScreen.instance.debugName));
			say(w, "#debug");
			assertEquals("", w.h.onGdxThread(() -> GameScreen.instance.debugName));

			// fps every 3 s, the sprite cache every 5 s, until turned off again
			say(w, "#fps");
			say(w, "#cache");
			w.h.stepUntil(() -> chatHas(">> fps:"), 5);
			w.h.stepUntil(() -> chatHas(">> cache:"), 7);
			say(w, "#fps");
			say(w, "#cache");
			assertFalse(w.h.onGdxThread(() -> Command.instance.showFPS || Command.instance.showCache));

			assertTrue(w.sent("SAY").isEmpty());

			// another #word is family chat
			say(w, "#hello all");
			w.h.stepUntil(() -> w.sent("SAY").size() == 1, 5);
			assertEquals("#hello all", StringUtil.decodeString(w.sent("SAY").get(0)[2], null));

			// GM mode also opens the level panel's memory figures
			w.h.click(w.<Actor>child("nwBasicInfo", "pnlMyLevel"));
			assertTrue(w.h.onGdxThread(() -> chatHas("> memory") && chatHas("> Sprites:")));
		}
	}

	@Test
	public void withoutGmModeADebugWordIsChat() throws Exception {
		try (World w = World.enter("ann")) {
			say(w, "#grid");
			w.h.stepUntil(() -> w.sent("SAY").size() == 1, 5);
			assertFalse(w.h.onGdxThread(() -> GameScreen.instance.drawGrid));
			w.h.click(w.<Actor>child("nwBasicInfo", "pnlMyLevel"));
			assertFalse(w.h.onGdxThread(() -> chatHas("> memory")));
		}
	}
}
