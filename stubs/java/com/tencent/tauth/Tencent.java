/*
 * Stand-in for the QQ SDK (com.tencent.tauth, outside code). QQ can't be had here: login is
 * answered as QQ does when the person accepts, on the main thread, with an openid kept for this
 * install and a fresh access token that the stand-in makes. A share to QQ or QZone is answered as
 * done, on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private static final String EXPIRES_IN = "7776000";
	private final QQToken token;

	private Tencent() {
		token = new QQToken();
	}

	public static Tencent createInstance(String appId, Context context) {
		// appId and context are ignored, and every call makes a fresh instance with an empty
		// token.
		return new Tencent();
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("tencent_standin", 0);
		String openid = prefs.getString("openid", null);
		if (openid == null) {
			openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("openid", openid).commit();
		}
		final JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
			values.put("openid", openid);
			values.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			values.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// The activity and params are ignored and nothing is sent, where the QQ SDK opens QQ with
		// them.
		shareDone(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		shareDone(listener);
	}

	private static void shareDone(final IUiListener listener) {
		final JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
		} catch (JSONException e) {
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void logout(Context context) {
		token.setOpenId(null);
	}

	public QQToken getQQToken() {
		return token;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	/** The answer of login is handed over at once, so no activity result carries it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
