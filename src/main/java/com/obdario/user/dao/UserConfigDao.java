/*
 * Stores and reads message unlock settings per chat partner in tab_user_msg_config. It works
 * through a shared instance tied to one user's database, and that instance is swapped when another
 * user's database is requested.
 */
package com.obdario.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.common.dao.BaseDao;
import com.obdario.common.db.DBManager;
import com.obdario.control.init.AppSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户消息解锁配置 (tab_user_msg_config): per chat partner, islock and unlockNum.
 */
public class UserConfigDao extends BaseDao {

    public static final String TABLE_NAME = "tab_user_msg_config";

    private static UserConfigDao userConfigDao = null;

    public UserConfigDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    public static synchronized UserConfigDao getInstance(String userid) {
        SQLiteDatabase userDb = DBManager.getInstant().getUserDb(userid);
        // Databases are compared by reference. A different database object from DBManager for the
        // given user rebuilds the shared instance.
        if (userConfigDao == null || userConfigDao.db != userDb) {
            userConfigDao = new UserConfigDao(userDb, AppSetting.ThisApplication);
        }
        return userConfigDao;
    }

    public void addUserMsgUnlockConfig(String userid, String islock, String unlockNum) {
        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        cv.put("islock", islock);
        cv.put("unlockNum", unlockNum);
        // Writes all three values through BaseDao.add. The reader below takes a single row with a
        // limit of 1, so when a userid has several rows only one of them is returned.
        add(TABLE_NAME, cv);
    }

    /** The user's config as {islock, unlockNum}, or null. */
    public Map<String, String> getUserMsgUnlockConfig(String userid) {
        Map<String, String> config = null;
        // The values come back in projection order: index 0 is islock and index 1 is unlockNum.
        Cursor c = query(TABLE_NAME, new String[]{"islock", "unlockNum"}, "userid=?", new String[]{userid},
                null, null, null, "1");
        if (c.moveToFirst()) {
            // The map is created only when a row is found, so null means no stored config, not
            // empty values.
            config = new HashMap<String, String>();
            config.put("islock", c.getString(0));
            config.put("unlockNum", c.getString(1));
        }
        c.close();
        return config;
    }
}
