/*
 * Keeps one SQLiteOpenHelper per login name, each backed by its own file named after that login
 * plus "_users.db", and defines the tables for messages, contacts, user details, login data,
 * tasks, downloads and ads. A fresh database gets the whole current schema from onCreate. An
 * existing database is brought forward by onUpgrade, which applies every step newer than its
 * stored version, in ascending order. A schema change therefore means raising DATABASE_VERSION,
 * adding the change to onCreate and adding a matching oldVersion block; otherwise fresh and
 * upgraded databases differ. checkColumnExists lets callers probe a table's stored definition.
 */
package com.obdario.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class UserDBHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper stores this number in the database file; when an opened file holds a lower
     * number, onUpgrade runs with that old value.
     */
    private static final int DATABASE_VERSION = 15;

    /**
     * Cache keyed by login name; entries are never removed, so each helper lives for the rest of
     * the process.
     */
    private static Map<String, UserDBHelper> instantsMap = new HashMap<String, UserDBHelper>();

    /**
     * Synchronized so that two threads asking for the same name cannot both build a helper and
     * overwrite each other's map entry. A null name is a valid HashMap key and becomes the file
     * "null_users.db" through string concatenation.
     */
    public static synchronized UserDBHelper getInstant(Context context, String loginUserName) {

        if (instantsMap.get(loginUserName) == null) {
            UserDBHelper dbHelper = new UserDBHelper(context, loginUserName);
            instantsMap.put(loginUserName, dbHelper);
        }

        return instantsMap.get(loginUserName);
    }

    private UserDBHelper(Context context, String loginUserName) {
        super(context, loginUserName + "_users.db", null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file has no schema yet. SQLiteOpenHelper wraps it in a
     * transaction, so a failing statement rolls back every table created before it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) throws SQLException {

        // 聊天消息表
        db.execSQL("drop table if exists tab_message;");
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_message (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msgID text," + "showName text," + "state INTEGER," + "commType INTEGER," + "body text,"
                + "distance text," + "createTime text," + "msgSendType text,"
                + "localFileName text," + "fileLength INTEGER,"
                + "fromUserid text," + "toUserid text," + "ack INTEGER," + "flowerNumber INTEGER DEFAULT 0," + "ackTime text" + ");");
        // 最近联系人表
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_recent_message (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msgID text," + "showName text," + "newNum INTEGER," + "message text," + "commType INTEGER," + "state INTEGER,"
                + "distance text," + "createTime text," + "userid text," + "flag INTEGER default 0"
                + ");");

        // 用户详细信息表
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_detial (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userid text," + "username text," + "mobile text," + "province text," + "city text," + "online text,"
                + "isdnd text," + "avatar text," + "avatar_large text," + "nickname text," + "remarkName text,"
                + "goldcoin text," + "birthday text," + "age text," + "constellation text," + "gender text," + "signsound text,"
                + "signtext text," + "avatarstatus text," + "mobilestatus text," + "signsoundstatus text," + "glod text,"
                + "experience text," + "nextexperience text," + "charm text," + "level text," + "followers text," + "following text,"
                + "flower text," + "praise text," + "pictrues text," + "distance text," + "lastlogin text,"
                + "job text,"+"hobby text,"+"voice_value text,"+"cdr_time text,"+"gift_num text,"+"tuhao_value text,"
                +"star_level text,"+"allow_call text,"+"tuhao_honor text,"+"charm_honor text,"+"receive_pictrue text,"
                +"vip_level text,"+"msg_style text,"+"medal_img text,"+"avatar_verify text,"+"soundsign_praised text,"
                +"soundsignpraise text,"+"signsoundtime text"+ ");");

        // 黑名单数据表
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_black (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userid text," + "datetime text" + ");");

        // 用于存放关注和互相关注的好友
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_friend (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userid text," + "follow text," + "fromdate text," + "todate text" + ");");

        // 用于存放用户所有附近的人数据
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_nearlist ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "userid text" + ");");

        // 用于存放用户登录数据
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_login (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
               + "loginUserName text," + "userCountry text,"+"userPassword text,"+ "token text," + "userid text,"
                +"isblank text," + "gender text," + "avatar text," + "userloginTime text"+");");

        // Rows inserted without these columns get right = 1 and ifFlicked = 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS call_right ("+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"userid text,"+"right INTEGER DEFAULT 1,"
                +"ifFlicked INTEGER DEFAULT 0"
                +");");

        db.execSQL("CREATE TABLE IF NOT EXISTS tab_message_count (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "messageid text" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_msg_config (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userid text," + "islock text,"+"unlockNum text"+ ");");

        // The unique index allows at most one UserBehavior row per toUserId, so a second plain
        // insert for the same id fails with a constraint error.
        db.execSQL("CREATE TABLE UserBehavior (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, toUserId varchar(255) NOT NULL, inputWay integer DEFAULT 0, draft text)");
        db.execSQL("CREATE UNIQUE INDEX toUserId_index ON UserBehavior (toUserId);");

        db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_guard (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userid text," + "avatar text,"+"username text," + "nickname text,"+ "friendly text," + "is_angel text," + "relation_userid text"+ ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS downloads (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "fileUrl text not null," + "filePath text," + "downloadId integer default -1" + ");");
        // The same limit holds here: at most one downloads row per fileUrl, and downloadId is -1
        // until it is set.
        db.execSQL("CREATE UNIQUE INDEX fileUrl_index ON downloads (fileUrl);");

        db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_task ("+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "taskType text,"+ "taskUploadPath text,"+"isSoundTask INTEGER,"+
                "isFirstBlog INTEGER,"+"soundTime text,"+"startTime text,"+"taskUploadCount INTEGER"+");");

        db.execSQL("CREATE TABLE IF NOT EXISTS tab_task_blog ("+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "taskBlogId text" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS adinfo(" +
                "_id "+"INTEGER "+"PRIMARY KEY AUTOINCREMENT,"+
                "id "+"VARCHAR,"+ // 图片序号
                "url"+" VARCHAR,"+ // 广告图片下载地址
                "duration "+"VARCHAR,"+ // 动画的播放时间
                "type"+" VARCHAR,"+ // 播放的动画
                "content "+"VARCHAR,"+  // 广告点击后播放动画
                "failtime"+" VARCHAR"+");"); // 广告失效时间
    };

    /**
     * The blocks are cumulative, not exclusive: a database at version 9 runs the steps for 10
     * through 15, and one at version 1 runs all of them in order. newVersion is never read. The
     * same transaction wrapper as onCreate applies, so if one statement fails the stored version
     * stays at the old value.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException {
        // ALTER TABLE ADD has no existence check, so each block depends on the version number
        // ensuring it runs only once per database.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE call_right ADD ifFlicked Integer DEFAULT (0)");
        }
        if( oldVersion < 3){
            db.execSQL("ALTER TABLE tab_recent_message ADD state Integer DEFAULT (0)");
        }
        if( oldVersion < 4){
            db.execSQL("ALTER TABLE tab_user_detial ADD goldcoin text");
        }
        if (oldVersion < 5){
            db.execSQL("CREATE TABLE IF NOT EXISTS tab_message_count (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "messageid text" + ");");
            db.execSQL("ALTER TABLE tab_user_detial ADD hobby text");
            db.execSQL("ALTER TABLE tab_user_detial ADD job text");
            db.execSQL("ALTER TABLE tab_user_detial ADD gift_num text");
            db.execSQL("ALTER TABLE tab_user_detial ADD tuhao_value text");
            db.execSQL("ALTER TABLE tab_user_detial ADD star_level text");
            db.execSQL("ALTER TABLE tab_user_detial ADD voice_value text");
            db.execSQL("ALTER TABLE tab_user_detial ADD cdr_time text");
            db.execSQL("ALTER TABLE tab_user_login ADD gender text");
            db.execSQL("ALTER TABLE tab_user_login ADD avatar text");
        }

        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE tab_user_detial ADD allow_call text");
        }

        if (oldVersion < 7) {
            db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_msg_config (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "userid text," + "islock text,"+"unlockNum text"+ ");");
        }

        if (oldVersion < 8) {
            // Unlike most creates here this one has no IF NOT EXISTS, so it depends on version 8
            // being the step that introduces UserBehavior.
            db.execSQL("CREATE TABLE UserBehavior (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, toUserId varchar(255) NOT NULL, inputWay integer DEFAULT 0, draft text)");
            db.execSQL("CREATE UNIQUE INDEX toUserId_index ON UserBehavior (toUserId);");
        }

        if (oldVersion < 9) {
            db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_guard (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "userid text," + "avatar text,"+"username text," + "nickname text,"+ "friendly text," + "is_angel text," + "relation_userid text"+ ");");
        }

        if (oldVersion < 10) {
            db.execSQL("ALTER TABLE tab_user_detial ADD tuhao_honor text");
            db.execSQL("ALTER TABLE tab_user_detial ADD charm_honor text");
            db.execSQL("ALTER TABLE tab_user_detial ADD receive_pictrue text");
        }

        if (oldVersion < 11) {
            db.execSQL("CREATE TABLE IF NOT EXISTS downloads (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                    + "fileUrl text not null," + "filePath text," + "downloadId integer default -1" + ");");
            // The index and both new columns arrive in one step, so a database upgraded from
            // version 10 receives all three.
            db.execSQL("CREATE UNIQUE INDEX fileUrl_index ON downloads (fileUrl);");
            db.execSQL("ALTER TABLE tab_user_detial ADD vip_level text");
            db.execSQL("ALTER TABLE tab_user_detial ADD avatar_verify text");
        }

        if (oldVersion < 12) {
            db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_task ("+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "taskType text,"+ "taskUploadPath text,"+"isSoundTask INTEGER,"+
                    "isFirstBlog INTEGER,"+"soundTime text,"+"startTime text,"+"taskUploadCount INTEGER"+");");

            db.execSQL("CREATE TABLE IF NOT EXISTS tab_task_blog ("+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "taskBlogId text" + ");");
        }

        if (oldVersion < 13) {
            db.execSQL("ALTER TABLE tab_user_detial ADD msg_style text");
            db.execSQL("ALTER TABLE tab_user_detial ADD medal_img text");
        }

        if (oldVersion < 14) {
            db.execSQL("CREATE TABLE IF NOT EXISTS adinfo(" +
                    "_id "+"INTEGER "+"PRIMARY KEY AUTOINCREMENT,"+
                    "id "+"VARCHAR,"+ // 图片序号
                    "url"+" VARCHAR,"+ // 广告图片下载地址
                    "duration "+"VARCHAR,"+ // 动画的播放时间
                    "type"+" VARCHAR,"+ // 播放的动画
                    "content "+"VARCHAR,"+  // 广告点击后播放动画
                    "failtime"+" VARCHAR"+");"); // 广告失效时间
        }

        // This step matches DATABASE_VERSION 15; the next step would test oldVersion < 16 together
        // with raising the version to 16.
        if (oldVersion < 15) {
            db.execSQL("ALTER TABLE tab_user_detial ADD soundsign_praised text");
            db.execSQL("ALTER TABLE tab_user_detial ADD soundsignpraise text");
            db.execSQL("ALTER TABLE tab_user_detial ADD signsoundtime text");
        }
    }

    /**
     * Returns true when sqlite_master has an entry named table whose stored CREATE text contains
     * column anywhere, using LIKE, which SQLite applies without regard to ASCII case. It is a
     * substring test: asking for "level" on tab_user_detial also matches star_level or vip_level.
     * Any exception counts as false, and the cursor is closed on every path.
     */
    public boolean checkColumnExists(SQLiteDatabase db, String table, String column) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "select * from sqlite_master where name = ? and sql like ?";
            cursor = db.rawQuery(sql, new String[] { table, "%" + column + "%" });
            result = null != cursor && cursor.moveToFirst();
        } catch (Exception e) {
        } finally {
            if(null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

}
