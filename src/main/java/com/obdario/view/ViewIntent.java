/*
 * Builds the intents whose extras the hosted pages read at start. FindPwdLogin and RegisLogin put
 * the same areacode and mobile keys, and FindPwd carries no extras at all.
 */
package com.obdario.view;

import android.content.Intent;

/**
 * Container_Activity 承载页面的启动参数
 */
public class ViewIntent {

	/** 找回密码第一步 */
	public static Intent FindPwd() {
		return new Intent();
	}

	/** 找回密码第二步：验证码与新密码 */
	public static Intent FindPwdLogin(String areacode, String mobile) {
		Intent intent = new Intent();
		intent.putExtra("areacode", areacode);
		intent.putExtra("mobile", mobile);
		return intent;
	}

	/** 注册第二步：输入验证码 */
	public static Intent RegisLogin(String areacode, String mobile) {
		Intent intent = new Intent();
		intent.putExtra("areacode", areacode);
		intent.putExtra("mobile", mobile);
		return intent;
	}

	/** 用户相册 */
	public static Intent View_UserPhoto(String userid, boolean showDialog, String userNickname) {
		Intent intent = new Intent();
		intent.putExtra("userid", userid);
		// Stored as a boolean extra, so the reader must use getBooleanExtra under the same key.
		intent.putExtra("showDialog", showDialog);
		intent.putExtra("userNickname", userNickname);
		return intent;
	}
}
