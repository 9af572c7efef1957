/*
 * Runs the game activity under Robolectric and checks the Android shell's jobs: the loading dialog
 * and chat bar, the double-Back exit, a restart after a long absence, help pages through
 * HelpActivity, and game strings and format strings. startGame gives the package a signature,
 * builds a fresh activity and drains the main looper before each test. idle follows every step
 * whose effects are checked, so work posted to the main thread has run before the assertions.
 * Times are moved with ShadowSystemClock.
 */
package com.prinolor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.prinolor.SogonSogonApp;
import com.prinolor.common.StringEnum.eString;
import com.prinolor.biscuit.TermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The game activity as Android runs it. Robolectric has no GL surface, so the game's own create()
 * never runs here: these are the Android shell's jobs. SogonSogonActivity is instrumented so that its
 * System.currentTimeMillis() reads Robolectric's clock, which the tests move.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.badlogic.gdx.backends.android", "com.prinolor.android.SogonSogonActivity" })
public class SogonSogonActivityTest {
	// Kept so that the lifecycle tests can pause, stop, restart and resume the same activity.
	private ActivityController<SogonSogonActivity> controller;
	private SogonSogonActivity activity;

	@Before
	public void startGame() {
		// an installed app is signed; setupSign reads the signatures
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("30820001") };
		controller = Robolectric.buildActivity(SogonSogonActivity.class).setup();
		activity = controller.get();
		// Each test starts with nothing pending on the main looper.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pressBack() {
		// Sends both halves of a key press, as a device would, then drains the looper so that
		// toasts and finish() are visible.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void comesUpWithTheLoadingDialogAndAHiddenChatBar() {
		assertSame(activity, Gdx.app);
		assertNotNull(SogonSogonApp.instance);

		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		assertTrue(loading.isShowing());
		assertEquals("Loading... Please wait.", shadowOf((ProgressDialog) loading).getMessage().toString());
		activity.stopLoading();
		assertFalse(loading.isShowing());

		// The chat bar is reached through its SEND button's parent, and its first child is taken
		// as the text field.
		ViewGroup chatBar = (ViewGroup) GameInActivity.findButton(activity.getWindow().getDecorView(), "SEND").getParent();
		EditText chatEdit = (EditText) chatBar.getChildAt(0);
		assertEquals(View.INVISIBLE, chatBar.getVisibility());

		// Each setChatMode call is followed by idle so that any work it posts runs before the bar
		// is checked.
		activity.setChatMode(true, "#");
		idle();
		assertEquals(View.VISIBLE, chatBar.getVisibility());
		assertEquals("#", chatEdit.getText().toString());
		assertTrue(chatEdit.hasFocus());

