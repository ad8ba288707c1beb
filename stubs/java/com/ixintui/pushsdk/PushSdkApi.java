/*
 * Stand-in for the ixintui push SDK (outside code). Plain: it only records the registration; the
 * app's push content reaches it as SIP messages (see PushMessageReceiver).
 */
package com.ixintui.pushsdk;

import android.content.Context;

public class PushSdkApi {
	private static boolean registered, statEnabled = true;

	public static void register(Context context, int appId, String channel, String version) {
		registered = true;
	}

	public static void enableStat(Context context, boolean enable) {
		statEnabled = enable;
	}
}
