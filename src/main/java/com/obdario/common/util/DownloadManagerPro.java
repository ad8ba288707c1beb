/*
 * Wraps a system DownloadManager to read one download's byte counts and status by id through a
 * filtered query. Any value it cannot find is returned as -1.
 */
package com.obdario.common.util;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * 查询系统DownloadManager中一个下载的状态与进度
 */
public class DownloadManagerPro {

	private final DownloadManager downloadManager;

	public DownloadManagerPro(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	/** DownloadManager.STATUS_*，查不到时为-1 */
	public int getStatusById(long downloadId) {
		return getBytesAndStatus(downloadId)[2];
	}

	/** {已下载字节, 总字节, 状态}，查不到时为{-1, -1, -1} */
	public int[] getBytesAndStatus(long downloadId) {
		int[] result = { -1, -1, -1 };
		Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
		if (c == null) {
			return result;
		}
		try {
			// A false moveToFirst means the id is unknown, which leaves all three values at -1.
			if (c.moveToFirst()) {
				result[0] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				// DownloadManager reports the total as -1 until the size is known, so check the
				// status rather than this value to tell whether the id was found.
				result[1] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				result[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			c.close();
		}
		return result;
	}
}
