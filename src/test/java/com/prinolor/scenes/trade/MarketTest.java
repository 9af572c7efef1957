/*
 * Drives the player market from both sides: bob's peer puts two stands on show, then ann opens the
 * market from the menu, switches to the use-items tab, opens the apple category and buys from
 * bob's listing. She then runs her own stands: puts the apples up and takes them back, puts the
 * shirt up, prices it and shows it. Bob buys it and she collects. Each step waits on the client's
 * view fields and checks the server accounts, so the order of steps matters.
 */
package com.prinolor.scenes.trade;

import static org.junit.Assert.assertEquals;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

/** The player market: tabs, a category's list, buying from another player; one's own stands: put, take back, price, on show, collect. */
public class MarketTest {
	/**
	 * Reads the view's private button array on the GDX thread and returns the slot at index i, for
	 * tapping.
	 */
	static Button slot(World w, Object view, String field, int i) throws Exception {
		return w.h.onGdxThread(() -> Trading.<Array<Button>>field(view, field).get(i));
	}

	@Test
	public void browseBuyAndRunOwnStands() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");
			// bob's three apples on show at 30 each, his shirt at 200
			bob.send("MYMKR;1;3;0");
			bob.send("MYMKCP;0;30");
			bob.send("MYMKSHOW;0;1");
			bob.send("MYMKR;0;1;0");
			bob.send("MYMKCP;1;200");
			bob.send("MYMKSHOW;1;1");
			// Waits for both show replies so both stands are visible before ann opens the market.
			for (int i = 0; i < 2; i++) bob.await("MYMKSHOW");

			w.h.click(w.child("nwMenu", "btnOpen"));
			w.h.click(w.child("nwMenu", "btnTrade"));
			w.h.stepUntil(() -> World.shown("nwMarket"), 5);
			assertEquals("W", w.sent("MK").get(0)[1]);
			MarketListView list = w.h.onGdxThread(() -> MarketListView.instance);
			// Only the shirt is listed on the first tab, so one category is expected.
			w.h.stepUntil(() -> Trading.<Array<?>>field(list, "mCategoryArray").size == 1, 3);   // the shirt

			// the use-items tab: apples; their list; two of bob's
			w.h.click(Trading.at(w, "pnlMarket", "pnlItemView", "tabUseItem"));
			w.h.stepUntil(() -> Trading.<Array<Button>>field(list, "mCategorySlots").size == 1, 5);
			assertEquals("U", w.sent("MK").get(1)[1]);
			w.h.click(slot(w, list, "mCategorySlots", 0));
			w.h.stepUntil(() -> Trading.<Array<Button>>field(list, "mListSlots").size == 1, 5);
			assertEquals("X001", w.sent("MKLIST").get(0)[1]);
			Button row = slot(w, list, "mListSlots", 0);
			// Taps at a point inside the row through the game's input rather than a plain click.
			Trading.clickAt(w, row, 4, 4);
			w.h.stepUntil(() -> Trading.visible(w, "pnlMarket", "pnlDetail"), 3);
			assertEquals("bob", Trading.label(w, "pnlMarket", "pnlDetail", "lblNickName"));
			w.h.click(Trading.at(w, "pnlMarket", "pnlDetail", "btnEdit"));
			Trading.calculator(w, 2);
			w.h.click(Trading.at(w, "pnlMarket", "pnlDetail", "btnBuy"));
			Trading.confirm(w);
			// Two apples at 30 cost 60, leaving ann 940 and taking her 3 apples to 5.
			w.h.stepUntil(() -> Trading.held("X001") == 5 && PlayerObject.instance.getMoney(0) == 940, 5);
			assertEquals("2", w.sent("MKBUY").get(0)[2]);
			// Bob's stand took 60 in sales less a fee of 6, so 54.
			assertEquals(54, bob.account.marketStands.get(0).sales - bob.account.marketStands.get(0).fee);

			// ann's own stands: the apples on and back off, the shirt on at 120, on show
			w.h.click(Trading.at(w, "pnlMarket", "btnMyMarket"));
			w.h.stepUntil(() -> Trading.visible(w, "pnlMyMarket"), 5);
			MarketSettingView mine = w.h.onGdxThread(() -> MarketSettingView.instance);
			Trading.tapItem(w, mine, "mInvenSlots", "mItemArray", "X001");
			w.h.click(Trading.at(w, "pnlMyMarket", "pnlSelectMenu", "btnMoveL"));
			w.h.stepUntil(() -> Trading.<Array<?>>field(mine, "mSettingArray").size == 1, 5);
			assertEquals(0, Trading.held(w.account, "X001"));
			Button stand = slot(w, mine, "mMarketSlots", 0);
			// The stand is scrolled into view first because clickAt taps by screen position.
			com.prinolor.scenes.items.InventoryTest.scrollTo(w, stand);
			Trading.clickAt(w, stand, 4, 4);
			w.h.click(Trading.at(w, "pnlMyMarket", "pnlSelectMenu", "btnMoveR"));
			// Taking the stand back empties the stand list and returns all five apples to the bag.
			w.h.stepUntil(() -> Trading.<Array<?>>field(mine, "mSettingArray").size == 0 && Trading.held("X001") == 5, 5);

			Trading.tapItem(w, mine, "mInvenSlots", "mItemArray", "C001");
			w.h.click(Trading.at(w, "pnlMyMarket", "pnlSelectMenu", "btnMoveL"));
			w.h.stepUntil(() -> Trading.<Array<?>>field(mine, "mSettingArray").size == 1, 5);
			w.h.click(slot(w, mine, "mEditSlots", 0));
			Trading.calculator(w, 120);
			// The price typed on the calculator is checked on the server's stand, not on the form.
			w.h.stepUntil(() -> w.account.marketStands.get(0).price == 120, 5);
			Trading.clickAt(w, slot(w, mine, "mMarketSlots", 0), 4, 4);
			w.h.click(Trading.at(w, "pnlMyMarket", "pnlSelectMenu", "btnMarketOnOff"));
			w.h.stepUntil(() -> w.account.marketStands.get(0).show, 5);
			assertEquals("1", w.sent("MYMKSHOW").get(0)[2]);

			// bob buys it; ann collects 120 less the market's tenth
			bob.send("MKBUY;" + w.account.marketStands.get(0).id + ";1");
			assertEquals("1", bob.await("MKBUY")[2]);
			// Waits until the one stand's row data reports one item sold.
			w.h.stepUntil(() -> Trading.<Array<?>>field(mine, "mSettingArray").size == 1
					&& ((MarketSettingView.MarketSettingData) Trading.<Array<?>>field(mine, "mSettingArray").get(0)).sold == 1, 5);
			w.h.click(Trading.at(w, "pnlMyMarket", "pnlMyList", "btnGet"));
			// The sale of 120 less a tenth (12) pays 108.
			w.h.stepUntil(() -> PlayerObject.instance.getMoney(0) == 940 + 108, 5);
			assertEquals(940 + 108, w.account.money);
		}
	}
}
