package com.prinolor.scenes.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.scenes.main.GameScreen;
import com.prinolor.scenes.shop.MyShopForm;
import com.prinolor.scenes.shop.ShopForm;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

/** The personal shop: stock, prices, open with a title, a buyer, close, collect; visiting another player's shop. */
public class MyShopTest {
	/** Taps the shop form's slot showing the item code (the visitor's view of a player's shop). */
	static void tapShopItem(World w, String code) throws Exception {
		Button b = w.h.onGdxThread(() -> {
			Array<Button> slots = Trading.field(ShopForm.instance, "mItemSlots");
			com.badlogic.gdx.utils.IntArray pos = Trading.field(ShopForm.instance, "mItemSlotInfos");
			Array<Object> items = Trading.field(ShopForm.instance, "mShopItems");
			for (int i = 0; i < slots.size; i++) {
				Object data = items.get(pos.get(i));
				com.prinolor.avatar.ShopItem it = Trading.field(data, data.getClass(), "shopitem");
				if (it.code.equals(code)) return slots.get(i);
			}
			throw new AssertionError("no slot shows " + code);
		});
		com.prinolor.scenes.items.InventoryTest.scrollTo(w, b);
		w.h.click(b);
	}

	@Test
	public void stockPriceOpenSellCloseCollectAndVisit() throws Exception {
		try (World w = World.enter("ann", 1, a -> a.emoticonSlots[0] = 1)) {
			Peer bob = w.peer("bob");
			// a shop opens sitting down: the Sit emoticon first, then My Shop wakes up
			w.h.click(w.child("nwEmoticon", "btnSlot1"));
			Button myShop = w.child("nwChat", "btnMyShop");
			w.h.stepUntil(() -> !myShop.isDisabled(), 5);
			w.h.click(myShop);
			w.h.stepUntil(() -> World.shown("nwMyStore"), 5);
			MyShopForm form = w.h.onGdxThread(MyShopForm::getInstance);

			// the three apples and the shirt onto stands; the shirt back into the bag
			Trading.tapItem(w, form, "mInvenSlots", "mItemArray", "X001");
			w.h.click(Trading.at(w, "nwMyStore", "pnlSelectMenu", "btnMoveL"));
			Trading.tapItem(w, form, "mInvenSlots", "mItemArray", "C001");
			w.h.click(Trading.at(w, "nwMyStore", "pnlSelectMenu", "btnMoveL"));
			w.h.stepUntil(() -> Trading.<Array<?>>field(form, "mStandArray").size == 2 && Trading.held("C001") == 0, 5);
			assertEquals(0, Trading.held(w.account, "X001"));
			Button shirtStand = w.h.onGdxThread(() -> Trading.<Array<Button>>field(form, "mShopSlots").get(1));
			com.prinolor.scenes.items.InventoryTest.scrollTo(w, shirtStand);
			Trading.clickAt(w, shirtStand, 260, 110);   // a bare spot of the stand, clear of its price and name panels
			w.h.click(Trading.at(w, "nwMyStore", "pnlSelectMenu", "btnMoveR"));
			w.h.stepUntil(() -> Trading.<Array<?>>field(form, "mStandArray").size == 1 && Trading.held("C001") == 1, 5);

			// no price yet: Open is off; 20 gold an apple on the calculator
			Button open = (Button) Trading.at(w, "nwMyStore", "pnlSelectMenu", "btnOpenShop");
			assertTrue(w.h.onGdxThread(open::isDisabled));
			w.h.click(w.h.onGdxThread(() -> Trading.<Array<Button>>field(form, "mEditSlots").get(0)));
			Trading.calculator(w, 20);
			assertEquals("20", w.sent("CMYSHOPS").get(0)[2]);
			w.h.stepUntil(() -> !open.isDisabled(), 5);

			// open: the board shows over ann on bob's side; a title typed on her own board
			w.h.click(open);
			String[] board = bob.await("CMYSHOP");
			assertEquals(String.valueOf(w.account.uid), board[2]);
			assertEquals("1", board[3]);
			assertEquals("ann's shop", board[4]);
			w.h.click(Trading.at(w, "nwMyStore", "btnClose"));
			Trading.tapBoard(w, com.prinolor.avatar.PlayerObject.instance, "mShopBoardButton");
			w.answerDialog("\b\b\b\b\b\b\b\b\b\bApples");   // the dialog holds the shown title: rubbed out first
			assertEquals("Apples", bob.await("CMYSHOP")[4]);

			// bob visits and buys two apples; ann's stand counts the sale
			bob.send("MYSHOPEN;" + w.account.uid);
			String[] goods = bob.await("SHITEM");
			assertEquals("1", goods[3]);
			bob.send("SHBUYALL;" + w.account.uid + ";1;" + goods[4].split(":")[0] + ":2;0");
			assertEquals("1", bob.await("SHBUYALL")[2]);
			assertEquals(2, Trading.held(bob.account, "X001") - 3);
			assertEquals(1000 - 40, bob.account.money);

			// close, collect the takings
			w.h.click(w.child("nwChat", "btnMyShop"));
			w.h.stepUntil(() -> World.shown("nwMyStore"), 5);
			w.h.click(Trading.at(w, "nwMyStore", "pnlSelectMenu", "btnCloseShop"));
			assertEquals("0", bob.await("CMYSHOP")[3]);
			Button get = (Button) Trading.at(w, "nwMyStore", "pnlMyStore", "btnGet");
			w.h.stepUntil(() -> !get.isDisabled(), 5);
			w.h.click(get);
			w.h.stepUntil(() -> com.prinolor.avatar.PlayerObject.instance.getMoney(0) == 1040, 5);
			assertEquals(1040, w.account.money);
			w.h.click(Trading.at(w, "nwMyStore", "btnClose"));

			// bob opens his own shop: ann taps his board, the shop opens, she buys his shirt
			bob.send("MYSHOPR;0;1;0");
			bob.send("CMYSHOPS;0;150");
			bob.send("MYSHOP;1;Bob's corner");
			w.h.stepUntil(() -> GameScreen.instance.getUserObject("bob") != null, 5);
			Trading.tapBoard(w, GameScreen.instance.getUserObject("bob"), "mShopBoardButton");
			w.h.stepUntil(() -> World.shown("nwShop"), 5);
			assertEquals(String.valueOf(bob.account.uid), w.sent("MYSHOPEN").get(0)[1]);
			tapShopItem(w, "C001");
			w.h.click(Trading.at(w, "nwShop", "pnlInfoView", "btnCartIn"));
			w.h.click(Trading.at(w, "nwShop", "pnlCartView", "btnBuyAll"));
			Trading.confirm(w);
			w.h.stepUntil(() -> Trading.held("C001") == 2, 5);
			assertEquals(1040 - 150, w.account.money);
			assertEquals(150, bob.account.shopStands.get(0).sales);
		}
	}
}
