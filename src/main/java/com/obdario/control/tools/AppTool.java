/*
 * Reads the package name and version through AppSetting.ThisApplication, so AppSetting.init must
 * run first; also attaches loaded animations to views.
 */
package com.obdario.control.tools;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obdario.control.init.AppSetting;

/**
 * 应用信息与动画
 */
public class AppTool {

	public static String getMyPackageName() {
		return AppSetting.ThisApplication.getPackageName();
	}

	public static String getVersionName() {
		try {
			// Any lookup failure, including an unknown package, gives an empty string instead of
			// an exception.
			return AppSetting.ThisApplication.getPackageManager().getPackageInfo(getMyPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 加载动画并设置到view上，由调用者start */
	public static Animation AnimationSetting(Context context, View view, int animRes) {
		Animation animation = AnimationUtils.loadAnimation(context, animRes);
		view.setAnimation(animation);
		return animation;
	}
}
