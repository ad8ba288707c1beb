/*
 * Stand-in for the Weibo SDK's sign-in (com.sina.weibo.sdk, outside code). Weibo can't be had
 * here: authorize answers as Weibo does when the person accepts, on the main thread, with a uid
 * kept for this install and a fresh access token that the stand-in makes.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
	private final Context context;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		context = activity.getApplicationContext();
	}

	public void authorize(final WeiboAuthListener listener) {
		SharedPreferences prefs = context.getSharedPreferences("weibo_standin", 0);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
			prefs.edit().putString("uid", uid).commit();
		}
		final Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "157679999");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The answer of authorize is handed over at once, so no activity result carries it. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
