/*
 * onHandleIntent is empty, so starting this service makes no request and the service stops once
 * the intent is handled.
 */
package com.obdario.common.service;

import android.content.Intent;

/**
 * 启动时取通话语音(RTP)的中转服务器列表。这里的语音SDK不经网络传送声音(声音由设备处理)，
 * SIP信令走GetVoipBiz取到的服务器，所以没有要取的RTP列表。
 */
public class GetRtpListIntentService extends BaseTaskIntentService {

	public GetRtpListIntentService() {
		super("GetRtpListIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
