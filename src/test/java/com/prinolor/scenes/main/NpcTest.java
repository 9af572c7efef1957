package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.CharacterObject;
import com.prinolor.avatar.NPCObject;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.testutil.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Using an NPC: tap the NPC in the world → OC → NPCS → its menu; an entry opens what it names. */
public class NpcTest {
	public static final int GUIDE = 9001, SHOPKEEPER = 9002;
	/** The town's NPCs: the Guide, the Shopkeeper, the Banker, the Tailor, the Jeweler. */
	static final int[] TOWN = {GUIDE, SHOPKEEPER, 9005, 9003, 9004};

	/** Taps the NPC where it stands on the screen, through the game's input. */
	public static void tapNpc(World w, int uid) throws Exception {
		w.h.stepUntil(() -> GameScreen.instance.getNPCObject(uid) != null, 5);
		w.h.step(5);
		w.h.onGdxThread(() -> {
			// where the game draws it and no window covers it: the first such point on a 10-pixel grid
			NPCObject npc = GameScreen.instance.getNPCObject(uid);
			com.badlogic.gdx.scenes.scene2d.Stage stage = SogonSogonApp.instance.getStage();
			for (int y = 0; y < Gdx.graphics.getHeight(); y += 10) {
				for (int x = 0; x < Gdx.graphics.getWidth(); x += 10) {
					com.badlogic.gdx.math.Vector2 p = stage.screenToStageCoordinates(new com.badlogic.gdx.math.Vector2(x, y));
					if (stage.hit(p.x, p.y, true) == null
							&& GameScreen.instance.getMapObject().pick(SogonSogonApp.instance.getCamera().getPickRay(x, y)) == npc) {
						Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT);
						Gdx.input.getInputProcessor().touchUp(x, y, 0, Input.Buttons.LEFT);
						return null;
					}
				}
			}
			throw new AssertionError("the NPC is not on the screen");
		});
		w.h.step(2);
	}

	/** Where a character's name label is drawn in the world, the map's coordinates (y up). */
	static Rectangle nameOf(CharacterObject c) throws Exception {
		java.lang.reflect.Field f = CharacterObject.class.getDeclaredField("mNameButton");
		f.setAccessible(true);
		Actor name = (Actor) f.get(c);
		return new Rectangle(name.getX(), name.getY(), name.getWidth(), name.getHeight());
	}

	static Table menuTable() {
		com.prinolor.ui.UILib ui = com.prinolor.ui.UILib.instance;
		return ui.getActor(ui.<com.badlogic.gdx.scenes.scene2d.Group>getActor(ui.<com.badlogic.gdx.scenes.scene2d.Group>getActor(
				ui.<com.badlogic.gdx.scenes.scene2d.Group>getActor("nwNpcMenu"), "pnlNpcMenu"), "pnlMenu"), "Table");
	}

	/** Taps the entry of the NPC menu that shows this text. */
	public static void pickMenu(World w, String text) throws Exception {
		w.h.stepUntil(() -> World.shown("nwNpcMenu"), 5);
		Actor entry = w.h.onGdxThread(() -> {
			for (Actor a : menuTable().getChildren()) {
				if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return a;
			}
			StringBuilder all = new StringBuilder();
			for (Actor a : menuTable().getChildren()) if (a instanceof Label) all.append("|").append(((Label) a).getText());
			throw new AssertionError("no menu entry " + text + " in " + all);
		});
		w.h.click(entry);
	}

	@Test
	public void theGuideAnswersHerMenu() throws Exception {
		try (World w = World.enter("ann")) {
			// at the start spot every NPC of the town shows, and no other character's name lies over it
			w.h.stepUntil(() -> {
				for (int uid : TOWN) if (GameScreen.instance.getNPCObject(uid) == null) return false;
				return true;
			}, 5);
			w.h.step(5);
			w.h.onGdxThread(() -> {
				List<CharacterObject> all = new ArrayList<>();
				all.add(PlayerObject.instance);
				for (int uid : TOWN) all.add(GameScreen.instance.getNPCObject(uid));
				Camera camera = SogonSogonApp.instance.getCamera();
				for (int uid : TOWN) {
					// every point of the screen where a tap picks this NPC lies outside the others' name labels
					NPCObject npc = GameScreen.instance.getNPCObject(uid);
					int picked = 0;
					for (int y = 0; y < Gdx.graphics.getHeight(); y += 4) {
						for (int x = 0; x < Gdx.graphics.getWidth(); x += 4) {
							if (GameScreen.instance.getMapObject().pick(camera.getPickRay(x, y)) != npc) continue;
							picked++;
							Vector3 p = camera.unproject(new Vector3(x, y, 0));
							for (CharacterObject c : all) {
								if (c != npc && nameOf(c).contains(p.x, p.y)) {
									throw new AssertionError(c.objectName + "'s name lies over " + npc.objectName);
								}
							}
						}
					}
					assertTrue(npc.objectName + " is not on the screen", picked > 0);
				}
				return null;
			});
			tapNpc(w, GUIDE);
			w.h.stepUntil(() -> World.shown("nwNpcMenu"), 5);
			assertEquals(String.valueOf(GUIDE), w.sent("OC").get(0)[1]);
			assertEquals("Guide", w.text("nwNpcMenu", "lblNpcName"));
			pickMenu(w, "Talk");
			w.h.stepUntil(() -> !World.shown("nwNpcMenu"), 3);
			assertEquals("TALK", w.sent("NPCS").get(0)[2]);
			w.h.stepUntil(() -> {
				for (Actor a : World.<Table>find("nwChat", "Table").getChildren()) {
					if (a instanceof Label && ((Label) a).getText().toString().contains("Hello, ann!")) return true;
				}
				return false;
			}, 5);
			// an NPC that is not in the room: the stand-in's OC refusal
			w.h.onGdxThread(() -> { com.prinolor.net.NetUtil.instance.sendOC(12345); return null; });
			w.h.stepUntil(() -> World.shown("nwToast"), 5);
			assertTrue(w.text("nwToast", "lblText").contains("Too far away"));
		}
	}
}
