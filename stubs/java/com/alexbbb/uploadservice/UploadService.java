package com.alexbbb.uploadservice;

import android.content.Intent;

import com.obdario.model.net.HttpNet;

/**
 * Stand-in for android-upload-service's UploadService (a background multipart upload that
 * reports by broadcast). Here the upload runs on a worker thread through the app's HttpNet, and
 * its end is broadcast as the library does: extras "id", "status" (2 completed, 3 error),
 * "serverResponseCode", "serverResponseMessage", "errorException".
 */
public class UploadService {

	/** Prefix of the broadcast action (the app sets its own). */
	public static String NAMESPACE = "com.alexbbb";

	static final int STATUS_COMPLETED = 2;
	static final int STATUS_ERROR = 3;

	public static String getActionBroadcast() {
		return NAMESPACE + ".uploadservice.broadcast.status";
	}

	/** Starts the upload and returns at once. */
	public static void startUpload(final UploadRequest request) {
		new Thread() {
			@Override
			public void run() {
				// Only the end is broadcast in this stub; the library also broadcasts progress,
				// status 1, while it sends.
				HttpNet.RequestCallBackInfo info = HttpNet.PostFile(request.url, null, request.paramName, request.filePath);
				Intent intent = new Intent(getActionBroadcast());
				intent.putExtra("id", request.uploadId);
				if (info.RequestStatus) {
					intent.putExtra("status", STATUS_COMPLETED);
					intent.putExtra("serverResponseCode", info.ServerStatusCode);
					intent.putExtra("serverResponseMessage", info.ServerCallBackInfo);
				} else {
					intent.putExtra("status", STATUS_ERROR);
					intent.putExtra("errorException", new Exception("upload failed: " + request.url));
				}
				request.context.sendBroadcast(intent);
			}
		}.start();
	}
}
