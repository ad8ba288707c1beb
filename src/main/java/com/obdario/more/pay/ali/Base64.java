/*
 * Wraps android.util.Base64 with the DEFAULT flags, turning its IllegalArgumentException into a
 * null return.
 */
package com.obdario.more.pay.ali;

/**
 * 支付宝订单串的Base64解码
 */
public final class Base64 {

	/** 解码, 不是Base64时返回null */
	public static byte[] decode(String data) {
		try {
			return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
