package com.prinolor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.prinolor.AuthPref;
import com.prinolor.UserPref;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The Google account on Android: SignForm links the Google account the user picks (account chooser,
 * GET_ACCOUNTS, the token from AccountManager), and RecoverMenuForm's Google slot brings the
 * character back with it. The account and its token come from Robolectric's ShadowAccountManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class GoogleAccountTest {
	private static final String MAIL = "momo@example.com";
	private static final String TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/userinfo.email";

	private GameInActivity g;

	/** LoginForm's Google button, the consent tick, then OK; SignForm links 100 ms later on a timer. */
	private void signIn() throws Exception {
		g.click(g.actor("nwLogin", "btnGoogleIn"));
		assertTrue(g.<Button>actor("nwSignIn").isVisible());
		if (g.<Button>actor("nwSignIn", "btnOk").isDisabled())
			g.click(g.actor("nwSignIn", "btnConfirm"));
		g.click(g.actor("nwSignIn", "btnOk"));
		assertFalse(g.<Button>actor("nwSignIn").isVisible());
	}

	/** Until an account and its token are stored, SignForm's timer ends with the in-game "Sign On" notice. */
	private void closeSignOnNotice() throws Exception {
		g.stepUntil(() -> g.<Button>actor("fwMessage").isVisible(), 3);
		assertEquals("Sign On", g.<Label>actor("fwMessage", "lblTitle").getText().toString());
		Button ok = g.actor("fwMessage", "btnOK");
		g.stepUntil(() -> ok.isTouchable(), 1);                 // OK takes taps 100 ms after it shows
		g.click(ok);
		assertFalse(g.<Button>actor("fwMessage").isVisible());
	}

	private List<String> sentStartingWith(String prefix) {
		return g.sent().stream().filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
	}

	@Test
	public void signInPicksTheAccountLinksItAndItRecoversTheCharacter() throws Exception {
		try (GameInActivity game = new GameInActivity()) {
			g = game;
			g.agreeTerms();
			g.createCharacter("Momo");
			Account account = new Account(MAIL, "com.google");
			AccountManager accounts = AccountManager.get(g.activity);
			shadowOf(accounts).addAccount(account);
			accounts.setAuthToken(account, TOKEN_TYPE, "token-1");

			// without GET_ACCOUNTS the first OK only asks for it
			signIn();
			closeSignOnNotice();
			ShadowActivity.PermissionsRequest asked = shadowOf(g.activity).getLastRequestedPermission();
			assertArrayEquals(new String[] { Manifest.permission.GET_ACCOUNTS }, asked.requestedPermissions);
			assertEquals(1701, shadowOf(g.activity).getNextStartedActivityForResult().requestCode);   // no chooser

			// granted: the next OK opens Android's account chooser for Google accounts
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
			signIn();
			closeSignOnNotice();
			ShadowActivity.IntentForResult chooser = shadowOf(g.activity).getNextStartedActivityForResult();
			assertEquals(1601, chooser.requestCode);
			assertArrayEquals(new String[] { "com.google" }, chooser.intent.getStringArrayExtra("allowableAccountTypes"));
			assertTrue(sentStartingWith("V2GOOGLE").isEmpty());

			// the user picks the account: its name is stored and its token fetched
			shadowOf(g.activity).receiveResult(chooser.intent, Activity.RESULT_OK,
					new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, MAIL));
			GameInActivity.idle();
			AuthPref stored = new AuthPref(g.activity);
			assertEquals(MAIL, stored.getUser());
			assertEquals("token-1", stored.getToken());

			// OK once more sends the link; GOOGLE;1 stores it and shows the linked button
			signIn();
			g.stepUntil(() -> g.<Button>actor("nwLogin", "btnGoogleOut").isVisible(), 3);
			assertFalse(g.<Button>actor("nwLogin", "btnGoogleIn").isVisible());
			List<String> link = sentStartingWith("V2GOOGLE");
			assertEquals(2, link.size());
			assertTrue(link.get(0), link.get(0).startsWith("V2GOOGLE;Momo;") && link.get(0).endsWith(";token-1"));
			assertTrue(link.get(1), link.get(1).startsWith("V2GOOGLE2;Momo;") && link.get(1).endsWith(";token-1"));
			String linked = g.server.account("Momo").google;
			assertEquals(linked, UserPref.instance.getUserShape("Momo").encryptGoogle);

			// the character is gone from this device (master code); the Google slot recovers it
			g.click(g.actor("nwLogin", "btnDeleteAvatar"));
			GameInActivity.answerInputDialog("76647664", DialogInterface.BUTTON_POSITIVE);
			assertNull(UserPref.instance.getUserShape("Momo"));
			g.click(g.actor("nwLogin", "btnLoadAvatar"));
			g.click(g.actor("nwPopup", "btnSign"));
			g.stepUntil(() -> UserPref.instance.getUserShape("Momo") != null
					&& !UserPref.instance.getUserShape("Momo").Key.isEmpty(), 3);
			List<String> recover = sentStartingWith("V2REVCG");
			assertEquals(2, recover.size());
			assertTrue(recover.get(0), recover.get(0).startsWith("V2REVCG;") && recover.get(0).endsWith(";token-1"));
			assertTrue(recover.get(1), recover.get(1).startsWith("V2REVCG2;") && recover.get(1).endsWith(";token-1"));
			assertEquals(linked, UserPref.instance.getUserShape("Momo").encryptGoogle);
		}
	}
}
