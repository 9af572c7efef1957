package com.prinolor.scenes.trade;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.HaveItem;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.avatar.UserObject;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.testutil.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

/** Steps the trading tests share: controls by path, the confirm dialog, taps in the world, what the bag holds. */
public final class Trading {
	private Trading() {
	}

	/** A control found by its names from a window down, as the forms look them up. */
	static Actor at(World w, String... path) throws Exception {
		return w.h.onGdxThread(() -> {
			Actor a = com.prinolor.ui.UILib.instance.getActor(path[0]);
			for (int i = 1; i < path.length; i++) a = com.prinolor.ui.UILib.instance.getActor((Group) a, path[i]);
			if (a == null) throw new AssertionError("no control " + String.join("/", path));
			return a;
		});
	}

	static String label(World w, String... path) throws Exception {
		Actor a = at(w, path);
		return w.h.onGdxThread(() -> ((Label) a).getText().toString());
	}

	static boolean visible(World w, String... path) throws Exception {
		Actor a = at(w, path);
		return w.h.onGdxThread(() -> {
			for (Actor x = a; x != null; x = x.getParent()) if (!x.isVisible()) return false;
			return true;
		});
	}

	/** Presses OK on the confirm dialog the game shows. */
	static void confirm(World w) throws Exception {
		w.h.stepUntil(() -> World.shown("fwMessage"), 3);
		w.h.click(w.child("fwMessage", "btnOK"));
	}

	/** A private field of a form. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object form, String name) throws Exception {
		java.lang.reflect.Field f = form.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(form);
	}

	/** Taps the button of a form's item list whose parallel HaveItem list holds the code. */
	static void tapItem(World w, Object form, String buttons, String items, String code) throws Exception {
		Actor b = w.h.onGdxThread(() -> {
			Array<Actor> slots = field(form, buttons);
			Array<HaveItem> list = field(form, items);
			for (int i = 0; i < list.size; i++) if (list.get(i).code.equals(code)) return slots.get(i);
			throw new AssertionError("no slot shows " + code);
		});
		com.prinolor.scenes.items.InventoryTest.scrollTo(w, b);
		w.h.click(b);
	}

	/** Runs the screen's touch through the given point: down and up. */
	static void touch(int x, int y) {
		Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT);
		Gdx.input.getInputProcessor().touchUp(x, y, 0, Input.Buttons.LEFT);
	}

	/** Taps another player where the game draws them, clear of every window. */
	static void tapUser(World w, String nick) throws Exception {
		w.h.stepUntil(() -> GameScreen.instance.getUserObject(nick) != null, 5);
		w.h.stepUntil(() -> {
			UserObject u = GameScreen.instance.getUserObject(nick);
			Stage stage = SogonSogonApp.instance.getStage();
			for (int y = 0; y < Gdx.graphics.getHeight(); y += 10) {
				for (int x = 0; x < Gdx.graphics.getWidth(); x += 10) {
					Vector2 p = stage.screenToStageCoordinates(new Vector2(x, y));
					if (stage.hit(p.x, p.y, true) == null
							&& GameScreen.instance.getMapObject().pick(SogonSogonApp.instance.getCamera().getPickRay(x, y)) == u) {
						touch(x, y);
						return true;
					}
				}
			}
			return false;
		}, 5);
		w.h.step(2);
	}

	/** How many of a code the player holds, as the client knows it. */
	static int held(String code) {
		int n = 0;
		for (HaveItem it : PlayerObject.instance.getHaveItems()) if (it.code.equals(code)) n += it.count;
		return n;
	}

	/** How many of a code an account of the stand-in holds. */
	static int held(com.prinolor.stub.server.Account a, String code) {
		int n = 0;
		for (com.prinolor.stub.server.Account.Item it : a.inventory.values()) if (it.code.equals(code)) n += it.count;
		return n;
	}

	/** Types a number on the calculator the game opened (nwCal) and presses its OK. */
	static void calculator(World w, int value) throws Exception {
		w.h.stepUntil(() -> World.shown("nwCal"), 3);
		w.h.click(w.child("nwCal", "btnC"));
		for (char c : String.valueOf(value).toCharArray()) w.h.click(w.child("nwCal", "btn" + c));
		w.h.click(w.child("nwCal", "btnOk"));
	}

	/**
	 * Taps a player's shop or away board (`mShopBoardButton`, `mAwayBoardButton`) where the game
	 * draws it over their head (the board is not a stage actor: the game tests the ray against its
	 * drawn corners), clear of every window.
	 */
	public static void tapBoard(World w, com.prinolor.avatar.CharacterObject who, String name) throws Exception {
		w.h.stepUntil(() -> {
			Actor board = field(who, com.prinolor.avatar.CharacterObject.class, name);
			if (board == null || !board.isVisible()) return false;
			float[] v = com.prinolor.common.RenderObject.calcRenderedVertices(board, new float[12]);
			Stage stage = SogonSogonApp.instance.getStage();
			for (int y = 0; y < Gdx.graphics.getHeight(); y += 5) {
				for (int x = 0; x < Gdx.graphics.getWidth(); x += 5) {
					Vector2 p = stage.screenToStageCoordinates(new Vector2(x, y));
					if (stage.hit(p.x, p.y, true) == null && com.badlogic.gdx.math.Intersector.intersectRayTriangles(
							SogonSogonApp.instance.getCamera().getPickRay(x, y), v, new short[] {0, 1, 2, 2, 3, 0}, 3, null)) {
						touch(x, y);
						return true;
					}
				}
			}
			return false;
		}, 5);
		w.h.step(2);
	}

	/** A private field declared by the given class. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, Class<?> c, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** Taps a control at a point of its own (local coordinates), through the game's input. */
	static void clickAt(World w, Actor a, float x, float y) throws Exception {
		w.h.onGdxThread(() -> {
			Vector2 p = a.localToStageCoordinates(new Vector2(x, y));
			SogonSogonApp.instance.getStage().stageToScreenCoordinates(p);
			touch((int) p.x, (int) p.y);
			return null;
		});
		w.h.step(2);
	}
}
