/*
 * Turns a string into a reversible text form. Each public encoder first builds Base64 or uppercase
 * hex text. addSalt then puts one random lowercase letter in front of every character, which
 * doubles the length. encodeEmail also puts the first two plain characters in front.
 */
package com.prinolor;

import com.prinolor.iap3.Base64;
import com.prinolor.util.RandomUtil;

import java.io.UnsupportedEncodingException;

public class Crypt 
{
	private static char randomchar()
	{
		// Adds the random number to 'a', so a value from 0 to 25 gives a letter from 'a' to 'z'.
		return (char)('a' + (byte)RandomUtil.nextInt(26));
	}
	
	private static String addSalt(String aString)
	{
		String ency = "";
		// The output has twice the input length, and every second character is from the input:
		// "AB" gives something like "xAqB".
		for (int i = 0; i < aString.length(); i++)
		{
			ency += randomchar();
			ency += aString.charAt(i);
		}
		return ency;
	}
	
	
	public static String encodeEmail(String planeEmail)
	{
		// Input shorter than two characters gives an empty string, because the two-character hint
		// could not be taken.
		if (planeEmail.length() < 2)
			return "";
		String hint = planeEmail.substring(0, 2);
		String base64en = Base64.encode(planeEmail.getBytes());
		String salted = addSalt(base64en);
		return hint + salted;
	}
	
	public static String encodeNew(String echo)
	{
		String hex = "";
		// byte array in the platform default encoding
		byte[] ascii = echo.getBytes();
		// get hex encoding of each byte
		for ( int i = 0; i < ascii.length; i++ )
			hex += String.format( "%02X", ascii[ i ] );
		
		return addSalt(hex);
	}
	
	public static String encodeV3(String echo)
	{
		String hex = "";
		try
		{
			// byte array of UTF-8 encoding
			byte[] ascii = echo.getBytes("UTF-8");
		
			// get hex encoding of each byte
			for ( int i = 0; i < ascii.length; i++ )
				hex += String.format( "%02X", ascii[ i ] );
		
			// If getBytes fails, this line is skipped and hex is still empty, so the method
			// returns "".
			hex = addSalt(hex);
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		return hex;
		
	}
	
	
	
}
