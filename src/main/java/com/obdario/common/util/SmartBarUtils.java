/*
 * Compares the device manufacturer with "Meizu", ignoring case.
 */
package com.obdario.common.util;

import android.os.Build;

/**
 * 魅族机型判断（魅族的SmartBar不计入导航栏）
 */
public class SmartBarUtils {

	public static boolean isMeizu() {
		return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
