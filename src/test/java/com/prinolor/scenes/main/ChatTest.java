package com.prinolor.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolor.avatar.CharacterObject;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.testutil.Peer;
import com.prinolor.testutil.World;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** Chat (job 14): Enter opens the input dialog; the line goes to the room and shows in the chat window. */
public class ChatTest {
	/** The lines the chat window shows; on the libGDX thread. */
	static List<String> chatLines() {
		List<String> lines = new ArrayList<>();
		for (Actor a : World.<Table>find("nwChat", "Table").getChildren()) {
			if (a instanceof Label && a.isVisible()) lines.add(((Label) a).getText().toString());
		}
		return lines;
	}

	/** The colour of the speech bubble over a character; on the libGDX thread. */
	private static Color bubble(CharacterObject who) throws Exception {
		java.lang.reflect.Field f = CharacterObject.class.getDeclaredField("mTextSayButton");
		f.setAccessible(true);
		return ((Actor) f.get(who)).getColor();
	}

	private static void say(World w, String text) throws Exception {
		w.h.key(Keys.ENTER);
		w.answerDialog(text);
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
