package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.prinolor.ui.NumberImage;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;

/** The megaphone: ChatForm's btnBroad opens BroadWriteForm; V2BROAD puts the banner on everyone's screen for a while. */
public class MegaphoneTest {
	private static boolean bannerSays(String text) {
		return World.shown("nwBroad") && World.<Label>find("nwBroad", "lblText").getText().toString().endsWith(text);
	}

	@Test
	public void aMegaphoneMessageShowsOnEveryonesBanner() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");
			w.h.click(w.child("nwChat", "btnBroad"));
			w.h.stepUntil(() -> World.shown("nwBroadTxt"), 5);
			assertEquals(1, w.sent("V2BROADREG").size());
			// the stand-in's price
			w.h.stepUntil(() -> "100".equals(World.<NumberImage>find("btnBroadGold", "niGold").getValue()), 5);

			// bob's message: on ann's banner, and the form waits out the cooldown it carries
			bob.send("V2BROAD;0;100;" + StringUtil.encodeString("bob here", null));
			w.h.stepUntil(() -> bannerSays("bob here"), 5);

			w.h.click(w.child("pnlBroadTxt", "btnEdit"));
			w.answerDialog("hello all");
			Button gold = w.child("pnlBroadTxt", "btnBroadGold");
			w.h.stepUntil(() -> !gold.isDisabled(), 15);
			w.h.click(gold);
			w.h.stepUntil(() -> World.shown("fwMessage"), 5);
			w.h.click(w.child("fwMessage", "btnOK"));

			w.h.stepUntil(() -> bannerSays("hello all"), 5);
			// the banner ends hidden, so it no longer catches taps
			w.h.stepUntil(() -> !World.shown("nwBroad"), 10);
			String[] broad = bob.await("BROAD");
			while (!"ann".equals(broad[6])) broad = bob.await("BROAD");
			assertEquals("hello all", StringUtil.decodeString(broad[7], null));
			assertEquals(900, w.account.money);
			w.h.stepUntil(() -> "900".equals(World.<NumberImage>find("pnlMyGold", "niGold").getValue()), 5);
			assertTrue(w.h.onGdxThread(() -> ChatTest.chatLines().stream().anyMatch(l -> l.startsWith("ann") && l.endsWith("hello all"))));
		}
	}
}
