/*
 * Keeps profiles, follow relations and a blacklist in the SQLite database of the user named by the
 * "userid" preference, which is opened once in the constructor. Every write is an upsert: it
 * updates by userid first and inserts only when no row changed. Profiles go through Gson in both
 * directions. Objects become JSON trees, and their primitive fields are written to the columns the
 * table actually has. Rows become JSON objects that are bound back into UserInfo or UserBaseInfo.
 * The friend and black lists left-join the profile table, so users with no stored profile still
 * appear.
 */
package com.obdario.user.biz;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdario.common.db.DBManager;
import com.obdario.control.init.AppSetting;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.user.model.UserInfo;
import com.weihua.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户资料, 好友关系和黑名单, in the logged-in user's database: tab_user_detial (the columns are
 * named as the fields of UserInfo and UserBaseInfo), tab_user_friend and tab_user_black.
 * Relation codes (follow): "1" 互相关注, "2" 我关注对方, "3" 对方关注我, "0" 无.
 */
public class UserBiz {

    private static final String TAB_DETAIL = "tab_user_detial";
    private static final String TAB_FRIEND = "tab_user_friend";
    private static final String TAB_BLACK = "tab_user_black";

    private static final Gson gson = new Gson();

    /**
     * Bound once, at construction. An instance keeps using that user's database even if the
     * "userid" preference changes later, so after switching users a new UserBiz is needed.
     */
    private final SQLiteDatabase db;

    public UserBiz() {
        db = DBManager.getInstant().getUserDb(
                SharePreferenceHelp.getInstance(AppSetting.ThisApplication).getStringValue("userid"));
    }

    /** 用户资料, null when not stored */
    public UserInfo selectUserInfo(String userid) {
        UserInfo info = null;
        // The limit of "1" returns only the first matching row, so any duplicate userid rows are
        // ignored.
        Cursor c = db.query(TAB_DETAIL, null, "userid=?", new String[]{userid}, null, null, null, "1");
        if (c.moveToFirst()) {
            // Gson ignores columns that have no matching field. Null columns are absent from the
            // JSON, so those fields keep their defaults, such as gender "0".
            info = gson.fromJson(rowToJson(c), UserInfo.class);
        }
        c.close();
        return info;
    }

    /** 保存用户资料 (adds or replaces the user's row) */
    public void insertUserInfo(UserInfo info) {
        // Every non-null primitive field is written, empty strings included, so blanks in info
        // overwrite stored values. Arrays and objects, such as medal_id or make_call, are never
        // stored.
        saveDetail(info.getUserid(), gson.toJsonTree(info).getAsJsonObject());
    }

    /** 保存用户资料: a user not stored yet is added; a stored one takes the given fields that have a value */
    public void checkUserInfo(UserInfo info) {
        JsonObject fields = gson.toJsonTree(info).getAsJsonObject();
        // Empty strings are dropped only for a user who is already stored, so blanks do not erase
        // saved values. For example, nickname "" keeps the stored nickname, while gender "2"
        // replaces it. A new user gets every field, blanks included.
        if (selectUserInfo(info.getUserid()) != null) {
            // The loop iterates over a copy of the key set, because fields.remove inside the loop
            // would otherwise change the set being iterated.
            for (String key : new HashSet<String>(fields.keySet())) {
                // Only primitives are tested, since getAsString has no single meaning for arrays
                // or objects. Those are left in the tree and skipped later by saveDetail.
                if (fields.get(key).isJsonPrimitive() && fields.get(key).getAsString().isEmpty()) {
                    fields.remove(key);
                }
            }
        }
        saveDetail(info.getUserid(), fields);
    }

    /** 保存列表里的用户 as his stored profile */
    public void changeObject(UserBaseInfo info) {
        // This is the same write as insertUserInfo, but from a list entry. Only fields that have a
        // tab_user_detial column are kept.
        saveDetail(info.getUserid(), gson.toJsonTree(info).getAsJsonObject());
    }

    /** 小秘书: a friend with both dates given */
    public void insertMishu(String userid, String follow, String fromdate, String todate) {
        // Sets follow and both dates in one upsert. Any other columns of an existing friend row
        // keep their values.
        ContentValues cv = new ContentValues();
        cv.put("follow", follow);
        cv.put("fromdate", fromdate);
        cv.put("todate", todate);
        saveFriend(userid, cv);
    }

    /** 粉丝: he follows me; isfollowed "1" means I follow him too. dateline is when he followed. */
    public void insertOrUpdateFans(String userid, String isfollowed, String dateline) {
        ContentValues cv = new ContentValues();
        cv.put("follow", "1".equals(isfollowed) ? "1" : "3");
        cv.put("fromdate", dateline);
        saveFriend(userid, cv);
    }

