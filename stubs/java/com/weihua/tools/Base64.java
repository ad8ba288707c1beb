/*
 * Stand-in for the voice SDK's Base64 helper (com.weihua, outside code): hands on to
 * android.util.Base64 with the same flags (2 = NO_WRAP). Text is UTF-8.
 */
package com.weihua.tools;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}

	public static String encodeToString(String input, int flags) {
		return encodeToString(input.getBytes(StandardCharsets.UTF_8), flags);
	}

	/** Decodes Base64 text and returns it as a UTF-8 string. */
	public static String decodeStr(String input, int flags) {
		return new String(android.util.Base64.decode(input, flags), StandardCharsets.UTF_8);
	}
}
