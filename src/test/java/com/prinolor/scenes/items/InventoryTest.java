package com.prinolor.scenes.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.EquipItem;
import com.prinolor.avatar.HaveItem;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.stub.server.Account;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

/** The inventory through the bag: wear, take off, nude, use, dye, delete, details, tabs, the name pen. */
public class InventoryTest {
	/** The form's item or equipment slot buttons, in the order shown; on the libGDX thread. */
	@SuppressWarnings("unchecked")
	static Array<Button> slots(String field) throws Exception {
		java.lang.reflect.Field f = InventoryForm2.class.getDeclaredField(field);
		f.setAccessible(true);
		return (Array<Button>) f.get(InventoryForm2.instance);
	}

	/** Taps the shown inventory slot holding the item code. */
	public static void tapItem(World w, String code) throws Exception {
		Button b = w.h.onGdxThread(() -> {
			Array<Button> s = slots("mItemSlots");
			java.lang.reflect.Field f = InventoryForm2.class.getDeclaredField("mItemItems");
			f.setAccessible(true);
			@SuppressWarnings("unchecked") Array<HaveItem> items = (Array<HaveItem>) f.get(InventoryForm2.instance);
			for (int i = 0; i < items.size; i++) if (items.get(i).code.equals(code)) return s.get(i);
			throw new AssertionError("no slot shows " + code);
		});
		scrollTo(w, b);
		w.h.click(b);
	}

	/** Scrolls the list the slot lies in until the slot shows, as a user's drag would. */
	public static void scrollTo(World w, com.badlogic.gdx.scenes.scene2d.Actor b) throws Exception {
		w.h.onGdxThread(() -> {
			for (com.badlogic.gdx.scenes.scene2d.Group p = b.getParent(); p != null; p = p.getParent()) {
				if (p instanceof com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) {
					com.badlogic.gdx.scenes.scene2d.ui.ScrollPane sp = (com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) p;
					sp.layout();
					com.badlogic.gdx.math.Vector2 v = b.localToAscendantCoordinates(sp.getActor(), new com.badlogic.gdx.math.Vector2());
					sp.scrollTo(v.x, v.y, b.getWidth(), b.getHeight());
					sp.updateVisualScroll();
					break;
				}
			}
			return null;
		});
		w.h.step(1);
	}

	static HaveItem held(String code) {
		for (HaveItem it : PlayerObject.instance.getHaveItems()) if (it.code.equals(code)) return it;
		return null;
	}

	static EquipItem worn(String code) {
		for (EquipItem e : PlayerObject.instance.getEquipItems()) if (e.code.equals(code)) return e;
		return null;
	}

	/** A control found by its names from a window down, as the forms look them up (names repeat across windows). */
	public static com.badlogic.gdx.scenes.scene2d.Actor at(World w, String... path) throws Exception {
		return w.h.onGdxThread(() -> {
			com.badlogic.gdx.scenes.scene2d.Actor a = com.prinolor.ui.UILib.instance.getActor(path[0]);
			for (int i = 1; i < path.length; i++) {
				a = com.prinolor.ui.UILib.instance.getActor((com.badlogic.gdx.scenes.scene2d.Group) a, path[i]);
			}
			if (a == null) throw new AssertionError("no control " + String.join("/", path));
			return a;
		});
	}

	public static void button(World w, String name) throws Exception {
		w.h.click(at(w, "nwInventory2", "pnlInfoView", name));
	}

