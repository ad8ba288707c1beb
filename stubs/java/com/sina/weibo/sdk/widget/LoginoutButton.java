/*
 * Stand-in for the Weibo SDK's sign-in/out button (com.sina.weibo.sdk, outside code); the app only
 * forwards activity results to it.
 */
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginoutButton extends Button {

	public LoginoutButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing in this stub; the Weibo SDK's button passes the result on to its SsoHandler.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
