/*
 * Stores chat messages for one owner, "me1", through ChatMessageDao and reads them back by message
 * id, as unread counts per friend, and as pages of a conversation. The five messages form two
 * conversations: f1 sends three and receives one, and f2 sends one.
 */
package com.obdario.chat.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.obdario.chat.entity.ChatMessage;
import com.obdario.control.init.AppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatMessageDaoTest {

    private static ChatMessage message(String msgID, String from, String to, String sendType, String body) {
        ChatMessage cm = new ChatMessage();
        cm.setMsgID(msgID);
        cm.setFromUserid(from);
        cm.setToUserid(to);
        cm.setMsgSendType(sendType);
        cm.setBody(body);
        // A fixed timestamp that the read-back compares after the round trip.
        cm.setCreateTime(1450000000000L);
        return cm;
    }

    @Test
    public void messagesAreReadBackByIdAndConversationWithTheFriendsUnreadCount() {
        // AppSetting is set up with the application before any DAO is fetched.
        AppSetting.init(RuntimeEnvironment.getApplication());
        ChatMessageDao dao = ChatMessageDao.getInstance("me1");
        dao.add(message("f1-1", "f1", "me1", "receiver", "hello"));
        dao.add(message("me1-1", "me1", "f1", "send", "hi"));
        dao.add(message("f1-2", "f1", "me1", "receiver", "how are you"));
        dao.add(message("f2-1", "f2", "me1", "receiver", "other chat"));
        ChatMessage shown = message("f1-3", "f1", "me1", "receiver", "read in the open chat");
        // A message stored with state 6 is left out of the unread count checked below.
        shown.setState(6);
        dao.add(shown);

        ChatMessage read = dao.getChatMessageByMsgID("f1-2");
        assertEquals("how are you", read.getBody());
        assertEquals("f1", read.getFromUserid());
        assertEquals(1450000000000L, read.getCreateTime());
        assertNull(dao.getMessageByMsgId("none"));

        // Counts f1-1 and f1-2; f1-3 has state 6, and me1-1 was sent by the owner.
        assertEquals(2, dao.getNewCountByUserid("f1"));
        assertEquals(2, dao.getNewChatMessageByUserid("f1").size());
        dao.clearNewCount("f1");
        assertEquals(0, dao.getNewCountByUserid("f1"));
        // Clearing f1's count leaves f2's single unread message counted.
        assertEquals(1, dao.getNewCountByUserid("f2"));

        // the newest two of the conversation, oldest first
        LinkedList<ChatMessage> page = dao.getMessageArray("f1", "f1", 0, 2);
        assertEquals("f1-2", page.get(0).getMsgID());
        assertEquals("f1-3", page.get(1).getMsgID());
        // Offset 2 skips the two newest messages, so the older remainder starts with f1-1.
        assertEquals("f1-1", dao.getMessageArray("f1", "f1", 2, 10).getFirst().getMsgID());
    }
}
