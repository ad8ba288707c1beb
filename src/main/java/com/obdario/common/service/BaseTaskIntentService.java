/*
 * onHandleIntent in subclasses runs on IntentService's worker thread. runOnMainThread posts a
 * Runnable to a Handler bound to the main looper, for example to update UI with a result.
 */
package com.obdario.common.service;

import android.app.IntentService;
import android.os.Handler;
import android.os.Looper;

/**
 * 后台任务服务的基类：任务在工作线程里跑，结果可以回到主线程
 */
public abstract class BaseTaskIntentService extends IntentService {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BaseTaskIntentService(String name) {
		super(name);
	}

	protected void runOnMainThread(Runnable runnable) {
		mainHandler.post(runnable);
	}
}
