/*
 * Screen tests of RecentChatActivity with conversations seeded straight into RecentMessageDao.
 * Tapping a conversation must open ChatActivity for that friend and zero the unread counts in both
 * stores. A user-info refresh broadcast must reload conversations saved while the screen was open.
 * A draft (state 4) must be listed as 草稿 followed by its own text.
 */
package com.obdario.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;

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
		// One unread message, which opening the chat must clear in both ChatMessageDao and
		// RecentMessageDao.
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

	@Test
	public void aProfileRefreshListsTheConversationsStoredMeanwhile() {
		Store.User me = signedIn(user("me"));
		RecentMessage rm = new RecentMessage();
		rm.setUserid("8000");
		rm.setShowName("小秘书");
		rm.setMsgID("8000-1");
		rm.setMessage("今天有新活动");
		rm.setCreateTime(System.currentTimeMillis());
		RecentMessageDao.getInstance(me.userid).save(rm);
		UserInfo info = new UserInfo();
		info.setUserid("8000");
		// Each conversation is given a stored UserInfo; the same object is reused with its id
		// changed for the second one.
		new UserBiz().insertUserInfo(info);
		start(RecentChatActivity.class);

		RecentMessage later = new RecentMessage();
		later.setUserid("9000");
		later.setShowName("客服");
		later.setMsgID("9000-1");
		later.setMessage("有什么可以帮您");
		later.setCreateTime(System.currentTimeMillis());
		// Saved after the screen opened, so only the refresh broadcast below can bring it into the
		// list.
		RecentMessageDao.getInstance(me.userid).save(later);
		info.setUserid("9000");
		new UserBiz().insertUserInfo(info);
		BoardCastManager.sendUserInfoRefreshAction(host.top(), info);

		List<String> texts = AppHost.texts(host.settle().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("有什么可以帮您"));
	}

	@Test
	public void aDraftIsListedWithItsOwnText() {
		Store.User me = signedIn(user("me"));
		RecentMessage rm = new RecentMessage();
		rm.setUserid("8000");
		rm.setShowName("小秘书");
		rm.setMsgID("");
		// The text holds < and &, so the row must show these characters as they are after the
		// draft prefix.
		rm.setMessage("x<y & y<z");
		rm.setState(4);
		rm.setCreateTime(System.currentTimeMillis());
		RecentMessageDao.getInstance(me.userid).save(rm);

		start(RecentChatActivity.class);
		List<String> texts = AppHost.texts(host.top().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("[草稿]x<y & y<z"));
	}
}
