package com.prinolor.scenes.cash;

import static com.prinolor.testutil.World.find;
import static com.prinolor.testutil.World.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.testutil.World;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.prinolor.SogonSogonApp;

import java.util.List;

import org.junit.Test;

/**
 * Buying stars on the desktop: the star panel asks the server for the price list, a slot
 * sends BILL4 with a fresh prepare code, and the server's echo of that code reaches the purchase,
 * which the desktop does not offer.
 */
public class CashShopTest {
	/** The text of the toast on screen, or "" when none shows; on the libGDX thread. */
	private static String toast() {
		return shown("nwToast") ? ((Label) find("nwToast", "lblText")).getText().toString() : "";
	}

	private static Button slot(String name) {
		return find("nwCashShop", name);
	}

	/** Taps the controls one after the other within one frame, as quick fingers would. */
	private static void tapAll(World w, Actor... controls) throws Exception {
		w.h.onGdxThread(() -> {
			Stage stage = SogonSogonApp.instance.getStage();
			for (Actor a : controls) {
				Vector2 p = stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
				Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
				Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
			}
			return null;
		});
	}

	@Test
	public void aSlotSendsThePrepareCodeAndTheEchoEndsInTheDesktopNotice() throws Exception {
		try (World w = World.enter("ann")) {
			w.h.click(w.child("nwBasicInfo", "pnlMyStar"));
			w.h.stepUntil(() -> shown("nwCashShop") && !slot("btnSlot10").isDisabled(), 5);
			assertEquals(1, w.sent("RECHARGE").size());
			assertEquals("1,200", w.h.onGdxThread(() -> ((NumberImage) UILib.instance.getActor(slot("btnSlot10"), "niWon")).getValue()));
			assertEquals("45,000", w.h.onGdxThread(() -> ((NumberImage) UILib.instance.getActor(slot("btnSlot500"), "niWon")).getValue()));

			w.h.click(w.child("nwCashShop", "btnSlot10"));
			w.h.stepUntil(() -> toast().equals("not available from desktop"), 5);
			List<String[]> bills = w.sent("BILL4");
			assertEquals(1, bills.size());
			assertEquals("star10", bills.get(0)[1]);
			assertTrue(bills.get(0)[2].matches("\\d{1,8}"));
			assertTrue(w.sent("BILLLOG").isEmpty());
			assertEquals(0, w.account.stars);
		}
	}

	/** A second tap before the first echo draws a new code: the first echo no longer matches. */
	@Test
	public void anEchoOfAnotherPrepareCodeIsLoggedAndStartsNothing() throws Exception {
		try (World w = World.enter("ann")) {
			w.h.click(w.child("nwBasicInfo", "pnlMyStar"));
			w.h.stepUntil(() -> shown("nwCashShop") && !slot("btnSlot50").isDisabled(), 5);

			tapAll(w, w.child("nwCashShop", "btnSlot10"), w.child("nwCashShop", "btnSlot50"));
			w.h.stepUntil(() -> w.sent("BILLLOG").size() == 1, 5);
			String[] bills10 = w.sent("BILL4").get(0), bills50 = w.sent("BILL4").get(1);
			String log = w.sent("BILLLOG").get(0)[1];
			assertTrue(log, log.startsWith("B1_ERROR star10:") && log.endsWith(":" + bills10[2] + " " + bills50[2]));
			// the second echo carries the code the client holds: only that one goes on
			w.h.stepUntil(() -> toast().equals("not available from desktop"), 5);
			w.h.step(30);
			assertEquals(1, w.sent("BILLLOG").size());
			assertEquals(1, w.account.bills.size());
			assertEquals("star50", w.account.bills.get(0)[1]);
		}
	}
}
