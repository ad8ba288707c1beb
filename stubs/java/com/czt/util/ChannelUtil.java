/*
 * Stand-in for the channel reader (com.czt, outside code): the channel is the application's
 * meta-data "UMENG_CHANNEL"; when the manifest names none, the default is returned.
 */
package com.czt.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {

	public static String getChannel(Context context, String defaultChannel) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object channel = info.metaData != null ? info.metaData.get("UMENG_CHANNEL") : null;
			if (channel != null && channel.toString().length() > 0) {
				return channel.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return defaultChannel;
	}
}
