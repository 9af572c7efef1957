package com.prinolor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.prinolor.scenes.main.GameScreen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat on Android: in the world, a tap on the chat pane brings up the activity's native chat bar,
 * and SEND hands the line to the game (the test plays the GL thread, see GameInActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ChatBarTest {
	private GameInActivity g;
	private ViewGroup chatBar;
	private EditText chatEdit;
	private Button send;

	private void openChatBar() throws Exception {
		g.enterWorld("Momo");
		g.click(g.actor("nwChat", "btnOpen"));
		g.click(g.actor("nwChat", "ScrollPane"));
		send = GameInActivity.findButton(g.activity.getWindow().getDecorView(), "SEND");
		chatBar = (ViewGroup) send.getParent();
		chatEdit = (EditText) chatBar.getChildAt(0);
	}

	private void type(String line) throws Exception {
		chatEdit.setText(line);
		send.performClick();
		GameInActivity.idle();
		g.step(2);
	}

	private List<String> says() {
		List<String> out = new ArrayList<>();
		for (String line : g.sent())
			if (line.startsWith("SAY;"))
				out.add(line);
		return out;
	}

	private boolean chatShows(String text) {
		for (Actor a : g.<Table>actor("nwChat", "Table").getChildren())
			if (a instanceof Label && ((Label) a).getText().toString().contains(text))
				return true;
		return false;
	}

	@Test
	public void aLineTypedInTheChatBarGoesToTheServerAsSay() throws Exception {
		try (GameInActivity game = new GameInActivity()) {
			g = game;
			openChatBar();
			assertEquals(View.VISIBLE, chatBar.getVisibility());
			assertTrue(chatEdit.hasFocus());

			type("hello all");
			g.stepUntil(() -> !says().isEmpty(), 3);
			assertEquals("[SAY;0;hello all]", says().toString());
			assertEquals("", chatEdit.getText().toString());
			// the stand-in relays chat to the room, sender included: the line shows in the chat pane
			g.stepUntil(() -> chatShows("hello all"), 3);
		}
	}

	@Test
	public void anEmptyLineSendsNothingAndAHashLineIsACommandFirst() throws Exception {
		try (GameInActivity game = new GameInActivity()) {
			g = game;
			openChatBar();

			type("");
			boolean grid = GameScreen.instance.drawGrid;
			type("#grid");                                   // a command: handled here, not sent
			assertEquals(!grid, GameScreen.instance.drawGrid);
			assertEquals("#grid", chatEdit.getText().toString());
			type("#hi");                                     // no such command: family chat
			assertEquals("#", chatEdit.getText().toString());
			type("bye");
			g.stepUntil(() -> says().size() == 2, 3);
			assertEquals("[SAY;0;#hi, SAY;0;bye]", says().toString());
			assertFalse(g.sent().contains("SAY;0;"));
		}
	}
}
