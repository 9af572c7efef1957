package com.prinolor.scenes.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prinolor.map.ARAMapObject;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Friends: add, sort, favourite, hearts to one and to all, delete, visit, through nwFriends. */
public class FriendsTest {
	private static Group table() {
		return Ui.friendTable();
	}

	private static List<String> friends() {
		return Ui.rows(table(), "lblName");
	}

	/** The text the game last put up as a toast, shown or waiting its turn; on the libGDX thread. */
	private static Object lastToast() throws Exception {
		java.lang.reflect.Field f = com.prinolor.SogonSogonApp.class.getDeclaredField("mLastToastText");
		f.setAccessible(true);
		return f.get(com.prinolor.SogonSogonApp.instance);
	}

	@Test
	public void addSortFavouriteHeartsDeleteAndVisit() throws Exception {
		try (World w = World.enter("ann")) {
			Peer cat = w.peer("cat");
			Peer bob = w.peer("bob");
			Ui.menu(w, "btnSocial", "pnlSocial", "btnFriends");
			w.h.stepUntil(() -> World.shown("nwFriends"), 5);

			// add: a name nobody has is refused, two players are added in the order typed
			for (String nick : new String[] {"zed", "cat", "bob"}) {
				Ui.click(w, "nwFriends", "pnlFriendsMenu", "btnAddFriends");
				w.answerDialog(nick);
			}
			w.h.stepUntil(() -> friends().equals(Arrays.asList("cat", "bob")), 5);
			assertEquals(Arrays.asList("cat", "bob"), Arrays.asList(w.account.friends.toArray()));
			assertEquals(3, w.sent("FADD").size());
			assertEquals("ann added you as a friend.", cat.await("TOAST")[4]);

			// sort by name
			Ui.click(w, "nwFriends", "pnlSortMenu", "btnSortName");
			assertEquals(Arrays.asList("bob", "cat"), w.h.onGdxThread(FriendsTest::friends));

			// favourite: select bob, tap the star button; the row shows the mark
			Ui.tapFriend(w, "bob", null);
			Ui.click(w, "nwFriends", "pnlDetail", "btnFavorite");
			w.h.stepUntil(() -> Ui.row(table(), "lblName", "bob").findActor("imgFavorite").isVisible(), 5);
			assertTrue(w.account.favourites.contains("bob"));
			// the toast the table words for FSETF 1 (toasts queue up behind the three of the adds)
			w.h.stepUntil(() -> "Your favourites are updated.".equals(lastToast()), 5);

			// a heart to bob from his row: bob's count goes up on his side, ann has one less to give
			int avail = w.account.heartAvail;
			Ui.tapFriend(w, "bob", "btnSendHeart");
			bob.await("HEART");    // the one of his log-in
			assertEquals("1", bob.await("HEART")[2]);
			assertEquals(avail - 1, w.account.heartAvail);
			// a second one within the hour is refused; "to all" reaches only cat
			Ui.tapFriend(w, "bob", "btnSendHeart");
			w.h.stepUntil(() -> w.server.wire().contains("< HSEND;bob;2"), 5);
			Ui.click(w, "nwFriends", "pnlFriendsMenu", "btnSendHtAll");
			w.h.stepUntil(() -> w.server.wire().contains("< HSENDALL;5;2;1;Hearts sent"), 5);
			assertEquals(1, cat.account.hearts[0]);
			assertEquals(1, bob.account.hearts[0]);

			// bob logs out: his row goes offline, still ann's favourite, his heart still waiting
			bob.close();
			w.h.stepUntil(() -> Ui.row(table(), "lblName", "bob").findActor("imgOffline").isVisible(), 5);
			w.h.onGdxThread(() -> {
				Group row = Ui.row(table(), "lblName", "bob");
				assertTrue(row.findActor("imgFavorite").isVisible());
				assertSame(UILib.instance.getDrawable("BTSENDHTWAIT"), row.<Button>findActor("btnSendHeart").getStyle().up);
				return null;
			});

			// delete bob after the confirm
			Ui.tapFriend(w, "bob", null);
			Ui.click(w, "nwFriends", "pnlDetail", "btnDeleteFriends");
			Ui.confirm(w);
			w.h.stepUntil(() -> friends().equals(Arrays.asList("cat")), 5);
			assertFalse(w.account.friends.contains("bob"));

			// visit cat's home from her row
			Ui.tapFriend(w, "cat", "btnRoom");
			w.h.stepUntil(() -> GameScreen.instance.getMapObject().mapType == ARAMapObject.eMapType.MT_HOME, 10);
			w.waitInWorld();
			assertEquals("cat", w.h.onGdxThread(() -> GameScreen.instance.getMapObject().ownerName));
		}
	}
}
