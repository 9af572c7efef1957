package com.prinolor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.prinolor.tables.ItemTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Another app asks the game for its local characters with action GET.mydata. */
@RunWith(RobolectricTestRunner.class)
public class BBActivityTest {
	private static final String USERPREF =
			"<userpref selected=\"Momo\">"
			+ "<user0><name value=\"Momo\"/><key value=\"k1\"/><gender value=\"1\"/>"
			+ "<equip0 code=\"B001\" color=\"3\"/><equip1 code=\"H002\" color=\"5\"/></user0>"
			+ "<user1><name value=\"Nabi\"/><key value=\"k2\"/><equip0 code=\"B002\" color=\"0\"/></user1>"
			+ "</userpref>";

	private BBActivity ask(String action) {
		Intent intent = new Intent(action);
		intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), BBActivity.class));
		return Robolectric.buildActivity(BBActivity.class, intent).setup().get();
	}

	@Test
	public void getMydataReturnsTheCharacters() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// the manifest lets other apps reach it by the action alone
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(new Intent("GET.mydata"), 0);
		assertEquals(1, found.size());
		assertEquals(BBActivity.class.getName(), found.get(0).activityInfo.name);
		assertTrue(found.get(0).activityInfo.exported);

		File pref = new File(app.getFilesDir(), "userdata/userpref.xml");
		pref.getParentFile().mkdirs();
		Files.write(pref.toPath(), USERPREF.getBytes(StandardCharsets.UTF_8));

		BBActivity bb = ask("GET.mydata");
		assertEquals(Activity.RESULT_OK, shadowOf(bb).getResultCode());
		assertEquals("ID=Momo,WE=B001:3;H002:5;+ID=Nabi,WE=B002:0;+",
				shadowOf(bb).getResultIntent().getStringExtra("CHAR_SOGON"));
		// logged through android-all's Log (the desktop stand-in Log stays out of the sandbox)
		assertEquals(1, ShadowLog.getLogsForTag("char_sogon").size());

		assertFalse(bb.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(bb.isFinishing());
	}

	/** A character the game made on this device (NEW, then the stand-in's SK) is exported while the game is not running. */
	@Test
	@Config(qualifiers = "w1280dp-h720dp-land")
	public void aCharacterTheGameSavedIsExportedWhenTheGameIsNotRunning() throws Exception {
		try (GameInActivity g = new GameInActivity()) {
			g.agreeTerms();
			g.createCharacter("Momo");
		}
		ItemTable.instance = null;   // another start of the app: only the running game loads the tables
		String export = shadowOf(ask("GET.mydata")).getResultIntent().getStringExtra("CHAR_SOGON");
		assertTrue(export, export.startsWith("ID=Momo,WE=") && export.contains(";F001:" + 0x302010 + ";"));
	}

	@Test
	public void otherActionsAreCancelled() {
		BBActivity bb = ask("GET.otherdata");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bb).getResultCode());
		assertNull(shadowOf(bb).getResultIntent().getStringExtra("CHAR_SOGON"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(bb.isFinishing());
	}
}
