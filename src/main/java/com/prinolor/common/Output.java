/*
 * Writes lines to standard output, optionally prefixed by a name and colon.
 */
package com.prinolor.common;

public class Output {
	public static void print(String str) {
		System.out.println(str);
	}
	
	public static void print(String func, String str) {
		System.out.println(func + ":" + str);
	}
}
