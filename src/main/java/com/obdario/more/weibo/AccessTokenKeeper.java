/*
 * Persists an Oauth2AccessToken in private shared preferences and rebuilds it later. The absolute
 * expiry is stored in milliseconds, and on reading it is turned back into remaining seconds for
 * Oauth2AccessToken.parseAccessToken.
 */
package com.obdario.more.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博授权得到的Token, 下次分享时不用再授权
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// commit writes synchronously, so a read right after this sees the new token.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime()).commit();
	}

	/** 保存的Token, 没有时为null */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Bundle values = new Bundle();
		values.putString("uid", pref.getString("uid", ""));
		values.putString("access_token", pref.getString("access_token", null));
		// Remaining lifetime: an expiry 3,600,000 ms from now gives expires_in 3600. A missing or
		// past expiry gives zero or a negative value.
		long seconds = (pref.getLong("expires_time", 0) - System.currentTimeMillis()) / 1000;
		values.putString("expires_in", String.valueOf(seconds));
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
