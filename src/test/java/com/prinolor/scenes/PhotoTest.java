/*
 * Drives the screenshot camera and the ID-photo booth through the real UI inside a World session,
 * then checks the files they leave in userdata/ and the messages sent to the stub server. shots()
 * finds the saved screenshots by name pattern and age, in() reaches a booth control within one
 * panel, and assertPng reads a saved file back to check its pixel size. The camera test goes
 * frame, UI toggle, size, shot, share notice, then a timed full-screen shot; the booth test goes
 * booth job, background and frame arrows, emote, zoom, shot. Both tests count every SS file in
 * userdata/, so they expect none to be there when they start.
 */
package com.prinolor.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolor.stub.server.PhotoJobs;
import com.prinolor.testutil.GdxTestHarness;
import com.prinolor.testutil.World;
import com.prinolor.util.StringUtil;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Screenshot and ID photo: the camera frame and the photo booth save a PNG of the chosen size under userdata/. */
public class PhotoTest {
	/** The screenshots saved so far, oldest first. */
	private static List<File> shots() {
		// listFiles gives null when userdata/ does not exist yet, which the next line turns into
		// an empty list.
		File[] files = new File("userdata").listFiles((d, n) -> n.matches("SS\\d+\\.png"));
		// Copying into an ArrayList is needed because List.of is immutable and the sort below
		// would throw on it.
		List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
		// List.sort is stable, so files with equal timestamps keep the order listFiles gave them.
		list.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
		return list;
	}

	/** A control of a panel of the ID photo window (both arrow pairs are btnL and btnR). */
	private static Button in(World w, String panel, String name) throws Exception {
		// The panel scope decides which of the two same-named arrow pairs is returned.
		return w.h.onGdxThread(() -> UILib.instance.<Button>getActor(World.<Group>find("nwIdPhoto", panel), name));
	}

	private static void assertPng(File f, int w, int h) throws Exception {
		// ImageIO.read returns null for a file it cannot decode, so a broken PNG fails here with a
		// NullPointerException.
		BufferedImage img = ImageIO.read(f);
		assertEquals(f.getName() + " width", w, img.getWidth());
		assertEquals(f.getName() + " height", h, img.getHeight());
	}

	@Test
	public void theCameraSavesTheFrameItShowsAndTheTimerShotCountsDown() throws Exception {
		try (World w = World.enter("ann")) {
			w.h.click(w.child("nwMenu", "btnOpen"));
			w.h.click(w.child("nwMenu", "btnScreenShot"));
			Actor frame = w.h.actor("nwScreenShot");
			assertTrue(frame.isVisible());
			assertEquals(640f, frame.getWidth(), 0.01f);
			// the frame opens with the game's windows hidden; UI on brings them back
			assertFalse(w.h.onGdxThread(() -> World.shown("nwChat")));
			w.h.click(w.child("nwScreenShot", "btnUiOnOff"));
			assertTrue(w.h.onGdxThread(() -> World.shown("nwChat")));
			w.h.click(w.child("nwScreenShot", "btnUiOnOff"));
			assertFalse(w.h.onGdxThread(() -> World.shown("nwChat")));

			// the second size, then the shot
			w.h.click(w.child("nwScreenShot", "btnSize"));
			// One press of btnSize moves the frame from 640 wide to 960 by 540, which is the size
			// the saved PNG must have.
			assertEquals(960f, frame.getWidth(), 0.01f);
			assertEquals(540f, frame.getHeight(), 0.01f);
			w.h.click(w.child("nwScreenShot", "btnShot"));
			List<File> shots = shots();
			assertEquals(1, shots.size());
			assertPng(shots.get(0), 960, 540);
			assertFalse(frame.isVisible());
			assertEquals(1, w.sent("PHOTO").size());
			assertTrue(w.h.onGdxThread(() -> World.shown("nwPhotoShare")));
			assertEquals(shots.get(0).getName(), w.text("nwPhotoShare", "lblFileName"));

			// sharing is not offered on this build: a notice, and the share window closes
			w.h.click(w.child("nwPhotoShare", "btnShare"));
			assertFalse(w.h.onGdxThread(() -> World.shown("nwPhotoShare")));
			assertTrue(w.h.onGdxThread(() -> World.shown("fwMessage")));
			assertEquals("Sharing is not available now.", w.text("fwMessage", "lblMessage"));
			w.h.click(w.child("fwMessage", "btnOK"));

			// full screen, on the timer: the player counts down aloud, then the shot
			w.h.click(w.child("nwMenu", "btnOpen"));
			w.h.click(w.child("nwMenu", "btnScreenShot"));
			w.h.click(w.child("nwScreenShot", "btnSize"));
			w.h.click(w.child("nwScreenShot", "btnTimerShot"));
			// The shot button stays disabled while the countdown runs, so a second shot cannot
			// start.
			assertTrue(((Button) w.child("nwScreenShot", "btnShot")).isDisabled());
			// This polls for the second file instead of stepping a fixed number of frames, because
			// the shot only lands after the spoken countdown.
			w.h.stepUntil(() -> shots().size() == 2, 8);
			assertPng(shots().get(1), GdxTestHarness.WIDTH, GdxTestHarness.HEIGHT);
			List<String> said = new ArrayList<>();
			// Field 2 of each SAY message holds the encoded chat text, which is decoded here
			// before the comparison.
			for (String[] say : w.sent("SAY")) said.add(StringUtil.decodeString(say[2], null));
			assertEquals(List.of("5", "4", "3", "2", "1", "cheese!"), said);
			// The account counts both shots, the sized one and the full-screen one.
			assertEquals(2, w.account.screenshots);
		}
	}

