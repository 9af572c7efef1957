package com.prinolor.scenes.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.AuctionAddUserForm;
import com.prinolor.scenes.main.NpcTest;
import com.prinolor.stub.server.TradeJobs;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.prinolor.ui.NumberImage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The auction: bob's items up; ann bids (calculator, +10, +5, ×2) against cat, wins and collects, wins again and gives up, registers her own. */
public class AuctionTest {
	static void openAuction(World w) throws Exception {
		NpcTest.tapNpc(w, ExchangeTest.BANKER);
		NpcTest.pickMenu(w, "Auction");
		w.h.stepUntil(() -> World.shown("nwAuction"), 5);
	}

	/** Bids what the input shows: Bid, confirm, and the stand-in's best bid comes back as ann's. */
	static void bid(World w, int price) throws Exception {
		w.h.click(Trading.at(w, "nwAuction", "pnlBidding", "pnlInput", "btnBidding"));
		Trading.confirm(w);
		NumberImage top = (NumberImage) Trading.at(w, "nwAuction", "pnlBidding", "pnlList", "pnlTop", "pnlPrice", "niPrice");
		w.h.stepUntil(() -> String.valueOf(price).equals(top.getValue()), 5);
		assertEquals("ann", Trading.label(w, "nwAuction", "pnlBidding", "pnlList", "pnlTop", "pnlName", "lblName"));
	}

	/** The stand-in's clock for an auction runs out. */
	static void endAuction(World w, TradeJobs.Auction au) {
		synchronized (w.server) {
			au.ends = System.currentTimeMillis();
		}
	}

	@Test
	public void bidCollectGiveUpAndRegister() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");
			bob.send("AUCTREG;0;0;1;10;0");   // his shirt, then his three apples
			bob.send("AUCTREG;1;0;3;10;0");
			bob.await("PIT");
			bob.await("PIT");
			TradeJobs.Auction shirt = bob.account.auctions.get(0), apples = bob.account.auctions.get(1);

			openAuction(w);
			assertTrue(Trading.label(w, "nwAuction", "pnlBidding", "pnlList", "pnlItem", "lblItemName").startsWith("Plain shirt"));
			// 40 on the calculator; cat outbids with 50; +10 → 55, +5 → 57, ×2 → 114
			Peer cat = w.peer("cat");
			w.h.click(Trading.at(w, "nwAuction", "pnlBidding", "pnlInput", "btnEditPrice"));
			Trading.calculator(w, 40);
			bid(w, 40);
			cat.send("AUCTBID;" + shirt.code + ":" + shirt.color + ":1;50");
			NumberImage top = (NumberImage) Trading.at(w, "nwAuction", "pnlBidding", "pnlList", "pnlTop", "pnlPrice", "niPrice");
			w.h.stepUntil(() -> "50".equals(top.getValue()), 5);
			assertEquals("c*******", Trading.label(w, "nwAuction", "pnlBidding", "pnlList", "pnlTop", "pnlName", "lblName"));
			// the best bids go to whoever has the auction open: not to cat, whose window never opened
			cat.send("MUSIL");
			cat.await("MUSIL");
			assertTrue(cat.received("AUCTR").isEmpty());
			w.h.click(Trading.at(w, "nwAuction", "pnlBidding", "pnlInput", "btnPlus10"));
			bid(w, 55);
			w.h.click(Trading.at(w, "nwAuction", "pnlBidding", "pnlInput", "btnPlus5"));
			bid(w, 57);
			w.h.click(Trading.at(w, "nwAuction", "pnlBidding", "pnlInput", "btnPlusDouble"));
			bid(w, 114);
			List<String> bids = new ArrayList<>();
			for (String[] f : w.sent("AUCTBID")) bids.add(f[2]);
			assertEquals(List.of("40", "55", "57", "114"), bids);

			// the time runs out: ann's win shows; Get pays 114 and brings the shirt; bob is paid
			w.h.click(Trading.at(w, "nwAuction", "btnClose"));
			endAuction(w, shirt);
			openAuction(w);
			w.h.stepUntil(() -> Trading.visible(w, "nwAuction", "pnlGet"), 3);
			w.h.click(Trading.at(w, "nwAuction", "pnlGet", "btnGet"));
			w.h.stepUntil(() -> Trading.held("C001") == 2 && PlayerObject.instance.getMoney(0) == 1000 - 114, 5);
			assertEquals(1000 + 114, bob.account.money);

			// the apples: ann wins with 20, then gives them up for 30 percent; they go back to bob
			openAuction(w);
			assertTrue(Trading.label(w, "nwAuction", "pnlBidding", "pnlList", "pnlItem", "lblItemName").startsWith("Apple"));
			w.h.click(Trading.at(w, "nwAuction", "pnlBidding", "pnlInput", "btnEditPrice"));
			Trading.calculator(w, 20);
			bid(w, 20);
			w.h.click(Trading.at(w, "nwAuction", "btnClose"));
			endAuction(w, apples);
			openAuction(w);
			w.h.stepUntil(() -> Trading.visible(w, "nwAuction", "pnlGet"), 3);
			w.h.click(Trading.at(w, "nwAuction", "pnlGet", "btnCancel"));
			Trading.confirm(w);
			w.h.stepUntil(() -> !World.shown("nwAuction"), 5);
			assertEquals(1000 - 114 - 6, w.account.money);
			assertEquals(3, Trading.held(bob.account, "X001"));

			// nothing up now: Register → the bag → one apple up for auction
			openAuction(w);
			w.h.stepUntil(() -> Trading.visible(w, "nwAuction", "pnlBidding", "pnlNotList"), 3);
			w.h.click(Trading.at(w, "nwAuction", "pnlBidding", "pnlNotList", "btnOrder"));
			w.h.stepUntil(() -> World.shown("nwAuctionAddUser"), 5);
			Trading.tapItem(w, AuctionAddUserForm.instance, "mUserItemSlots", "mUserItems", "X001");
			w.h.click(Trading.at(w, "nwAuctionAddUser", "pnlInven", "btnAdd"));
			Trading.confirm(w);
			w.h.stepUntil(() -> Trading.held("X001") == 2, 5);
			assertEquals("X001", w.account.auctions.get(0).code);
			assertEquals(1, w.account.auctions.get(0).count);
		}
	}
}
