/*
 * Wraps the common.util downloader so that its callbacks arrive as Handler messages carrying the
 * codes declared below. Set the address and, optionally, the save path before calling downFile;
 * each call builds a new inner downloader from the current fields. Messages run on the thread the
 * Handler is bound to, so a main-thread Handler lets receivers update views directly.
 */
package com.obdario.model.net;

import android.os.Handler;
import android.os.Message;

/**
 * 在后台线程下载文件, 通过Handler通知: 2022进度(arg1为百分比), 2023完成(obj为保存路径), 2024失败
 */
public class FileDownloader {

	public static final int DOWNLOAD_PROGRESS = 2022;
	public static final int DOWNLOAD_COMPLETE = 2023;
	public static final int DOWNLOAD_FAILED = 2024;

	private String m_url;
	private String m_savePath;
	private final Handler m_handler;

	public FileDownloader(String url, Handler handler) {
		m_url = url;
		m_handler = handler;
	}

	public void setDownFileUrl(String url) {
		m_url = url;
	}

	/** 保存路径, 不设置时保存到临时目录下, 文件名取自地址 */
	public void setSavePath(String path) {
		m_savePath = path;
	}

	/** 下载交给common.util.FileDownloader, 其回调转成Handler消息 */
	public void downFile() {
		com.obdario.common.util.FileDownloader downloader = new com.obdario.common.util.FileDownloader(m_url,
				new com.obdario.common.util.FileDownloader.DownloaderCallback() {
					@Override
					public void downloading(int progress) {
						// obtainMessage takes a pooled message already aimed at this handler; arg1
						// carries the percentage.
						Message msg = m_handler.obtainMessage(DOWNLOAD_PROGRESS);
						msg.arg1 = progress;
						m_handler.sendMessage(msg);
					}

					@Override
					public void downloadComplete(String filePath) {
						// The saved file's path travels in obj.
						m_handler.sendMessage(m_handler.obtainMessage(DOWNLOAD_COMPLETE, filePath));
					}

					@Override
					public void downloadFailed(int errorCode) {
						// The error code is dropped, so receivers learn only that the download
						// failed.
						m_handler.sendEmptyMessage(DOWNLOAD_FAILED);
					}
				}, false);
		// With no save path set, the inner downloader's own default location applies.
		if (m_savePath != null) {
			downloader.setSavePath(m_savePath);
		}
		downloader.downFile();
	}
}
