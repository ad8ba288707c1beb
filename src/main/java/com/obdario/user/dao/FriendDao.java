/*
 * Reads follow relations from the tab_user_friend table of a user's database. It goes through one
 * shared FriendDao, which is rebuilt whenever the requested user's database differs from the one
 * it holds.
 */
package com.obdario.user.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.common.dao.BaseDao;
import com.obdario.common.db.DBManager;
import com.obdario.control.init.AppSetting;

/**
 * 好友关系 (tab_user_friend). follow: "1" 互相关注, "2" 我关注对方, "3" 对方关注我, "0" 无.
 */
public class FriendDao extends BaseDao {

    public static final String TABLE_NAME = "tab_user_friend";

    private static FriendDao friendDao = null;

    public FriendDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    public static synchronized FriendDao getInstance(String userid) {
        SQLiteDatabase userDb = DBManager.getInstant().getUserDb(userid);
        // Databases are compared by reference. When DBManager hands back a different database
        // object, for example for another user, the shared instance is replaced.
        if (friendDao == null || friendDao.db != userDb) {
            friendDao = new FriendDao(userDb, AppSetting.ThisApplication);
        }
        return friendDao;
    }

    /** 与该用户的关系, 0 when none is stored */
    public int selectUserRelationShip(String userid) {
        Cursor c = query(TABLE_NAME, new String[]{"follow"}, "userid=?", new String[]{userid}, null, null, null, "1");
        // follow is read with getInt, so the stored code "2" becomes 2. A missing row gives 0, the
        // same value as no relation.
        int follow = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return follow;
    }
}
