package com.prinolor.scenes.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.common.eAction;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Emoticons: a slot plays its action (ACT) on both screens; choosing another action for a slot sends SETEMOF. */
public class EmoticonTest {
	@Test
	public void aSlotPlaysItsActionForBothPlayersAndEditingASlotIsSaved() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");
			// EMO after the log-in filled slot 1 with "Hello" (actions.csv id 2, animation 7)
			w.h.click(w.child("nwEmoticon", "btnSlot1"));
			List<eAction> seen = new ArrayList<>();
			w.h.stepUntil(() -> {
				seen.add(PlayerObject.instance.getAction());
				return seen.contains(eAction.values()[7]);
			}, 5);
			String[] act = bob.await("ACT");
			assertEquals(String.valueOf(w.account.uid), act[2]);
			assertEquals("2", act[3]);

			// slot 3 is empty: tapping it opens the choice; the first choice, in view without scrolling, is "Sit" (id 1)
			w.h.click(w.child("nwEmoticon", "btnSlot3"));
			Actor sit = w.h.onGdxThread(() -> World.<Table>find("pnlSelectEmoticon", "Table").getChildren().get(0));
			w.h.click(sit);
			w.h.stepUntil(() -> !World.find("nwEmoticon", "pnlSelectEmoticon").isVisible(), 5);
			assertEquals("2:3:1:0:0", w.sent("SETEMOF").get(0)[1]);
			w.h.stepUntil(() -> PlayerObject.instance.getUseEmoticon(2) == 1, 5);
			assertArrayEquals(new int[] {2, 3, 1, 0, 0}, w.account.emoticonSlots);

			// Sit seats the player; tapping it again while seated sends act 0, which stands them up
			w.h.click(w.child("nwEmoticon", "btnSlot3"));
			w.h.stepUntil(() -> PlayerObject.instance.getAction() == eAction.ACT_SIT, 5);
			w.h.click(w.child("nwEmoticon", "btnSlot3"));
			w.h.stepUntil(() -> PlayerObject.instance.getAction() == eAction.ACT_STAND, 5);
		}
	}
}
