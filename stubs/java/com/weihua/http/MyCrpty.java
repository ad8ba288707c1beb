package com.weihua.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Replacement for the voice SDK's MyCrpty: the reversible encoding the backend uses for values it
 * sends the app in a protected form (the new password after sign-up, the phone number in the
 * profile). Each UTF-8 byte is XORed with the key's bytes in turn, then the result is Base64
 * text. The stub server encrypts with the same scheme.
 */
public class MyCrpty {

	/** Encrypts a value for the app (used by the server side). */
	public static String serverCrptyEncryp(String value, String key) {
		return Base64.getEncoder().encodeToString(xor(value.getBytes(StandardCharsets.UTF_8), key));
	}

	/** Decrypts a value the server encrypted with the same key. */
	public static String serverCrptyDecryp(String value, String key) {
		return new String(xor(Base64.getDecoder().decode(value), key), StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] data, String key) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ k[i % k.length]);
		}
		return out;
	}
}
