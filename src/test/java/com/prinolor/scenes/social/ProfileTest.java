package com.prinolor.scenes.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinolor.UserPref;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.stub.server.SocialJobs;
import com.prinolor.testutil.World;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Profile and record, titles and badges, rename. */
public class ProfileTest {
	private static Group badgeRows() {
		return Ui.at("nwBadge", "pnlBadge", "pnlList", "ScrollPane", "Table");
	}

	/** The Add button of the badge row named `badge`; on the libGDX thread. */
	private static Button badgeAdd(String badge) {
		Group row = Ui.row(badgeRows(), "lblBadgeName", badge);
		return row == null ? null : row.findActor("btnAdd");
	}

	@Test
	public void profileRecordBadgesAndRename() throws Exception {
		try (World w = World.enter("ann", 1, a -> a.friends.add("bob"))) {
			w.server.createAccount("bob", 0, "0", "");

			// the profile line: typed, sent escaped, shown back
			Ui.menu(w, "btnMyMenu", "pnlMyMenu", "btnMyInfo");
			w.h.stepUntil(() -> World.shown("nwPlayerInfo"), 5);
			// the ID and auth code that Load Avatar asks for (CRDATE)
			assertEquals("ID " + w.account.sogonId + "  Auth code " + w.account.password, w.text("nwPlayerInfo", "lblSogonId"));
			w.h.click(w.child("nwPlayerInfo", "btnEditProfile"));
			w.answerDialog("hello all");
			w.h.stepUntil(() -> "hello all".equals(w.text("nwPlayerInfo", "lblProfile")), 5);
			assertEquals("hello all", StringUtil.decodeString(w.account.comment, null));

			// the play record (V2STAT → STAT) opens the log window with a captioned line a count
			w.h.click(w.child("nwPlayerInfo", "btnPlayRecord"));
			w.h.stepUntil(() -> World.shown("nwLog") && Ui.<Group>at("nwLog", "pnlLog", "pnlList", "ScrollPane", "Table").hasChildren(), 5);
			assertEquals(Arrays.asList("Friends: 1", "Hearts received: 0", "Family points: 0", "Level: 1", "Notes waiting: 0"), w.h.onGdxThread(() -> {
				List<String> lines = new ArrayList<>();
				for (Actor a : Ui.<Group>at("nwLog", "pnlLog", "pnlList", "ScrollPane", "Table").getChildren()) {
					if (a instanceof Label) lines.add(((Label) a).getText().toString());
				}
				return lines;
			}));
			w.h.click(w.child("nwLog", "btnClose"));
			// the closed dialogs leave the arrow keys to the world
			float x0 = w.h.onGdxThread(() -> PlayerObject.instance.worldPos.x);
			w.hold(Keys.RIGHT, 40);
			assertTrue(w.h.onGdxThread(() -> PlayerObject.instance.worldPos.x) > x0 + 0.5f);

			// badges: one friend earns "First friend" (code 11); wear it, then take it off
			Ui.menu(w, "btnMyMenu", "pnlMyMenu", "btnBadge");
			w.h.stepUntil(() -> World.shown("nwBadge") && badgeAdd("First friend") != null, 5);
			assertEquals("Friends", w.h.onGdxThread(() -> Ui.<Label>at("nwBadge", "pnlBadge", "pnlTitle", "lblTitle").getText().toString()));
			w.h.click(w.h.onGdxThread(() -> badgeAdd("First friend")));
			Ui.confirm(w);
			w.h.stepUntil(() -> w.account.badge == 11 && PlayerObject.instance.getBadge() == 11, 5);
			assertEquals("11", w.sent("BADGEON").get(0)[1]);
			// the next category (hearts: "First heart", code 21) is not earned: its Add stays off
			Ui.click(w, "nwBadge", "pnlBadge", "btnSelectR");
			w.h.stepUntil(() -> badgeAdd("First heart") != null, 5);
			assertTrue(w.h.onGdxThread(() -> badgeAdd("First heart").isDisabled()));
			Ui.click(w, "nwBadge", "pnlBadge", "pnlInfo", "btnCancel");
			w.h.stepUntil(() -> w.account.badge == 0 && PlayerObject.instance.getBadge() == 0, 5);
			Ui.click(w, "nwBadge", "pnlBadge", "btnClose");

			// rename (as a name pen opens it): a taken name is refused; a free one is checked,
			// ticked, confirmed with the shown number; SKNEW renames the saved character
			SocialJobs.cue(w.server, "ann", "rename");
			w.h.stepUntil(() -> World.shown("nwRename"), 5);
			Ui.click(w, "nwRename", "pnlRename", "pnlName", "btnName");
			w.answerDialog("bob");
			w.h.stepUntil(() -> Ui.at("nwRename", "pnlRename", "pnlName", "lblNo").isVisible(), 5);
			Ui.click(w, "nwRename", "pnlRename", "pnlName", "btnName");
			w.answerDialog("annie");
			w.h.stepUntil(() -> Ui.at("nwRename", "pnlRename", "pnlName", "lblOk").isVisible(), 5);
			Ui.click(w, "nwRename", "pnlRename", "pnlInput", "btnConfirm");
			Ui.click(w, "nwRename", "pnlRename", "btnRename");
			w.h.stepUntil(() -> World.shown("wStringDialog"), 5);
			Matcher m = Pattern.compile("\\d{4}").matcher(w.text("wStringDialog", "lblDesc"));
			assertTrue(m.find());
			w.answerDialog(m.group());
			w.h.stepUntil(() -> "annie".equals(PlayerObject.instance.objectName), 5);
			assertEquals("annie", w.account.nick);
			assertNotNull(w.h.onGdxThread(() -> UserPref.instance.getUserShape("annie")));
			assertNull(w.h.onGdxThread(() -> UserPref.instance.getUserShape("ann")));
			assertEquals(w.account.key, w.h.onGdxThread(() -> UserPref.instance.getUserShape("annie").Key));
		}
	}
}
