package com.prinolor.testutil;

import com.prinolor.SogonSogonApp;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs the real SogonSogonApp headless, as the desktop window would (1280x720 unless told otherwise), on a GL that draws
 * nothing. The test drives frames and input on the libGDX thread. Local files (userdata/) are
 * written in surefire's working directory, target/test-run.
 */
public final class GdxTestHarness implements ApplicationListener, AutoCloseable {
	public static final int WIDTH = 1280, HEIGHT = 720;
	private final int width, height;

	public final SogonSogonApp game;
	private final CountDownLatch created = new CountDownLatch(1), disposed = new CountDownLatch(1);
	private volatile Throwable createFailure;
	private final HeadlessApplication app;
	private final TestInput input = new TestInput();
	private volatile Thread gdxThread;

	/** Removes what earlier runs wrote, so the program starts as on a new machine. */
	public static void clearLocalFiles() {
		for (String dir : new String[] {"userdata", "caches", "stickers", "npcs"}) {
			new java.io.File(dir).mkdirs();
			new com.badlogic.gdx.files.FileHandle(dir).deleteDirectory();
		}
	}

	public GdxTestHarness() throws Exception {
		this(WIDTH, HEIGHT);
	}

	/** A window of another size (1920x1080 and up gives the large UI). */
	public GdxTestHarness(int width, int height) throws Exception {
		this.width = width;
		this.height = height;
		// without a server setting the built-in host names would be looked up: a closed loopback port instead
		if (System.getProperty("sogon.server", "").isEmpty()) System.setProperty("sogon.server", "127.0.0.1:1");
		this.game = new SogonSogonApp(width, height);
		Gdx.gl = Gdx.gl20 = StubGL.create();
		HeadlessApplicationConfiguration cfg = new HeadlessApplicationConfiguration();
		cfg.updatesPerSecond = 60;
		app = new HeadlessApplication(this, cfg);
		if (!created.await(60, TimeUnit.SECONDS)) throw new AssertionError("create() did not finish");
		if (createFailure != null) throw new AssertionError("create() failed", createFailure);
	}

	/** True once the program has ended (dispose() ran). */
	public boolean exited() {
		return disposed.getCount() == 0;
	}

	/** Runs n frames, about 1/60 s apart as the clock goes; none once the program has ended. */
	public void step(int n) throws Exception {
		for (int i = 0; i < n && !exited(); i++) {
			onGdxThread(() -> {
				MockGraphics g = (MockGraphics) Gdx.graphics;
				g.updateTime();
				g.incrementFrameId();
				game.render();
				return null;
			});
			Thread.sleep(5);
		}
	}

	/** Runs frames until the condition holds, or fails after the given seconds. */
	public void stepUntil(Callable<Boolean> condition, double seconds) throws Exception {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (exited() || !onGdxThread(condition)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in " + seconds + " s");
			step(1);
			Thread.sleep(15);
		}
	}

	public <T> T onGdxThread(Callable<T> c) throws Exception {
		if (Thread.currentThread() == gdxThread) return c.call();
		CompletableFuture<T> f = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			try { f.complete(c.call()); } catch (Throwable t) { f.completeExceptionally(t); }
		});
		long end = System.currentTimeMillis() + 60000;
		try {
			// a runnable posted just as the program ends never runs: stop waiting once dispose() has run
			while (true) {
				try {
					return f.get(10, TimeUnit.MILLISECONDS);
				} catch (TimeoutException e) {
					if (exited()) return null;
					if (System.currentTimeMillis() > end) throw e;
				}
			}
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Exception) throw (Exception) e.getCause();
			throw new AssertionError(e.getCause());
		}
	}

	/** The named control, as the game's own lookup finds it. */
	public <T extends Actor> T actor(String name) throws Exception {
		return onGdxThread(() -> UILib.instance.<T>getActor(name));
	}

	/** The named control inside the named window or panel, as the forms look it up. */
	public <T extends Actor> T actor(String parent, String name) throws Exception {
		return onGdxThread(() -> UILib.instance.<T>getActor(UILib.instance.<com.badlogic.gdx.scenes.scene2d.Group>getActor(parent), name));
	}

	/** From the first start: ticks both terms, agrees and waits for the login screen. */
	public void toLoginScreen() throws Exception {
		stepUntil(() -> UILib.instance.getActor("pnlContract").isVisible() || UILib.instance.getActor("nwLogin").isVisible(), 6);
		if (!this.<Actor>actor("nwLogin").isVisible()) {
			click(actor("pnlContract", "btnConfirm1"));
			click(actor("pnlContract", "btnConfirm2"));
			click(actor("pnlContract", "btnAgree"));
		}
		stepUntil(() -> UILib.instance.getActor("nwLogin").isVisible(), 3);
	}

	/** Taps the middle of the named control through the game's input, as a user would. */
	public void click(String name) throws Exception {
		Actor a = actor(name);
		if (a == null) throw new AssertionError("no control " + name);
		click(a);
	}

	public void click(Actor a) throws Exception {
		onGdxThread(() -> {
			Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
			SogonSogonApp.instance.getStage().stageToScreenCoordinates(p);
			input.processor.touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
			input.processor.touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
			return null;
		});
		step(2);
	}

	public void key(int keycode) throws Exception {
		onGdxThread(() -> {
			input.processor.keyDown(keycode);
			input.processor.keyUp(keycode);
			return null;
		});
		step(2);
	}

	public void type(String text) throws Exception {
		onGdxThread(() -> {
			for (char c : text.toCharArray()) input.processor.keyTyped(c);
			return null;
		});
		step(1);
	}

	/** Closes the window: exit, then pause() and dispose() as the backend calls them. */
	@Override public void close() throws Exception {
		app.exit();
		if (!disposed.await(60, TimeUnit.SECONDS)) throw new AssertionError("dispose() did not run");
	}

	@Override public void create() {
		gdxThread = Thread.currentThread();
		try {
			Gdx.graphics = new MockGraphics() {
				@Override public int getWidth() { return width; }
				@Override public int getHeight() { return height; }
				@Override public int getBackBufferWidth() { return width; }
				@Override public int getBackBufferHeight() { return height; }
			};
			Gdx.input = input;
			game.create();
			game.resize(width, height);
		} catch (Throwable t) {
			createFailure = t;
		} finally {
			created.countDown();
		}
	}

	@Override public void render() { }
	@Override public void resize(int w, int h) { game.resize(w, h); }
	@Override public void pause() { game.pause(); }
	@Override public void resume() { game.resume(); }
	@Override public void dispose() {
		try { game.dispose(); } finally { disposed.countDown(); }
	}

	/** Touches the screen at (x, y) (pixels from the top left) through the game's input, where Gdx.input.getX/getY read it too. */
	public void touch(int x, int y) throws Exception {
		onGdxThread(() -> {
			input.x = x;
			input.y = y;
			input.processor.touchDown(x, y, 0, Input.Buttons.LEFT);
			input.processor.touchUp(x, y, 0, Input.Buttons.LEFT);
			return null;
		});
		step(2);
	}

	/** Keeps the processor the game installs, which MockInput drops, and the last point touch() touched. */
	static final class TestInput extends MockInput {
		volatile InputProcessor processor;
		volatile int x, y;
		@Override public void setInputProcessor(InputProcessor p) { processor = p; }
		@Override public InputProcessor getInputProcessor() { return processor; }
		@Override public int getX() { return x; }
		@Override public int getY() { return y; }
		@Override public int getX(int pointer) { return x; }
		@Override public int getY(int pointer) { return y; }
	}
}
