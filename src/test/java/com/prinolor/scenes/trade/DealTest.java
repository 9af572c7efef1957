package com.prinolor.scenes.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Test;

/** A deal between two players: request, accept on the alarm, cancel; items offered, lock, final. */
public class DealTest {
	@Test
	public void requestAcceptOfferLockAndFinal() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");

			// bob asks: ann's alarm blinks, she accepts in its confirm; the deal window opens on both sides
			bob.send("DEAL;ann");
			Button alarm = w.h.onGdxThread(() -> Trading.field(com.prinolor.scenes.main.AlarmForm.instance, "mDealButton"));
			w.h.stepUntil(() -> alarm.getStage() != null && alarm.isVisible(), 5);
			w.h.click(alarm);
			Trading.confirm(w);
			w.h.stepUntil(() -> World.shown("nwDeal"), 5);
			String[] open = bob.await("DEALOPEN");
			assertEquals("ann", open[2]);
			assertEquals("bob", Trading.label(w, "nwDeal", "pnlTrader", "pnlUserName", "lblUserName"));
			// ann closes the window: the deal is off for bob too
			w.h.click(Trading.at(w, "nwDeal", "btnClose"));
			bob.await("DEALEND");
			assertFalse(w.h.onGdxThread(() -> World.shown("nwDeal")));

			// now ann asks, from bob's target window
			bob.move(2, 162, 162);
			w.h.step(30);
			Trading.tapUser(w, "bob");
			w.h.stepUntil(() -> World.shown("nwTarget2"), 3);
			w.h.click(w.child("nwTarget2", "btnAddMenu"));   // the More button shows Deal
			w.h.click(w.child("nwTarget2", "btnDeal"));
			String[] req = bob.await("DEALREQ");
			assertEquals("ann", req[2]);
			bob.send("DEALREQOK;" + req[3]);
			w.h.stepUntil(() -> World.shown("nwDeal"), 5);
			bob.await("DEALOPEN");

			// ann offers her shirt through the picker; bob offers his three apples
			w.h.click(Trading.at(w, "nwDeal", "pnlMy", "btnSlotItem0", "btnAdd"));
			w.h.stepUntil(() -> Trading.visible(w, "nwDeal", "pnlBlack", "pnlSelectItem"), 3);
			Trading.tapItem(w, DealForm.getInstance(), "mUserItemSlots", "mUserItems", "C001");
			assertEquals("Plain shirt", Trading.label(w, "nwDeal", "pnlBlack", "pnlSelectItem", "pnlItemName", "Label"));
			w.h.click(Trading.at(w, "nwDeal", "pnlBlack", "pnlSelectItem", "btnAdd"));
			assertEquals("C001", bob.await("DEALADDI")[3].split(":")[1]);
			w.h.stepUntil(() -> "Plain shirt".equals(Trading.label(w, "nwDeal", "pnlMy", "btnSlotItem0", "lblNickname")), 3);
			bob.send("DEALADDI;" + req[3] + ";0;1");
			bob.await("DEALADDIM");
			w.h.stepUntil(() -> "Apple".equals(Trading.label(w, "nwDeal", "pnlTrader", "btnSlotItem0", "lblNickname")), 3);

			// both lock: the Deal button wakes up; both confirm: the items change hands
			Button deal = (Button) Trading.at(w, "nwDeal", "pnlTrader", "btnDeal");
			assertTrue(w.h.onGdxThread(deal::isDisabled));
			w.h.click(Trading.at(w, "nwDeal", "pnlMy", "btnOk"));
			bob.send("DEALCLOSE;" + req[3]);
			bob.await("DEALFINAL");
			w.h.stepUntil(() -> !deal.isDisabled(), 3);
			w.h.click(deal);
			bob.send("DEALFINAL;" + req[3]);
			bob.await("DEALEND");
			w.h.stepUntil(() -> !World.shown("nwDeal"), 5);
			w.h.stepUntil(() -> Trading.held("X001") == 6 && Trading.held("C001") == 0, 5);
			assertEquals(2, Trading.held(bob.account, "C001"));
			assertEquals(0, Trading.held(bob.account, "X001"));
			assertEquals(1, w.sent("DEALCLOSE").size());
			assertEquals(1, w.sent("DEALFINAL").size());
		}
	}

	@Test
	public void aFamilyInviteAfterADealRequestLeavesTheDealConfirmWithTheTrader() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");
			Peer cat = w.peer("cat");
			bob.send("DEAL;ann");
			w.server.account("cat").money = 1000;
			cat.send("FAMMAK;Moons");
			cat.await("FAMMAK");
			cat.send("FAMREQ;ann");
			w.h.stepUntil(() -> World.find("nwAlarm", "btnFamily") != null && World.find("nwAlarm", "btnFamily").getStage() != null, 5);
			w.h.click(w.child("nwAlarm", "btnDeal"));
			w.h.stepUntil(() -> World.shown("fwMessage"), 3);
			assertEquals("bob wants to trade with you.", w.text("fwMessage", "lblMessage"));
		}
	}
}
