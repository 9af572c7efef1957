package com.prinolor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.PaidStore;
import com.android.billingclient.api.Purchase;
import com.prinolor.iap3.Base64;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.scenes.main.MenuForm;
import com.prinolor.stub.server.Account;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stars on Android (the test plays the GL thread, see GameInActivity). The billing
 * stand-in never sells: a slot's purchase ends cancelled, with the cancel text and no star. Only
 * the test itself can play a paid store, by handing a purchase to the game's billing listeners.
 * The install offer opens the store page until the app is installed, then earns stars once; the
 * Unity Ads stand-in never has a video, so the video offer grants nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StarsOnAndroidTest {
	private static final String APP = "com.example.starapp";

	private static List<String[]> sent(GameInActivity g, String code) {
		List<String[]> out = new ArrayList<>();
		for (String line : g.sent()) {
			String[] f = line.split(";", -1);
			if (f[0].equals(code)) out.add(f);
		}
		return out;
	}

	private static String stars(GameInActivity g) {
		return g.<NumberImage>actor("nwBasicInfo", "niStar").getValue();
	}

	private static void openCashShop(GameInActivity g) throws Exception {
		// the world has faded in with its menu
		g.stepUntil(() -> MenuForm.instance.isVisible() && !GameScreen.instance.runFadeIn && !GameScreen.instance.isFading(), 10);
		g.click(g.actor("nwBasicInfo", "pnlMyStar"));
		g.stepUntil(() -> g.<Button>actor("nwCashShop").isVisible()
				&& !g.<Button>actor("nwCashShop", "btnSlot10").isDisabled(), 5);
	}

	@Test
	public void theStoreAnswersUnpaidAndOnlyTheTestsPaidPurchaseAddsStars() throws Exception {
		try (GameInActivity g = new GameInActivity()) {
			g.enterWorld("Momo");
			Account momo = g.server.account("Momo");
			openCashShop(g);

			g.click(g.actor("nwCashShop", "btnSlot10"));
			g.stepUntil(() -> "The purchase was cancelled (code 1).".equals(ShadowToast.getTextOfLatestToast()), 5);
			assertEquals("star10", sent(g, "BILL4").get(0)[1]);
			assertEquals("ONFAIL 1", sent(g, "BILLLOG").get(0)[1]);
			g.step(10);
			assertTrue(sent(g, "BILLF4").isEmpty());
			assertEquals(0, momo.stars);
			assertEquals("0", stars(g));

			// the test plays a store that was paid: its purchase, then its consume answer
			Purchase paid = PaidStore.purchased("star10", "t1");
			g.activity.bm.onPurchasesUpdated(PaidStore.ok(), Collections.singletonList(paid));
			g.activity.bm.onConsumeResponse(PaidStore.ok(), "t1");
			g.stepUntil(() -> "10".equals(stars(g)), 5);
			String[] billf4 = sent(g, "BILLF4").get(0);
			assertEquals("signature-t1", billf4[1]);
			assertEquals(Base64.encode(paid.getOriginalJson().getBytes()), billf4[2]);
			assertEquals(String.valueOf(g.activity.mHashCode), billf4[3]);
			assertEquals(10, momo.stars);
		}
	}

	/** The offer list's row, scrolled into view as a finger would. */
	private static Button row(GameInActivity g, int i) throws Exception {
		Button b = (Button) g.<Table>actor("nwMoreStar", "Table").getChildren().get(i);
		ScrollPane pane = g.actor("nwMoreStar", "ScrollPane");
		pane.layout();
		pane.scrollTo(b.getX(), b.getY(), b.getWidth(), b.getHeight());
		pane.updateVisualScroll();
		g.step(2);
		return b;
	}

	private static void openMoreStar(GameInActivity g) throws Exception {
		openCashShop(g);
		g.click(g.actor("nwCashShop", "btnMoreStar"));
		g.stepUntil(() -> g.<Button>actor("nwMoreStar").isVisible() && g.<Table>actor("nwMoreStar", "Table").getChildren().size == 4, 5);
	}

	private static String confirm(GameInActivity g, Button row) throws Exception {
		g.click(row);
		g.stepUntil(() -> g.<Button>actor("fwMessage").isVisible(), 3);
		String message = g.<Label>actor("fwMessage", "lblMessage").getText().toString();
		g.click(g.actor("fwMessage", "btnOK"));
		return message;
	}

	@Test
	public void theInstallOfferOpensTheStoreThenEarnsStarsOnceAndTheVideoNeverComes() throws Exception {
		try (GameInActivity g = new GameInActivity()) {
			g.enterWorld("Momo");
			openMoreStar(g);
			assertEquals("Star App", UILib.instance.<Label>getActor(row(g, 2), "lblTitle").getText().toString());

			// not installed: the store page for the app
			assertEquals("Install the app to get stars?", confirm(g, row(g, 2)));
			assertFalse(g.<Button>actor("nwMoreStar").isVisible());
			Intent market = null;
			for (long end = System.currentTimeMillis() + 3000; market == null && System.currentTimeMillis() < end; ) {
				Thread.sleep(20);
				GameInActivity.idle();
				market = shadowOf(g.activity).getNextStartedActivity();
			}
			assertEquals("market://details?id=" + APP, market.getDataString());
			assertTrue(sent(g, "V2ADINS").isEmpty());

			// installed now: the list says so, and the claim earns the stars once
			PackageInfo app = new PackageInfo();
			app.packageName = APP;
			shadowOf(g.activity.getPackageManager()).installPackage(app);
			openMoreStar(g);
			assertEquals("Star App (Installed)", UILib.instance.<Label>getActor(row(g, 2), "lblTitle").getText().toString());
			assertEquals("The app is installed. Get your stars for it?", confirm(g, row(g, 2)));
			g.stepUntil(() -> "3".equals(stars(g)), 5);
			assertEquals(APP, sent(g, "V2ADINS").get(0)[1]);
			g.stepUntil(() -> row(g, 2).isDisabled(), 3);

			// the video: asked, but no ad is ever ready, so nothing is shown or reported
			assertEquals("Watch a video to get stars?", confirm(g, row(g, 3)));
			g.step(20);
			assertTrue(sent(g, "V2MSGETV").isEmpty());
			assertEquals(3, g.server.account("Momo").stars);
		}
	}
}
