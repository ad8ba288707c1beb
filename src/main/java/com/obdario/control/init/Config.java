package com.obdario.control.init;

import android.os.Build;

/**
 * 运行环境
 */
public class Config {

	/** 系统API版本 */
	public static final int g_version = Build.VERSION.SDK_INT;
}
