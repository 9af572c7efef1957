package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.CharacterObject;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.scenes.trade.Trading;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** Chat: Enter opens the input dialog; the line goes to the room and shows in the chat window. */
public class ChatTest {
	/** The lines the chat window shows; on the libGDX thread. */
	static List<String> chatLines() {
		List<String> lines = new ArrayList<>();
		for (Actor a : World.<Table>find("nwChat", "Table").getChildren()) {
			if (a instanceof Label && a.isVisible()) lines.add(((Label) a).getText().toString());
		}
		return lines;
	}

	/** Whether every line of the window's table ends within its scroll pane's width; on the libGDX thread. */
	public static boolean linesFit(String window) {
		float width = World.find(window, "ScrollPane").getWidth();
		for (Actor a : World.<Table>find(window, "Table").getChildren()) {
			if (a.getRight() > width) return false;
		}
		return true;
	}

	/** The colour of the speech bubble over a character; on the libGDX thread. */
	private static Color bubble(CharacterObject who) throws Exception {
		java.lang.reflect.Field f = CharacterObject.class.getDeclaredField("mTextSayButton");
		f.setAccessible(true);
		return ((Actor) f.get(who)).getColor();
	}

	/** Enter opens the input dialog; the line is typed and Enter (which the desktop types as '\n') sends it. */
	private static void say(World w, String text) throws Exception {
		w.h.key(Keys.ENTER);
		w.h.stepUntil(() -> World.shown("wStringDialog"), 5);
		w.h.type(text + "\n");
	}

	@Test
	public void aTypedLineShowsInTheChatAndReachesTheOtherPlayer() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");
			say(w, "hello bob");

			// the client shows its own line when the server sends it back
			w.h.stepUntil(() -> chatLines().contains("ann:hello bob"), 5);
			// the bubbles over the speakers are white (the PIN's and CIN's colour), so their black text reads
			assertEquals(Color.WHITE, w.h.onGdxThread(() -> bubble(PlayerObject.instance)));
			String[] say = bob.await("SAY");
			assertEquals(String.valueOf(w.account.uid), say[2]);
			assertEquals("ann", say[3]);
			assertEquals("0", say[4]);
			assertEquals("hello bob", StringUtil.decodeString(say[5], null));

			// bob's answer shows on ann's screen too
			bob.say("hi ann");
			w.h.stepUntil(() -> chatLines().contains("bob:hi ann"), 5);
			assertEquals(Color.WHITE, w.h.onGdxThread(() -> bubble(GameScreen.instance.getUserObject(bob.account.uid))));

			// a line longer than the open chat window wraps inside it
			bob.say("one two three four five six seven eight nine ten eleven twelve thirteen fourteen");
			w.h.stepUntil(() -> chatLines().contains("bob:one two three four five six seven eight nine ten eleven twelve thirteen fourteen"), 5);
			w.h.click(w.child("nwChat", "btnOpen"));
			assertTrue(w.h.onGdxThread(() -> linesFit("nwChat")));
		}
	}

	@Test
	public void aShoutShowsInTheShoutBarAndSkipsWhoIgnoresTheSpeaker() throws Exception {
		try (World w = World.enter("ann")) {
			Peer bob = w.peer("bob");
			Peer cat = w.peer("cat");
			cat.send("MUSIA;ann;0");
			cat.await("MUSIA");
			say(w, "!sale today");
			w.h.stepUntil(() -> World.shown("nwShout")
					&& "[ann] sale today".equals(World.<Label>find("nwShout", "lblText").getText().toString()), 5);
			assertTrue(w.h.onGdxThread(() -> chatLines().contains("[ann] sale today")));
			assertEquals("2", bob.await("SAY")[4]);
			// cat ignores ann: bob's line after the shout is the only one she gets
			bob.say("hi");
			cat.await("SAY");
			assertEquals(List.of("bob"), cat.received("SAY").stream().map(f -> f[3]).collect(Collectors.toList()));
		}
	}

	/** Away status: seated, Away puts a board over ann for the room; she types its text on her own board; Away again ends it. */
	@Test
	public void awayPutsUpABoardTheRoomSeesAndTheLaterComersToo() throws Exception {
		try (World w = World.enter("ann", 1, a -> a.emoticonSlots[0] = 1)) {
			Peer bob = w.peer("bob");
			String uid = String.valueOf(w.account.uid);
			w.h.click(w.child("nwEmoticon", "btnSlot1"));   // Away is for a seated player
			Button away = w.child("nwChat", "btnAway");
			w.h.stepUntil(() -> !away.isDisabled(), 5);
			w.h.click(away);
			assertEquals(List.of(uid, "1", ""), Arrays.asList(bob.await("CAWAY")).subList(2, 5));
			Trading.tapBoard(w, PlayerObject.instance, "mAwayBoardButton");
			w.answerDialog("back; soon");
			assertEquals("back; soon", StringUtil.decodeString(bob.await("CAWAY")[4], null));

			// cat comes in later: ann's CIN carries the board
			Peer cat = w.peer("cat");
			String[] cin;
			do cin = cat.await("CIN"); while (!cin[4].equals(uid));
			assertEquals("1", cin[27]);
			assertEquals("back; soon", StringUtil.decodeString(cin[28], null));

			w.h.click(away);
			assertEquals("0", bob.await("CAWAY")[3]);
			w.h.stepUntil(() -> PlayerObject.instance.awayStatus == CharacterObject.eAwayStatus.AS_NONE, 5);
		}
	}

	@Test
	public void anEmptyLineSendsNothing() throws Exception {
		try (World w = World.enter("ann")) {
			say(w, "");
			w.h.step(20);
			assertTrue(w.sent("SAY").isEmpty());
			assertFalse(w.h.onGdxThread(() -> World.shown("wStringDialog")));
		}
	}
}
