/*
 * downFile fixes the save path and starts a new thread. That thread streams the response into a
 * ".part" file beside the target and renames it over the target only after the copy ends, so a
 * half-written file never sits at the final path. Every callback goes through post, which runs it
 * on the main looper or directly on the download thread depending on the constructor flag.
 * setSavePath must be called before downFile to take effect.
 */
package com.obdario.common.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：在工作线程中用HTTP GET下载到保存路径，并通过回调报告进度(百分比)、完成(文件路径)或失败(HTTP状态码，网络错误为-1)。
 * 未设置保存路径时保存到TEMP_PATH下，文件名取自URL。
 */
public class FileDownloader {

	public interface DownloaderCallback {
		void downloading(int progress);

		void downloadComplete(String filePath);

		void downloadFailed(int errorCode);
	}

	private final String m_url;
	private final DownloaderCallback m_callback;
	/** 是否在主线程回调 */
	private final boolean m_callbackOnUiThread;
	private String m_savePath;

	public FileDownloader(String url, DownloaderCallback callback, boolean callbackOnUiThread) {
		m_url = url;
		m_callback = callback;
		m_callbackOnUiThread = callbackOnUiThread;
	}

	public void setSavePath(String savePath) {
		m_savePath = savePath;
	}

	public void downFile() {
		if (m_savePath == null) {
			String name = m_url.substring(m_url.lastIndexOf('/') + 1);
			int query = name.indexOf('?');
			m_savePath = FileManager.TEMP_PATH + "/" + (query >= 0 ? name.substring(0, query) : name);
		}
		new Thread("FileDownloader") {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		File target = new File(m_savePath);
		File part = new File(m_savePath + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(m_url).openConnection();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Any non-200 code is reported as is; for example, a 404 gives
				// downloadFailed(404).
				failed(code);
				return;
			}
			// This is -1 when the server sends no length, and then no progress is ever reported.
			long total = conn.getContentLength();
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = -1, n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						// The percent is worked out in long and reported only when its whole
						// number changes. That caps progress callbacks at 101 (0 to 100), however
						// many reads there are.
						final int percent = (int) (done * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							post(new Runnable() {
								@Override
								public void run() {
									m_callback.downloading(percent);
								}
							});
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// The old target is deleted first because renameTo may not replace an existing file.
			target.delete();
			// A failed rename reports -1 and leaves the .part file in place.
			if (!part.renameTo(target)) {
				failed(-1);
				return;
			}
			post(new Runnable() {
				@Override
				public void run() {
					m_callback.downloadComplete(m_savePath);
				}
			});
		} catch (Exception e) {
			// Any exception, such as an I/O error mid-copy, removes the partial file and reports
			// -1.
			part.delete();
			failed(-1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void failed(final int code) {
		post(new Runnable() {
			@Override
			public void run() {
				m_callback.downloadFailed(code);
			}
		});
	}

	private void post(Runnable r) {
		if (m_callbackOnUiThread) {
			// A fresh Handler on the same main looper keeps the order of posting, so progress
			// always arrives before completion or failure.
			new Handler(Looper.getMainLooper()).post(r);
		} else {
			r.run();
		}
	}
}
