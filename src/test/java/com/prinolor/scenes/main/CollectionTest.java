package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.stub.server.Account;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Test;

/** The collection book: the menu's button sends COLS; the pages are browsed; a full set is claimed (GETCOLR), an incomplete one cannot be. */
public class CollectionTest {
	static String title() {
		return ((com.badlogic.gdx.scenes.scene2d.ui.Label) MissionTest.at("nwCollection", "pnlSetTitle", "lblSetTitle")).getText().toString();
	}

	static boolean getEnabled() {
		return !MissionTest.<Button>at("nwCollection", "pnlReward", "btnGet").isDisabled();
	}

	@Test
	public void browseClaimAFullSetAndNotAnIncompleteOne() throws Exception {
		// the wardrobe's seven pieces, with the plain shirt she starts with
		String[] pieces = {"W001", "S001", "A001", "C002", "C003", "C004"};
		try (World w = World.enter("ann", 1, a -> {
			int slot = 2;
			for (String code : pieces) {
				a.inventory.put(slot, new Account.Item(100 + slot, code, 0, 1));
				slot++;
			}
		})) {
			w.h.click(w.child("nwMenu", "btnOpen"));
			w.h.click(w.child("nwMenu", "btnCollect"));
			w.h.stepUntil(() -> World.shown("nwCollection"), 5);
			assertEquals(1, w.sent("COLS").size());
			assertEquals("Wardrobe", w.h.onGdxThread(CollectionTest::title));
			assertTrue(w.h.onGdxThread(CollectionTest::getEnabled));
			w.h.click(w.h.onGdxThread(() -> MissionTest.at("nwCollection", "pnlReward", "btnGet")));
			w.h.stepUntil(() -> PlayerObject.instance.checkItem("X002") == 1, 5);
			assertEquals("C001", w.sent("GETCOLR").get(0)[1]);
			for (String code : pieces) {
				assertEquals(code, 0, (int) w.h.onGdxThread(() -> PlayerObject.instance.checkItem(code)));
			}
			assertFalse("the set's things are gone", w.h.onGdxThread(CollectionTest::getEnabled));

			// the materials: only the apples are in the bag
			w.h.click(w.child("nwCollection", "btnSelectR"));
			assertEquals("Materials", w.h.onGdxThread(CollectionTest::title));
			assertFalse(w.h.onGdxThread(CollectionTest::getEnabled));
			// the server refuses an incomplete set too
			w.h.onGdxThread(() -> { com.prinolor.net.NetUtil.instance.sendGETCOLR("C002"); return null; });
			w.h.stepUntil(() -> AttendTest.toast().contains("not complete"), 5);
			assertFalse(w.account.collections.contains("C002"));
		}
	}
}
