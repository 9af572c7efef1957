/*
 * Drives one client as ann, with bob as a second connected peer, through the whole couple flow.
 * Ann's proposal goes through the four-step order form and bob turns it down. Bob then proposes,
 * and ann accepts through the alarm, which brings couple chat, the info window with its
 * level-gated Fly button, Charm, flying to bob's room, and a server-cued break-up. The test edits
 * ann's and bob's server-side accounts directly between UI steps, and later steps rely on the
 * couple state built up by earlier ones.
 */
package com.prinolor.scenes.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.stub.server.Account;
import com.prinolor.stub.server.SocialJobs;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.Arrays;

import org.junit.Test;

/** Couples: propose, answer through the alarm, info, fly and charm, break up. */
public class CoupleTest {
	/**
	 * Waits up to 3 steps for the calculator window and clears it with btnC. It then clicks one
	 * digit button for each decimal digit of n and confirms with btnOk; for example, 10 clicks
	 * btn1, btn0, then btnOk.
	 */
	private static void tapCal(World w, int n) throws Exception {
		w.h.stepUntil(() -> World.shown("nwCal"), 3);
		w.h.click(w.child("nwCal", "btnC"));
		for (char c : String.valueOf(n).toCharArray()) w.h.click(w.child("nwCal", "btn" + c));
		w.h.click(w.child("nwCal", "btnOk"));
	}

	@Test
	public void proposeAnswerInfoFlyCharmAndBreakUp() throws Exception {
		// Ann starts with 30 hearts; the check after accepting bob's proposal counts from this
		// value.
		try (World w = World.enter("ann", 1, a -> a.hearts[0] = 30)) {
			Peer bob = w.peer("bob");
			Account b = w.server.account("bob");
			b.hearts[0] = 30;
			// The friendship is set on both accounts, and the step-1 table below is searched for a
			// row whose lblName is bob.
			w.account.friends.add("bob");
			b.friends.add("ann");

			// the menu's Couple with no couple: CP opens the four steps; friend, emblem, hearts, OK
			Ui.menu(w, "btnSocial", "pnlSocial", "btnCouple");
			w.h.stepUntil(() -> World.shown("nwCoupleOrder") && Ui.at("nwCoupleOrder", "pnlStep1").isVisible(), 5);
			// The row is found and tapped on the libGDX thread, after being revealed, at its
			// centre.
			w.h.onGdxThread(() -> {
				Actor slot = Ui.row(Ui.at("nwCoupleOrder", "pnlStep1", "Table"), "lblName", "bob");
				Ui.reveal(slot);
				Ui.tapAt(slot, slot.getWidth() / 2, slot.getHeight() / 2);
				return null;
			});
			Ui.click(w, "nwCoupleOrder", "pnlStep1", "btnNext");
			Ui.click(w, "nwCoupleOrder", "pnlStep2", "btnSlot1");
			Ui.click(w, "nwCoupleOrder", "pnlStep2", "btnNext");
			Ui.click(w, "nwCoupleOrder", "pnlStep3", "btnEdit");
			tapCal(w, 10);
			Ui.click(w, "nwCoupleOrder", "pnlStep3", "btnNext");
			assertEquals("bob", w.h.onGdxThread(() -> Ui.<Label>at("nwCoupleOrder", "pnlStep4", "lblName").getText().toString()));
			Ui.click(w, "nwCoupleOrder", "pnlStep4", "btnOk");
			w.h.stepUntil(() -> !World.shown("nwCoupleOrder"), 5);
			// Fields 1 to 3 of the first CPREQ sent carry the partner, the 10 typed into the
			// calculator, and the value from the step-2 slot.
			assertEquals(Arrays.asList("bob", "10", "2"), Arrays.asList(w.sent("CPREQ").get(0)).subList(1, 4));

			// bob says no; then bob proposes, and ann answers yes through the alarm
			String[] q = bob.await("CPQ");
			assertEquals("ann", q[3]);
			// Field 1 being 0 is a refusal, which the following toast confirms; field 2 of CPQ is
			// echoed back.
			bob.send("CPOK;0;" + q[2] + ";ann");
			w.h.stepUntil(() -> Ui.toast().equals("bob did not accept."), 5);
			bob.send("CPREQ;ann;5;3");
			// The alarm's couple button must be found and also be on a stage before it can be
			// clicked.
			w.h.stepUntil(() -> World.shown("nwAlarm") && World.find("nwAlarm", "btnCouple") != null
					&& World.find("nwAlarm", "btnCouple").getStage() != null, 5);
			w.h.click(w.child("nwAlarm", "btnCouple"));
			w.h.stepUntil(() -> World.shown("nwCoupleReceive"), 5);
			assertEquals("bob", w.text("nwCoupleReceive", "lblName"));
			w.h.click(w.child("nwCoupleReceive", "btnOK"));
			// Emblem 3 is the last field of bob's CPREQ.
			w.h.stepUntil(() -> "bob".equals(w.account.couple) && PlayerObject.instance.emblemID == 3, 5);
			// 30 starting hearts plus the 5 carried in bob's CPREQ gives 35.
			assertEquals(35, w.account.hearts[0]);
			bob.await("CEM");
			// couple chat: bob's '%' line shows in ann's chat
			bob.say("%hi ann");
			w.h.stepUntil(() -> Ui.chatLines().contains("[bob] hi ann"), 5);

			// info: bob's name in the partner view; Fly needs level 5; charm plays the emotion; fly to bob's room
			Ui.menu(w, "btnSocial", "pnlSocial", "btnCouple");
			w.h.stepUntil(() -> World.shown("nwCoupleInfo") && Ui.at("nwCoupleInfo", "pnlCoupleInfo").isVisible(), 5);
			assertTrue(w.h.onGdxThread(() -> Ui.<Button>at("nwCoupleInfo", "btnFly").isDisabled()));
			w.h.click(w.child("nwCoupleInfo", "btnClose"));
			// The info form is closed and reopened after bob's level changes, and the wait then
			// checks that Fly is enabled.
			b.level = 5;
			Ui.menu(w, "btnSocial", "pnlSocial", "btnCouple");
			w.h.stepUntil(() -> World.shown("nwCoupleInfo") && !Ui.<Button>at("nwCoupleInfo", "btnFly").isDisabled(), 5);
			assertEquals("bob", w.h.onGdxThread(() -> Ui.<Label>at("nwCoupleInfo", "pnlCoupleAvatarView", "lblName").getText().toString()));
			w.h.click(w.child("nwCoupleInfo", "btnCharm"));
			w.h.stepUntil(() -> !w.sent("ACT").isEmpty(), 5);
			// Bob is moved first, so the fly lands ann in city.
			w.server.moveTo("bob", "city");
			w.h.click(w.child("nwCoupleInfo", "btnFly"));
			w.h.stepUntil(() -> "city".equals(w.account.room), 5);
			w.waitInWorld();

			// the break-up prompt (as a break-up item opens it): OK ends the couple on both sides
			SocialJobs.cue(w.server, "ann", "break-up");
			w.h.stepUntil(() -> World.shown("nwCoupleCancel"), 5);
			assertEquals("bob", w.text("nwCoupleCancel", "lblName"));
			w.h.click(w.child("nwCoupleCancel", "btnOK"));
			w.h.stepUntil(() -> w.account.couple == null && PlayerObject.instance.emblemID == 0, 5);
			assertNull(b.couple);
			// Field 4 of bob's TOAST carries the message text.
			assertEquals("ann ended your couple.", bob.await("TOAST")[4]);
		}
	}
}
