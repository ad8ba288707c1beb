/*
 * Builds a ChatMessage received from one user by another, marked "receiver" and stamped with the
 * current time, for seeding chat history.
 */
package com.obdario.chat.activity;

import com.obdario.chat.entity.ChatMessage;

/** The messages the user of the chat screens' tests gets. */
final class ChatTestUser {

	private ChatTestUser() {
	}

	static ChatMessage received(String from, String to, String msgID, String body) {
		ChatMessage cm = new ChatMessage();
		cm.setMsgID(msgID);
		cm.setFromUserid(from);
		cm.setToUserid(to);
		cm.setMsgSendType("receiver");
		cm.setBody(body);
		cm.setCreateTime(System.currentTimeMillis());
		return cm;
	}
}
