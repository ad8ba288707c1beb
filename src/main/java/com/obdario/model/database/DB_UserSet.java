/*
 * Keeps one JSON-serialized UserSet per user id in tab_user_set. Every update method starts from
 * the logged-in user's stored settings, or from a fresh UserSet when none are stored. It then
 * changes some fields and writes the whole object back through InsertUser, whose REPLACE
 * overwrites the earlier row. getUserInfoSet is the only read and returns null for a user with no
 * row.
 */
package com.obdario.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.obdario.model.entity.UserSet;

/**
 * 用户设置 (tab_user_set of the public database), one per user. The updates without a userid
 * change the logged-in user's settings.
 */
public class DB_UserSet {

    private static final Gson gson = new Gson();

    /** The user's settings, null if none are stored. */
    public static UserSet getUserInfoSet(String userid) {
        UserSet userSet = null;
        Cursor c = DB_Base.getDb().query("tab_user_set", new String[]{"userset"}, "userid=?", new String[]{userid},
                null, null, null);
        if (c.moveToFirst()) {
            // Gson fills the fields found in the JSON; any field missing from it keeps the default
            // UserSet gives it.
            userSet = gson.fromJson(c.getString(0), UserSet.class);
        }
        c.close();
        return userSet;
    }

    /** 保存设置 (of userSet.m_UserId, or of the logged-in user when that is not set) */
    public static void InsertUser(UserSet userSet) {
        // Only a null id falls back to the logged-in user, and the fallback is written into the
        // caller's object.
        if (userSet.m_UserId == null) {
            userSet.m_UserId = DB_Base.loginUserid();
        }
        ContentValues cv = new ContentValues();
        cv.put("userid", userSet.m_UserId);
        cv.put("userset", gson.toJson(userSet));
        // CONFLICT_REPLACE on the userid primary key makes this an insert-or-overwrite, so a
        // second save for the same user replaces the row instead of failing.
        DB_Base.getDb().insertWithOnConflict("tab_user_set", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Same as InsertUser. */
    public static void InsertUpdataAllUser(UserSet userSet) {
        // Kept as a second entry point; the behaviour is identical.
        InsertUser(userSet);
    }

    /** 声音免打扰 */
    public static void UpdataUserMute(int soundOfStart, String start, String end) {
        // Fields other than these three keep their stored values, because the whole loaded object
        // is written back.
        UserSet userSet = loginUserSet();
        userSet.Sound_Of_Start_Boolean = soundOfStart;
        userSet.m_sound_of_start = start;
        userSet.m_sound_of_end = end;
        InsertUser(userSet);
    }

    /** 夜间免打扰 */
    public static void UpdataUserNotDisturb(int notDisturb, int notDisturbAll, String start, String end) {
        // Same read-change-write as UpdataUserMute, applied to the four night settings.
        UserSet userSet = loginUserSet();
        userSet.Not_Disturb_Start_Boolean = notDisturb;
        userSet.m_not_disturb_all = notDisturbAll;
        userSet.m_not_disturb_start = start;
        userSet.m_not_disturb_end = end;
        InsertUser(userSet);
    }

    /** 会员特权设置; a null value leaves that setting as it is. */
    public static void updataVipRightsSettings(String hidden_position, String invisible, String msg_style,
                                               String anonymous) {
        // For example, passing only invisible "1" with the other three null rewrites the row with
        // just invisible changed.
        UserSet userSet = loginUserSet();
        if (hidden_position != null) {
            userSet.hidden_position = hidden_position;
        }
        if (invisible != null) {
            userSet.invisible = invisible;
        }
        if (msg_style != null) {
            userSet.msg_style = msg_style;
        }
        if (anonymous != null) {
            userSet.anonymous = anonymous;
        }
        InsertUser(userSet);
    }

    private static UserSet loginUserSet() {
        // A missing row yields a new UserSet that already carries the user id, so the caller's
        // InsertUser creates the row.
        UserSet userSet = getUserInfoSet(DB_Base.loginUserid());
        if (userSet == null) {
            userSet = new UserSet();
            userSet.m_UserId = DB_Base.loginUserid();
        }
        return userSet;
    }
}
