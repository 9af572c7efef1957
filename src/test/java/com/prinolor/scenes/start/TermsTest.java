/*
 * Covers the terms window on the first start. Each test begins from cleared local files, so the
 * terms always show. One test ticks both boxes and agrees, then starts again to see the terms
 * skipped. The other cancels and confirms to quit.
 */
package com.prinolor.scenes.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolor.UserPref;
import com.prinolor.testutil.GdxTestHarness;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Before;
import org.junit.Test;

/** The terms on the first start, agreed once, skipped on the next start. */
public class TermsTest {
	@Before
	public void newMachine() {
		GdxTestHarness.clearLocalFiles();
	}

	@Test
	public void bothTicksThenAgreeShowTheLoginScreenAndTheNextStartSkipsTheTerms() throws Exception {
		try (GdxTestHarness h = new GdxTestHarness()) {
			Button contract = h.actor("pnlContract");
			assertFalse("the terms wait for a touch or 3 s", contract.isVisible());
			h.stepUntil(contract::isVisible, 6);
			Button agree = h.actor("pnlContract", "btnAgree");

			h.click(h.actor("pnlContract", "btnConfirm1"));
			h.click(agree);
			// With only the first box ticked, Agree stays disabled, so the click does nothing and
			// the login window stays hidden.
			assertTrue("Agree waits for both ticks", agree.isDisabled());
			assertFalse(h.<Button>actor("nwLogin").isVisible());

			h.click(h.actor("pnlContract", "btnConfirm2"));
			assertFalse(agree.isDisabled());
			h.click(agree);
			h.stepUntil(() -> h.actor("nwLogin").isVisible(), 3);
			// Agreeing writes a terms attribute into userpref.xml. The next harness reads it back
			// into UserPref.instance.terms, which must equal LogoScreen.gTermVersion for the terms
			// to be skipped.
			assertTrue(h.onGdxThread(() -> Gdx.files.local("userdata/userpref.xml").readString()).contains("terms=\"100\""));
		}
		try (GdxTestHarness h = new GdxTestHarness()) {
			assertTrue(h.onGdxThread(() -> UserPref.instance.terms == LogoScreen.gTermVersion));
			h.stepUntil(() -> h.actor("nwLogin").isVisible(), 6);
			assertFalse(h.<Button>actor("pnlContract").isVisible());
		}
	}

	@Test
	public void cancelThenOkQuits() throws Exception {
		try (GdxTestHarness h = new GdxTestHarness()) {
			Button contract = h.actor("pnlContract");
			assertFalse("the terms wait for a touch or 3 s", contract.isVisible());
			h.stepUntil(contract::isVisible, 6);
			h.click(h.actor("pnlContract", "btnCancel"));
			Button message = h.actor("fwMessage");
			assertTrue(message.isVisible());
			h.click(h.actor("fwMessage", "btnOK"));
			// Forty frames give the quit time to take effect before exited() is checked.
			h.step(40);
			assertTrue("the program ended", h.exited());
		}
	}
}
