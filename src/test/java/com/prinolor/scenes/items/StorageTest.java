/*
 * Drives the storage form end to end in a test world: it opens the storage from the shopkeeper's
 * menu, moves items between the inventory and storage panes, and buys one more slot with gold,
 * then does the same in the second storage, which is paid for in stars. The helpers read
 * StorageForm.instance's private arrays by reflection inside onGdxThread, while taps and clicks
 * happen outside it. Each step waits for the form to show the server's answer before it checks the
 * sent frames and the account.
 */
package com.prinolor.scenes.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.HaveItem;
import com.prinolor.scenes.StorageForm;
import com.prinolor.scenes.main.NpcTest;
import com.prinolor.stub.server.Account;
import com.prinolor.testutil.World;
import com.prinolor.ui.NumberImage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

/** The storage: the Shopkeeper's Storage → STR → put (STRPUT), get (STRGET), expand (EXPANDSTR → MAXSTR); the second storage (STREX) with its star fee. */
public class StorageTest {
	/**
	 * Reads a private StorageForm field of the current instance by name; the unchecked cast means
	 * a wrong type fails only where the caller uses the value, so callers run it inside
	 * onGdxThread.
	 */
	@SuppressWarnings("unchecked")
	static <T> T field(String name) throws Exception {
		java.lang.reflect.Field f = StorageForm.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(StorageForm.instance);
	}

	/** The codes the storage form shows on one side ("mStorageItems" or "mInvenItems") with their counts. */
	static String shows(World w, String items) throws Exception {
		return w.h.onGdxThread(() -> {
			StringBuilder b = new StringBuilder();
			// With no form open, an empty array is walked, so the result is "" instead of a
			// failure; two items, X001 with 3 and C001 with 1, give "X001x3 C001x1".
			for (HaveItem it : StorageForm.instance == null ? new Array<HaveItem>() : StorageTest.<Array<HaveItem>>field(items)) {
				b.append(it.code).append('x').append(it.count).append(' ');
			}
			return b.toString().trim();
		});
	}

	/** Taps the slot showing the item code on one side of the storage form. */
	static void tap(World w, String slots, String items, String code) throws Exception {
		Button b = w.h.onGdxThread(() -> {
			Array<Button> s = field(slots);
			Array<HaveItem> it = field(items);
			// Slot i is taken to show item i, so the two arrays must stay parallel; no match
			// throws out of the lambda and fails the test.
			for (int i = 0; i < it.size; i++) if (it.get(i).code.equals(code)) return s.get(i);
			throw new AssertionError("no slot shows " + code);
		});
		// Scrolling first keeps the slot inside the visible area before the click lands on it.
		InventoryTest.scrollTo(w, b);
		w.h.click(b);
	}

	static void click(World w, String... path) throws Exception {
		w.h.click(InventoryTest.at(w, path));
	}

	static void confirm(World w) throws Exception {
		w.h.stepUntil(() -> World.shown("fwMessage"), 3);
		w.h.click(w.child("fwMessage", "btnOK"));
	}

	static String count(World w, String panel) throws Exception {
		// The label reads "used,max", so an empty ten-slot storage shows "0,10".
		return w.h.onGdxThread(() -> ((NumberImage) InventoryTest.at(w, "nwStorage", panel, "niHaveLimit")).getValue());
	}

