package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;

import com.prinolor.SogonSogonApp;
import com.prinolor.testutil.GdxTestHarness;
import com.prinolor.testutil.World;
import com.prinolor.util.InputManager;

import org.junit.Test;

/** Zoom: the mouse wheel zooms the world out and in, between the limits set from the window width. */
public class ZoomTest {
	private static float zoom(World w) throws Exception {
		return w.h.onGdxThread(() -> ((com.badlogic.gdx.graphics.OrthographicCamera) SogonSogonApp.instance.getCamera()).zoom);
	}

	@Test
	public void theWheelZoomsWithinTheLimits() throws Exception {
		try (World w = World.enter("ann")) {
			// 1280 wide: 1200/1280 at the start, 1.1 times that at most, 0.55 times at least
			float init = 1200f / GdxTestHarness.WIDTH;
			w.h.stepUntil(() -> Math.abs(InputManager.zoomValue - init) < 0.002f, 10);
			assertEquals(init * 1.1f, w.h.onGdxThread(() -> GameScreen.instance.mZoomMax), 0.0001f);

			w.wheel(10);
			w.h.stepUntil(() -> Math.abs(InputManager.zoomValue - init * 1.1f) < 0.002f, 10);
			w.h.step(30);
			assertEquals(init * 1.1f, zoom(w), 0.002f);

			w.wheel(-20);
			w.h.stepUntil(() -> Math.abs(InputManager.zoomValue - init * 0.55f) < 0.002f, 10);
			w.h.step(30);
			assertEquals(init * 0.55f, zoom(w), 0.002f);

			// one notch back out: 0.08 more
			w.wheel(1);
			w.h.stepUntil(() -> Math.abs(InputManager.zoomValue - (init * 0.55f + 0.08f)) < 0.002f, 10);
		}
	}
}
