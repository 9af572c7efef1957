/*
 * Checks StringUtil's escaping round trip, that unknown escapes and a trailing backslash come back
 * as they were, and how getTokens splits.
 */
package com.prinolor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Chat, notes and names travel inside ';'-separated packets: the escapes must survive a round trip. */
public class StringUtilTest {
	@Test
	public void delimitersAreEscapedAndRestored() {
		String text = "a;b=c\r\nd:e,f\\g";
		String encoded = StringUtil.encodeString(text, null);
		assertEquals("a\\1b\\2c\\3\\4d\\5e\\6f\\0g", encoded);
		// The builder handed in already holds text, yet the result must equal the input alone.
		assertEquals(text, StringUtil.decodeString(encoded, new StringBuilder("left over")));
	}

	@Test
	public void unknownEscapeAndTrailingBackslashPassThrough() {
		assertEquals("x\\9y\\", StringUtil.decodeString("x\\9y\\", null));
	}

	@Test
	public void tokensKeepATrailingEmptyOne() {
		assertArrayEquals(new String[] {"a", "b", ""}, StringUtil.getTokens("a;b;", ";"));
		// An empty string gives no tokens at all, not one empty token.
		assertEquals(0, StringUtil.getTokens("", ";").length);
	}
}
