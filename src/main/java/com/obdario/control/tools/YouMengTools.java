/*
 * Thin static wrappers over MobclickAgent. operateStart and operateEnd should be called in pairs
 * from each activity's onResume and onPause.
 */
package com.obdario.control.tools;

import android.app.Activity;

import com.obdario.control.init.AppSetting;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计：事件以编号为事件id上报，页面在前台/后台时开始/结束计时
 */
public class YouMengTools {

	public static void setUMeng(int eventId) {
		MobclickAgent.onEvent(AppSetting.ThisApplication, String.valueOf(eventId));
	}

	public static void operateStart(Activity activity) {
		MobclickAgent.onResume(activity);
	}

	public static void operateEnd(Activity activity) {
		MobclickAgent.onPause(activity);
	}
}
