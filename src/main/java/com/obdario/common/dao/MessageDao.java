/*
 * Records message IDs in the current user's database and answers whether one is already there.
 * getInstance keeps a single DAO and rebuilds it whenever the database returned for the given
 * userid is a different object, so after a user switch the checks go to the new user's table.
 */
package com.obdario.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.common.db.DBManager;
import com.obdario.control.init.AppSetting;

/**
 * 已收到的消息ID (tab_message_count), so a message delivered twice is handled once.
 */
public class MessageDao extends BaseDao {

    public static final String TABLE_NAME = "tab_message_count";

    private static MessageDao messageDao = null;

    public MessageDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    public static synchronized MessageDao getInstance(String userid) {
        SQLiteDatabase userDb = DBManager.getInstant().getUserDb(userid);
        // This is an identity check: a different SQLiteDatabase object for the requested user
        // replaces the cached DAO.
        if (messageDao == null || messageDao.db != userDb) {
            messageDao = new MessageDao(userDb, AppSetting.ThisApplication);
        }
        return messageDao;
    }

    /** 该消息ID是否已记录 */
    public boolean getMessageId(String messageId) {
        // With limit "1" the query stops at the first match. moveToFirst is true only when at
        // least one row has this ID.
        Cursor c = query(TABLE_NAME, null, "messageid=?", new String[]{messageId}, null, null, null, "1");
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /** 记录消息ID */
    public void setMessageId(String messageId) {
        ContentValues cv = new ContentValues();
        cv.put("messageid", messageId);
        add(TABLE_NAME, cv);
    }
}
