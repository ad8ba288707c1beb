/*
 * Wraps the platform ThumbnailUtils to take one frame of the video at a file path, at the
 * MINI_KIND thumbnail size.
 */
package com.obdario.common.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * 视频缩略图
 */
public class ThumbnailUtil {

	/** 取视频的一帧作缩略图，失败时为null */
	public static Bitmap getVideoThumbnail(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
