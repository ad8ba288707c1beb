/*
 * Stand-in for the Weibo SDK's sign-in button (com.sina.weibo.sdk, outside code): a click tells the
 * app's own listener, then signs in through the stand-in SsoHandler.
 */
package com.sina.weibo.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class LoginButton extends Button implements View.OnClickListener {
	private AuthInfo authInfo;
	private WeiboAuthListener authListener;
	private View.OnClickListener externalListener;
	private SsoHandler ssoHandler;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setWeiboAuthInfo(AuthInfo authInfo, WeiboAuthListener listener) {
		this.authInfo = authInfo;
		this.authListener = listener;
	}

	public void setExternalOnClickListener(View.OnClickListener listener) {
		this.externalListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (externalListener != null)
			externalListener.onClick(v);
		ssoHandler = new SsoHandler((Activity) getContext(), authInfo);
		ssoHandler.authorize(authListener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}
}
