/*
 * Stand-in for the Weibo SDK's access token (com.sina.weibo.sdk, outside code), read from the
 * values a sign-in hands back ("uid", "access_token", "expires_in" in seconds).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String uid = "";
	private String token = "";
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null || values.getString("access_token") == null)
			return null;
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.uid = values.getString("uid", "");
		accessToken.token = values.getString("access_token");
		accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000;
		return accessToken;
	}

	public boolean isSessionValid() {
		return token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	/** When the token expires, in ms since 1970 */
	public long getExpiresTime() {
		return expiresTime;
	}
}
