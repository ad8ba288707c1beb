/*
 * Stand-in for the QQ SDK's user info call (com.tencent.connect, outside code): it answers, on the
 * main thread, with a plain profile for the signed-in openid.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!token.isSessionValid()) {
					listener.onError(new UiError(100030, "session invalid"));
					return;
				}
				// No request is made here: the gender is fixed and the nickname is built from the
				// openid's last six characters, where the QQ SDK fetches the real profile from
				// QQ's servers.
				JSONObject profile = new JSONObject();
				try {
					String openid = token.getOpenId();
					profile.put("ret", 0);
					profile.put("nickname", "QQ" + openid.substring(openid.length() - 6));
					profile.put("gender", "男");
				} catch (JSONException e) {
				}
				listener.onComplete(profile);
			}
		});
	}
}
