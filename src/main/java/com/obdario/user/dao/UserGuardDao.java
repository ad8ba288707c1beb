/*
 * Stores, for each guarded user, the list of users who guard them in tab_user_guard. Reads return
 * that list in insertion order, and a save replaces the whole list for that user. Access goes
 * through a shared instance bound to one user's database, which is recreated when a different
 * database object is requested for a user.
 */
package com.obdario.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.common.dao.BaseDao;
import com.obdario.common.db.DBManager;
import com.obdario.control.init.AppSetting;
import com.obdario.user.model.UserGuardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 守护关系 (tab_user_guard): relation_userid is the guarded user.
 */
public class UserGuardDao extends BaseDao {

    public static final String TABLE_NAME = "tab_user_guard";

    private static UserGuardDao userGuardDao = null;

    public UserGuardDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    public static synchronized UserGuardDao getInstance(String userid) {
        SQLiteDatabase userDb = DBManager.getInstant().getUserDb(userid);
        // Databases are compared by reference, so a database object for another user replaces the
        // shared instance.
        if (userGuardDao == null || userGuardDao.db != userDb) {
            userGuardDao = new UserGuardDao(userDb, AppSetting.ThisApplication);
        }
        return userGuardDao;
    }

    /** 守护该用户的人 */
    public List<UserGuardInfo> selectGuardUsers(String relationUserid) {
        List<UserGuardInfo> list = new ArrayList<UserGuardInfo>();
        // Ordered by _id, so the list comes back in the order saveGuardUsers inserted it.
        Cursor c = query(TABLE_NAME, null, "relation_userid=?", new String[]{relationUserid}, null, null, "_id", null);
        while (c.moveToNext()) {
            UserGuardInfo info = new UserGuardInfo();
            // gender is never read from the cursor, so each result keeps its "" default.
            info.setUserid(c.getString(c.getColumnIndex("userid")));
            info.setAvatar(c.getString(c.getColumnIndex("avatar")));
            info.setUsername(c.getString(c.getColumnIndex("username")));
            info.setNickname(c.getString(c.getColumnIndex("nickname")));
            info.setFriendly(c.getString(c.getColumnIndex("friendly")));
            info.setIs_angel(c.getString(c.getColumnIndex("is_angel")));
            list.add(info);
        }
        c.close();
        return list;
    }

    /** 换成该用户现在的守护者 */
    public void saveGuardUsers(String relationUserid, List<UserGuardInfo> guards) {
        // Every old guard of this user is deleted before inserting. A guard who is gone therefore
        // disappears, and an empty list clears them all.
        del(TABLE_NAME, "relation_userid=?", new String[]{relationUserid});
        // guards must not be null: the loop would throw after the delete has already run.
        for (UserGuardInfo info : guards) {
            ContentValues cv = new ContentValues();
            cv.put("userid", info.getUserid());
            cv.put("avatar", info.getAvatar());
            cv.put("username", info.getUsername());
            cv.put("nickname", info.getNickname());
            cv.put("friendly", info.getFriendly());
            cv.put("is_angel", info.getIs_angel());
            // Each row is tagged with the guarded user, so the query above and the delete can find
            // it. gender is not written.
            cv.put("relation_userid", relationUserid);
            add(TABLE_NAME, cv);
        }
    }
}
