/*
 * Thin pass-throughs to SQLiteDatabase for subclasses that share one database handle. A subclass
 * builds ContentValues or selection strings and calls add, del or query, which return the
 * database's own results unchanged.
 */
package com.obdario.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs: holds the database they work on and the insert/delete/query they share.
 */
public class BaseDao {

    protected SQLiteDatabase db;
    protected Context context;

    public BaseDao(SQLiteDatabase db, Context context) {
        this.db = db;
        this.context = context;
    }

    /** 插入一行, 返回行号 (-1 失败) */
    public long add(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    /** 删除, 返回删除的行数 */
    public int del(String table, String whereClause, String[] whereArgs) {
        // A null whereClause deletes every row of the table.
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * The caller owns the returned Cursor and must close it. limit is a string such as "1", which
     * SQLite applies as LIMIT.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }
}
