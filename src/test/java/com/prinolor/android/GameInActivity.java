package com.prinolor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;

import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.stub.server.StandInServer;
import com.prinolor.testutil.StubGL;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * SogonSogonActivity started as Android starts it, with the test playing its GL thread: Robolectric
 * never gives libGDX a surface, so the first frame (create, resize) and every later frame
 * (posted runnables, input events, render) run here, on the main thread, with the stub GL.
 * Use with @Config(qualifiers = "w1280dp-h720dp-land"), a 1280x720 screen (the HD layout).
 */
final class GameInActivity implements AutoCloseable {
	static final int WIDTH = 1280, HEIGHT = 720;

	/** The stand-in game server, in this JVM on a free loopback port. */
	final StandInServer server = new StandInServer();
	final ActivityController<SogonSogonActivity> controller;
	final SogonSogonActivity activity;
	final SogonSogonApp game;
	private boolean disposed;

	GameInActivity() throws Exception {
		server.start(0);
		System.setProperty("sogon.server", "127.0.0.1:" + server.getPort());
		// an installed app is signed; setupSign reads the signatures
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("30820001") };
		controller = Robolectric.buildActivity(SogonSogonActivity.class).setup();
		activity = controller.get();
		game = SogonSogonApp.instance;
		idle();

		// the surface comes: GL, its size, then the listener's create() and resize()
		Gdx.gl = Gdx.gl20 = StubGL.create();
		((AndroidGraphics) Gdx.graphics).setGL20(Gdx.gl20);
		setGraphics("glVersion", new GLVersion(Application.ApplicationType.Android, "OpenGL ES 2.0", "stub", "StubGL"));
		setGraphics("width", WIDTH);
		setGraphics("height", HEIGHT);
		game.create();
		game.resize(WIDTH, HEIGHT);
		idle();
	}

	private static void setGraphics(String name, Object value) throws Exception {
		Field f = AndroidGraphics.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(Gdx.graphics, value);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One frame as AndroidGraphics.onDrawFrame runs it: runnables, input events, render. */
	void frame() throws Exception {
		Field frameId = AndroidGraphics.class.getDeclaredField("frameId");
		frameId.setAccessible(true);
		setGraphics("deltaTime", 1 / 60f);
		AndroidApplication app = activity;
		Array<Runnable> posted;
		synchronized (app.getRunnables()) {
			posted = new Array<>(app.getRunnables());
			app.getRunnables().clear();
		}
		for (Runnable r : posted) r.run();
		app.getInput().processEvents();
		game.render();
		frameId.set(Gdx.graphics, frameId.getLong(Gdx.graphics) + 1);
		idle();
	}

	void step(int n) throws Exception {
		for (int i = 0; i < n; i++) frame();
	}

	/** Runs frames (about 10 ms apart, so the network thread can answer) until the condition holds. */
	void stepUntil(Callable<Boolean> condition, double seconds) throws Exception {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in " + seconds + " s");
			frame();
			Thread.sleep(10);
		}
	}

	<T extends Actor> T actor(String name) {
		return UILib.instance.<T>getActor(name);
	}

	<T extends Actor> T actor(String parent, String name) {
		return UILib.instance.<T>getActor(UILib.instance.<Group>getActor(parent), name);
	}

	void click(String name) throws Exception {
		Actor a = actor(name);
		if (a == null) throw new AssertionError("no control " + name);
		click(a);
	}

	/** Taps the middle of the control through the game's input processor, as a finger would. */
	void click(Actor a) throws Exception {
		Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		game.getStage().stageToScreenCoordinates(p);
		InputProcessor in = Gdx.input.getInputProcessor();
		in.touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
		in.touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
		step(2);
	}

	/** What the client sent so far, e.g. "SAY;0;hi" (the stand-in's log, "> " taken off). */
	List<String> sent() {
		List<String> out = new ArrayList<>();
		for (String line : server.wire())
			if (line.startsWith("> ")) out.add(line.substring(2));
		return out;
	}

	/** The game's own terms, ticked and agreed, then the login screen. */
	void agreeTerms() throws Exception {
		Button contract = actor("pnlContract");
		click(actor("nwLogo"));
		stepUntil(contract::isVisible, 6);
		click(actor("pnlContract", "btnConfirm1"));
		click(actor("pnlContract", "btnConfirm2"));
		click(actor("pnlContract", "btnAgree"));
		stepUntil(() -> this.<Button>actor("nwLogin").isVisible(), 3);
	}

	/** The Android input dialog the game opened last: types the text and presses the button. */
	static void answerInputDialog(String text, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) throw new AssertionError("no input dialog");
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(button).performClick();
		idle();
	}

	/** A new character: its name typed in the Android input dialog, OK, then the server's NEW and SK. */
	void createCharacter(String name) throws Exception {
		click("btnNewAvatar");
		click(actor("nwCreateAvatar", "txtName"));
		answerInputDialog(name, DialogInterface.BUTTON_POSITIVE);
		click(actor("nwCreateAvatar", "btnOK"));
		stepUntil(() -> UserPref.instance.getUserShape(name) != null && !UserPref.instance.getUserShape(name).Key.isEmpty(), 5);
	}

	/** Start, the in-game notice that no Google account is linked, OK, then the world, loaded and playable. */
	void enterWorld(String name) throws Exception {
		agreeTerms();
		createCharacter(name);
		click(actor("nwLogin", "btnStart"));
		click(actor("fwMessage", "btnOK"));
		stepUntil(() -> GameScreen.instance != null && this.<Button>actor("nwChat").isVisible()
				&& PlayerObject.instance != null && PlayerObject.instance.enablePlay()
				&& !GameScreen.instance.runFadeIn && !GameScreen.instance.isFading(), 8);
	}

	/** The surface goes: the GL thread's last frame disposes the game, then the activity ends. */
	@Override
	public void close() {
		if (!disposed) {
			disposed = true;
			game.dispose();
		}
		controller.pause().stop().destroy();
		server.stop();
		System.clearProperty("sogon.server");
	}

	/** The button with this text in the view tree, or null. */
	static android.widget.Button findButton(android.view.View v, String text) {
		if (v instanceof android.widget.Button && text.equals(((android.widget.Button) v).getText().toString()))
			return (android.widget.Button) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.Button b = findButton(((android.view.ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}
}
