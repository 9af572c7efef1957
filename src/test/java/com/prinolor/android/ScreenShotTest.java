/*
 * Drives the Android screenshot flow through GameInActivity. shoot opens the screenshot window
 * from the menu and presses its shot button; photoRequests counts the PHOTO lines the client has
 * sent. The test shoots once without the storage permission and expects only a permission request
 * with code 1701: no file, no PHOTO line and no share window. It then grants the permission and
 * shoots again, expecting one saved PNG, a media scan of it, one PHOTO request and the share
 * window.
 */
package com.prinolor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/** The screenshot on Android: the camera's shot asks for the storage permission before it saves anything. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ScreenShotTest {
	private static void shoot(GameInActivity g) throws Exception {
		// In the 1280x720 layout nwChat lies over nwMenu's bottom row, so a tap there lands on the
		// chat window: the menu button is pressed through its own change event instead.
		g.<Button>actor("nwMenu", "btnScreenShot").toggle();
		// Two frames let the toggle's change event open nwScreenShot before its visibility is
		// asserted.
		g.step(2);
		assertTrue(g.<Button>actor("nwScreenShot").isVisible());
		g.click(g.actor("nwScreenShot", "btnShot"));
	}

	private static int photoRequests(GameInActivity g) {
		// Counts over every line sent so far, so the count can only grow during a test.
		return (int) g.sent().stream().filter(l -> l.startsWith("PHOTO")).count();
	}

	@Test
	public void theFirstShotAsksForStorageAndTheShotAfterTheGrantIsSavedAndScanned() throws Exception {
		try (GameInActivity g = new GameInActivity()) {
			g.enterWorld("Momo");
			File shots = new File(Gdx.files.getExternalStoragePath(), "Pictures/Screenshots");

			shoot(g);
			ShadowActivity.PermissionsRequest asked = shadowOf(g.activity).getLastRequestedPermission();
			assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, asked.requestedPermissions);
			assertEquals(1701, asked.requestCode);
			// list() returns null when the Screenshots folder does not exist, so the denied shot
			// wrote neither a file nor the folder.
			assertNull(shots.list());
			assertEquals(0, photoRequests(g));
			assertFalse(g.<Button>actor("nwPhotoShare").isVisible());

			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			shoot(g);
			String[] saved = shots.list();
			assertEquals(1, saved.length);
			assertTrue(saved[0], saved[0].matches("SS\\d{16,17}\\.png"));
			assertTrue(new File(shots, saved[0]).length() > 0);
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().stream().anyMatch(p -> p.endsWith("/" + saved[0])));
			// Waiting for exactly one PHOTO line also confirms that the denied first shot sent
			// none.
			g.stepUntil(() -> photoRequests(g) == 1, 3);
			assertTrue(g.<Button>actor("nwPhotoShare").isVisible());
		}
	}
}
