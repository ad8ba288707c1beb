/*
 * Stand-in for the voice SDK's log helper (com.weihua, outside code): hands the text on to
 * Android's logcat.
 */
package com.weihua.tools;

import android.util.Log;

public class AppLogs {
	private static final String TAG = "weihua";

	public static void printLog(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void printLog(String msg) {
		printLog(TAG, msg);
	}
}