	@Test
	public void thePhotoBoothTakesAnIdPhotoWithTheChosenBackgroundAndFrame() throws Exception {
		try (World w = World.enter("ann")) {
			// booth 0 is no booth
			PhotoJobs.camera(w.server, "ann", 0);
			// Nothing is expected to happen, so a fixed ten frames are stepped before checking
			// that no window opened.
			w.h.step(10);
			assertFalse(w.h.onGdxThread(() -> World.shown("nwIdPhoto")));

			PhotoJobs.camera(w.server, "ann", 1);
			w.h.stepUntil(() -> World.shown("nwIdPhoto"), 5);
			assertEquals("ID Photo", w.text("nwIdPhoto", "lblTitle"));
			assertEquals("Park", w.text("nwIdPhoto", "lblBg"));
			assertEquals("Gold", w.text("nwIdPhoto", "lblFrame"));
			Button bgPrev = in(w, "pnlSelectBg", "btnL"), bgNext = in(w, "pnlSelectBg", "btnR");
			assertTrue(bgPrev.isDisabled());
			w.h.click(bgNext);
			assertEquals("Beach", w.text("nwIdPhoto", "lblBg"));
			// Beach is one step past Park and already the last background, so the right arrow
			// turns disabled and the left one becomes enabled.
			assertTrue(bgNext.isDisabled());
			assertFalse(bgPrev.isDisabled());
			w.h.click(in(w, "pnlSelectFrame", "btnR"));
			assertEquals("Wood", w.text("nwIdPhoto", "lblFrame"));
			assertTrue(w.h.onGdxThread(() -> World.<com.badlogic.gdx.scenes.scene2d.ui.Image>find("nwIdPhoto", "imgFrame").getDrawable() != null));

			// an emote from the player's own, zoomed in
			Table emotes = w.child("nwIdPhoto", "Table");
			assertTrue(emotes.getChildren().size > 0);
			Button emote = (Button) emotes.getChildren().first();
			w.h.click(emote);
			assertTrue(emote.isChecked());
			w.h.click(w.child("nwIdPhoto", "btnZoomin"));

			w.h.click(w.child("nwIdPhoto", "btnShot"));
			List<File> shots = shots();
			assertEquals(1, shots.size());
			Actor view = w.child("nwIdPhoto", "imgAvatarView");
			// The PNG must match the avatar view, with its float size truncated to whole pixels.
			assertPng(shots.get(0), (int) view.getWidth(), (int) view.getHeight());
			assertFalse(w.h.onGdxThread(() -> World.shown("nwIdPhoto")));
			assertTrue(w.h.onGdxThread(() -> World.shown("nwPhotoShare")));
			assertEquals(1, w.sent("PHOTOBOX").size());
			assertEquals(1, w.account.idPhotos);
			w.h.click(w.child("nwPhotoShare", "btnClose"));
			assertFalse(w.h.onGdxThread(() -> World.shown("nwPhotoShare")));
		}
	}
}
