/*
 * Stand-in for the voice SDK's string helper (com.weihua, outside code).
 */
package com.weihua.tools;

public class StringUtil {

	public static boolean stringEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Parses an int; empty or bad text gives 0. */
	public static int cInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
