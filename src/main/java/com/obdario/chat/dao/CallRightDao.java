/*
 * Reads and writes per-friend rows of call_right in the database it is given, and every method is
 * keyed by userid. Both reads go through getInt, which returns -1 when no row exists, so callers
 * can tell an unstored friend from a stored 0. The update and increase methods only change
 * existing rows, so addCallRight has to run first for a new friend.
 */
package com.obdario.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.common.dao.BaseDao;

/**
 * 呼叫权限表 (call_right): per friend, how far the right to call has grown ("right") and whether
 * the call button has already flashed once (ifFlicked).
 */
public class CallRightDao extends BaseDao {

    public static final String TABLE_NAME = "call_right";

    public CallRightDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    /** 呼叫权限, -1 when nothing is stored for the friend */
    public int getCallRight(String userid) {
        // The column name is quoted because RIGHT is an SQL keyword.
        return getInt("\"right\"", userid);
    }

    public void addCallRight(String userid, int right) {
        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        cv.put("\"right\"", right);
        add(TABLE_NAME, cv);
    }

    public void updateCallRight(String userid, int right) {
        ContentValues cv = new ContentValues();
        cv.put("\"right\"", right);
        db.update(TABLE_NAME, cv, "userid=?", new String[]{userid});
    }

    /** 收到语音消息, 权限+1 (only for a friend already stored) */
    public void increaseCallRight(String userid) {
        // The increment happens inside SQLite, so there is no read-then-write step in Java.
        db.execSQL("update " + TABLE_NAME + " set \"right\"=\"right\"+1 where userid=?", new Object[]{userid});
    }

    /** 是否已闪烁, -1 when nothing is stored for the friend */
    public int getIfFlicked(String userid) {
        return getInt("ifFlicked", userid);
    }

    public void updateIfFlicked(String userid, int ifFlicked) {
        ContentValues cv = new ContentValues();
        cv.put("ifFlicked", ifFlicked);
        db.update(TABLE_NAME, cv, "userid=?", new String[]{userid});
    }

    private int getInt(String column, String userid) {
        // With the limit of "1", only the first matching row is read.
        Cursor c = query(TABLE_NAME, new String[]{column}, "userid=?", new String[]{userid}, null, null, null, "1");
        int value = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return value;
    }
}
