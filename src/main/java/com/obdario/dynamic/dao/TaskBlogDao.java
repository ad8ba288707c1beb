/*
 * Keeps a per-user SQLite table of blog id strings for tasks, one row per insert, with an
 * autoincrement _id. Callers get the shared instance through getInstance with a user id, then
 * insert, delete or list ids. The instance is rebuilt whenever the database object returned for
 * that user differs from the one it holds. The data methods are synchronized on that instance.
 */
package com.obdario.dynamic.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.common.dao.BaseDao;
import com.obdario.common.db.DBManager;
import com.obdario.control.init.ApplicationBase;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 日志任务的表
 */
public class TaskBlogDao extends BaseDao {
    public TaskBlogDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }
    
    /** 表名称 */
    public static final String TABLE_NAME = "tab_task_blog";
    
    /** 创建表的sql*/
    public static final String CREATE_TAB_TASK_BLOG_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,taskBlogId text);";


    public static TaskBlogDao taskDao = null;
    public static Lock lock = new ReentrantLock();
    /**
     * The database check uses reference identity, so any new database object for the user replaces
     * the instance, even for the same user. If creation throws, the exception is printed and the
     * previous instance is returned, which is null on the first call.
     */
    public static TaskBlogDao getInstance(String userid) {
        try {
            lock.lock();
            if (null == taskDao) {
                taskDao = new TaskBlogDao(DBManager.getInstant().getUserDb(userid), ApplicationBase.ctx);
            } else if (taskDao.db != DBManager.getInstant().getUserDb(userid)) {
                // 用户数据库已变更，重新创建
                taskDao = new TaskBlogDao(DBManager.getInstant().getUserDb(userid), ApplicationBase.ctx);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return taskDao;
    }

    /**
     * 插入一条任务记录
     * @param taskBlogId
     * @return
     */
    synchronized public boolean insertTask(String taskBlogId){
        ContentValues cv = new ContentValues();
        cv.put("taskBlogId",taskBlogId);
        // A row id above zero counts as success.
        long rowId = add(TABLE_NAME, cv);
        return rowId >0;
    }
    
    /**
     * 删除某个任务
     * @param taskBlogId
     * @return
     */
    synchronized public boolean deleteTaskBytype(String taskBlogId){
        // The column has no unique constraint, so the same id may be stored more than once. This
        // deletes every matching row and returns true if at least one was removed.
        int rowId = del(TABLE_NAME,"taskBlogId=?", new String[]{taskBlogId});
        return rowId >0;
    }

    /**
     * 查询出所有任务
     * @return
     */
    synchronized public ArrayList<String> getAllTaskByType(){
        ArrayList<String> taskBlogList = new ArrayList<String>();
        // With no selection, every row is returned in the order SQLite chooses. A null cursor
        // gives an empty list.
        Cursor c = query(TABLE_NAME, null, null, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                taskBlogList.add(c.getString(c.getColumnIndex("taskBlogId")));
            }
            c.close();
        }
        
        return taskBlogList;
    }
}
