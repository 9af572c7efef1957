package com.prinolor.util;

public class StringKorean
{
	/**
	 * Drops what may not go into a packet or a name: the protocol delimiters ; = : , \ and line
	 * breaks, other control characters, unfinished Hangul jamo and characters outside the BMP
	 * (emoji). Never returns null.
	 */
	public static String removeBadChar(String text)
	{
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (";=:,\\".indexOf(c) >= 0 || Character.isISOControl(c) || Character.isSurrogate(c))
				continue;
			// 조합 중인 자모 (ㄱ, ㅏ 등)
			if ((c >= 0x1100 && c <= 0x11FF) || (c >= 0x3131 && c <= 0x318E))
				continue;
			sb.append(c);
		}
		return sb.toString();
	}
}
