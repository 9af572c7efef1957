package com.prinolor.scenes.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.HaveItem;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.scenes.items.InventoryTest;
import com.prinolor.scenes.main.NpcTest;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

/** The NPC shop: try on, cart in and out, buy all, gift to a friend, the sell list. */
public class ShopTest {
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = ShopForm.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Taps the shop (or cart) slot showing the item code. */
	@SuppressWarnings("unchecked")
	public static void tap(World w, String list, String infos, String code) throws Exception {
		Button b = w.h.onGdxThread(() -> {
			Array<Button> slots = (Array<Button>) field(ShopForm.instance, list);
			com.badlogic.gdx.utils.IntArray pos = (com.badlogic.gdx.utils.IntArray) field(ShopForm.instance, infos);
			Array<Object> items = (Array<Object>) field(ShopForm.instance, "mShopItems");
			for (int i = 0; i < slots.size; i++) {
				Object data = items.get(pos.get(i));
				java.lang.reflect.Field f = data.getClass().getDeclaredField("shopitem");
				f.setAccessible(true);
				if (((com.prinolor.avatar.ShopItem) f.get(data)).code.equals(code)) return slots.get(i);
			}
			throw new AssertionError("no slot shows " + code);
		});
		InventoryTest.scrollTo(w, b);
		w.h.click(b);
	}

