package com.prinolor.scenes.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.avatar.SceneObject;
import com.prinolor.common.RenderObject;
import com.prinolor.common.eDirection;
import com.prinolor.map.ARAMapLayer;
import com.prinolor.map.ARAMapObject;
import com.prinolor.map.CellPos;
import com.prinolor.map.eLayerKind;
import com.prinolor.scenes.items.InventoryTest;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.stub.server.Account;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.prinolor.ui.NumberImage;
import com.prinolor.util.HTUtil;
import com.prinolor.util.InputManager;
import com.prinolor.util.MOUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;

import java.lang.reflect.Field;

/**
 * The home: the menu's Home (RIN → DMID → UPIN) with its floor and wall; the home info
 * (MYR): welcome text (DMPF), open and close (DMOPEN), a wider home through the expand form
 * (DMSIZEX); a friend's home from the target window; decorating: an MO item placed, turned, moved
 * and taken back on nwMOControl (MOUSE, MOMOV, MORET) and HT tiles laid on the floor and the wall.
 */
public class HomeTest {
	public static ARAMapObject map() {
		return GameScreen.instance.getMapObject();
	}

	/** The sprite id of a key of the map's tile sheet, and the tile a field cell shows; on the libGDX thread. */
	static int tileId(String key) {
		return map().tileSprites.getSprite(key).id;
	}

	static int tileAt(int cx, int cy) {
		return map().getLayer(eLayerKind.LAYER_FIELD).getLayerCell(cx, cy).tileID[0];
	}

	/** The placed object with this item code, or null; on the libGDX thread. */
	static SceneObject placed(String code) {
		for (RenderObject ro : map().serverObjects) {
			if (ro instanceof SceneObject && code.equals(((SceneObject) ro).objectCode)) return (SceneObject) ro;
		}
		return null;
	}

	static int held(String code) {
		int n = 0;
		for (com.prinolor.avatar.HaveItem it : PlayerObject.instance.getHaveItems()) if (it.code.equals(code)) n += it.count;
		return n;
	}

	static void goHome(World w) throws Exception {
		w.h.click(w.child("nwMenu", "btnOpen"));
		w.h.click(w.child("nwMenu", "btnHome"));
		w.h.stepUntil(() -> map().mapType == ARAMapObject.eMapType.MT_HOME, 10);
		w.waitInWorld();
	}

	/** Menu → My menu → Home info; MYR opens nwHomeInfo. */
	static void openHomeInfo(World w) throws Exception {
		w.h.click(w.child("nwMenu", "btnOpen"));
		// a sub-panel left open from the last time stays open; its button would close it
		if (!w.h.onGdxThread(() -> World.find("nwMenu", "pnlMyMenu").isVisible())) w.h.click(w.child("nwMenu", "btnMyMenu"));
		w.h.click(w.child("pnlMyMenu", "btnHomeInfo"));
		w.h.stepUntil(() -> World.shown("nwHomeInfo"), 5);
	}

	static void confirm(World w) throws Exception {
		w.h.stepUntil(() -> World.shown("fwMessage"), 3);
		w.h.step(50);  // OK works after its delay
		w.h.click(w.child("fwMessage", "btnOK"));
	}

	/** Opens the bag and uses the item (Use), confirming when the bag asks. */
	static void use(World w, String code, boolean asks) throws Exception {
		w.h.click(w.child("nwMenu", "btnOpen"));
		w.h.click(w.child("nwMenu", "btnInven"));
		w.h.stepUntil(() -> World.shown("nwInventory2"), 3);
		InventoryTest.tapItem(w, code);
		InventoryTest.button(w, "btnUseItem");
		if (asks) confirm(w);
	}

	/** A button of the editor's floating bar (0 Move, 1 Get, 2 OK, 3 Cancel, 4 Turn, 5 Edit); on the libGDX thread. */
	static Button bar(Object editor, int i) throws Exception {
		Field f = editor.getClass().getDeclaredField("mButtons");
		f.setAccessible(true);
		return ((Button[]) f.get(editor))[i];
	}

	/** Where a button of the floating bar is drawn on the screen (pixels from the top left), or null while a window covers it; on the libGDX thread. */
	static int[] barPoint(Object editor, int i) throws Exception {
		Field f = editor.getClass().getDeclaredField("mButtonsVertices");
		f.setAccessible(true);
		float[] v = ((float[][]) f.get(editor))[i];
		Vector3 c = SogonSogonApp.instance.getCamera().project(new Vector3((v[0] + v[6]) / 2, (v[1] + v[4]) / 2, 0));
		int x = (int) c.x, y = Gdx.graphics.getHeight() - (int) c.y;
		return covered(x, y) ? null : new int[] {x, y};
	}

