package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.CharacterObject;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.avatar.SceneObject;
import com.prinolor.stub.server.Activities;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import com.prinolor.SogonSogonApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;

import java.lang.reflect.Field;

import org.junit.Test;

/** Balloons and event objects: a tap on a balloon sends BBC; the first to reach it gets the gift with the reward effect. */
public class BalloonTest {
	static Button balloonOf(int uid) throws Exception {
		SceneObject o = GameScreen.instance.getSceneObject(uid);
		if (o == null) return null;
		Field f = SceneObject.class.getDeclaredField("mTouchBalloonButton");
		f.setAccessible(true);
		return (Button) f.get(o);
	}

	/** Whether the reward effect over the player is showing; on the libGDX thread. */
	static boolean rewardShown() throws Exception {
		Field f = CharacterObject.class.getDeclaredField("mRewardUI");
		f.setAccessible(true);
		Button b = (Button) f.get(PlayerObject.instance);
		return b != null && b.isVisible();
	}

	/** Taps the middle of a balloon where the world camera draws it, through the game's input. */
	static void tap(World w, Button balloon) throws Exception {
		w.h.onGdxThread(() -> {
			Vector3 p = SogonSogonApp.instance.getCamera().project(
					new Vector3(balloon.getX() + balloon.getWidth() / 2, balloon.getY() + balloon.getHeight() / 2, 0));
			InputProcessor in = Gdx.input.getInputProcessor();
			int x = (int) p.x, y = Gdx.graphics.getHeight() - (int) p.y;
			in.touchDown(x, y, 0, Input.Buttons.LEFT);
			in.touchUp(x, y, 0, Input.Buttons.LEFT);
			return null;
		});
		w.h.step(2);
	}

	@Test
	public void tappingABalloonGivesItsGiftOnceAndTheRoomSeesItGo() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");
			int before = w.h.onGdxThread(() -> PlayerObject.instance.checkItem("X001"));
			int uid = Activities.balloon(w.server, "town", "GIFT", 15, 1);
			w.h.stepUntil(() -> balloonOf(uid) != null && balloonOf(uid).isVisible(), 5);
			w.h.step(3);

			tap(w, balloonOf(uid));
			w.h.stepUntil(() -> !balloonOf(uid).isVisible(), 5);
			assertEquals("1", w.sent("BBC").get(0)[2]);
			w.h.stepUntil(BalloonTest::rewardShown, 3);
			assertEquals(before + 1, (int) w.h.onGdxThread(() -> PlayerObject.instance.checkItem("X001")));
			assertEquals(1020, w.account.money);
			assertEquals(String.valueOf(uid), bob.await("BBD")[2]);

			// gone: the late one is told so
			bob.send("BBC;" + uid + ";1");
			assertEquals("2", bob.await("BBD")[3]);
		}
	}
}
