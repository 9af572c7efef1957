/*
 * Starts TermsActivity from the package's launch intent, as the home screen would, and checks both
 * of its buttons. Confirm starts SogonSogonActivity and finishes the terms screen; cancel finishes
 * it without starting anything.
 */
package com.prinolor.biscuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.prinolor.android.R;
import com.prinolor.android.SogonSogonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: the terms screen shown before the game. */
@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {
	private TermsActivity launch() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the manifest's launcher entry is TermsActivity, so the terms screen comes
		// before the game.
		assertEquals(TermsActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(TermsActivity.class, launcher).setup().get();
	}

	@Test
	public void confirmOpensTheGameAndClosesTheTerms() {
		TermsActivity terms = launch();
		assertEquals("Terms of Service", ((TextView) terms.findViewById(R.id.textView1)).getText().toString());

		((Button) terms.findViewById(R.id.btnTermsConfirm)).performClick();

		Intent started = shadowOf(terms).getNextStartedActivity();
		assertEquals(SogonSogonActivity.class.getName(), started.getComponent().getClassName());
		// Finishing after starting the game means Back from the game does not return to the terms
		// screen.
		assertTrue(terms.isFinishing());
	}

	@Test
	public void cancelClosesWithoutTheGame() {
		TermsActivity terms = launch();

		((Button) terms.findViewById(R.id.btnTermsCancel)).performClick();

		// getNextStartedActivity returns null when no activity was started, which proves cancel
		// did not open the game.
		assertNull(shadowOf(terms).getNextStartedActivity());
		assertTrue(terms.isFinishing());
	}
}
