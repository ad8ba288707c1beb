/*
 * Saves recent-conversation rows through RecentMessageDao. It checks that a second save for the
 * same friend replaces his row instead of adding one, that the list comes back newest first, and
 * that rows can be counted and deleted per friend.
 */
package com.obdario.chat.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obdario.chat.entity.RecentMessage;
import com.obdario.control.init.AppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentMessageDaoTest {

    private static RecentMessage recent(String userid, String msgID, String message, long time, int newNum) {
        // userid fills both user slots of the constructor; the remaining arguments are fixed.
        return new RecentMessage(msgID, message, userid, userid, newNum, time, 0, 0.5, -1);
    }

    @Test
    public void eachFriendKeepsOneRowWithHisLatestMessageNewestFirst() {
        AppSetting.init(RuntimeEnvironment.getApplication());
        RecentMessageDao dao = RecentMessageDao.getInstance("me2");
        dao.save(recent("a", "a-1", "first", 1000L, 1));
        dao.save(recent("b", "b-1", "from b", 2000L, 1));
        dao.save(recent("a", "a-2", "second", 3000L, 2));

        LinkedList<RecentMessage> list = dao.getRecentMessageList();
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).getUserid());
        assertEquals("second", list.get(0).getMessage());
        // The row carries newNum from the latest save, 2, not the sum of both saves.
        assertEquals(2, list.get(0).getNewNum());
        assertEquals("b", list.get(1).getUserid());
        // Excluding "a" leaves only b's single new message.
        assertEquals(1, dao.getAllCountOutSideCurUser("a"));

        dao.delete("b");
        assertEquals(1, dao.getRecentMessageList().size());
    }
}
