package com.prinolor.scenes.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.PlayerObject;
import com.prinolor.stub.server.SocialJobs;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Families: found, invite and accept, the board's actions, rank, log, shop, room, leave. */
public class FamilyTest {
	private static List<String> members() {
		return Ui.rows(Ui.at("nwFamily", "pnlFamily", "pnlFamilyList", "ScrollPane", "Table"), "lblName");
	}

	/** Taps a row (or a control in it) of a list table, found by the text of one of its labels. */
	private static void tapRow(World w, Group table, String label, String text, String control) throws Exception {
		w.h.onGdxThread(() -> {
			Group row = Ui.row(table, label, text);
			Actor a = control == null ? row : row.findActor(control);
			Ui.reveal(a);
			Ui.tapAt(a, a.getWidth() / 2, a.getHeight() / 2);
			return null;
		});
		w.h.step(2);
	}

	private static void openBoard(World w) throws Exception {
		Ui.menu(w, "btnSocial", "pnlSocial", "btnFamily");
		w.h.stepUntil(() -> World.shown("nwFamily"), 5);
	}

	@Test
	public void foundInviteBoardRankLogShopRoomLeaveAndJoin() throws Exception {
		try (World w = World.enter("ann", 1, a -> {
			a.hearts[0] = 30;
			a.money = 999;
		})) {
			Peer bob = w.peer("bob");
			Peer cat = w.peer("cat");

			// the server opens the founding form; a name is checked, ticked, then founded for 1000 gold:
			// 999 is refused with a red line saying so
			SocialJobs.cue(w.server, "ann", "offer-family");
			w.h.stepUntil(() -> World.shown("nwFamilyInput"), 5);
			Ui.click(w, "nwFamilyInput", "pnlRename", "pnlName", "btnName");
			w.answerDialog("Stars");
			w.h.stepUntil(() -> Ui.at("nwFamilyInput", "pnlRename", "pnlName", "lblOk").isVisible(), 5);
			Ui.click(w, "nwFamilyInput", "pnlRename", "pnlInput", "btnConfirm");
			Ui.click(w, "nwFamilyInput", "pnlRename", "btnRename");
			w.h.stepUntil(() -> Ui.toast().equals("A family costs 1000 gold."), 5);
			w.account.money = 1000;
			Ui.click(w, "nwFamilyInput", "pnlRename", "pnlInput", "btnConfirm");   // the tick again wakes the button
			Ui.click(w, "nwFamilyInput", "pnlRename", "pnlInput", "btnConfirm");
			Ui.click(w, "nwFamilyInput", "pnlRename", "btnRename");
			w.h.stepUntil(() -> !World.shown("nwFamilyInput") && "Stars".equals(PlayerObject.instance.familyName), 5);
			assertEquals(0, w.account.money);

			// TargetForm invites bob; bob accepts
			bob.say("hi");
			Ui.tapChatName(w, "bob:hi");
			w.h.click(w.child("nwTarget2", "btnAddMenu"));
			w.h.click(w.child("nwTarget2", "btnFamily"));
			Ui.confirm(w);
			String[] req = bob.await("FAMREQ");
			assertEquals(Arrays.asList("ann", "Stars"), Arrays.asList(req).subList(2, 4));
			bob.send("FAMREQOK;Stars");
			bob.await("FAMBOARD");
			w.h.click(w.child("nwChat", "btnResizeSmall"));

			// the board: both members; hearts to all; 2% of the fund; bob's details, master, kick
			SocialJobs.cue(w.server, "ann", "fund 1000");
			openBoard(w);
			w.h.stepUntil(() -> members().size() == 2 && members().containsAll(Arrays.asList("ann", "bob")), 5);
			Ui.click(w, "nwFamily", "pnlFamily", "btnSendHtAll");
			w.h.stepUntil(() -> w.server.account("bob").hearts[0] == 1, 5);
			Ui.click(w, "nwFamily", "pnlFamily", "pnlFamilyGold", "btnGet");
			Ui.confirm(w);
			w.h.stepUntil(() -> w.account.money == 20, 5);
			tapRow(w, Ui.at("nwFamily", "pnlFamily", "pnlFamilyList", "ScrollPane", "Table"), "lblName", "bob", null);
			w.h.stepUntil(() -> "bob".equals(Ui.<Label>at("nwFamily", "pnlInfoView", "pnlDetail", "lblName").getText().toString())
					&& Ui.at("nwFamily", "pnlInfoView", "pnlDetail").isVisible(), 5);
			Ui.click(w, "nwFamily", "pnlInfoView", "btnMaster");
			Ui.confirm(w);
			w.h.stepUntil(() -> w.sent("FAMMAS").size() == 1, 5);
			assertEquals(Arrays.asList("bob", "1"), Arrays.asList(w.sent("FAMMAS").get(0)).subList(1, 3));
			tapRow(w, Ui.at("nwFamily", "pnlFamily", "pnlFamilyList", "ScrollPane", "Table"), "lblName", "bob", null);
			w.h.step(5);
			Ui.click(w, "nwFamily", "pnlInfoView", "btnKick");
			Ui.confirm(w);
			w.h.stepUntil(() -> members().equals(Arrays.asList("ann")), 5);
			// the list came anew without bob: Kick again has nobody picked and asks nothing
			Ui.click(w, "nwFamily", "pnlInfoView", "btnKick");
			assertFalse(w.h.onGdxThread(() -> World.shown("fwMessage")));

			// the log keeps what happened
			Ui.click(w, "nwFamily", "pnlFamily", "btnFamilyLog");
			w.h.stepUntil(() -> World.shown("nwLog"), 5);
			List<String> log = w.h.onGdxThread(() -> {
				List<String> lines = new java.util.ArrayList<>();
				for (Actor a : Ui.<Group>at("nwLog", "pnlLog", "pnlList", "ScrollPane", "Table").getChildren()) {
					if (a instanceof Label) lines.add(((Label) a).getText().toString());
				}
				return lines;
			});
			assertTrue(log.toString(), log.contains("bob was dropped from the family."));
			w.h.click(w.child("nwLog", "btnClose"));

			// the ranking and the family shop, as the family NPC opens them; the shop sells emblems
			SocialJobs.cue(w.server, "ann", "family-rank");
			w.h.stepUntil(() -> World.shown("nwFamilyRank"), 5);
			w.h.click(w.child("nwFamilyRank", "btnClose"));
			SocialJobs.cue(w.server, "ann", "family-shop");
			w.h.stepUntil(() -> World.shown("nwExShop")
					&& Ui.<Group>at("nwExShop", "pnlExShop", "pnlList", "ScrollPane", "Table").getChildren().size == 2, 5);
			w.h.onGdxThread(() -> {
				Group table = Ui.at("nwExShop", "pnlExShop", "pnlList", "ScrollPane", "Table");
				Actor b = table.getChildren().get(1);
				Ui.reveal(b);
				Ui.tapAt(b, b.getWidth() / 2, b.getHeight() / 2);
				return null;
			});
			Ui.click(w, "nwExShop", "pnlExShop", "btnApply");
			Ui.confirm(w);
			// the second emblem, paid from the fund, is the family's: FAM brings its code
			w.h.stepUntil(() -> w.server.wire().contains("< FAM;" + w.account.uid + ";FAM02;4235519;Stars"), 5);
			w.h.click(w.child("nwExShop", "btnClose"));

			// the family room
			openBoard(w);
			Ui.click(w, "nwFamily", "pnlFamily", "btnFamilyRoom");
			w.h.stepUntil(() -> w.account.room.equals("home:ann"), 5);
			w.waitInWorld();

			// leaving needs the number the notice shows; the founder's leaving ends the family
			openBoard(w);
			Ui.click(w, "nwFamily", "pnlFamily", "btnFamilyOut");
			w.h.stepUntil(() -> World.shown("wStringDialog"), 5);
			Matcher m = Pattern.compile("\\d{4}").matcher(w.text("wStringDialog", "lblDesc"));
			assertTrue(m.find());
			w.answerDialog(m.group());
			w.h.stepUntil(() -> !World.shown("nwFamily") && PlayerObject.instance.familyName.isEmpty(), 5);

			// cat's family invites ann: the alarm, its confirm, FAMREQOK
			w.server.account("cat").money = 1000;
			cat.send("FAMMAK;Moons");
			cat.await("FAMMAK");
			cat.send("FAMREQ;ann");
			w.h.stepUntil(() -> World.find("nwAlarm", "btnFamily") != null && World.find("nwAlarm", "btnFamily").getStage() != null, 5);
			w.h.click(w.child("nwAlarm", "btnFamily"));
			Ui.confirm(w);
			w.h.stepUntil(() -> World.shown("nwFamily") && members().containsAll(Arrays.asList("ann", "cat")), 5);
			assertEquals("Moons", w.sent("FAMREQOK").get(0)[1]);
		}
	}
}
