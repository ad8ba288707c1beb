/*
 * Sends a stored text message to user "42" through the SIP test rig and waits until the DAO shows
 * it with state 4, the failed mark.
 */
package com.obdario.chat.manager;

import com.calmevik.sip.SipRig;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;

import org.junit.Test;

public class ChatMessageManagerTest extends SipRig {

	@Test
	public void aMessageTheServerCannotDeliverIsMarkedFailed() throws Exception {
		final ChatMessageDao dao = ChatMessageDao.getInstance(me.userid);
		// The message id is me.userid + "1", the same key the wait below reads back.
		ChatMessage cm = ChatMessageManager.createMessage(me.userid, "42", "我", me.userid + "1", "在吗", 0, "", 0, 0, "send");
		dao.add(cm);
		ChatMessageManager.sendMessage("Text", ChatMessageManager.createMessageTextJson(cm, "Text"), "42");
		await(() -> dao.getChatMessageByMsgID(me.userid + "1").getState() == 4);
	}
}
