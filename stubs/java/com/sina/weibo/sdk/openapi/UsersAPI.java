/*
 * Stand-in for the Weibo SDK's users API (com.sina.weibo.sdk, outside code): show answers, on the
 * main thread, with a plain profile (JSON as Weibo sends it) for the signed-in uid.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	private final Oauth2AccessToken accessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void show(final long uid, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (accessToken == null || !accessToken.isSessionValid()) {
					listener.onWeiboException(new WeiboException("invalid access token"));
					return;
				}
				JSONObject user = new JSONObject();
				try {
					user.put("id", uid);
					user.put("name", "weibo" + uid);
					user.put("gender", "m");
					user.put("avatar_large", "");
				} catch (JSONException e) {
				}
				listener.onComplete(user.toString());
			}
		});
	}
}
