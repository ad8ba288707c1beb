/*
 * Opens the shared public.db as a lazily created singleton bound to the application context, and
 * creates its two tables on the first open. Classes in this package reach the database through
 * getDb. They get the logged-in user id through loginUserid, which reads the stored "userid"
 * preference on every call.
 */
package com.obdario.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdario.control.init.AppSetting;
import com.weihua.tools.SharePreferenceHelp;

/**
 * 公共数据库 (public.db): what is kept per user outside the user's own database, the user
 * settings (DB_UserSet) and the album order (DB_UserAlbum).
 */
public class DB_Base extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which does nothing, so the existing
     * tables would stay as they are.
     */
    private static final int DATABASE_VERSION = 1;

    private static DB_Base publicDbHelper = null;

    private DB_Base(Context context) {
        super(context, "public.db", null, DATABASE_VERSION);
    }

    /**
     * synchronized so that two threads cannot each create a helper; every later call returns the
     * same instance.
     */
    public static synchronized DB_Base getPublicDbHelper() {
        if (publicDbHelper == null) {
            publicDbHelper = new DB_Base(AppSetting.ThisApplication);
        }
        return publicDbHelper;
    }

    static SQLiteDatabase getDb() {
        // SQLiteOpenHelper keeps the database it opened, so repeated calls share one connection
        // instead of reopening the file.
        return getPublicDbHelper().getWritableDatabase();
    }

    /** 当前登录的用户 */
    static String loginUserid() {
        return SharePreferenceHelp.getInstance(AppSetting.ThisApplication).getStringValue("userid");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 用户设置, as JSON
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_set (userid text PRIMARY KEY, userset text);");
        // 相册照片: its id on the server, its place (ord) and the photo as JSON
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_album (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userid text, id INTEGER, ord INTEGER, info text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
