package com.obdario.model.net;

import android.os.Handler;
import android.os.Message;

import com.obdario.common.util.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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

	public void downFile() {
		new Thread() {
			@Override
			public void run() {
				String path = m_savePath != null ? m_savePath
						: FileManager.TEMP_PATH + "/" + m_url.substring(m_url.lastIndexOf('/') + 1);
				try {
					download(path);
					m_handler.sendMessage(m_handler.obtainMessage(DOWNLOAD_COMPLETE, path));
				} catch (IOException e) {
					new File(path).delete();
					m_handler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			}
		}.start();
	}

	private void download(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(m_url).openConnection();
		try {
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + m_url);
			}
			long total = conn.getContentLength();
			File file = new File(path);
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int percent = -1;
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0 && done * 100 / total != percent) {
						percent = (int) (done * 100 / total);
						Message msg = m_handler.obtainMessage(DOWNLOAD_PROGRESS);
						msg.arg1 = percent;
						m_handler.sendMessage(msg);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