	static boolean covered(int x, int y) {
		Stage stage = SogonSogonApp.instance.getStage();
		Vector2 sp = stage.screenToStageCoordinates(new Vector2(x, y));
		return stage.hit(sp.x, sp.y, true) != null;
	}

	/** A touch on the map, as a finger would: the game drops one within 120 ms of the last (SafeTouch). */
	static void touchMap(World w, int[] p) throws Exception {
		Thread.sleep(130);
		w.h.touch(p[0], p[1]);
	}

	/** Taps a button of the floating bar where the world camera drew it, through the game's input. */
	static void tapBar(World w, Object editor, int i) throws Exception {
		w.h.step(1);   // drawn once, so its hit area is known
		int[] p = w.h.onGdxThread(() -> {
			assertTrue("the bar shows button " + i, bar(editor, i).isVisible());
			int[] at = barPoint(editor, i);
			if (at == null) throw new AssertionError("a window covers bar button " + i);
			return at;
		});
		touchMap(w, p);
	}

	/** The screen point (pixels from the top left) InputManager turns into the middle of a cell, or null while a window covers it; on the libGDX thread. */
	public static int[] cellPoint(int cx, int cy) {
		ARAMapLayer layer = map().getLayer(eLayerKind.LAYER_FIELD);
		Vector2 s = layer.getScreenPos(new CellPos(cx, cy), null).add(18, 18);
		int x = (int) ((s.x - InputManager.zoomFocus.x) / InputManager.zoomValue + Gdx.graphics.getWidth() / 2f);
		float fy = Gdx.graphics.getHeight() - InputManager.zoomFocus.y;
		int y = (int) ((s.y - fy) / InputManager.zoomValue + Gdx.graphics.getHeight() / 2f);
		return x < 0 || y < 0 || x >= Gdx.graphics.getWidth() || y >= Gdx.graphics.getHeight() || covered(x, y) ? null : new int[] {x, y};
	}

	/** Whether a screen point lies on a shown button of the editor's bar (a tap there presses it); on the libGDX thread. */
	static boolean onBar(Object editor, int[] p) throws Exception {
		Field f = editor.getClass().getDeclaredField("mButtonsVertices");
		f.setAccessible(true);
		for (int i = 0; i < 6; i++) {
			if (!bar(editor, i).isVisible()) continue;
			float[] v = ((float[][]) f.get(editor))[i];
			Vector3 a = SogonSogonApp.instance.getCamera().project(new Vector3(v[0], v[1], 0));
			Vector3 b = SogonSogonApp.instance.getCamera().project(new Vector3(v[6], v[4], 0));
			int y = Gdx.graphics.getHeight() - p[1];
			if (p[0] >= a.x - 4 && p[0] <= b.x + 4 && y >= a.y - 4 && y <= b.y + 4) return true;
		}
		return false;
	}

	/** Taps the middle of a cell of the map, at a point no window covers, through the game's input. */
	static void tapCell(World w, int cx, int cy) throws Exception {
		int[] p = w.h.onGdxThread(() -> cellPoint(cx, cy));
		if (p == null) throw new AssertionError("a window covers cell " + cx + "," + cy);
		touchMap(w, p);
	}

	/**
	 * Moves the editor's preview, as a user would, to the first floor cell from row `fromRow` on
	 * (not one of `not`) that shows with the buttons of the bar it brings clear of the windows;
	 * returns that cell.
	 */
	static CellPos moveToClearCell(World w, Object editor, int fromRow, int[] buttons, CellPos... not) throws Exception {
		for (int cy = fromRow; cy < map().getHeight(); cy++) {
			next:
			for (int cx = 0; cx < map().getWidth(); cx++) {
				for (CellPos n : not) if (n.x == cx && n.y == cy) continue next;
				final int x = cx, y = cy;
				if (w.h.onGdxThread(() -> cellPoint(x, y) == null || onBar(editor, cellPoint(x, y)))) continue;
				tapCell(w, cx, cy);
				w.h.step(1);
				boolean clear = w.h.onGdxThread(() -> {
					for (int b : buttons) if (barPoint(editor, b) == null) return false;
					return true;
				});
				if (clear) return new CellPos(cx, cy);
			}
		}
		throw new AssertionError("no cell shows the bar clear of the windows");
	}

