package com.prinolor.scenes.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.HaveItem;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.scenes.collection.MergeCollectionForm;
import com.prinolor.scenes.main.NpcTest;
import com.prinolor.stub.server.Account;
import com.prinolor.stub.server.CraftJobs;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

/**
 * Crafting and item transforms, each form opened from the Tailor's menu in the town as
 * the program opens it (OC → NPCS → the entry → the server's message), driven by taps and its
 * confirm, and one refusal each form checks itself.
 */
public class CraftTest {
	public static final int TAILOR = 9003, JEWELER = 9004;

	/** Taps the NPC, then the entry of its menu, until the window it opens shows. */
	static void open(World w, int npc, String entry, String window) throws Exception {
		NpcTest.tapNpc(w, npc);
		NpcTest.pickMenu(w, entry);
		w.h.stepUntil(() -> World.shown(window), 5);
	}

	/** A private field of a form; on the libGDX thread. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object form, String name) throws Exception {
		java.lang.reflect.Field f = form.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(form);
	}

	/** The i-th button of a form's list (a field of type Array&lt;Button&gt;). */
	static Button listed(World w, Object form, String list, int i) throws Exception {
		return w.h.onGdxThread(() -> CraftTest.<Array<Button>>field(form, list).get(i));
	}

	static void tap(World w, Actor a) throws Exception {
		InventoryTest.scrollTo(w, a);
		w.h.click(a);
	}

	static void confirm(World w) throws Exception {
		w.h.stepUntil(() -> World.shown("fwMessage"), 3);
		w.h.click(w.child("fwMessage", "btnOK"));
	}

	static int held(String code) throws Exception {
		int n = 0;
		for (HaveItem it : PlayerObject.instance.getHaveItems()) if (it.code.equals(code)) n += it.count;
		return n;
	}

	static boolean disabled(World w, String... path) throws Exception {
		Button b = (Button) InventoryTest.at(w, path);
		return w.h.onGdxThread(() -> b.isDisabled());
	}

	/** Takes the received-item window away with its Get button. */
	static void takeGot(World w) throws Exception {
		w.h.stepUntil(() -> World.shown("nwGetItem"), 5);
		w.h.click(InventoryTest.at(w, "nwGetItem", "btnGet"));
		w.h.stepUntil(() -> !World.shown("nwGetItem"), 3);
	}

	static void close(World w, String... path) throws Exception {
		w.h.click(InventoryTest.at(w, path));
		w.h.stepUntil(() -> !World.shown(path[0]), 3);
	}

	/** The place in a form's haveItems list of the first item with the code. */
	static int indexOf(World w, Object form, String code) throws Exception {
		return w.h.onGdxThread(() -> {
			Array<HaveItem> items = field(form, "haveItems");
			for (int i = 0; i < items.size; i++) if (items.get(i).code.equals(code)) return i;
			throw new AssertionError("no " + code + " listed");
		});
	}

	static String text(World w, String... path) throws Exception {
		Label l = (Label) InventoryTest.at(w, path);
		return w.h.onGdxThread(() -> l.getText().toString());
	}

