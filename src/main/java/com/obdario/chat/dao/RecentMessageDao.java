/*
 * Keeps one summary row per friend for the recent-chat list, in the per-user database, through a
 * shared instance that getInstance rebuilds when the user's database object changes. save inserts
 * or updates by userid, and the other updates only touch existing rows. Every read goes through
 * select, which maps all columns and orders newest first. Rows whose flag is not 0 are left out of
 * the list and of the unread total, but findRecentMessageByUserid still finds them.
 */
package com.obdario.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.chat.entity.RecentMessage;
import com.obdario.common.dao.BaseDao;
import com.obdario.common.db.DBManager;
import com.obdario.control.init.AppSetting;

import java.util.LinkedList;

/**
 * 最近联系人表 (tab_recent_message): one row per friend (userid) holding the latest message of
 * the conversation and its unread count. flag 1 hides the row (the friend is blacklisted).
 */
public class RecentMessageDao extends BaseDao {

    public static final String TABLE_NAME = "tab_recent_message";

    private static RecentMessageDao recentMessageDao = null;

    public RecentMessageDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    /**
     * Same caching as ChatMessageDao: the instance is replaced when the user's database object
     * differs from the one it holds.
     */
    public static synchronized RecentMessageDao getInstance(String userid) {
        SQLiteDatabase userDb = DBManager.getInstant().getUserDb(userid);
        if (recentMessageDao == null || recentMessageDao.db != userDb) {
            recentMessageDao = new RecentMessageDao(userDb, AppSetting.ThisApplication);
        }
        return recentMessageDao;
    }

    /** Stores the friend's latest message: updates the friend's row, or adds it. */
    public synchronized void save(RecentMessage rm) {
        ContentValues cv = new ContentValues();
        cv.put("msgID", rm.getMsgID());
        cv.put("showName", rm.getShowName());
        cv.put("newNum", rm.getNewNum());
        cv.put("message", rm.getMessage());
        cv.put("commType", rm.getCommType());
        cv.put("state", rm.getState());
        // Distance is stored as text and read back as a double in select.
        cv.put("distance", String.valueOf(rm.getDistance()));
        cv.put("createTime", String.valueOf(rm.getCreateTime()));
        // An update that changes no row means the friend is new, so userid is added and the row
        // inserted. flag is never written here, so saving does not change whether a row is hidden.
        if (db.update(TABLE_NAME, cv, "userid=?", new String[]{rm.getUserid()}) == 0) {
            cv.put("userid", rm.getUserid());
            add(TABLE_NAME, cv);
        }
    }

    public RecentMessage findRecentMessageByUserid(String userid) {
        LinkedList<RecentMessage> list = select("userid=?", new String[]{userid});
        return list.isEmpty() ? null : list.getFirst();
    }

    /** 最近会话列表, newest first, without hidden rows */
    public LinkedList<RecentMessage> getRecentMessageList() {
        return select("flag=0", null);
    }

    /** 除当前好友外的未读消息总数 */
    public int getAllCountOutSideCurUser(String userid) {
        // Example: A has 3 unread, B has 2, C has 5 but flag 1, so the result for A is 2.
        Cursor c = db.rawQuery("select sum(newNum) from " + TABLE_NAME + " where flag=0 and userid<>?",
                new String[]{userid});
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }

    public synchronized void updateNewNum(String userid, int newNum) {
        ContentValues cv = new ContentValues();
        cv.put("newNum", newNum);
        db.update(TABLE_NAME, cv, "userid=?", new String[]{userid});
    }

    /** 更新最后一条消息的状态; false when no row holds that message */
    public synchronized boolean updateState(String msgID, int state) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        // The result tells the caller whether the changed message is the one a recent row shows.
        return db.update(TABLE_NAME, cv, "msgID=?", new String[]{msgID}) > 0;
    }

    public synchronized void updateFlag(String userid, int flag) {
        ContentValues cv = new ContentValues();
        cv.put("flag", flag);
        db.update(TABLE_NAME, cv, "userid=?", new String[]{userid});
    }

    public synchronized void updateDistance(String userid, String distance) {
        ContentValues cv = new ContentValues();
        cv.put("distance", distance);
        db.update(TABLE_NAME, cv, "userid=?", new String[]{userid});
    }

    /** 清空会话内容: the row stays, without a message. */
    public synchronized void clearContent(String userid) {
        ContentValues cv = new ContentValues();
        // The message is set to an empty string, not null; the row and its count stay.
        cv.put("message", "");
        db.update(TABLE_NAME, cv, "userid=?", new String[]{userid});
    }

    /** Same as clearContent. */
    public void delContent(String userid) {
        clearContent(userid);
    }

    public synchronized void delete(String userid) {
        del(TABLE_NAME, "userid=?", new String[]{userid});
    }

    private LinkedList<RecentMessage> select(String selection, String[] args) {
        LinkedList<RecentMessage> list = new LinkedList<RecentMessage>();
        // createTime is stored as text, so it is cast to make the descending order numeric rather
        // than by characters.
        Cursor c = db.query(TABLE_NAME, null, selection, args, null, null,
                "cast(createTime as integer) desc");
        while (c.moveToNext()) {
            RecentMessage rm = new RecentMessage();
            rm.setMsgID(c.getString(c.getColumnIndex("msgID")));
            rm.setShowName(c.getString(c.getColumnIndex("showName")));
            rm.setNewNum(c.getInt(c.getColumnIndex("newNum")));
            rm.setMessage(c.getString(c.getColumnIndex("message")));
            rm.setCommType(c.getInt(c.getColumnIndex("commType")));
            rm.setState(c.getInt(c.getColumnIndex("state")));
            // A distance stored as "0.5km" reads as 0.5: SQLite takes the leading number.
            rm.setDistance(c.getDouble(c.getColumnIndex("distance")));
            rm.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
            rm.setUserid(c.getString(c.getColumnIndex("userid")));
            rm.setFlag(c.getInt(c.getColumnIndex("flag")));
            list.add(rm);
        }
        c.close();
        return list;
    }
}
