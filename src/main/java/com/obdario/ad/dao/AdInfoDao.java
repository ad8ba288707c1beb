/*
 * Writes AdInfo rows into the adinfo table. The id and failtime values are copied into
 * ContentValues under column keys and handed to the inherited add together with TABLE_NAME.
 */
package com.obdario.ad.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.ad.entity.AdInfo;
import com.obdario.common.dao.BaseDao;

/**
 * 广告表 (adinfo)
 */
public class AdInfoDao extends BaseDao {

    public static final String TABLE_NAME = "adinfo";

    public AdInfoDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    public void addAdInfo(AdInfo adInfo) {
        ContentValues cv = new ContentValues();
        // These keys must match the column names of adinfo exactly, since ContentValues is
        // inserted column by column.
        cv.put("id", adInfo.getId());
        cv.put("failtime", adInfo.getFailtime());
        add(TABLE_NAME, cv);
    }
}
