/*
 * Single entry point the DAOs use to reach a user's writable database. It delegates to
 * UserDBHelper.getInstant with the application context held in AppSetting.
 */
package com.obdario.common.db;

import android.database.sqlite.SQLiteDatabase;

import com.obdario.control.init.AppSetting;

/**
 * 数据库管理: hands out the per-user database of UserDBHelper. The same userid always gives the
 * same open database object, which the DAOs compare to notice a change of user.
 */
public class DBManager {

    private static final DBManager instant = new DBManager();

    public static DBManager getInstant() {
        return instant;
    }

    /** 获取用户数据库 (file "<userid>_users.db") */
    public SQLiteDatabase getUserDb(String userid) {
        return UserDBHelper.getInstant(AppSetting.ThisApplication, userid).getWritableDatabase();
    }
}
