package com.weihua.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Replacement for the voice SDK's MyCrpty: the reversible encoding the backend uses for values it
 * sends the app in a protected form (the new password after sign-up, the phone number in the
 * profile). Each UTF-8 byte is XORed with the key's bytes in turn, then the result is Base64
 * text. The stub server encrypts with the same scheme (UserArea.serverCrptyEncryp).
 */
public class MyCrpty {

	/** Decrypts a value the server encrypted with the same key. */
	public static String serverCrptyDecryp(String value, String key) {
		return new String(xor(Base64.getDecoder().decode(value), key), StandardCharsets.UTF_8);
	}

	/** MD5 digest of the UTF-8 text, as 32 lower-case hex digits. */
	public static String MD5(String value) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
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
