/*
 * Dispatches upload broadcasts by their status extra. Completed and error go to their callbacks,
 * and any other status counts as progress.
 */
package com.alexbbb.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Stand-in for android-upload-service's receiver: turns UploadService's broadcasts into
 * onProgress / onCompleted / onError calls.
 */
public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String id = intent.getStringExtra("id");
		int status = intent.getIntExtra("status", 0);
		if (status == UploadService.STATUS_COMPLETED) {
			onCompleted(id, intent.getIntExtra("serverResponseCode", 0), intent.getStringExtra("serverResponseMessage"));
		} else if (status == UploadService.STATUS_ERROR) {
			onError(id, (Exception) intent.getSerializableExtra("errorException"));
		} else {
			onProgress(id, intent.getIntExtra("progress", 0));
		}
	}

	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter(UploadService.getActionBroadcast()));
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	public abstract void onProgress(String uploadId, int progress);

	public abstract void onError(String uploadId, Exception exception);

	public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);
}
