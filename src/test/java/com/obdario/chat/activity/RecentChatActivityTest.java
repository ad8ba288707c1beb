package com.obdario.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;

import org.junit.Test;

import java.util.List;

import stubserver.Store;

public class RecentChatActivityTest extends ScreenTest {

	@Test
	public void theConversationsAreListedAndATapOpensTheChatWithItsMessagesRead() {
		Store.User me = signedIn(user("me"));
		ChatMessageDao.getInstance(me.userid).add(ChatTestUser.received("8000", me.userid, "8000-1", "今天有新活动"));
		RecentMessage rm = new RecentMessage();
		rm.setUserid("8000");
		rm.setShowName("小秘书");
		rm.setMsgID("8000-1");
		rm.setMessage("今天有新活动");
		rm.setNewNum(1);
		rm.setCreateTime(System.currentTimeMillis());
		RecentMessageDao.getInstance(me.userid).save(rm);

		start(RecentChatActivity.class);
		List<String> texts = AppHost.texts(host.top().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("今天有新活动"));
		host.tap("今天有新活动");

		assertTrue(host.top() instanceof ChatActivity);
		assertEquals("8000", ((ChatActivity) host.top()).friendId);
		assertEquals(0, ChatMessageDao.getInstance(me.userid).getNewCountByUserid("8000"));
		assertEquals(0, RecentMessageDao.getInstance(me.userid).findRecentMessageByUserid("8000").getNewNum());
	}
}
