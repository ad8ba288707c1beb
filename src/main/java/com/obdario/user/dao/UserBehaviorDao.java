/*
 * Loads and saves one input mode and one draft per chat partner in the UserBehavior table. Unlike
 * the other user DAOs it has no shared instance, so the caller decides which database it works on
 * by passing it to the constructor.
 */
package com.obdario.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.common.dao.BaseDao;
import com.obdario.user.model.UserBehavior;

/**
 * 聊天输入习惯和草稿 (UserBehavior), one row per chat partner.
 */
public class UserBehaviorDao extends BaseDao {

    public static final String TABLE_NAME = "UserBehavior";

    public UserBehaviorDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    /** The saved behaviour towards the user, or null. */
    public UserBehavior getUserBehavior(String toUserId) {
        UserBehavior behavior = null;
        // The limit of "1" reads a single row per partner; update is what keeps it to one row, by
        // replacing.
        Cursor c = query(TABLE_NAME, null, "toUserId=?", new String[]{toUserId}, null, null, null, "1");
        if (c.moveToFirst()) {
            behavior = new UserBehavior();
            behavior.setToUserId(c.getString(c.getColumnIndex("toUserId")));
            behavior.setInputWay(c.getInt(c.getColumnIndex("inputWay")));
            behavior.setDraft(c.getString(c.getColumnIndex("draft")));
        }
        c.close();
        return behavior;
    }

    /** Saves it, replacing the row of the same user. */
    public void update(UserBehavior behavior) {
        ContentValues cv = new ContentValues();
        cv.put("toUserId", behavior.getToUserId());
        cv.put("inputWay", behavior.getInputWay());
        cv.put("draft", behavior.getDraft());
        // CONFLICT_REPLACE removes an older row only if toUserId is unique or a primary key in the
        // schema. When it does replace, the old row is deleted first, so any column not set here
        // goes back to its default.
        db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