    /** 关注: the relation code after I (un)followed him, and when. */
    public void insertOrUpdateFriend(String userid, String follow, String date) {
        ContentValues cv = new ContentValues();
        // Writes only todate, so the date he followed me, kept in fromdate, is left alone.
        cv.put("follow", follow);
        cv.put("todate", date);
        saveFriend(userid, cv);
    }

    /**
     * "2" 我关注的人, "3" 我的粉丝; both include mutual follows ("1"). In the order they were
     * stored, with their profile, relation code (isfollowed) and date (dateline).
     */
    public List<UserBaseInfo> getFansList(String follow) {
        String date = "3".equals(follow) ? "fromdate" : "todate";
        // f.userid and the aliases come after d.*, so rowToJson's later-wins rule uses them even
        // when the profile row is missing and all of d.* is null. The code follows the bound
        // argument, and the mutual code "1" is always added to it. Results are ordered by
        // insertion id.
        return selectUsers("select d.*, f.userid as userid, f.follow as isfollowed, f." + date + " as dateline from "
                + TAB_FRIEND + " f left join " + TAB_DETAIL + " d on d.userid=f.userid where f.follow in (?,'1') order by f._id",
                new String[]{follow});
    }

    /** 拉黑 (or renews the date of a user already blacklisted) */
    public void addBlackUser(String userid, String datetime) {
        ContentValues cv = new ContentValues();
        cv.put("datetime", datetime);
        // Update first. A row count of 0 means the user is not yet blacklisted, and only then is
        // userid added and a row inserted.
        if (db.update(TAB_BLACK, cv, "userid=?", new String[]{userid}) == 0) {
            cv.put("userid", userid);
            db.insert(TAB_BLACK, null, cv);
        }
    }

    public void removeBlackUser(String userid) {
        db.delete(TAB_BLACK, "userid=?", new String[]{userid});
    }

    /** 黑名单, with each user's profile and the date he was blacklisted (dateline) */
    public ArrayList<UserBaseInfo> getBlcakList() {
        // The left join keeps blacklisted users who have no stored profile; those entries carry
        // only userid and dateline.
        return selectUsers("select d.*, b.userid as userid, b.datetime as dateline from " + TAB_BLACK + " b left join "
                + TAB_DETAIL + " d on d.userid=b.userid order by b._id", null);
    }

    private void saveFriend(String userid, ContentValues cv) {
        // Upsert keyed on userid. The userid column is added to cv only for the insert, and cv is
        // changed in place.
        if (db.update(TAB_FRIEND, cv, "userid=?", new String[]{userid}) == 0) {
            cv.put("userid", userid);
            db.insert(TAB_FRIEND, null, cv);
        }
    }

    /** Writes the fields that have a column of tab_user_detial. */
    private void saveDetail(String userid, JsonObject fields) {
        ContentValues cv = new ContentValues();
        // The schema is read on every save, so fields the table lacks are dropped instead of
        // making SQLite reject the statement.
        Set<String> columns = detailColumns();
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            // Values are stored as text through getAsString, so numbers and booleans become
            // strings such as "12" or "true".
            if (columns.contains(e.getKey()) && e.getValue().isJsonPrimitive()) {
                cv.put(e.getKey(), e.getValue().getAsString());
            }
        }
        if (db.update(TAB_DETAIL, cv, "userid=?", new String[]{userid}) == 0) {
            cv.put("userid", userid);
            db.insert(TAB_DETAIL, null, cv);
        }
    }

    private Set<String> detailColumns() {
        Set<String> columns = new HashSet<String>();
        Cursor c = db.rawQuery("pragma table_info(" + TAB_DETAIL + ")", null);
        while (c.moveToNext()) {
            columns.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return columns;
    }

    private ArrayList<UserBaseInfo> selectUsers(String sql, String[] args) {
        ArrayList<UserBaseInfo> list = new ArrayList<UserBaseInfo>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            list.add(gson.fromJson(rowToJson(c), UserBaseInfo.class));
        }
        c.close();
        return list;
    }

    /** The row's non-null values by column name (a later column of the same name wins). */
    private static JsonObject rowToJson(Cursor c) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < c.getColumnCount(); i++) {
            // Null columns are skipped, so the bound object keeps its field default; for example,
            // a null gender column leaves UserInfo's "0".
            if (!c.isNull(i)) {
                json.addProperty(c.getColumnName(i), c.getString(i));
            }
        }
        return json;
    }
}
