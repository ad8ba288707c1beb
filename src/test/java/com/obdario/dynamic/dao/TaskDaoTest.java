/*
 * Exercises the per-user upload queue. TaskBlogDao holds one row per pending post, TaskDao holds
 * that post's uploads, and both are keyed by the post's id string and obtained through
 * getInstance(userid). The test queues two posts, reads one post's uploads back in insertion
 * order, updates path, count and send time, then deletes the published post from both DAOs and
 * checks that another user's queue is empty.
 */
package com.obdario.dynamic.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obdario.control.init.AppSetting;
import com.obdario.dynamic.entity.TaskEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskDaoTest {

    /**
     * The post id is used both as the task type, which getAllTaskByType filters on, and as the
     * blog start time that the assertions read back.
     */
    private static TaskEntity task(String blog, String path, int sound) {
        TaskEntity t = new TaskEntity();
        t.setTaskType(blog);
        t.setTaskUploadPath(path);
        t.setIsSoundTask(sound);
        t.setBlogStartTime(blog);
        return t;
    }

    @Test
    public void aPostWaitsWithItsUploadsUntilItIsPublished() {
        AppSetting.init(RuntimeEnvironment.getApplication());
        TaskBlogDao blogDao = TaskBlogDao.getInstance("me4");
        TaskDao taskDao = TaskDao.getInstance("me4");
        blogDao.insertTask("1001");
        taskDao.insertTask(task("1001", "/sd/a.jpg", 0));
        taskDao.insertTask(task("1001", "/sd/v.amr", 1));
        blogDao.insertTask("1002");
        taskDao.insertTask(task("1002", "/sd/b.jpg", 0));

        ArrayList<TaskEntity> tasks = taskDao.getAllTaskByType("1001");
        assertEquals(2, tasks.size());
        assertEquals("/sd/a.jpg", tasks.get(0).getLocalPath());
        // Rows come back in insertion order: the picture first, then the sound clip with flag 1.
        assertEquals(1, tasks.get(1).getIsSoundTask());
        assertEquals("1001", tasks.get(1).getBlogStartTime());

        // an uploaded file is kept by its URL; a retry starts counting again
        taskDao.updateTaskPath(tasks.get(0).getTaskId(), "http://file.example/a.jpg");
        taskDao.updateTaskCount(tasks.get(0).getTaskId(), 1);
        assertEquals(1, taskDao.getAllTaskByType("1001").get(0).getTaskUploadCount());
        // Sets the start time to "2000" and resets the upload count from 1 to 0, while the
        // uploaded URL stays in place.
        taskDao.updateSendTimeAndCount(tasks.get(0).getTaskId(), "2000");
        TaskEntity retried = taskDao.getAllTaskByType("1001").get(0);
        assertEquals("http://file.example/a.jpg", retried.getTaskUploadPath());
        assertEquals(0, retried.getTaskUploadCount());
        assertEquals("2000", retried.getBlogStartTime());

        // published: the post and its uploads leave the queue
        taskDao.deleteTaskBytype("1001");
        blogDao.deleteTaskBytype("1001");
        assertTrue(taskDao.getAllTaskByType("1001").isEmpty());
        assertEquals("[1002]", blogDao.getAllTaskByType().toString());

        // another user has his own queue
        assertTrue(TaskBlogDao.getInstance("me5").getAllTaskByType().isEmpty());
    }
}
