package com.prinolor.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.HaveItem;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.scenes.items.InventoryTest;
import com.prinolor.stub.server.Account;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

/** Mail: the alarm, the list, take one (GM → PIT), delete one, take all; a coupon gives its item in the received-item window. */
public class MailTest {
	static int held(String code) {
		int n = 0;
		for (HaveItem it : PlayerObject.instance.getHaveItems()) if (it.code.equals(code)) n += it.count;
		return n;
	}

	@SuppressWarnings("unchecked")
	static Array<Button> list(String field) throws Exception {
		java.lang.reflect.Field f = MailForm.class.getDeclaredField(field);
		f.setAccessible(true);
		return (Array<Button>) f.get(MailForm.instance);
	}

	static int mails() throws Exception {
		return MailForm.instance.getMailCount();
	}

	@Test
	public void takeDeleteTakeAllAndACoupon() throws Exception {
		try (World w = World.enter("ann", 1, a -> {
			a.mails.add(new Account.Mail(501, "bob", "20240101", "A001", 0xd03030, 1, "A cap: for you"));
			a.mails.add(new Account.Mail(502, "#shop", "20240101", "X001", 0, 5, "Apples"));
			a.mails.add(new Account.Mail(503, "bob", "20240102", "X002", 0, 1, "Open it"));
		})) {
			// MAIL;3 at the log-in raises the alarm; its button asks for the list
			w.h.stepUntil(() -> World.<Button>find("nwAlarm", "btnMail") != null && World.<Button>find("nwAlarm", "btnMail").getStage() != null, 5);
			w.h.click(w.child("nwAlarm", "btnMail"));
			w.h.stepUntil(() -> World.shown("nwMail") && mails() == 3, 5);

			// take the first by its row's Get, as the list shows it: GM → the cap in the bag, the row gone
			w.h.click(w.h.onGdxThread(() -> list("mGetButtons").get(0)));
			w.h.stepUntil(() -> held("A001") == 1 && mails() == 2, 5);
			assertEquals("501", w.sent("GM").get(0)[1]);

			// delete the (now) first after the confirm: GMDEL, the apples are gone with it
			w.h.click(w.h.onGdxThread(() -> list("mSlots").get(0)));
			w.h.click(InventoryTest.at(w, "nwMail", "pnlInfoView", "pnlDetail", "btnDeleteMessage"));
			w.h.stepUntil(() -> World.shown("fwMessage"), 3);
			w.h.click(w.child("fwMessage", "btnOK"));
			w.h.stepUntil(() -> mails() == 1, 5);
			assertEquals("502", w.sent("GMDEL").get(0)[1]);
			assertEquals(3, w.h.onGdxThread(() -> held("X001")).intValue());

			// take all: the gift box
			w.h.click(InventoryTest.at(w, "nwMail", "pnlMail", "btnGetAll"));
			w.h.stepUntil(() -> held("X002") == 1, 5);
			assertTrue(w.account.mails.isEmpty());
			w.h.click(InventoryTest.at(w, "nwMail", "btnClose"));

			// the in-game options' coupon: WELCOME gives a gift box once
			w.h.click(w.child("nwMenu", "btnOpen"));
			w.h.click(w.child("nwMenu", "btnOptionMenu"));
			w.h.click(InventoryTest.at(w, "nwMenu", "pnlOptionMenu", "btnOption"));
			w.h.stepUntil(() -> World.shown("nwOption"), 3);
			w.h.click(w.child("nwOption", "btnCoupon"));
			w.answerDialog("welcome");
			w.h.stepUntil(() -> World.shown("nwGetItem") && held("X002") == 2, 5);
			assertEquals("welcome", w.sent("COUPON").get(0)[1]);
		}
	}
	@Test
	public void aMailWithAnItemUnknownToTheTableOpens() throws Exception {
		try (World w = World.enter("ann", 1, a -> a.mails.add(new Account.Mail(601, "bob", "20240101", "Z999", 0, 1, "New thing")))) {
			w.h.stepUntil(() -> World.<Button>find("nwAlarm", "btnMail") != null && World.<Button>find("nwAlarm", "btnMail").getStage() != null, 5);
			w.h.click(w.child("nwAlarm", "btnMail"));
			w.h.stepUntil(() -> World.shown("nwMail") && mails() == 1, 5);
			w.h.click(w.h.onGdxThread(() -> list("mSlots").get(0)));
			assertEquals("New thing", w.text("nwMail", "lblMessage"));
		}
	}
}
