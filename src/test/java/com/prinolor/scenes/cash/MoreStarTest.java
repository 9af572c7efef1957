package com.prinolor.scenes.cash;

import static com.prinolor.testutil.World.find;
import static com.prinolor.testutil.World.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolor.stub.server.ImageServer;
import com.prinolor.testutil.World;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.Test;

/**
 * Free stars on the desktop: the cash shop's More Star button asks for the offers, and
 * the list shows the hearts and gold offers, the app install (its picture from the image server)
 * and the video. Hearts buy a star once
 * an hour; the install and the video are Android's, so the desktop sends nothing for them.
 */
public class MoreStarTest {
	/** The rows of the offer list, top first; on the libGDX thread. */
	static Button row(int i) {
		return (Button) World.<Table>find("nwMoreStar", "Table").getChildren().get(i);
	}

	static String text(Button row, String label) {
		return ((Label) UILib.instance.getActor(row, label)).getText().toString();
	}

	/** Scrolls the list to the offer, as a finger would, and taps it. */
	static void tap(World w, int i) throws Exception {
		Button r = w.h.onGdxThread(() -> {
			Button b = row(i);
			ScrollPane pane = find("nwMoreStar", "ScrollPane");
			pane.layout();
			pane.scrollTo(b.getX(), b.getY(), b.getWidth(), b.getHeight());
			pane.updateVisualScroll();
			return b;
		});
		w.h.step(2);
		w.h.click(r);
	}

	/** Taps an offer, then OK (or Cancel) on the confirm dialog it raises, with its message. */
	static String confirm(World w, int row, boolean ok) throws Exception {
		tap(w, row);
		w.h.stepUntil(() -> shown("fwMessage"), 3);
		String message = w.text("fwMessage", "lblMessage");
		w.h.click(w.child("fwMessage", ok ? "btnOK" : "btnCancel"));
		return message;
	}

	@Test
	public void theOffersListAndHeartsBuyAStarOnceAnHour() throws Exception {
		ImageServer images = ImageServer.start(0);
		System.setProperty("sogon.images", images.base());
		try (World w = World.enter("ann", 1, a -> a.hearts[0] = 15)) {
			w.h.click(w.child("nwBasicInfo", "pnlMyStar"));
			w.h.stepUntil(() -> shown("nwCashShop"), 5);
			w.h.click(w.child("nwCashShop", "btnMoreStar"));
			w.h.stepUntil(() -> shown("nwMoreStar"), 5);
			assertFalse(w.h.onGdxThread(() -> shown("nwCashShop")));
			assertEquals("You need more stars.", w.text("nwToast", "lblText"));
			assertEquals(4, (int) w.h.onGdxThread(() -> World.<Table>find("nwMoreStar", "Table").getChildren().size));
			assertEquals("1 stars", w.h.onGdxThread(() -> text(row(0), "lblPrice")));
			assertEquals("Star App", w.h.onGdxThread(() -> text(row(2), "lblTitle")));
			assertEquals("Install it and get stars", w.h.onGdxThread(() -> text(row(2), "lblAdd")));
			assertEquals("Every 30 minutes", w.h.onGdxThread(() -> text(row(3), "lblInfo")));
			// the app's picture comes from the image server
			w.h.stepUntil(() -> {
				Drawable up = ((Button) UILib.instance.getActor(row(2), "btnImage")).getStyle().up;
				return up instanceof TextureRegionDrawable && ((TextureRegionDrawable) up).getRegion().getRegionWidth() == 64;
			}, 5);
			assertTrue(images.served().contains("/ads_starapp.png"));

			// hearts for a star: the price goes, the star comes, and the offer counts down an hour
			assertEquals("Trade hearts for stars?", confirm(w, 0, true));
			w.h.stepUntil(() -> w.account.stars == 1, 5);
			w.h.stepUntil(() -> row(0).isDisabled(), 5);
			assertEquals(5, w.account.hearts[0]);
			assertEquals("1", w.h.onGdxThread(() -> ((NumberImage) find("nwBasicInfo", "niStar")).getValue()));
			String clock = w.h.onGdxThread(() -> ((NumberImage) UILib.instance.getActor(row(0), "niDays")).getValue());
			assertTrue(clock, clock.matches("00.59.5\\d|01.00.00"));

			// gold: ann has 1000, the offer takes 500
			assertEquals("Use this offer?", confirm(w, 1, true));
			w.h.stepUntil(() -> w.account.stars == 2 && w.account.money == 500, 5);

			// the install (no installed-app check on the desktop) and the video ask, then send nothing
			assertEquals("Install the app to get stars?", confirm(w, 2, true));
			w.h.stepUntil(() -> !shown("nwMoreStar"), 3);
			w.h.click(w.child("nwBasicInfo", "pnlMyStar"));
			w.h.stepUntil(() -> shown("nwCashShop"), 5);
			w.h.click(w.child("nwCashShop", "btnMoreStar"));
			w.h.stepUntil(() -> shown("nwMoreStar"), 5);
			assertEquals("Watch a video to get stars?", confirm(w, 3, true));
			w.h.step(20);
			assertTrue(w.sent("V2ADINS").isEmpty());
			assertTrue(w.sent("V2MSGETV").isEmpty());
			assertEquals(2, w.account.stars);
		} finally {
			System.clearProperty("sogon.images");
			images.stop();
		}
	}
}
