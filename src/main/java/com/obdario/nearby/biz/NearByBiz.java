/*
 * Caches the latest list of nearby users in the per-user SQLite table tab_nearlist, but stores
 * only their userids, in order. Each user's profile is handed to UserBiz. Writing replaces the
 * whole table and passes every profile to UserBiz. Reading walks the ids in insertion order and
 * rebuilds UserBaseInfo objects from UserBiz's UserInfo records, skipping any id whose record is
 * not found.
 */
package com.obdario.nearby.biz;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.obdario.common.db.DBManager;
import com.obdario.control.init.AppSetting;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;
import com.weihua.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人缓存: the last first page of nearby users, in its order (tab_nearlist), with each
 * user's profile kept by UserBiz.
 */
public class NearByBiz {

    private static final String TABLE_NAME = "tab_nearlist";

    /**
     * The database is chosen once, from the userid in shared preferences at construction. An
     * instance created for one user keeps that user's database even after the stored userid
     * changes.
     */
    private final SQLiteDatabase db = DBManager.getInstant().getUserDb(
            SharePreferenceHelp.getInstance(AppSetting.ThisApplication).getStringValue("userid"));

    public List<UserBaseInfo> getNearByUsers() {
        List<UserBaseInfo> list = new ArrayList<UserBaseInfo>();
        Gson gson = new Gson();
        UserBiz userBiz = new UserBiz();
        // Ordering by _id returns users in the order insertNearByUser wrote them.
        Cursor c = db.query(TABLE_NAME, new String[]{"userid"}, null, null, null, null, "_id");
        while (c.moveToNext()) {
            UserInfo info = userBiz.selectUserInfo(c.getString(0));
            if (info != null) {
                // Copies fields through a Gson tree, so only fields whose JSON names match between
                // UserInfo and UserBaseInfo carry over; the rest keep UserBaseInfo's defaults.
                list.add(gson.fromJson(gson.toJsonTree(info), UserBaseInfo.class));
            }
        }
        c.close();
        return list;
    }

    /** Replaces the cache with these users. */
    public void insertNearByUser(List<UserBaseInfo> users) {
        UserBiz userBiz = new UserBiz();
        // The old rows are deleted first so the table holds exactly the new list. Passing an empty
        // list leaves the cache empty.
        db.delete(TABLE_NAME, null, null);
        for (UserBaseInfo user : users) {
            ContentValues cv = new ContentValues();
            cv.put("userid", user.getUserid());
            db.insert(TABLE_NAME, null, cv);
            // This table keeps only the id; the profile itself goes to UserBiz, which
            // getNearByUsers later reads back through selectUserInfo.
            userBiz.changeObject(user);
        }
    }
}
