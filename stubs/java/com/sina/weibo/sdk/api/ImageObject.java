/*
 * Stand-in for the Weibo SDK's share image (com.sina.weibo.sdk, outside code).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	private Bitmap bitmap;

	public void setImageObject(Bitmap bitmap) {
		// Kept as the Bitmap here; the SDK compresses it into bytes.
		this.bitmap = bitmap;
	}
}