	/** Taps a placed object where it is drawn, at a point no window covers. */
	static void tapObject(World w, SceneObject o) throws Exception {
		int[] p = w.h.onGdxThread(() -> {
			Stage stage = SogonSogonApp.instance.getStage();
			for (int y = 0; y < Gdx.graphics.getHeight(); y += 4) {
				for (int x = 0; x < Gdx.graphics.getWidth(); x += 4) {
					Vector2 sp = stage.screenToStageCoordinates(new Vector2(x, y));
					if (stage.hit(sp.x, sp.y, true) == null
							&& map().pick(SogonSogonApp.instance.getCamera().getPickRay(x, y)) == o) return new int[] {x, y};
				}
			}
			throw new AssertionError("the object is nowhere on the screen");
		});
		touchMap(w, p);
	}

	@Test
	public void homeInfoOpenCloseWiderAndVisits() throws Exception {
		try (World w = World.enter("ann", 1, a -> a.money = 1000)) {
			Peer bob = w.peer("bob");
			goHome(w);
			w.h.onGdxThread(() -> {
				assertEquals("ann", map().ownerName);
				assertTrue(map().enableEdit);
				// DMID's floor (GRASS, in two shades) and wall (WOOD) over the theme's
				assertEquals(tileId("GRASS_01"), tileAt(2, 15));
				assertEquals(tileId("GRASS_02"), tileAt(3, 15));
				assertEquals(tileId("WOOD"), tileAt(5, 13));
				assertEquals(tileId("FOREST_WALL"), tileAt(5, 5));
				return null;
			});

			openHomeInfo(w);
			assertEquals(1, w.sent("MYR").size());
			assertEquals("Forest", w.text("nwHomeInfo", "lblThemeName"));
			assertEquals("20", w.h.onGdxThread(() -> World.<NumberImage>find("pnlXSize", "niXSize").getValue()));
			assertEquals("0,20", w.h.onGdxThread(() -> World.<NumberImage>find("nwHomeInfo", "niHaveLimit").getValue()));

			// the welcome text: Edit → the input dialog → DMPF, kept escaped
			w.h.click(w.child("nwHomeInfo", "btnEditComment"));
			w.answerDialog("Hi all!");
			w.h.stepUntil(() -> "Hi all!".equals(World.<Label>find("nwHomeInfo", "lblProfile").getText().toString()), 5);
			assertEquals(StringUtil.encodeString("Hi all!", null), w.account.homeComment);

			// closed: bob is turned away at the door
			w.h.click(w.child("pnlOpenClose", "btnOpenClose"));
			w.h.stepUntil(() -> !w.account.homeOpen, 5);
			assertEquals("0", w.sent("DMOPEN").get(0)[1]);
			bob.send("RIN;ann");
			assertTrue(bob.await("SAY")[5].contains("closed"));
			assertEquals("town", bob.account.room);

			// one column wider for 300 gold: Add → the expand form → DMSIZEX → the map grows
			w.h.click(w.child("pnlXSize", "btnAdd"));
			w.h.stepUntil(() -> World.shown("nwExpand"), 5);
			assertEquals("300", w.h.onGdxThread(() -> World.<NumberImage>find("btnBuyGold", "niGoldPrice").getValue()));
			w.h.click(InventoryTest.at(w, "nwExpand", "pnlAdd", "btnBuyGold"));
			confirm(w);
			w.h.stepUntil(() -> map().getWidth() == 21 && "21".equals(World.<NumberImage>find("pnlXSize", "niXSize").getValue()), 5);
			assertEquals(1, w.sent("DMSIZEX").size());
			assertEquals(700, w.account.money);
			assertFalse(w.h.onGdxThread(() -> World.shown("nwExpand")));
			assertEquals(tileId("GRASS_01"), (int) w.h.onGdxThread(() -> tileAt(20, 15)));

			// bob cannot pay for a bigger home: 100 gold, no stars
			bob.account.money = 100;
			bob.send("DMSIZEY");
			assertTrue(bob.await("SAY")[5].contains("Not enough gold"));
			bob.send("DMSIZEYC");
			assertTrue(bob.await("SAY")[5].contains("Not enough stars"));
			assertEquals(20, bob.account.homeH);

			// open again: bob comes in and reads the welcome text
			w.h.click(w.child("pnlOpenClose", "btnOpenClose"));
			w.h.stepUntil(() -> w.account.homeOpen, 5);
			bob.send("RIN;ann");
			String[] dmid = bob.await("DMID");
			assertEquals("21", dmid[3]);
			assertEquals("0", dmid[10]);
			assertEquals(w.account.homeComment, dmid[11]);
			w.h.stepUntil(() -> GameScreen.instance.getUserObject(bob.account.uid) != null, 5);
			w.h.click(w.child("nwHomeInfo", "btnClose"));

			// bob's home, from his megaphone banner: the target window's Room
			bob.send("V2BROAD;0;100;" + StringUtil.encodeString("come over", null));
			w.h.stepUntil(() -> World.shown("nwBroad"), 5);
			w.h.click(w.child("nwBroad", "btnTouch"));
			w.h.stepUntil(() -> World.shown("nwTarget2"), 5);
			w.h.click(w.child("nwTarget2", "btnAddMenu"));
			w.h.click(w.child("nwTarget2", "btnRoom"));
			w.h.stepUntil(() -> "bob".equals(map().ownerName), 10);
			w.waitInWorld();
			assertEquals("bob", w.sent("RIN").get(1)[1]);
			assertFalse(w.h.onGdxThread(() -> map().enableEdit));
			assertEquals("home:bob", w.account.room);
		}
	}