	@Test
	public void theTailorMakesMergesExtractsAndChanges() throws Exception {
		try (World w = World.enter("ann", 1, a -> {
			a.inventory.put(2, new Account.Item(900, "K001", 0, 5));
			a.inventory.get(1).count = 21;   // apples
			a.inventory.put(3, new Account.Item(901, "K002", 0xf0f0ff, 4));
			a.inventory.put(4, new Account.Item(902, "K004", 0, 3));
			a.inventory.put(5, new Account.Item(903, "K003", 0, 1));
			a.inventory.put(6, new Account.Item(904, "C004", 0x80c0e0, 1));
			a.stars = 1;
		})) {
			// make: MAKE → tap the Silk shirt → V2MAKEGR → MKRECIPE; one orange more; OK → V2MAKERUN
			open(w, TAILOR, "Make", "nwMake");
			assertTrue(disabled(w, "nwMake", "pnlInfo", "btnOk"));   // nothing chosen: OK is off
			tap(w, listed(w, ItemMakeForm.live, "buttonMenus", 0));
			w.h.stepUntil(() -> !((Button) World.find("nwMake", "btnOk")).isDisabled(), 5);
			assertEquals("R1", w.sent("V2MAKEGR").get(0)[2]);
			assertEquals("Silk shirt", text(w, "nwMake", "pnlMake", "lblItemname"));
			w.h.click(InventoryTest.at(w, "nwMake", "pnlInfo", "pnlPercent", "pnlCount", "btnPlus"));
			w.h.click(InventoryTest.at(w, "nwMake", "pnlInfo", "btnOk"));
			confirm(w);
			w.h.stepUntil(() -> held("C002") == 1, 5);
			assertEquals("CLOTHES;R1;1", String.join(";", java.util.Arrays.copyOfRange(w.sent("V2MAKERUN").get(0), 1, 4)));
			assertEquals(4, held("K001"));
			assertEquals(2, held("K002"));
			assertEquals(2, held("K004"));
			assertFalse(World.shown("nwMake"));
			takeGot(w);

			// merge ×1: two cloth into silk for 20 gold; ×10 stays off with only 4 cloth
			open(w, TAILOR, "Merge", "nwMerge");
			assertTrue(disabled(w, "nwMerge", "pnlMerge", "btnMerge"));   // nothing picked
			tap(w, listed(w, ItemMergeForm.live, "arrayButton", 0));
			assertFalse(disabled(w, "nwMerge", "pnlMerge", "btnMerge"));
			assertTrue(disabled(w, "nwMerge", "pnlMerge", "btnMerge10"));
			w.h.click(InventoryTest.at(w, "nwMerge", "pnlMerge", "btnMerge10"));
			w.h.step(3);
			assertFalse(World.shown("fwMessage"));
			w.h.click(InventoryTest.at(w, "nwMerge", "pnlMerge", "btnMerge"));
			confirm(w);
			w.h.stepUntil(() -> held("K002") == 3, 5);
			assertEquals("K001;1", String.join(";", java.util.Arrays.copyOfRange(w.sent("V2MGEXE").get(0), 1, 3)));
			assertEquals(2, held("K001"));
			// merge ×10: twenty apples into ten oranges for 100 gold
			w.h.stepUntil(() -> CraftTest.<Array<Button>>field(ItemMergeForm.live, "arrayButton").size == 2, 3);
			tap(w, listed(w, ItemMergeForm.live, "arrayButton", 1));
			assertFalse(disabled(w, "nwMerge", "pnlMerge", "btnMerge10"));
			assertEquals("100", text(w, "nwMerge", "pnlMerge", "btnMerge10", "lblPrice10"));
			w.h.click(InventoryTest.at(w, "nwMerge", "pnlMerge", "btnMerge10"));
			confirm(w);
			w.h.stepUntil(() -> held("K004") == 12, 5);
			assertEquals("X001;10", String.join(";", java.util.Arrays.copyOfRange(w.sent("V2MGEXE").get(1), 1, 3)));
			assertEquals(1, held("X001"));
			assertEquals(1000 - 20 - 100, w.account.money);
			close(w, "nwMerge", "btnClose");

			// merge collection: one cloth, silk and nugget into a silk shirt; the golden set lacks its parts
			open(w, TAILOR, "Merge collection", "nwMergeCollection");
			Array<Button> exchange = w.h.onGdxThread(() -> field(MergeCollectionForm.live, "arraySlot"));
			assertEquals(2, exchange.size);
			assertTrue(w.h.onGdxThread(() -> exchange.get(1).isDisabled()));
			tap(w, exchange.get(1));
			assertFalse(World.shown("fwMessage"));
			tap(w, exchange.get(0));
			confirm(w);
			w.h.stepUntil(() -> held("C002") == 2, 5);
			assertEquals("MC1", w.sent("V2MGCOL").get(0)[1]);
			assertEquals(0, held("K003"));
			assertEquals(2, held("K002"));
			takeGot(w);
			close(w, "nwMergeCollection", "btnClose");

			// alchemy: nothing picked, nothing to run; the plain shirt and two silk into a silk shirt
			open(w, TAILOR, "Alchemy", "nwAlchemy");
			assertTrue(disabled(w, "nwAlchemy", "pnlInfo", "btnOk"));
			tap(w, listed(w, ItemAlchemyForm.live, "itemIcons", 0));
			w.h.stepUntil(() -> !((Button) InventoryTest.at(w, "nwAlchemy", "pnlInfo", "btnOk")).isDisabled(), 5);
			assertEquals("0", w.sent("ALCHEMYR").get(0)[1]);
			w.h.click(InventoryTest.at(w, "nwAlchemy", "pnlInfo", "btnOk"));
			confirm(w);
			w.h.stepUntil(() -> !World.shown("nwAlchemy") && held("C001") == 0 && held("C002") == 3, 5);
			assertEquals("1;0", String.join(";", java.util.Arrays.copyOfRange(w.sent("ALCHEMYF").get(0), 1, 3)));
			assertEquals(0, held("K002"));
			takeGot(w);

			// extract: Break is off until a piece is picked; a silk shirt breaks into two cloth
			open(w, TAILOR, "Extract", "nwBreak");
			assertTrue(disabled(w, "nwBreak", "pnlBreak", "btnBreak"));
			tap(w, listed(w, ItemExtractForm.instance, "itemIcons", indexOf(w, ItemExtractForm.instance, "C002")));
			w.h.click(InventoryTest.at(w, "nwBreak", "pnlBreak", "btnBreak"));
			confirm(w);
			w.h.stepUntil(() -> held("C002") == 2 && held("K001") == 3, 5);
			takeGot(w);

			// change: the striped shirt into a plain one for gold; then the cooldown keeps Change off, a star still works
			open(w, TAILOR, "Change", "nwChangeItem");
			assertTrue(disabled(w, "nwChangeItem", "pnlChangeItem", "btnChange"));
			tap(w, listed(w, ItemChangeForm.live, "arrayButton", 0));
			assertEquals("50", text(w, "nwChangeItem", "pnlChangeItem", "btnChange", "lblPrice"));
			w.h.click(InventoryTest.at(w, "nwChangeItem", "pnlChangeItem", "btnChange"));
			confirm(w);
			w.h.stepUntil(() -> held("C004") == 0 && held("C001") == 1, 5);
			assertEquals(TAILOR + ";6;H", String.join(";", java.util.Arrays.copyOfRange(w.sent("V2ICHG").get(0), 1, 4)));
			assertEquals(1000 - 20 - 100 - 100 - 50, w.account.money);
			open(w, TAILOR, "Change", "nwChangeItem");
			assertTrue(InventoryTest.at(w, "nwChangeItem", "pnlChangeItem", "lblCooltime").isVisible());
			tap(w, listed(w, ItemChangeForm.live, "arrayButton", 0));
			assertTrue(disabled(w, "nwChangeItem", "pnlChangeItem", "btnChange"));
			w.h.click(InventoryTest.at(w, "nwChangeItem", "pnlChangeItem", "btnChangeStar"));
			confirm(w);
			w.h.stepUntil(() -> held("C004") == 1 && held("C001") == 0, 5);
			assertEquals("S", w.sent("V2ICHG").get(1)[3]);
			assertEquals(0, w.account.stars);
		}
	}

