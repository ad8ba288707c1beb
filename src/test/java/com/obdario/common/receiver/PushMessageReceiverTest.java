package com.obdario.common.receiver;

import static org.junit.Assert.assertEquals;

import com.calmevik.sip.SipRig;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.manager.ChatMessageManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
	private SipRig rig;

	@BeforeClass
	public static void startServer() throws Exception {
		SipRig.startServer();
	}

	@AfterClass
	public static void stopServer() {
		SipRig.stopServer();
	}

	@Before
	public void signIn() throws Exception {
		rig = new SipRig();
	}

	@After
	public void signOut() {
		rig.close();
	}

	/** The other user's phone builds the message as the app does. */
	private String message(String msgId, String text) {
		ChatMessage cm = ChatMessageManager.createMessage(rig.other.userid, rig.me.userid, "Lily", msgId, text, 0, "", 0, 0, "send");
		return ChatMessageManager.createMessageTextJson(cm, "Text");
	}

	@Test
	public void aMessageFromAnotherUserIsStoredAndCountedUnread() throws Exception {
		assertEquals(200, rig.otherSends(message(rig.other.userid + "1", "你好")));
		final ChatMessageDao dao = ChatMessageDao.getInstance(rig.me.userid);
		SipRig.until(() -> dao.getChatMessageByMsgID(rig.other.userid + "1") != null);

		ChatMessage stored = dao.getChatMessageByMsgID(rig.other.userid + "1");
		assertEquals("你好", stored.getBody());
		assertEquals(rig.other.userid, stored.getFromUserid());
		assertEquals("Lily", stored.getShowName());
		assertEquals(1, dao.getNewCountByUserid(rig.other.userid));
		assertEquals(1, RecentMessageDao.getInstance(rig.me.userid).findRecentMessageByUserid(rig.other.userid).getNewNum());
	}

	@Test
	public void aMessageDeliveredTwiceIsKeptOnce() throws Exception {
		String twice = message(rig.other.userid + "1", "一次");
		assertEquals(200, rig.otherSends(twice));
		assertEquals(200, rig.otherSends(twice));
		assertEquals(200, rig.otherSends(message(rig.other.userid + "2", "两次")));
		final ChatMessageDao dao = ChatMessageDao.getInstance(rig.me.userid);
		SipRig.until(() -> dao.getChatMessageByMsgID(rig.other.userid + "2") != null);

		assertEquals(2, dao.getNewCountByUserid(rig.other.userid));
	}
}
