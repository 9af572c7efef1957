package com.prinolor.scenes.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.scenes.main.NpcTest;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.junit.Test;

/** The currency exchange: the Banker's Exchange → TRSHOP → MooForm; buy and sell coins at the shown rate; too little gold. */
public class ExchangeTest {
	static final int BANKER = 9005;

	/** Whether the chat shows a line containing the text. */
	static boolean chatShows(String text) {
		for (Actor a : World.<Table>find("nwChat", "Table").getChildren()) {
			if (a instanceof Label && ((Label) a).getText().toString().contains(text)) return true;
		}
		return false;
	}

	@Test
	public void buyAndSellCoinsAtTheRate() throws Exception {
		try (World w = World.enter("ann")) {
			NpcTest.tapNpc(w, BANKER);
			NpcTest.pickMenu(w, "Exchange");
			w.h.stepUntil(() -> World.shown("nwMoo"), 5);
			assertEquals("Gold coin", Trading.label(w, "nwMoo", "pnlMoo", "pnlInfo", "lblItemName"));

			// three coins at 50: + three times, Buy, confirm
			for (int i = 0; i < 3; i++) w.h.click(Trading.at(w, "nwMoo", "pnlMoo", "pnlBuy", "btnPlus"));
			w.h.click(Trading.at(w, "nwMoo", "pnlMoo", "pnlBuy", "btnBuy"));
			Trading.confirm(w);
			w.h.stepUntil(() -> Trading.held("Q001") == 3 && PlayerObject.instance.getMoney(0) == 850, 5);
			String[] buy = w.sent("V2TRRBUY").get(0);
			assertEquals("3", buy[2]);
			assertEquals("50", buy[3]);

			// sell two: the count on the calculator (the form offers all it holds), Sell, confirm
			w.h.click(Trading.at(w, "nwMoo", "pnlMoo", "pnlSell", "pnlCount"));
			Trading.calculator(w, 2);
			w.h.click(Trading.at(w, "nwMoo", "pnlMoo", "pnlSell", "btnSell"));
			Trading.confirm(w);
			w.h.stepUntil(() -> Trading.held("Q001") == 1 && PlayerObject.instance.getMoney(0) == 950, 5);
			assertEquals(950, w.account.money);

			// more coins than the gold buys: refused, nothing changes
			w.h.click(Trading.at(w, "nwMoo", "pnlMoo", "pnlBuy", "pnlCount"));
			Trading.calculator(w, 20);
			w.h.click(Trading.at(w, "nwMoo", "pnlMoo", "pnlBuy", "btnBuy"));
			Trading.confirm(w);
			w.h.stepUntil(() -> chatShows("Not enough gold"), 5);
			assertEquals(950, w.account.money);
			assertEquals(1, Trading.held(w.account, "Q001"));
			assertTrue(w.h.onGdxThread(() -> World.shown("nwMoo")));
		}
	}
}
