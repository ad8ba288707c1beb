/*
 * Stand-in for the voice SDK's background service (com.weihua, outside code). Started at boot, it
 * only keeps the app's process, and with it the SIP registration, running.
 */
package com.weihua.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CommonService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
