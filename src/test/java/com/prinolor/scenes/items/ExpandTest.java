/*
 * Opens the bag from the main menu, presses its expand button and checks the expand window's slot
 * count and gold price. It then buys one slot with gold and tries two purchases the account cannot
 * afford. Every purchase click is followed by confirm, which presses OK on the message box. A
 * refusal is detected by chatShows finding its text in the chat window.
 */
package com.prinolor.scenes.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.testutil.World;
import com.prinolor.ui.NumberImage;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.junit.Test;

/** Expanding the inventory: the bag's Expand → EXPAND → ExpandForm → pay → MAXINV; no money, the stand-in's refusal. */
public class ExpandTest {
	/**
	 * Looks only at direct children of the chat window's table and matches by substring, so the
	 * check holds whatever surrounds the message text.
	 */
	static boolean chatShows(String text) {
		for (Actor a : World.<Table>find("nwChat", "Table").getChildren()) {
			if (a instanceof Label && ((Label) a).getText().toString().contains(text)) return true;
		}
		return false;
	}

	private static void confirm(World w) throws Exception {
		w.h.stepUntil(() -> World.shown("fwMessage"), 3);
		w.h.click(w.child("fwMessage", "btnOK"));
	}

	@Test
	public void goldBuysASlotAndStarsThatAreNotThereAreRefused() throws Exception {
		try (World w = World.enter("ann", 1, a -> { a.money = 700; a.stars = 2; })) {
			w.h.click(w.child("nwMenu", "btnOpen"));
			w.h.click(w.child("nwMenu", "btnInven"));
			w.h.click(InventoryTest.at(w, "nwInventory2", "pnlExpandInven", "btnExpandInven"));
			w.h.stepUntil(() -> World.shown("nwExpand"), 5);
			assertEquals("40", w.h.onGdxThread(() -> ((NumberImage) InventoryTest.at(w, "nwExpand", "pnlAdd", "niBefore")).getValue()));
			assertEquals("500", w.h.onGdxThread(() -> World.<NumberImage>find("btnBuyGold", "niGoldPrice").getValue()));

			// gold: 700 - 500, one more slot
			w.h.click(InventoryTest.at(w, "nwExpand", "pnlAdd", "btnBuyGold"));
			confirm(w);
			// Waits on the form's own count, so the test sees the client take in the reply: 40
			// slots before, 41 after.
			w.h.stepUntil(() -> InventoryForm2.instance.maxItemCount == 41, 5);
			assertEquals(200, w.account.money);
			assertEquals(1, w.sent("EXPANDG").size());

			// stars: 2 of the 5 needed → the stand-in says no, nothing changes
			w.h.click(InventoryTest.at(w, "nwExpand", "pnlAdd", "btnBuyCash"));
			confirm(w);
			w.h.stepUntil(() -> chatShows("Not enough stars"), 5);
			assertEquals(41, w.account.maxItems);
			assertEquals(2, w.account.stars);
			// and gold again: 200 is not enough either
			w.h.click(InventoryTest.at(w, "nwExpand", "pnlAdd", "btnBuyGold"));
			confirm(w);
			w.h.stepUntil(() -> chatShows("Not enough gold"), 5);
			// Read on the libGDX thread; 200 gold is below the 500 price, so the count stays at
			// 41.
			assertTrue(w.h.onGdxThread(() -> InventoryForm2.instance.maxItemCount == 41));
		}
	}
}