	@Test
	public void placeTurnMoveAndTakeBackAnObjectAndLayTiles() throws Exception {
		try (World w = World.enter("ann", 1, a -> {
			a.inventory.put(2, new Account.Item(900, "M001", 0xa07040, 2));
			a.inventory.put(3, new Account.Item(901, "T001", 0, 3));
		})) {
			Peer bob = w.peer("bob");
			// not at home: the stand-in says where it may be used
			bob.account.inventory.put(2, new Account.Item(902, "M001", 0, 1));
			bob.send("MOUSE;2;0;5;16");
			assertTrue(bob.await("SAY")[5].contains("own home"));
			// at home it stands; nothing else may stand on its cell, nor anything above the wall
			bob.send("RIN;");
			bob.await("UPIN");
			bob.send("MOUSE;2;0;5;16");
			assertEquals("M001", bob.await("DIN")[5]);
			assertEquals(5, bob.account.homeObjects.get(0).cx);
			bob.account.inventory.put(3, new Account.Item(903, "M001", 0, 2));
			bob.send("MOUSE;3;0;5;16");
			assertTrue(bob.await("SAY")[5].contains("already stands"));
			bob.send("MOUSE;3;0;5;4");
			assertTrue(bob.await("SAY")[5].contains("cannot go there"));
			assertEquals(1, bob.account.homeObjects.size());

			goHome(w);
			// the whole floor (row 14 down) shows clear of the HUD: each of its cells takes a tap
			w.h.stepUntil(() -> Math.abs(InputManager.zoomValue - 1200f / Gdx.graphics.getWidth()) < 0.002f, 10);
			w.h.onGdxThread(() -> {
				for (int cy = 14; cy < map().getHeight(); cy++) {
					for (int cx = 0; cx < map().getWidth(); cx++) assertNotNull("floor cell " + cx + "," + cy, cellPoint(cx, cy));
				}
				return null;
			});

			// the box: Use → confirm → USE → MOEDIT → the bar (Turn, OK, Cancel) over a preview
			use(w, "M001", true);
			w.h.stepUntil(() -> MOUtil.instance.isRunning(), 5);
			assertEquals("2", w.sent("USE").get(0)[1]);
			assertFalse(w.h.onGdxThread(() -> World.shown("nwInventory2")));
			assertFalse(w.h.onGdxThread(() -> bar(MOUtil.instance, 5).isVisible()));
			// a tap moves the preview to a cell; turned once (down → left), OK
			CellPos first = moveToClearCell(w, MOUtil.instance, 14, new int[] {4, 2, 3});
			tapBar(w, MOUtil.instance, 4);
			tapBar(w, MOUtil.instance, 2);
			w.h.stepUntil(() -> placed("M001") != null && held("M001") == 1, 5);
			assertEquals("2;3;" + first.x + ";" + first.y, String.join(";", w.sent("MOUSE").get(0)).substring(6));
			w.h.onGdxThread(() -> {
				assertFalse(MOUtil.instance.isRunning());
				assertEquals(first.x, placed("M001").cellPos.x);
				assertEquals(first.y, placed("M001").cellPos.y);
				assertEquals(eDirection.DIR_LEFT, placed("M001").getDirection());
				return null;
			});
			assertEquals(1, w.account.homeObjects.size());

			// the second box: Cancel places nothing
			use(w, "M001", true);
			w.h.stepUntil(() -> MOUtil.instance.isRunning(), 5);
			moveToClearCell(w, MOUtil.instance, 14, new int[] {3}, first);
			tapBar(w, MOUtil.instance, 3);
			assertFalse(w.h.onGdxThread(() -> MOUtil.instance.isRunning()));
			assertEquals(1, w.sent("MOUSE").size());

			// move mode on in the home info; a tap on the box selects it (Edit, Get, Cancel)
			openHomeInfo(w);
			w.h.click(w.child("pnlMoveMode", "btnMoveMode"));
			w.h.click(w.child("nwHomeInfo", "btnClose"));
			SceneObject box = w.h.onGdxThread(() -> placed("M001"));
			tapObject(w, box);
			assertTrue(w.h.onGdxThread(() -> MOUtil.instance.isRunning() && bar(MOUtil.instance, 1).isVisible()));
			// Edit, another cell, OK → MOMOV → the box stands there
			tapBar(w, MOUtil.instance, 5);
			CellPos second = moveToClearCell(w, MOUtil.instance, first.y, new int[] {2}, first);
			tapBar(w, MOUtil.instance, 2);
			w.h.stepUntil(() -> placed("M001") != null && placed("M001").cellPos.x == second.x && placed("M001").cellPos.y == second.y, 5);
			String[] mov = w.sent("MOMOV").get(0);
			assertEquals(String.valueOf(box.objectID), mov[1]);
			assertEquals(second.x, w.account.homeObjects.get(0).cx);

			// Get takes it back into the bag (MORET → COUT, PIT)
			tapObject(w, w.h.onGdxThread(() -> placed("M001")));
			tapBar(w, MOUtil.instance, 1);
			w.h.stepUntil(() -> placed("M001") == null && held("M001") == 2, 5);
			assertEquals(String.valueOf(box.objectID), w.sent("MORET").get(0)[1]);
			assertTrue(w.account.homeObjects.isEmpty());

			// floor tiles: Use → MOEDIT → OK lays one (DMCHGTL) and the preview steps a row down
			use(w, "T001", false);
			w.h.stepUntil(() -> HTUtil.instance.isRunning(), 5);
			CellPos floor = moveToClearCell(w, HTUtil.instance, 14, new int[] {2, 3});
			tapBar(w, HTUtil.instance, 2);
			w.h.stepUntil(() -> tileAt(floor.x, floor.y) == tileId("R001") && held("T001") == 2, 5);
			assertEquals("3;0;" + floor.x + ";" + floor.y, String.join(";", w.sent("MOUSE").get(1)).substring(6));
			assertEquals(floor.y + 1, (int) w.h.onGdxThread(() -> {
				Field f = HTUtil.class.getDeclaredField("mCellPos");
				f.setAccessible(true);
				return ((CellPos) f.get(HTUtil.instance)).y;
			}));
			// and the wall: a tile on row 13
			CellPos wall = moveToClearCell(w, HTUtil.instance, 13, new int[] {2, 3});
			assertEquals(13, wall.y);
			tapBar(w, HTUtil.instance, 2);
			w.h.stepUntil(() -> tileAt(wall.x, 13) == tileId("R001") && held("T001") == 1, 5);
			tapBar(w, HTUtil.instance, 3);
			assertFalse(w.h.onGdxThread(() -> HTUtil.instance.isRunning()));
			assertEquals(2, w.account.homeTiles.size());

			// coming home again, the tiles are still there (DMCHGTLS)
			w.server.moveTo("ann", "town");
			w.h.stepUntil(() -> map().mapType == ARAMapObject.eMapType.MT_NORMAL, 10);
			w.waitInWorld();
			goHome(w);
			w.h.onGdxThread(() -> {
				assertEquals(tileId("R001"), tileAt(floor.x, floor.y));
				assertEquals(tileId("R001"), tileAt(wall.x, 13));
				assertEquals(tileId("WOOD"), tileAt(wall.x + 1, 13));
				return null;
			});
		}
	}
}
