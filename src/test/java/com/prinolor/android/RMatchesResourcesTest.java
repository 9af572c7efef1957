package com.prinolor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

/** The checked-in R.java and the resources aapt packaged (pinned by res/values/public.xml) agree. */
@RunWith(RobolectricTestRunner.class)
public class RMatchesResourcesTest {
	/** Strings that SogonSogonApp.getString finds by name, since R.java has no constant for them. */
	static final String[] BY_NAME = { "string/input_coupon", "string/txt_stck_dup" };

	@Test
	public void everyRConstantIsItsOwnResourceAndNothingElseIsPackaged() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Set<String> inR = new TreeSet<>();
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field f : type.getDeclaredFields()) {
				int id = f.getInt(null);
				String where = type.getSimpleName() + "." + f.getName() + "=0x" + Integer.toHexString(id);
				assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
				assertEquals(where, f.getName(), res.getResourceEntryName(id));
				inR.add(type.getSimpleName() + "/" + f.getName());
			}
		}
		assertEquals(86, inR.size());

		// every packaged entry of the app's package, type by type
		Set<String> packaged = new TreeSet<>();
		for (int type = 1; type <= 0x10; type++) {
			for (int entry = 0; entry < 0x100; entry++) {
				try {
					int id = 0x7f000000 | (type << 16) | entry;
					packaged.add(res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
				} catch (Resources.NotFoundException end) {
					break;
				}
			}
		}
		for (String name : BY_NAME)
			assertTrue(name, packaged.remove(name));
		assertEquals(inR, packaged);
	}
}
