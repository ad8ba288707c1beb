package com.obdario.chat.activity;

import com.obdario.chat.entity.ChatMessage;
import com.obdario.control.init.ApplicationBase;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.biz.UserLoginBiz;
import com.obdario.user.model.UserInfo;

import stubserver.Store;
import stubserver.StubServer;

/** The user of the chat screens' tests, logged in as the app does it, and the messages he gets. */
final class ChatTestUser {

	private ChatTestUser() {
	}

	/** A user with these coins, logged in (session and profile stored as after a login). */
	static Store.User signIn(StubServer server, String coins) {
		Store.User me = server.store.newUser(null);
		me.areacode = "0086";
		me.mobile = "139" + me.userid;
		me.password = "secret" + me.userid;
		me.nickname = "me" + me.userid;
		me.glod = coins;
		server.store.phones.put(me.areacode + " " + me.mobile, me);
		new UserLoginBiz().loginForWeb(me.areacode, me.mobile, me.password, false);
		UserInfo info = new UserInfo();
		info.setUserid(me.userid);
		info.setNickname(me.nickname);
		new UserBiz().insertUserInfo(info);
		ApplicationBase.userInfo = info;
		ApplicationBase.settings.edit().putString("goldcoin", coins).commit();
		return me;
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
