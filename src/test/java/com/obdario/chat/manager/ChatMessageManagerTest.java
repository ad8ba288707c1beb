package com.obdario.chat.manager;

import static org.junit.Assert.assertEquals;

import com.calmevik.sip.SipRig;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageManagerTest {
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

	/** Sends a text to the other user as the chat screens do. */
	private ChatMessage send(String msgId, String text) {
		ChatMessage cm = ChatMessageManager.createMessage(rig.me.userid, rig.other.userid, "我", msgId, text, 0, "", 0, 0, "send");
		ChatMessageDao.getInstance(rig.me.userid).add(cm);
		ChatMessageManager.sendMessage("Text", ChatMessageManager.createMessageTextJson(cm, "Text"), rig.other.userid);
		return cm;
	}

	@Test
	public void aSentMessageReachesTheOtherUserAndComesBackDeliveredOrFailed() throws Exception {
		final ChatMessageDao dao = ChatMessageDao.getInstance(rig.me.userid);
		send(rig.me.userid + "1", "在吗");
		JSONArray got = rig.otherPolls();
		JSONObject event = got.getJSONObject(0);
		assertEquals(rig.me.userid, event.getString("from"));
		JSONObject body = new JSONObject(new String(android.util.Base64.decode(event.getString("body"), 0), "UTF-8"));
		assertEquals("ClientMsg", body.getString("cmd"));
		assertEquals(rig.me.userid + "1", body.getString("MsgID"));
		assertEquals("在吗", body.getString("Body"));
		SipRig.until(() -> dao.getChatMessageByMsgID(rig.me.userid + "1").getState() == 2);

		// the other phone stays registered but no longer fetches: the relay gives up with 408
		rig.relay.deliveryTimeout = 300;
		send(rig.me.userid + "2", "还在吗");
		SipRig.until(() -> dao.getChatMessageByMsgID(rig.me.userid + "2").getState() == 4);
	}
}
