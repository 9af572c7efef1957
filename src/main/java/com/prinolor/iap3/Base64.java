package com.prinolor.iap3;

/**
 * Standard Base64 with padding, on one line, so the result fits in a ';'-separated packet.
 */
public class Base64 {
	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
