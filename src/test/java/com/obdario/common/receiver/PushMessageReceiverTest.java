/*
 * Has the other test user send chat messages through the SIP rig and checks how this user stores
 * them. Body, sender and show name are kept, and the unread count rises in both the message table
 * and the recent list. A message delivered twice is stored only once.
 */
package com.obdario.common.receiver;

import static org.junit.Assert.assertEquals;

import com.calmevik.sip.SipRig;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.manager.ChatMessageManager;

import org.junit.Test;

public class PushMessageReceiverTest extends SipRig {

	/** The other user's phone builds the message as the app does. */
	private String message(String msgId, String text) {
		// Builds the message from other to me with the show name "Lily", the way a sender's app
		// would.
		ChatMessage cm = ChatMessageManager.createMessage(other.userid, me.userid, "Lily", msgId, text, 0, "", 0, 0, "send");
		return ChatMessageManager.createMessageTextJson(cm, "Text");
	}

	@Test
	public void aMessageFromAnotherUserIsStoredAndCountedUnread() throws Exception {
		assertEquals(200, otherSends(message(other.userid + "1", "你好")));
		final ChatMessageDao dao = ChatMessageDao.getInstance(me.userid);
		// Storage happens asynchronously, so the test waits until the id can be read back.
		await(() -> dao.getChatMessageByMsgID(other.userid + "1") != null);

		ChatMessage stored = dao.getChatMessageByMsgID(other.userid + "1");
		assertEquals("你好", stored.getBody());
		assertEquals(other.userid, stored.getFromUserid());
		assertEquals("Lily", stored.getShowName());
		assertEquals(1, dao.getNewCountByUserid(other.userid));
		assertEquals(1, RecentMessageDao.getInstance(me.userid).findRecentMessageByUserid(other.userid).getNewNum());
	}

	@Test
	public void aMessageDeliveredTwiceIsKeptOnce() throws Exception {
		String twice = message(other.userid + "1", "一次");
		assertEquals(200, otherSends(twice));
		// The identical JSON is delivered a second time, and the server still answers 200.
		assertEquals(200, otherSends(twice));
		assertEquals(200, otherSends(message(other.userid + "2", "两次")));
		final ChatMessageDao dao = ChatMessageDao.getInstance(me.userid);
		// Waits on the last message; an unread count of 2 then shows the repeat was stored only
		// once.
		await(() -> dao.getChatMessageByMsgID(other.userid + "2") != null);

		assertEquals(2, dao.getNewCountByUserid(other.userid));
	}
}
