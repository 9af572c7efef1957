/*
 * String helpers for array concatenation, splitting on a literal separator, a reversible escape
 * scheme and a width count. encodeString and decodeString are inverses: encoding rewrites ; = : ,
 * CR and LF as a backslash plus a digit, so the result can sit inside text that uses those
 * characters as delimiters. Both reuse the caller's StringBuilder when one is given.
 */
package com.prinolor.util;

import com.badlogic.gdx.utils.Array;

import java.util.Arrays;

public class StringUtil
{
	public static String[] concat(String[] first, String[] second) 
	{
		// copyOf pads the array with nulls up to the combined length, and arraycopy then fills
		// that tail from second.
		String[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
	
	public static String[] getTokens(String s , String sep)
	{
		Array<String> tokens = new Array();
		int cpos = 0;
		while (true)
		{
			int npos = s.indexOf(sep, cpos);
			if (npos < 0)
				break;
			tokens.add(s.substring(cpos, npos));
			cpos = npos + sep.length();
		}
		
		// An empty s yields no tokens, but a trailing separator still yields a final empty token:
		// "a,b," split on "," gives a, b and an empty string.
		if (s.length()>0)
			tokens.add(s.substring(cpos));
			
		return tokens.toArray(String.class);
	}
	
	public static String encodeString(String text, StringBuilder sb)
	{
		if (sb == null)
			sb = new StringBuilder();
			
		sb.setLength(0);
		
		char[] chars = text.toCharArray();
		for(int i=0; i<chars.length; i++)
		{
			switch(chars[i])
			{
				case ';': sb.append("\\1"); break;
				case '=': sb.append("\\2"); break;
				case '\r': sb.append("\\3"); break;
				case '\n': sb.append("\\4"); break;
				case ':': sb.append("\\5"); break;
				case ',': sb.append("\\6"); break;
				// The backslash is escaped too, so every backslash in the output starts an escape
				// and decoding never mistakes literal text for one.
				case '\\': sb.append("\\0"); break;
				default: sb.append(chars[i]);
			}
		}
		return sb.toString();
	}

	public static String decodeString(String text, StringBuilder sb)
	{
		if (sb == null)
			sb = new StringBuilder();
			
		sb.setLength(0);

		char[] chars = text.toCharArray();
		for(int i=0; i<chars.length; i++)
		{
			int ipos = i + 1;
			if (chars[i] == '\\')
			{
				if (ipos < chars.length)
				{
					switch(chars[ipos])
					{
						case '0': sb.append('\\'); i++; break;
						case '1': sb.append(';'); i++; break;
						case '2': sb.append('='); i++; break;
						case '3': sb.append("\r"); i++; break;
						case '4': sb.append("\n"); i++; break;
						case '5': sb.append(':'); i++; break;
						case '6': sb.append(','); i++; break;
						// An unknown escape keeps the backslash and leaves the next char to the
						// following iteration, so a backslash followed by x decodes unchanged.
						default: sb.append(chars[i]);
					}					
				}
				else
					sb.append(chars[i]);
			}
			else
				sb.append(chars[i]);			
		}
		return sb.toString();
	}
	
	public int	old_strlen( String src )
	{
		int count = 0;
		for( char c : src.toCharArray() )
		{
			// A char whose encoding in the platform default charset takes more than one byte
			// counts as two columns; any other char counts as one.
			if( String.valueOf( c ).getBytes().length > 1 )
				count += 2;
			else
				count += 1;
		}
		return count;
	}
}
