/*
 * Stores each album photo as a row holding its server id, its order and a JSON copy of the whole
 * UserAlbumInfo, and reads the photos back sorted by ord. Updates match on the server id; only
 * SetAlbumItemOrdADD is limited to the logged-in user. To put a photo first, SetAlbumItemOrdADD
 * shifts the others down so that a new row can take ord 0.
 */
package com.obdario.model.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdario.model.entity.UserAlbumInfo;

import java.util.ArrayList;

/**
 * 相册照片的顺序 (tab_user_album of the public database): ord 0 is shown first.
 */
public class DB_UserAlbum {

    private static final Gson gson = new Gson();

    /** 保存一张照片 */
    public static void AddAlbumItem(UserAlbumInfo info, String userid) {
        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        cv.put("id", info.m_id);
        cv.put("ord", info.m_ord);
        cv.put("info", gson.toJson(info));
        // Every call adds a row, so the same photo added twice appears twice in GetAlbumInfoList.
        DB_Base.getDb().insert("tab_user_album", null, cv);
    }

    public static void DeleteAlbumItem(long id) {
        // Matches the server id across the rows of every user; an unknown id deletes nothing.
        DB_Base.getDb().delete("tab_user_album", "id=?", new String[]{String.valueOf(id)});
    }

    /** 照片的状态 (public or private) */
    public static void SetAlbumItemStatus(long id, String status) {
        Cursor c = DB_Base.getDb().query("tab_user_album", new String[]{"info"}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        // When no row matches, nothing changes.
        if (c.moveToFirst()) {
            // Only the status property inside the stored JSON changes; the other properties and
            // the ord column keep their values.
            JsonObject info = JsonParser.parseString(c.getString(0)).getAsJsonObject();
            info.addProperty("status", status);
            DB_Base.getDb().execSQL("update tab_user_album set info=? where id=?", new Object[]{info.toString(), id});
        }
        c.close();
    }

    /** The user's photos, in their order. */
    public static <T extends UserAlbumInfo> ArrayList<T> GetAlbumInfoList(Class<T> cls, String userid) {
        ArrayList<T> list = new ArrayList<T>();
        Cursor c = DB_Base.getDb().query("tab_user_album", new String[]{"info", "ord"}, "userid=?",
                new String[]{userid}, null, null, "ord");
        while (c.moveToNext()) {
            // The ord column overrides the ord inside the JSON, because SetAlbumItemOrd and
            // SetAlbumItemOrdADD update only the column. cls lets callers get back a UserAlbumInfo
            // subclass; any field missing from the JSON keeps its Gson default.
            T info = gson.fromJson(c.getString(0), cls);
            info.m_ord = c.getInt(1);
            list.add(info);
        }
        c.close();
        return list;
    }

    /** 设置照片的位置 */
    public static void SetAlbumItemOrd(long id, int ord) {
        // Sets the column only, so the JSON copy keeps its old ord; GetAlbumInfoList corrects this
        // on read.
        DB_Base.getDb().execSQL("update tab_user_album set ord=? where id=?", new Object[]{ord, id});
    }

    /** Moves each photo of the logged-in user one place down, making room at the head. */
    public static void SetAlbumItemOrdADD() {
        // For example, ords 0, 1, 2 become 1, 2, 3, which leaves 0 free.
        DB_Base.getDb().execSQL("update tab_user_album set ord=ord+1 where userid=?", new Object[]{DB_Base.loginUserid()});
    }
}
