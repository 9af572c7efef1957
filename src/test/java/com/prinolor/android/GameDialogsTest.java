package com.prinolor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.prinolor.UserPref;
import com.prinolor.scenes.main.GameScreen;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game's dialogs inside SogonSogonActivity: input dialogs and toasts are Android's own
 * (SogonSogonApp's Android branches), confirms are the in-game fwMessage form on both platforms;
 * OK and Cancel reach the form that asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class GameDialogsTest {
	/** LoginForm's delete: an Android input dialog asks for the number it shows. */
	private static AlertDialog askToDelete(GameInActivity g) throws Exception {
		// The returned dialog is the one shown most recently, and the title check keeps any other
		// dialog from passing for it.
		g.click(g.actor("nwLogin", "btnDeleteAvatar"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("DELETE THE CHARACTER", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void inputDialogCancelAndOkReachTheLoginFormAndItsToastIsAnAndroidToast() throws Exception {
		try (GameInActivity g = new GameInActivity()) {
			g.agreeTerms();
			g.createCharacter("Momo");
			// A baseline, so the cancel can be shown to add no toast, whatever earlier steps
			// showed.
			int toasts = ShadowToast.shownToastCount();

			AlertDialog dialog = askToDelete(g);
			GameInActivity.answerInputDialog("123456", DialogInterface.BUTTON_NEGATIVE);
			assertFalse(dialog.isShowing());
			assertEquals(toasts, ShadowToast.shownToastCount());

			askToDelete(g);
			// Two digits can never equal the six-digit number, so the form refuses and only
			// toasts.
			GameInActivity.answerInputDialog("12", DialogInterface.BUTTON_POSITIVE);
			assertEquals("The number does not match: the character was not deleted.", ShadowToast.getTextOfLatestToast());

			dialog = askToDelete(g);
			// The number is taken from the dialog's own message, since the test has no other way
			// to know it; the pattern also pins the wording.
			Matcher number = Pattern.compile("To delete Momo, enter the number (\\d{6})\\.")
					.matcher(shadowOf(dialog).getMessage());
			assertTrue(number.matches());
			GameInActivity.answerInputDialog(number.group(1), DialogInterface.BUTTON_POSITIVE);
			// The deletion is done once the stored shape is gone, and DELC for the character is
			// then the last line sent.
			g.stepUntil(() -> UserPref.instance.getUserShape("Momo") == null, 3);
			assertTrue(g.sent().get(g.sent().size() - 1).startsWith("DELC;Momo;"));
		}
	}

	@Test
	public void confirmIsTheInGameFormAndItsOkReachesTheLoginForm() throws Exception {
		try (GameInActivity g = new GameInActivity()) {
			g.agreeTerms();
			g.createCharacter("Momo");
			// A baseline for proving that Start shows no Android dialog.
			int dialogs = ShadowAlertDialog.getShownDialogs().size();

			g.click(g.actor("nwLogin", "btnStart"));
			Button message = g.actor("fwMessage");
			assertTrue(message.isVisible());
			assertEquals("No Google account is linked.", g.<Label>actor("fwMessage", "lblMessage").getText().toString());
			assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
			// No registered Android confirm callback either, so the notice can only be the in-game
			// form.
			assertNull(SogonSogonActivity.currentConfirmDialogRegister);

			g.click(g.actor("fwMessage", "btnOK"));              // LoginForm.onConfirmDialog(1003): start anyway
			assertFalse(message.isVisible());
			g.stepUntil(() -> g.sent().stream().anyMatch(l -> l.startsWith("IN;Momo;")), 3);
			// Entering the world takes several frames after IN is answered, hence the longer
			// 8-second limit.
			g.stepUntil(() -> GameScreen.instance != null && g.<Button>actor("nwChat").isVisible(), 8);
		}
	}
}