	/** Holds a finger on the control until the named panel shows (the gesture's long press), then lifts it. */
	static void longPress(World w, com.badlogic.gdx.scenes.scene2d.Actor a, String panel) throws Exception {
		int[] p = w.h.onGdxThread(() -> {
			com.badlogic.gdx.math.Vector2 v = a.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(a.getWidth() / 2, a.getHeight() / 2));
			com.prinolor.SogonSogonApp.instance.getStage().stageToScreenCoordinates(v);
			com.badlogic.gdx.Gdx.input.getInputProcessor().touchDown((int) v.x, (int) v.y, 0, 0);
			return new int[] {(int) v.x, (int) v.y};
		});
		w.h.stepUntil(() -> InventoryTest.at(w, "nwShop", "pnlDetail", "pnlCartIn", panel).isVisible(), 3);
		w.h.onGdxThread(() -> com.badlogic.gdx.Gdx.input.getInputProcessor().touchUp(p[0], p[1], 0, 0));
		w.h.step(2);
	}

	static void confirm(World w) throws Exception {
		w.h.stepUntil(() -> World.shown("fwMessage"), 3);
		w.h.click(w.child("fwMessage", "btnOK"));
	}

	/** Taps the friend's row in the friend picker, then Select. */
	@SuppressWarnings("unchecked")
	static void pickFriend(World w, String nick) throws Exception {
		Button slot = w.h.onGdxThread(() -> {
			Class<?> c = com.prinolor.scenes.SelectFriendForm.class;
			java.lang.reflect.Field fs = c.getDeclaredField("mFriendSlots"), fn = c.getDeclaredField("mFriendNames");
			fs.setAccessible(true);
			fn.setAccessible(true);
			Array<String> names = (Array<String>) fn.get(com.prinolor.scenes.SelectFriendForm.instance);
			return ((Array<Button>) fs.get(com.prinolor.scenes.SelectFriendForm.instance)).get(names.indexOf(nick, false));
		});
		w.h.click(slot);
		w.h.click(w.child("nwSelectFriend", "btnSelect"));
	}

	static int held(String code) {
		int n = 0;
		for (HaveItem it : PlayerObject.instance.getHaveItems()) if (it.code.equals(code)) n += it.count;
		return n;
	}

	@Test
	public void tryOnCartBuyGiftAndSell() throws Exception {
		try (World w = World.enter("ann", 1, a -> a.friends.add("bob"))) {
			Peer bob = w.peer("bob");
			// bob comes online after ann: the stand-in's FITEM puts him in her friend list
			w.h.stepUntil(() -> com.prinolor.scenes.FriendsForm.instance.getNameString().contains("bob,"), 5);
			NpcTest.tapNpc(w, NpcTest.SHOPKEEPER);

			NpcTest.pickMenu(w, "Shop");
			w.h.stepUntil(() -> World.shown("nwShop"), 5);
			assertEquals("SHOP", w.sent("NPCS").get(0)[2]);

			// the shirt: tried on the preview, one in the cart
			tap(w, "mItemSlots", "mItemSlotInfos", "C001");
			assertNotNull(w.h.onGdxThread(() -> {
				Object sel = field(ShopForm.instance, "mSelectedShopData");
				java.lang.reflect.Field f = sel.getClass().getDeclaredField("equipitem");
				f.setAccessible(true);
				return f.get(sel);
			}));
			// the category tabs beside the open detail take taps: Use Item, then All again
			w.h.click(InventoryTest.at(w, "nwShop", "pnlItemView", "tabUseItem"));
			assertSame(InventoryTest.at(w, "nwShop", "pnlItemView", "tabUseItem"), w.h.onGdxThread(() -> field(ShopForm.instance, "mSelectedTab")));
			w.h.click(InventoryTest.at(w, "nwShop", "pnlItemView", "tabAll"));
			tap(w, "mItemSlots", "mItemSlotInfos", "C001");
			w.h.click(InventoryTest.at(w, "nwShop", "pnlInfoView", "btnCartIn"));
			// ten apples, then one back out
			tap(w, "mItemSlots", "mItemSlotInfos", "X001");
			longPress(w, InventoryTest.at(w, "nwShop", "pnlInfoView", "btnCartIn"), "pnlAdd");   // opens the 10/100 panel
			w.h.click(InventoryTest.at(w, "nwShop", "pnlDetail", "pnlCartIn", "pnlAdd", "btnCartIn10"));
			tap(w, "mCartSlots", "mCartSlotInfos", "X001");
			w.h.click(InventoryTest.at(w, "nwShop", "pnlInfoView", "btnCartOut"));

			w.h.click(InventoryTest.at(w, "nwShop", "pnlCartView", "btnBuyAll"));
			confirm(w);
			w.h.stepUntil(() -> held("X001") == 12 && held("C001") == 2, 5);
			String[] buy = w.sent("SHBUYALL").get(0);
			assertEquals("2", buy[2]);
			assertEquals(1000 - 100 - 9 * 10, w.account.money);
			w.h.stepUntil(() -> PlayerObject.instance.getMoney(0) == 810, 3);

			// a cap for bob: pick him in the friend list; he gets the mail alarm
			tap(w, "mItemSlots", "mItemSlotInfos", "A001");
			w.h.click(InventoryTest.at(w, "nwShop", "pnlInfoView", "btnCartIn"));
			w.h.click(InventoryTest.at(w, "nwShop", "pnlCartView", "btnGift"));
			w.h.stepUntil(() -> World.shown("nwSelectFriend"), 3);
			pickFriend(w, "bob");
			assertEquals("1", bob.await("MAIL")[2]);
			assertEquals("bob", w.sent("SHGIFTALL").get(0)[2]);
			assertEquals(750, w.account.money);
			assertEquals("A001", bob.account.mails.get(0).code);
			w.h.click(InventoryTest.at(w, "nwShop", "btnClose"));

			// the sell list: apples for 5 gold each, as many as the cart holds
			NpcTest.tapNpc(w, NpcTest.SHOPKEEPER);
			NpcTest.pickMenu(w, "Sell");
			w.h.stepUntil(() -> World.shown("nwShop"), 5);
			tap(w, "mItemSlots", "mItemSlotInfos", "X001");
			w.h.click(InventoryTest.at(w, "nwShop", "pnlInfoView", "btnCartIn"));
			w.h.click(InventoryTest.at(w, "nwShop", "pnlCartView", "btnSell"));
			confirm(w);
			w.h.stepUntil(() -> w.sent("SLALL").size() == 1, 5);
			String[] sold = w.sent("SLALL").get(0)[3].split(":");
			int n = Integer.parseInt(sold[1]);
			assertEquals("1", sold[0]);   // the apples' inventory slot
			w.h.stepUntil(() -> held("X001") == 12 - n, 5);
			assertEquals(750 + 5 * n, w.account.money);
		}
	}
}
