/*
 * Remembers, for each file URL, the download id and the local path of its download, so a later
 * request for the same URL can find the earlier one. getDownload reads the first row for the URL
 * into a DownloadInfo, or returns null when there is none. update writes all three fields and
 * relies on SQLite's replace-on-conflict, which only replaces a row when the insert breaks a key
 * or unique constraint of the table.
 */
package com.obdario.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.common.dao.BaseDao;

/**
 * 下载记录 (downloads): the system download of a file URL and where it is saved, one row per URL.
 */
public class DownloadsDao extends BaseDao {

    public static final String TABLE_NAME = "downloads";

    public DownloadsDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    /** The record of the URL, or null. */
    public DownloadInfo getDownload(String fileUrl) {
        DownloadInfo info = null;
        // With the limit of "1", only the first row for the URL is read.
        Cursor c = query(TABLE_NAME, null, "fileUrl=?", new String[]{fileUrl}, null, null, null, "1");
        if (c.moveToFirst()) {
            info = new DownloadInfo();
            info.setFileUrl(c.getString(c.getColumnIndex("fileUrl")));
            info.setFilePath(c.getString(c.getColumnIndex("filePath")));
            info.setDownloadId(c.getLong(c.getColumnIndex("downloadId")));
        }
        c.close();
        return info;
    }

    /** Stores the record, replacing the one of the same URL. */
    public void update(DownloadInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("fileUrl", info.getFileUrl());
        cv.put("filePath", info.getFilePath());
        cv.put("downloadId", info.getDownloadId());
        // If no stored row conflicts, this inserts a new row instead.
        db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static class DownloadInfo {
        private String fileUrl;
        private String filePath;
        /**
         * -1 stands for "no id set" until setDownloadId is called; a record read from the table
         * carries the stored id.
         */
        private long downloadId = -1;

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public long getDownloadId() {
            return downloadId;
        }

        public void setDownloadId(long downloadId) {
            this.downloadId = downloadId;
        }
    }
}
