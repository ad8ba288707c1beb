/*
 * Compares Build.VERSION.SDK_INT with fixed API levels; each method is true on that level and on
 * every later one.
 */
package com.obdario.common.view;

import android.os.Build;

/**
 * 系统版本判断。
 */
public class SystemVersionUtil {

	/** Android 4.0 (API 14) 及以上 */
	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= 14;
	}

	/** Android 4.1 (API 16) 及以上 */
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= 16;
	}

	/** Android 4.3 (API 18) 及以上 */
	public static boolean hasJellyBeanMR2() {
		return Build.VERSION.SDK_INT >= 18;
	}

	/** Android 4.4 (API 19) 及以上 */
	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= 19;
	}
}