	@Test
	public void theJewelerChangesStarsRenewsDaysSellsGoldBarsAndKeepsTheGiftBox() throws Exception {
		long day = 24L * 60 * 60 * 1000;
		try (World w = World.enter("ann", 1, a -> {
			a.stars = 2;
			a.hearts[0] = 200;
			a.giftTickets = 1;
		})) {
			// the Shopkeeper sells star shirts that run 20 days, and gold nuggets
			open(w, com.prinolor.scenes.main.NpcTest.SHOPKEEPER, "Shop", "nwShop");
			com.prinolor.scenes.shop.ShopTest.tap(w, "mItemSlots", "mItemSlotInfos", "C003");
			assertTrue(InventoryTest.at(w, "nwShop", "pnlDetail", "pnlLimit").isVisible());
			assertEquals("20", w.h.onGdxThread(() -> ((com.prinolor.ui.NumberImage) InventoryTest.at(w, "nwShop", "pnlDetail", "pnlLimit", "niDays")).getValue()));
			for (int i = 0; i < 3; i++) w.h.click(InventoryTest.at(w, "nwShop", "pnlInfoView", "btnCartIn"));
			com.prinolor.scenes.shop.ShopTest.tap(w, "mItemSlots", "mItemSlotInfos", "K003");
			for (int i = 0; i < 2; i++) w.h.click(InventoryTest.at(w, "nwShop", "pnlInfoView", "btnCartIn"));
			w.h.click(InventoryTest.at(w, "nwShop", "pnlCartView", "btnBuyAll"));
			confirm(w);
			w.h.stepUntil(() -> held("C003") == 3 && held("K003") == 2, 5);
			assertEquals(1000 - 3 * 150 - 2 * 50, w.account.money);
			for (Account.Item it : w.account.inventory.values()) {
				if (it.code.equals("C003")) assertEquals(20, Math.ceil((double) (w.account.expiry.get(it.id) - System.currentTimeMillis()) / day), 0);
			}
			close(w, "nwShop", "btnClose");

			// star change: a star shirt with 20 days becomes a plain shirt for 30 gold
			open(w, JEWELER, "Star change", "nwChangeStar");
			assertEquals("Star shirt", text(w, "nwChangeStar", "pnlChangeStar", "pnlStarItem", "lblItemName"));
			w.h.click(InventoryTest.at(w, "nwChangeStar", "pnlChangeStar", "btnChange"));
			confirm(w);
			w.h.stepUntil(() -> !World.shown("nwChangeStar") && held("C001") == 2, 5);
			assertEquals("C003", w.sent("REMSTAR").get(0)[1]);
			assertEquals(450 - 30, w.account.money);

			// the server's push runs the two left out; days renewal lists them: 5 days for 2 stars, then 7 days for 200 hearts
			assertTrue(CraftJobs.expire(w.server, "ann"));
			open(w, JEWELER, "Renew days", "nwDays");
			assertTrue(disabled(w, "nwDays", "pnlDays", "btn5Days"));   // nothing picked, the buttons are off
			assertEquals(2, (int) w.h.onGdxThread(() -> CraftTest.<Array<Button>>field(com.prinolor.biscuit.DaysForm.live, "mUserItemSlots").size));
			tap(w, listed(w, com.prinolor.biscuit.DaysForm.live, "mUserItemSlots", 0));
			assertEquals("Star shirt", text(w, "nwDays", "pnlDays", "pnlItemInfo", "lblItemName"));
			w.h.click(InventoryTest.at(w, "nwDays", "pnlDays", "btn5Days"));
			confirm(w);
			w.h.stepUntil(() -> w.account.stars == 0, 5);
			String[] renew = w.sent("RENEW").get(0);
			assertEquals("5", renew[2]);
			Account.Item renewed = w.account.inventory.get(Integer.parseInt(renew[1]));
			assertEquals(5, Math.ceil((double) (w.account.expiry.get(renewed.id) - System.currentTimeMillis()) / day), 0);
			tap(w, listed(w, com.prinolor.biscuit.DaysForm.live, "mUserItemSlots", 0));
			w.h.click(InventoryTest.at(w, "nwDays", "pnlDays", "btnHeartDays"));
			confirm(w);
			w.h.stepUntil(() -> w.account.hearts[0] == 0, 5);
			assertEquals("7", w.sent("RENEW").get(1)[2]);
			close(w, "nwDays", "btnClose");
			// with 12 days left the star change form keeps Change off
			open(w, JEWELER, "Star change", "nwChangeStar");
			assertTrue(disabled(w, "nwChangeStar", "pnlChangeStar", "btnChange"));
			close(w, "nwChangeStar", "btnClose");

			// expired star: the renewed one cannot be changed, the run-out one becomes a plain shirt
			open(w, JEWELER, "Expired star", "nwExpiredStar");
			tap(w, listed(w, com.prinolor.biscuit.StarChangeWearForm.instance, "buttonItems", 0));
			assertTrue(disabled(w, "nwExpiredStar", "pnlExpiredStar", "btnChange"));
			tap(w, listed(w, com.prinolor.biscuit.StarChangeWearForm.instance, "buttonItems", 1));
			w.h.click(InventoryTest.at(w, "nwExpiredStar", "pnlExpiredStar", "btnChange"));
			confirm(w);
			w.h.stepUntil(() -> !World.shown("nwExpiredStar") && held("C001") == 3 && held("C003") == 1, 5);
			assertEquals("C003", w.sent("REMSTARW").get(0)[1]);

			// gold bars: two nuggets and 200 gold into two bars; with no nugget left Exchange is off
			open(w, JEWELER, "Gold bars", "nwGoldbar");
			w.h.click(listed(w, com.prinolor.scenes.GoldBarForm.live, "buttonsExchange", 0));
			confirm(w);
			w.h.stepUntil(() -> held("K005") == 2 && held("K003") == 0, 5);
			assertEquals("K005;2", String.join(";", java.util.Arrays.copyOfRange(w.sent("V2GBEX").get(0), 1, 3)));
			assertEquals(420 - 200, w.account.money);
			w.h.stepUntil(() -> CraftTest.<Array<Button>>field(com.prinolor.scenes.GoldBarForm.live, "buttonsExchange").get(0).isDisabled(), 5);
			close(w, "nwGoldbar", "btnClose");

			// gift box: the one ticket goes into the first draw; then Entry is off; the winners list
			open(w, JEWELER, "Gift box", "nwGiftBox");
			w.h.click(InventoryTest.at(w, "nwGiftBox", "pnlEntry", "pnlDetail", "btnEntry"));
			confirm(w);
			w.h.stepUntil(() -> w.account.giftTickets == 0
					&& ((Button) InventoryTest.at(w, "nwGiftBox", "pnlEntry", "pnlDetail", "btnEntry")).isDisabled(), 5);
			assertEquals("1", w.sent("V2GIFTENT").get(0)[1]);
			w.h.click(InventoryTest.at(w, "nwGiftBox", "pnlEntry", "pnlDetail", "btnEntry"));
			w.h.step(3);
			assertFalse(World.shown("fwMessage"));
			w.h.click(InventoryTest.at(w, "nwGiftBox", "pnlEntry", "pnlDetail", "btnWinner"));
			w.h.stepUntil(() -> World.shown("nwLog"), 5);
			assertEquals(1, w.sent("V2GIFTWIN").size());
			com.badlogic.gdx.scenes.scene2d.Group log = (com.badlogic.gdx.scenes.scene2d.Group) InventoryTest.at(w, "nwLog", "pnlLog", "pnlList", "ScrollPane", "Table");
			w.h.stepUntil(() -> {
				for (Actor a : log.getChildren()) {
					if (a instanceof Label && ((Label) a).getText().toString().contains("ann, 1 entries")) return true;
				}
				return false;
			}, 5);
		}
	}
}
