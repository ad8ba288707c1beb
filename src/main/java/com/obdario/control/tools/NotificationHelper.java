/*
 * Posts status-bar notifications through the system NotificationManager for incoming messages and
 * calls. Each tap opens the given intent and removes the notification. Both posting methods use
 * notification id 0, so each new notification replaces the one shown before.
 */
package com.obdario.control.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obdario.control.init.AppSetting;

import yueliao.weiling.R;

public class NotificationHelper {
	public final static int g_nofinceCallIng = 1;
	final static int g_nofinceMessagePrivate = 6 ;		//私聊消息提示
	public final static int g_nofinceMessagePublic = 5 ;	//公聊消息提示
	
	static long m_nofinceLastTimer = 0;

	public static NotificationManager getInstance() {
		return (NotificationManager) AppSetting.ThisApplication
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void cancelAll() {
		getInstance().cancelAll();
	}

	public static void cancel(int NofinceId) {
		getInstance().cancel(NofinceId);
	}
	
	
	static boolean checkCanEditItemSort(boolean isGoup)
	{
		// True once more than 6000 ms (group) or 3000 ms have passed since m_nofinceLastTimer;
		// with the timer at 0 this is always true.
		boolean ReturnValue = System.currentTimeMillis() - (m_nofinceLastTimer+(isGoup ? 6000 : 3000)) > 0;
		return ReturnValue ;
	}
	
	@SuppressWarnings("deprecation")
	public static void setNotiType(Context context, Intent intent,
			 String message, boolean showMessage, boolean isvib)
	{
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for an equal intent is
		// returned with its extras replaced by the new ones.
		PendingIntent appIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification myNoti = new Notification();
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		
		
		myNoti.icon = R.drawable.obdario_icon;
		
		if (showMessage) {
			myNoti.tickerText = message;
		} else {
			// When showMessage is false, the message text is hidden and a fixed Chinese notice is
			// shown instead.
			myNoti.tickerText = "您收到了一条聊吧消息";
		}
		myNoti.setLatestEventInfo(context, "聊吧新消息", myNoti.tickerText, appIntent);
		if(isvib){
			// Replaces defaults with vibration only, so no default sound or light is requested.
			myNoti.defaults = Notification.DEFAULT_VIBRATE;
		}
		// Id 0 is shared with setNotiCall, so a message notification replaces a call notification
		// and the reverse; the id constants above are not used here.
		getInstance().notify(0, myNoti);
	}
	
	@SuppressWarnings("deprecation")
	public static void setNotiCall(Context context, String message,
			Intent intent, boolean isvib) {
		PendingIntent appIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		
		myNoti.icon = R.drawable.obdario_icon;
		
		myNoti.tickerText = message;
		myNoti.setLatestEventInfo(context, "聊吧新消息", myNoti.tickerText, appIntent);
		if(isvib){
			myNoti.defaults = Notification.DEFAULT_VIBRATE;
		}
		getInstance().notify(0, myNoti);
	}
}
