package com.alexbbb.uploadservice;

import android.content.Context;

/**
 * Stand-in for android-upload-service's UploadRequest: one file to send to a URL, under an id
 * that the broadcasts carry.
 */
public class UploadRequest {

	final Context context;
	final String uploadId;
	final String url;
	String filePath;
	String paramName;

	public UploadRequest(Context context, String uploadId, String url) {
		this.context = context;
		this.uploadId = uploadId;
		this.url = url;
	}

	/** The file and the multipart field it goes in. */
	public void addFileToUpload(String path, String parameterName) {
		// Replaces any earlier file here; the library keeps a list.
		filePath = path;
		paramName = parameterName;
	}
}
