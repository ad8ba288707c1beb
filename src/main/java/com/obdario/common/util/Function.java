/*
 * Reads string, color and drawable resources through the static AppSetting.ThisApplication
 * context, so that field must be set before any call here.
 */
package com.obdario.common.util;

import android.graphics.drawable.Drawable;

import com.obdario.control.init.AppSetting;

/**
 * 读取应用资源（字符串、颜色、图片）。
 */
public class Function {

	/** 有参数时按格式填入参数 */
	public static String getResourcesString(int resId, Object... formatArgs) {
		// With no format arguments the plain getString is used, so a string with literal percent
		// signs comes back as it is instead of going through formatting.
		return formatArgs.length == 0 ? AppSetting.ThisApplication.getString(resId)
				: AppSetting.ThisApplication.getString(resId, formatArgs);
	}

	public static int getResourcesColor(int resId) {
		return AppSetting.ThisApplication.getResources().getColor(resId);
	}

	public static Drawable getResourcesDrawable(int resId) {
		return AppSetting.ThisApplication.getResources().getDrawable(resId);
	}
}
