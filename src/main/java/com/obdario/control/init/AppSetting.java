/*
 * Holds process-wide state that init fills once: the Application that other helpers use for
 * context lookups, and whether the installed package is debuggable.
 */
package com.obdario.control.init;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * 应用级设置：应用实例与调试开关，由ApplicationBase.onCreate最先初始化
 */
public class AppSetting {

	public static Application ThisApplication = null;
	/** 是否为可调试包 */
	public static boolean ThisAppRunOnDebug = false;
	/** 是否总写日志文件（否则按日志设置） */
	public static boolean ThisWriteLog = false;

	public static void init(Application application) {
		ThisApplication = application;
		// True when the debuggable bit is set in ApplicationInfo.flags.
		ThisAppRunOnDebug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
