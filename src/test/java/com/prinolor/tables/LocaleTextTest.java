/*
 * Reads tables/locale.txt through LocaleText in a headless application and checks that each
 * eString key but NONE has text of its own, and that fmt_delc takes a name and a number.
 */
package com.prinolor.tables;

import com.prinolor.common.StringEnum;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import org.junit.Test;

import static org.junit.Assert.*;

/** The desktop's getString reads locale.txt; a missing key shows its bare name to the user. */
public class LocaleTextTest {
	@Test public void everyStringKeyHasText() {
		new HeadlessApplication(new ApplicationAdapter() {});
		LocaleText locale = new LocaleText();
		assertTrue(locale.loadZip("tables/", "locale.txt"));
		for (StringEnum.eString e : StringEnum.eString.values()) {
			// The key's name is also the failure message.
			if (e != StringEnum.eString.NONE) assertNotEquals(e.name(), e.name(), locale.get2(e.name()));
		}
		assertEquals("To delete Bob, enter the number 123456.", String.format(locale.get2("fmt_delc"), "Bob", 123456));
	}
}