		activity.setChatMode(false, "");
		idle();
		assertEquals(View.INVISIBLE, chatBar.getVisibility());
	}

	@Test
	public void backOnceWarnsAndTwiceWithinTwoSecondsExits() {
		pressBack();
		assertEquals("Press Back again to quit.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// 900 ms after the first press lies inside the exit window: past the 300 ms floor and
		// under two seconds.
		ShadowSystemClock.advanceBy(Duration.ofMillis(900));
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backPressesTooCloseOrTooFarApartDoNotExit() {
		pressBack();
		ShadowSystemClock.advanceBy(Duration.ofMillis(150));
		pressBack();                                   // under 300 ms: ignored
		assertFalse(activity.isFinishing());
		// Only the first press showed a toast; the ignored second press added none.
		assertEquals(1, ShadowToast.shownToastCount());

		// Added to the earlier 150 ms, this puts the press 2150 ms after the first one, past the
		// two-second window.
		ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
		pressBack();                                   // 2 s after the first: warns again
		assertFalse(activity.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void returnAfterFiveMinutesSchedulesARestart() {
		// Five minutes away reaches the restart threshold; the four-minute test below stays under
		// it.
		controller.pause().stop();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		// the instrumented activity's System.currentTimeMillis() is Robolectric's SystemClock
		long back = SystemClock.uptimeMillis();
		controller.restart().resume();
		idle();
		long now = SystemClock.uptimeMillis();

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC, alarm.getType());
		// back and now bracket the resume, so the alarm must trigger 1500 ms after some moment
		// between them. For example, back = 300000 and now = 300010 allow triggers from 301500 to
		// 301510.
		assertTrue(alarm.getTriggerAtMs() >= back + 1500 && alarm.getTriggerAtMs() <= now + 1500);
		Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
		// The restart goes through TermsActivity, the launcher, while the current activity
		// finishes.
		assertEquals(TermsActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aShortBreakResumesWithoutRestart() {
		controller.pause().stop();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
		controller.restart().resume();
		idle();

		// After four minutes no alarm is scheduled and the activity keeps running.
		assertNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertFalse(activity.isFinishing());
	}

	/** The game asks for a page; HelpActivity shows it and its close button finishes it. */
	private void opensHelpPage(Runnable ask, int nparam, String url) {
		// ask calls the game and should start HelpActivity; nparam selects the page and url is
		// what its WebView must load.
		ask.run();
		idle();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(nparam, help.getIntExtra("nparam", -1));

		// Robolectric records started activities without launching them, so HelpActivity is built
		// from the captured intent.
		HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		page.findViewById(R.id.btnConfirm).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void helpTermsAndMinimapOpenTheirPages() {
		// showHelp passes its argument through as nparam, while showTos uses 100.
		opensHelpPage(() -> SogonSogonApp.instance.showHelp(1), 1, "http://www.game.example/apps/help");
		opensHelpPage(() -> SogonSogonApp.instance.showTos(), 100, "http://www.game.example/apps/notice/tos.php");
		opensHelpPage(() -> SogonSogonApp.instance.showHelp(2), 2, "http://www.game.example/apps/minimap/map.php");
	}

	@Test
	public void everyGameStringResolvesOnAndroid() {
		// NONE is skipped; every other key must map to a non-empty Android string.
		for (eString key : eString.values())
			if (key != eString.NONE)
				assertFalse(key.name(), SogonSogonApp.instance.getString(key).isEmpty());
		// the two keys without an R constant are found by name
		assertEquals("Enter the coupon number.", SogonSogonApp.instance.getString(eString.input_coupon));
		assertEquals("You already have this sticker.", SogonSogonApp.instance.getString(eString.txt_stck_dup));
	}

	private static void assertFormats(String fmt, Object... args) {
		// A mismatched argument type makes String.format throw, and the contains checks catch any
		// argument that the format leaves out.
		String out = String.format(fmt, args);
		for (Object arg : args)
			assertTrue(fmt + " <- " + arg, out.contains(String.valueOf(arg)));
	}

	/** Each format string takes the arguments, in number and type, that its String.format caller passes. */
	@Test
	public void formatStringsTakeTheirCallersArguments() {
		SogonSogonApp game = SogonSogonApp.instance;
		// Each argument's type matches what its caller passes, e.g. an int for fmt_count and the
		// preformatted string "4,500" as fmt_goldbar's second argument.
		assertFormats(game.getString(eString.fmt_count), 120);
		assertFormats(game.getString(eString.fmt_addf), "Momo");
		assertFormats(game.getString(eString.fmt_addfam), "Momo");
		assertFormats(game.getString(eString.fmt_areyousure_giftbox), "Red hat");
		assertFormats(game.getString(eString.fmt_deluse), "Red hat");
		assertFormats(game.getString(eString.fmt_google), "salt1");
		assertFormats(game.getString(eString.fmt_delc), "Momo", 123456);
		assertFormats(game.getString(eString.fmt_trr_buy), "Red hat", 3);
		assertFormats(game.getString(eString.fmt_trr_sell), "Red hat", 3);
		assertFormats(game.getString(eString.fmt_goldbar), 10, "4,500");
		assertFormats(game.getString(eString.fmt_expcash), 30, "Inventory");
		assertFormats(game.getString(eString.fmt_expgold), 500, "gold", "Inventory");
		assertFormats(game.getString(eString.conf_quiz), 4321);
		// This string has no eString key, so it is read from the activity's resources through R.
		assertFormats(activity.getText(R.string.formatResultPurchaseCancel).toString(), 6);
	}
}
