/*
 * Builds and posts notifications on one channel for ongoing online status, messages, download
 * progress and an ongoing call. Every path goes through getNotificationManager, which on API 26
 * and later creates the channel the first time, so no builder refers to a missing channel. Most
 * methods post at once under the caller's id, so reusing an id replaces the earlier notification.
 * showNotifyCompat only returns a builder and never posts it. The context always comes from the
 * static AppSetting.ThisApplication.
 */
package com.obdario.common.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obdario.control.init.AppSetting;

import yueliao.weiling.R;

/**
 * 通知栏工具：在线提示、消息、下载进度与通话中的通知。
 */
public class NotifyUtil {

	private static final String CHANNEL_ID = "yueliao";

	public static NotificationManager getNotificationManager(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created only when missing, so repeated calls cost a lookup and keep any
		// settings the user changed on it.
		if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		return nm;
	}

	public static void cancelNotify(int id) {
		getNotificationManager(AppSetting.ThisApplication).cancel(id);
	}

	private static NotificationCompat.Builder builder(int icon, String title, String text) {
		Context ctx = AppSetting.ThisApplication;
		// Called only for its side effect of making sure the channel exists before the builder
		// uses CHANNEL_ID.
		getNotificationManager(ctx);
		return new NotificationCompat.Builder(ctx, CHANNEL_ID).setSmallIcon(icon)
				.setContentTitle(title).setContentText(text).setWhen(System.currentTimeMillis());
	}

	/** 常驻的后台在线通知（速配中） */
	public static void startOnline(int id, String text, PendingIntent intent) {
		// startOnline and startGirlOnline post the same kind of notification, titled with the app
		// name; only the caller differs.
		showOngoing(id, text, intent);
	}

	/** 常驻的后台在线通知（等待来电） */
	public static void startGirlOnline(int id, String text, PendingIntent intent) {
		showOngoing(id, text, intent);
	}

	/**
	 * Ongoing notifications cannot be swiped away and stay until cancelNotify is called with the
	 * same id; a null intent leaves one with no tap action.
	 */
	private static void showOngoing(int id, String text, PendingIntent intent) {
		NotificationCompat.Builder b = builder(R.drawable.obdario_icon,
				AppSetting.ThisApplication.getString(R.string.app_name), text).setOngoing(true);
		if (intent != null) {
			b.setContentIntent(intent);
		}
		getNotificationManager(AppSetting.ThisApplication).notify(id, b.build());
	}

	/**
	 * 生成消息通知的Builder，由调用者决定何时发出
	 * @param num 未读条数
	 * @param defaults 声音/震动等Notification.DEFAULT_*
	 */
	public static NotificationCompat.Builder showNotifyCompat(int icon, int id, String title, String content, int num,
			PendingIntent intent, int defaults) {
		// Nothing is posted here; the caller must pass the built notification to notify.
		// Auto-cancel removes it when tapped, and the ticker repeats the content.
		return builder(icon, title, content).setNumber(num).setContentIntent(intent)
				.setDefaults(defaults).setAutoCancel(true).setTicker(content);
	}

	/** 发出下载进度通知，返回其Builder以便更新 */
	public static NotificationCompat.Builder showDownloadNotifyCompat(int id, String title, String text, int progress) {
		// Progress is out of 100 and also shown as a percent, so 37 gives a bar at 37/100 and
		// "37%". Update the returned builder with setProgress and repost it under the same id to
		// move the bar.
		NotificationCompat.Builder b = builder(R.drawable.obdario_icon, title, text)
				.setProgress(100, progress, false).setContentInfo(progress + "%").setOngoing(true);
		getNotificationManager(AppSetting.ThisApplication).notify(id, b.build());
		return b;
	}

	/**
	 * 通话界面在后台时的通话中通知，显示通话时长和对方头像，点击回到通话界面
	 */
	public static void callingNotification(int id, String callTime, Bitmap head, String friendId) {
		Context ctx = AppSetting.ThisApplication;
		// 以类名指定通话界面，工具类不依赖界面类
		Intent intent = new Intent().setClassName(ctx, "com.obdario.chat.activity.NewChatActivity");
		intent.putExtra("userid", friendId);
		// NEW_TASK is required when starting an activity from a non-activity context;
		// REORDER_TO_FRONT brings an existing call screen forward instead of creating another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The notification id doubles as the request code, and FLAG_UPDATE_CURRENT replaces the
		// extras of a matching PendingIntent, so repeated updates carry the latest friend id.
		PendingIntent pi = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder b = builder(R.drawable.obdario_icon, ctx.getString(R.string.app_name), callTime)
				.setOngoing(true).setContentIntent(pi);
		if (head != null) {
			b.setLargeIcon(head);
		}
		getNotificationManager(ctx).notify(id, b.build());
	}
}
