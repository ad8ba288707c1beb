/*
 * InitBasePath uses external storage's liaoba directory when it is mounted, otherwise the app's
 * internal files directory. It fills the static path fields and creates each directory. The fields
 * stay null until it runs, and calling it again re-points them all. SMALL_VIDEO_RELATIVE_DIR is
 * fixed and always relative to external storage, even when the other paths fall back to internal
 * storage.
 */
package com.obdario.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用文件目录。SD卡挂载时位于SD卡liaoba/下，否则位于应用内部files目录下。
 * 路径不带结尾的"/"，InitBasePath之后才有值。
 */
public class FileManager {

	/** 相对外部存储根目录的目录名 */
	private static final String ROOT_NAME = "liaoba";

	public static String DYNAMIC_IMAGE;
	public static String DYNAMIC_AUDIO;
	public static String AUDIO_PATH;
	public static String IMAGE_PATH;
	public static String TEMP_PATH;
	/** 拍照头像目录 */
	public static String CONTACT_SYSTEM_HAEDPIC_PATH;
	/** 收到的小视频保存目录 */
	public static String RECEIVED_SMALL_VIDEO_DIR;
	/** 录制的小视频目录，相对外部存储根目录 */
	public static final String SMALL_VIDEO_RELATIVE_DIR = ROOT_NAME + "/video";

	private static FileManager instance;

	public static synchronized FileManager getInstance() {
		if (instance == null) {
			instance = new FileManager();
		}
		return instance;
	}

	/** 确定根目录并创建各目录 */
	public void InitBasePath(Context context) {
		String root;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// If external storage is /sdcard, the root is /sdcard/liaoba and AUDIO_PATH becomes
			// /sdcard/liaoba/audio.
			root = Environment.getExternalStorageDirectory() + "/" + ROOT_NAME;
		} else {
			root = context.getFilesDir().getAbsolutePath();
		}
		DYNAMIC_IMAGE = mkdir(root + "/dynamic/image");
		DYNAMIC_AUDIO = mkdir(root + "/dynamic/audio");
		AUDIO_PATH = mkdir(root + "/audio");
		IMAGE_PATH = mkdir(root + "/image");
		TEMP_PATH = mkdir(root + "/temp");
		CONTACT_SYSTEM_HAEDPIC_PATH = mkdir(root + "/contact_head");
		RECEIVED_SMALL_VIDEO_DIR = mkdir(root + "/video/received");
	}

	private static String mkdir(String path) {
		// The mkdirs result is not checked. It is false both when the directory already exists and
		// when creation fails, and the path is returned either way.
		new File(path).mkdirs();
		return path;
	}
}