	@Test
	public void putGetExpandAndTheSecondStorage() throws Exception {
		// The account starts with 10 stars and an extra A001 in inventory slot 2, for the
		// star-paid second storage later.
		try (World w = World.enter("ann", 1, a -> {
			a.stars = 10;
			a.inventory.put(2, new Account.Item(900, "A001", 0xd03030, 1));
		})) {
			NpcTest.tapNpc(w, NpcTest.SHOPKEEPER);
			NpcTest.pickMenu(w, "Storage");
			w.h.stepUntil(() -> World.shown("nwStorage"), 5);
			assertEquals("STORAGE", w.sent("NPCS").get(0)[2]);
			assertEquals("", shows(w, "mStorageItems"));
			assertEquals("0,10", count(w, "pnlStorage"));

			// put the three apples: STRPUT for the fee of 10 gold
			tap(w, "mInvenSlots", "mInvenItems", "X001");
			click(w, "nwStorage", "pnlSelectMenu", "btnMoveL");
			w.h.stepUntil(() -> shows(w, "mStorageItems").equals("X001x3"), 5);
			// substring(7) cuts off the first seven characters, the length of "STRPUT;", which
			// leaves the fields after the command word.
			assertEquals("1;3", String.join(";", w.sent("STRPUT").get(0)).substring(7));
			assertEquals("C001x1 A001x1", shows(w, "mInvenItems"));
			assertEquals(990, w.account.money);
			assertEquals("1,10", count(w, "pnlStorage"));

			// and two of them back: the count edited to 2, then STRGET
			tap(w, "mStorageSlots", "mStorageItems", "X001");
			// Setting the count directly skips the number input, so two of the three apples move
			// and one stays.
			w.h.onGdxThread(() -> { StorageForm.instance.updateInputCount(2); return null; });
			click(w, "nwStorage", "pnlSelectMenu", "btnMoveR");
			w.h.stepUntil(() -> shows(w, "mStorageItems").equals("X001x1"), 5);
			assertEquals("0;2", String.join(";", w.sent("STRGET").get(0)).substring(7));
			assertTrue(shows(w, "mInvenItems").contains("X001x2"));

			// expand: EXPANDSTR → ExpandForm with the storage's size → gold → MAXSTR
			click(w, "nwStorage", "pnlExpandStorage", "btnExpandStorage");
			w.h.stepUntil(() -> World.shown("nwExpand"), 5);
			assertEquals("10", w.h.onGdxThread(() -> ((NumberImage) InventoryTest.at(w, "nwExpand", "pnlAdd", "niBefore")).getValue()));
			click(w, "nwExpand", "pnlAdd", "btnBuyGold");
			confirm(w);
			// Capacity goes from 10 to 11; the 300 gold it costs leaves 690, the balance the later
			// checks reuse.
			w.h.stepUntil(() -> StorageForm.instance.mStorageCountMax == 11, 5);
			assertEquals("1,11", count(w, "pnlStorage"));
			assertEquals(990 - 300, w.account.money);
			click(w, "nwExpand", "btnClose");
			click(w, "nwStorage", "btnClose");

			// the second storage (STREX) asks before it takes its star fee
			NpcTest.tapNpc(w, NpcTest.SHOPKEEPER);
			NpcTest.pickMenu(w, "Second storage");
			// The second storage opens empty even though the first still holds one apple.
			w.h.stepUntil(() -> World.shown("nwStorage") && shows(w, "mStorageItems").isEmpty(), 5);
			tap(w, "mInvenSlots", "mInvenItems", "A001");
			click(w, "nwStorage", "pnlSelectMenu", "btnMoveL");
			confirm(w);
			w.h.stepUntil(() -> shows(w, "mStorageItems").equals("A001x1"), 5);
			// substring(9) matches the length of "STRPUTEX;".
			assertEquals("2;2;1", String.join(";", w.sent("STRPUTEX").get(0)).substring(9));
			// One star is taken (10 to 9), while the gold stays at 690.
			assertEquals(9, w.account.stars);
			assertEquals(690, w.account.money);
			// back again, then one more slot for stars
			tap(w, "mStorageSlots", "mStorageItems", "A001");
			click(w, "nwStorage", "pnlSelectMenu", "btnMoveR");
			w.h.stepUntil(() -> shows(w, "mStorageItems").isEmpty(), 5);
			assertEquals("2;0;1", String.join(";", w.sent("STRGETEX").get(0)).substring(9));
			click(w, "nwStorage", "pnlExpandStorage", "btnExpandStorage");
			w.h.stepUntil(() -> World.shown("nwExpand") && w.sent("EXPANDSTREX").size() == 1, 5);
			click(w, "nwExpand", "pnlAdd", "btnBuyCash");
			confirm(w);
			w.h.stepUntil(() -> StorageForm.instance.mStorageCountMax == 11, 5);
			assertEquals("2", w.sent("EXPANDSTRCEX").get(0)[1]);
			// The extra slot in the second storage costs 3 stars, taking 9 down to 6.
			assertEquals(9 - 3, w.account.stars);
			assertEquals(10, w.account.storageMax.get(999) - 1);
		}
	}
}