	@Test
	public void wearTakeOffUseDyeDeleteAndTabs() throws Exception {
		try (World w = World.enter("ann", 1, a -> {
			a.inventory.put(2, new Account.Item(900, "X002", 0, 1));
			a.inventory.put(3, new Account.Item(901, "X003", 0, 1));
			a.inventory.put(4, new Account.Item(902, "A001", 0xd03030, 1));
			a.inventory.put(5, new Account.Item(903, "X008", 0, 1));
			a.inventory.put(6, new Account.Item(904, "X007", 0, 1));
		})) {
			w.h.click(w.child("nwMenu", "btnOpen"));
			w.h.click(w.child("nwMenu", "btnInven"));
			w.h.stepUntil(() -> World.shown("nwInventory2"), 3);

			// each bag slot shows a picture of its own, and no option or expiry marks (the PITs carry none)
			w.h.onGdxThread(() -> {
				java.util.Set<Object> pictures = new java.util.HashSet<>();
				for (Button b : slots("mItemSlots")) {
					assertTrue(pictures.add(((com.prinolor.ui.Icon) b.findActor("Icon")).getDrawable()));
					for (String mark : new String[] {"pnlOption", "pnlOption2", "imgNot", "imgSign"}) assertFalse(mark, b.findActor(mark).isVisible());
				}
				assertFalse(pictures.contains(com.prinolor.biscuit.BiscuitImage.getIcon("000")));
				return null;
			});

			// wear the shirt: USE → PIT (the top it replaces comes back) and WON
			tapItem(w, "C001");
			button(w, "btnWear");
			w.h.stepUntil(() -> worn("C001") != null && held("P001") != null, 5);
			assertEquals("0", w.sent("USE").get(0)[1]);
			assertNull(w.h.onGdxThread(() -> held("C001")));

			// take it off again with the equipment slot and Remove: WOFF → PIT
			w.h.click(w.h.onGdxThread(() -> slots("mEquipSlots").get(indexOfWorn("C001"))));
			button(w, "btnRemove");
			w.h.stepUntil(() -> worn("C001") == null && held("C001") != null, 5);
			assertEquals("5", w.sent("WOFF").get(0)[1]);

			// nude: one WOFF per worn item
			w.h.click(at(w, "nwInventory2", "pnlAvatarView", "btnNude"));
			w.h.stepUntil(() -> PlayerObject.instance.getEquipItems().length == 0, 5);
			assertEquals(2, w.sent("WOFF").size());   // the skirt was all she still wore
			assertTrue(w.h.onGdxThread(() -> held("U002") != null));

			// an apple is used at once; the count drops
			tapItem(w, "X001");
			button(w, "btnUseItem");
			w.h.stepUntil(() -> held("X001").count == 2, 5);

			// the gift box asks first, then shows what came out of it
			tapItem(w, "X002");
			button(w, "btnUseItem");
			w.h.stepUntil(() -> World.shown("fwMessage"), 3);
			w.h.step(50);  // OK works after its delay
			w.h.click(w.child("fwMessage", "btnOK"));
			w.h.stepUntil(() -> World.shown("nwGetItem") && held("X002") == null && held("X001").count == 4, 5);
			w.h.click(at(w, "nwGetItem", "btnGet"));

			// the hair dye asks too; the server's CBODY recolours her hair
			tapItem(w, "X008");
			button(w, "btnUseItem");
			w.h.stepUntil(() -> World.shown("fwMessage"), 3);
			w.h.step(50);
			w.h.click(w.child("fwMessage", "btnOK"));
			w.h.stepUntil(() -> PlayerObject.instance.getBodyItem('H').color == 0x2060e0 && held("X008") == null, 5);

			// the dye: Use, then the cap it colours
			tapItem(w, "X003");
			button(w, "btnUseItem");
			tapItem(w, "A001");
			w.h.stepUntil(() -> held("A001").color == 0xe02020 && held("X003") == null, 5);
			assertEquals("3;I;4", String.join(";", w.sent("USEM").get(0)).substring(5));

			// details of the apple, then delete all of it after the confirm
			tapItem(w, "X001");
			w.h.click(at(w, "nwInventory2", "pnlDetail", "btnDetail"));
			w.h.stepUntil(() -> World.shown("nwDetail"), 3);
			w.h.click(at(w, "nwDetail", "pnlDetail", "btnClose"));
			button(w, "btnDelete");
			w.h.stepUntil(() -> World.shown("fwMessage"), 3);
			w.h.step(50);
			w.h.click(w.child("fwMessage", "btnOK"));
			w.h.stepUntil(() -> held("X001") == null, 5);
			assertEquals("4", w.sent("DEL").get(0)[2]);
			assertFalse(w.account.inventory.values().stream().anyMatch(i -> i.code.equals("X001")));

			// the tabs filter by the code's first letter: clothes (C) and accessories (A, P, U)
			w.h.click(at(w, "nwInventory2", "pnlItem", "tabUpwear"));
			assertEquals(1, (int) w.h.onGdxThread(() -> slots("mItemSlots").size));
			w.h.click(at(w, "nwInventory2", "pnlItem", "tabAcc"));
			assertEquals(3, (int) w.h.onGdxThread(() -> slots("mItemSlots").size));

			// the name pen asks, then the stand-in's RENAME opens the rename form
			w.h.click(at(w, "nwInventory2", "pnlItem", "tabAll"));
			tapItem(w, "X007");
			button(w, "btnUseItem");
			w.h.stepUntil(() -> World.shown("fwMessage"), 3);
			w.h.step(50);
			w.h.click(w.child("fwMessage", "btnOK"));
			w.h.stepUntil(() -> World.shown("nwRename"), 5);
			assertEquals("6", w.sent("USE").get(w.sent("USE").size() - 1)[1]);
		}
	}

	static int indexOfWorn(String code) {
		EquipItem[] e = PlayerObject.instance.getEquipItems();
		for (int i = 0; i < e.length; i++) if (e[i].code.equals(code)) return i;
		throw new AssertionError("not worn: " + code);
	}
}
