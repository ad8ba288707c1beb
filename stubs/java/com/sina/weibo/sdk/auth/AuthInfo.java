/*
 * Stand-in for the Weibo SDK's app settings (com.sina.weibo.sdk, outside code); the stand-in
 * sign-in needs none of them.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
