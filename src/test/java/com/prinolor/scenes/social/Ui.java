package com.prinolor.scenes.social;

import com.prinolor.SogonSogonApp;
import com.prinolor.testutil.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import java.util.ArrayList;
import java.util.List;

/** What the social tests read from the screen and how they touch it, beside World's. */
final class Ui {
	private Ui() { }

	/** The text of the toast on screen, or ""; on the libGDX thread. */
	static String toast() {
		return World.shown("nwToast") ? World.<Label>find("nwToast", "lblText").getText().toString() : "";
	}

	/** The visible rows (Buttons cloned from a slot) of a list Table, by the text of their label; on the libGDX thread. */
	static List<String> rows(Group table, String label) {
		List<String> names = new ArrayList<>();
		for (Actor a : table.getChildren()) {
			if (a instanceof Group && a.isVisible()) {
				Actor l = ((Group) a).findActor(label);
				if (l instanceof Label) names.add(((Label) l).getText().toString());
			}
		}
		return names;
	}

	/** The row whose label reads `text`; on the libGDX thread. */
	static Group row(Group table, String label, String text) {
		for (Actor a : table.getChildren()) {
			if (a instanceof Group) {
				Actor l = ((Group) a).findActor(label);
				if (l instanceof Label && ((Label) l).getText().toString().equals(text)) return (Group) a;
			}
		}
		return null;
	}

	/** Scrolls the list the actor lies in so that it shows, as a drag would; on the libGDX thread. */
	static void reveal(Actor a) {
		for (Actor p = a.getParent(); p != null; p = p.getParent()) {
			if (p instanceof ScrollPane) {
				ScrollPane pane = (ScrollPane) p;
				pane.layout();
				Vector2 v = a.localToAscendantCoordinates(pane.getActor(), new Vector2(0, 0));
				pane.scrollTo(v.x, v.y, a.getWidth(), a.getHeight());
				pane.updateVisualScroll();
				pane.layout();   // puts the list where the new scroll says, as the next frame would
				return;
			}
		}
	}

	/** A tap at a point of an actor (its own coordinates), through the game's input; on the libGDX thread. */
	static void tapAt(Actor a, float x, float y) {
		Vector2 p = a.localToStageCoordinates(new Vector2(x, y));
		SogonSogonApp.instance.getStage().stageToScreenCoordinates(p);
		Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
		Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
	}

	/** A control by its path of names from a window, each looked up inside the one before; on the libGDX thread. */
	static <T extends Actor> T at(String window, String... path) {
		Actor a = com.prinolor.ui.UILib.instance.getActor(window);
		for (String name : path) a = com.prinolor.ui.UILib.instance.getActor((Group) a, name);
		@SuppressWarnings("unchecked") T t = (T) a;
		return t;
	}

	/** Taps a control by its path of names from a window. */
	static void click(World w, String window, String... path) throws Exception {
		w.h.click(w.h.onGdxThread(() -> Ui.<Actor>at(window, path)));
	}

	static Group friendTable() {
		return at("nwFriends", "pnlFriendsList", "Table");
	}

	/** Taps a control inside a friend's row of nwFriends (null: the row itself, at its name). */
	static void tapFriend(World w, String nick, String control) throws Exception {
		w.h.onGdxThread(() -> {
			Group row = row(friendTable(), "lblName", nick);
			Actor a = control == null ? row.findActor("lblName") : row.findActor(control);
			reveal(a);
			tapAt(a, a.getWidth() / 2, a.getHeight() / 2);
			return null;
		});
		w.h.step(2);
	}

	/** Answers the input dialog on screen with this text in place of the one it opened with. */
	static void answerAfresh(World w, String text) throws Exception {
		w.h.stepUntil(() -> World.shown("wStringDialog"), 5);
		w.h.type("\b".repeat(120));
		w.answerDialog(text);
	}

	/** Opens a sub-menu of the menu and taps one of its buttons. */
	static void menu(World w, String panelButton, String panel, String button) throws Exception {
		w.h.click(w.child("nwMenu", "btnOpen"));
		// a sub-panel left open from the last time stays open; its button would close it
		if (!w.h.onGdxThread(() -> World.find("nwMenu", panel).isVisible())) w.h.click(w.child("nwMenu", panelButton));
		w.h.click(w.child(panel, button));
	}

	/** The lines the chat window shows; on the libGDX thread. */
	static List<String> chatLines() {
		List<String> lines = new ArrayList<>();
		for (Actor a : World.<Group>find("nwChat", "Table").getChildren()) {
			if (a instanceof Label && a.isVisible()) lines.add(((Label) a).getText().toString());
		}
		return lines;
	}

	/** Taps the sender's name at the start of a chat line that shows (TargetForm opens for that player). */
	static void tapChatName(World w, String line) throws Exception {
		w.h.stepUntil(() -> chatLines().contains(line), 5);
		// the chat pane starts closed (its first size preset is 0x0): open it as a user would
		if (w.h.onGdxThread(() -> World.find("nwChat", "ScrollPane").getWidth() <= 0)) w.h.click(w.child("nwChat", "btnOpen"));
		w.h.step(2);
		w.h.onGdxThread(() -> {
			for (Actor a : World.<Group>find("nwChat", "Table").getChildren()) {
				if (a instanceof Label && ((Label) a).getText().toString().equals(line)) {
					reveal(a);
					tapAt(a, 4, a.getHeight() / 2);
				}
			}
			return null;
		});
		w.h.step(2);
		w.h.stepUntil(() -> World.shown("nwTarget2"), 5);
	}

	/** Answers the confirm dialog on screen with its OK. */
	static void confirm(World w) throws Exception {
		w.h.stepUntil(() -> World.shown("fwMessage"), 5);
		w.h.click(w.child("fwMessage", "btnOK"));
	}
}
