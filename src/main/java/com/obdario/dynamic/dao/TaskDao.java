/*
 * Stores a user's pending upload tasks in a per-user SQLite table. Each row holds a type, an
 * upload path, an upload count, sound and first-blog flags, a sound time and a start time. Access
 * goes through a shared instance from getInstance, rebuilt when the user's database object
 * changes. insertTask returns only a boolean, so callers learn a row's _id from getAllTaskByType.
 * That _id is then passed to the three update methods. Deletes and queries match on taskType, and
 * the data methods are synchronized on the instance.
 */
package com.obdario.dynamic.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.common.dao.BaseDao;
import com.obdario.common.db.DBManager;
import com.obdario.control.init.ApplicationBase;
import com.obdario.dynamic.entity.TaskEntity;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用户任务的表
 */
public class TaskDao extends BaseDao {


    public TaskDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }
    
    /** 表名称 */
    public static final String TABLE_NAME = "tab_user_task";
    /** 创建表的sql*/
    public static final String CREATE_TAB_TASK_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,taskType text,taskUploadPath text,isSoundTask INTEGER,isFirstBlog INTEGER,soundTime text,startTime text,taskUploadCount INTEGER);";


    public static TaskDao taskDao = null;
    public static Lock lock = new ReentrantLock();
    /**
     * Works the same as the blog-task lookup. The instance is recreated whenever the database
     * object differs by reference, and if creation throws, the previous instance (null at first)
     * is returned.
     */
    public static TaskDao getInstance(String userid) {
        try {
            lock.lock();
            if (null == taskDao) {
                taskDao = new TaskDao(DBManager.getInstant().getUserDb(userid), ApplicationBase.ctx);
            } else if (taskDao.db != DBManager.getInstant().getUserDb(userid)) {
                // 用户数据库已变更，重新创建
                taskDao = new TaskDao(DBManager.getInstant().getUserDb(userid), ApplicationBase.ctx);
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
     * @param taskEntity
     * @return
     */
    synchronized public boolean insertTask(TaskEntity taskEntity){
        // The entity's task id is not written; SQLite assigns _id on insert.
        ContentValues cv = new ContentValues();
        cv.put("taskType",taskEntity.getTaskType());
        cv.put("taskUploadPath",taskEntity.getTaskUploadPath());
        cv.put("taskUploadCount",taskEntity.getTaskUploadCount());
        cv.put("isSoundTask",taskEntity.getIsSoundTask());
        cv.put("isFirstBlog",taskEntity.getIsFirstBlog());
        cv.put("soundTime",taskEntity.getSoundTime());
        cv.put("startTime",taskEntity.getBlogStartTime());
        long rowId = add(TABLE_NAME, cv);
        
        return rowId >0;
    }
    
    /**
     * 更新保存的path
     * @param taskId
     * @param path
     * @return
     */
    synchronized public boolean updateTaskPath(int taskId,String path){
        ContentValues cv = new ContentValues();
        cv.put("taskUploadPath",path);
        // Since _id is the primary key, at most one row changes. False means no row had that id.
        int rowId = db.update(TABLE_NAME,cv,"_id=?",new String[]{String.valueOf(taskId)});
        return rowId >0;
    }
    
    /**
     * 更新已经上传成功的数量
     * @param taskId
     * @param count
     * @return
     */
    synchronized public boolean updateTaskCount(int taskId,int count){
        ContentValues cv = new ContentValues();
        cv.put("taskUploadCount",count);
        // The count replaces the stored value rather than adding to it.
        int rowId = db.update(TABLE_NAME,cv,"_id=?",new String[]{String.valueOf(taskId)});
        return rowId >0;
    }
    
    
    /**
     * 更新上次发日志，进行初始化
     * @param taskId
     * @param time
     * @return
     */
    synchronized public boolean updateSendTimeAndCount(int taskId,String time){
        // Starts a new sending period by setting the start time and zeroing the count in one
        // update. For example, a row with count 3 ends with startTime=time and taskUploadCount=0.
        ContentValues cv = new ContentValues();
        cv.put("startTime",time);
        cv.put("taskUploadCount",0);
        int rowId = db.update(TABLE_NAME,cv,"_id=?",new String[]{String.valueOf(taskId)});
        return rowId >0;
    }
    
    
    /**
     * 删除某个类型的任务
     * @param type
     * @return
     */
    synchronized public boolean deleteTaskBytype(String type){
        // Removes every task of that type, not only one. It returns true if any row went.
        int rowId = del(TABLE_NAME,"taskType=?", new String[]{type});
        return rowId >0;
    }

    /**
     * 通过类型查询出所有Task
     * @param type
     * @return
     */
    synchronized public ArrayList<TaskEntity> getAllTaskByType(String type){
        ArrayList<TaskEntity> taskEntities = new ArrayList<TaskEntity>();
        Cursor c = null;
        // A failing query is caught and leaves c null, so the caller gets an empty list, just as
        // when no rows match.
        try {
            c = query(TABLE_NAME, null, "taskType=?", new String[]{type}, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (c != null) {
            while (c.moveToNext()) {
                TaskEntity taskEntitiy = new TaskEntity();
                // The _id read here is the key that the update methods expect.
                taskEntitiy.setTaskId(c.getInt(c.getColumnIndex("_id")));
                taskEntitiy.setTaskType(c.getString(c.getColumnIndex("taskType")));
                taskEntitiy.setTaskUploadPath(c.getString(c.getColumnIndex("taskUploadPath")));
                // The table has no separate local path column, so both the local path and the
                // upload path come from taskUploadPath.
                taskEntitiy.setLocalPath(c.getString(c.getColumnIndex("taskUploadPath")));
                taskEntitiy.setTaskUploadCount(c.getInt(c.getColumnIndex("taskUploadCount")));
                // The flags are stored as INTEGER columns and read back as ints.
                taskEntitiy.setIsSoundTask(c.getInt(c.getColumnIndex("isSoundTask")));
                taskEntitiy.setIsFirstBlog(c.getInt(c.getColumnIndex("isFirstBlog")));
                taskEntitiy.setSoundTime(c.getString(c.getColumnIndex("soundTime")));
                taskEntitiy.setBlogStartTime(c.getString(c.getColumnIndex("startTime")));
                taskEntities.add(taskEntitiy);
            }
            c.close();
        }
        
        return taskEntities;
    }
    
}
