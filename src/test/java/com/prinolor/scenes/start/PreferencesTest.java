/*
 * Drives the login screen's options window, then starts a second harness on the same local files
 * to read the saved preferences back. The first test sets the two volume sliders directly and
 * presses the font, quality and UI-size buttons at 1920x1080. It then checks that the UI mode
 * moves from FHD to HD on the next start. The second test checks that the UI-size panel stays
 * hidden on the default window size.
 */
package com.prinolor.scenes.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.testutil.GdxTestHarness;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

import org.junit.Test;

/** The login screen's options change the preferences, which the next start reads back. */
public class PreferencesTest {
	@Test
	public void optionsChosenOnALargeScreenAreReadAtTheNextStart() throws Exception {
		GdxTestHarness.clearLocalFiles();
		try (GdxTestHarness h = new GdxTestHarness(1920, 1080)) {
			h.toLoginScreen();
			assertEquals(SogonSogonApp.eUIMODE.FHD, h.game.uiMode);
			h.click(h.actor("nwLogin", "btnOption"));
			assertTrue(h.<Button>actor("nwOption").isVisible());

			// The sliders are set directly instead of dragged. 30 on the music slider reads back
			// as 0.3 in bgmVolume, and 0 on the sound slider shows the sound-off icon.
			h.onGdxThread(() -> h.<Slider>actor("nwOption", "SliderBGM").setValue(30));
			h.onGdxThread(() -> h.<Slider>actor("nwOption", "SliderSound").setValue(0));
			assertTrue("the sound-off icon shows", h.actor("nwOption", "imgSoundOff").isVisible());
			h.click(h.actor("pnlFont", "btnS"));
			h.click(h.actor("pnlQuality", "btnXS"));
			assertFalse(h.<Button>actor("pnlQuality", "btnN").isChecked());
			// choosing the small UI saves every preference at once
			h.click(h.actor("pnlUi", "btnS"));
			assertTrue(h.<Button>actor("fwMessage").isVisible());
		}
		// No clearLocalFiles here, so this start reads what the first harness saved.
		try (GdxTestHarness h = new GdxTestHarness(1920, 1080)) {
			assertEquals(SogonSogonApp.eUIMODE.HD, h.game.uiMode);
			h.onGdxThread(() -> {
				assertEquals(0.3f, UserPref.instance.bgmVolume, 0.001f);
				assertEquals(0f, UserPref.instance.soundVolume, 0.001f);
				// The S font button comes back as a chat font scale of 0.8.
				assertEquals(0.8f, UserPref.instance.fontsizeChat, 0.001f);
				assertEquals(UserPref.eGRAPHICQUALITY.VERYLOW, UserPref.instance.quality);
				return null;
			});
		}
	}

	@Test
	public void theUiSizeChoiceIsHiddenOnANarrowWindow() throws Exception {
		GdxTestHarness.clearLocalFiles();
		try (GdxTestHarness h = new GdxTestHarness()) {
			h.toLoginScreen();
			h.click(h.actor("nwLogin", "btnOption"));
			assertFalse(h.<Button>actor("nwOption", "pnlUi").isVisible());
		}
	}
}
