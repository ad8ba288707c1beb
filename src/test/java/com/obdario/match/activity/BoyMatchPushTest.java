/*
 * A girl first starts matching on the server. A man with 10 coins then signs in, with a copy of
 * her profile stored locally that has only her small avatar. Once the SIP login completes, he
 * opens BoyStartMatchActivity and starts searching. The server's pushed match must show her on
 * that same searching screen, and callher must open NewChatActivity for her userid, after which
 * her stored profile holds the large avatar URL.
 */
package com.obdario.match.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.calmevik.sip.SipManager;
import com.obdario.chat.activity.NewChatActivity;
import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;

import org.junit.Test;

import stubserver.Store;

/** A man's matching: the girl the server pairs him with is pushed to his searching screen, and he calls her. */
public class BoyMatchPushTest extends ScreenTest {

	@Test
	public void aPushedMatchShowsTheGirlOnTheSearchingScreenOnceAndItsCallCallsHer() throws Exception {
		Store.User girl = user("小美");
		girl.gender = "2";
		girl.goldcoin = "2";
		girl.avatar = "http://" + Store.FILE_HOST + "/avatar/s/" + girl.userid + ".jpg";
		post(girl, "http://match.example/start_match.php", "type", "2", "status", "1");

		Store.User boy = user("阿强");
		boy.gender = "1";
		boy.glod = "10";
		// Reset before signing in, so the await below passes only on a login that follows this
		// test's sign-in.
		SipManager.isLogin = -1;
		signedIn(boy);
		// her profile as the nearby list stored it (no large avatar)
		UserInfo seen = new UserInfo();
		seen.setUserid(girl.userid);
		seen.setNickname(girl.nickname);
		seen.setAvatar(girl.avatar);
		new UserBiz().insertUserInfo(seen);
		await(() -> SipManager.getInstance().isLogin());

		start(BoyStartMatchActivity.class);
		Activity searching = host.click("start_tv");
		await(() -> AppHost.texts(host.settle().getWindow().getDecorView()).contains("小美"));
		assertSame(searching, host.top());

		host.click("callher");
		assertEquals(NewChatActivity.class, host.top().getClass());
		assertEquals(girl.userid, host.top().getIntent().getStringExtra("userid"));
		// the call screen's background is her large avatar
		assertEquals("http://" + Store.FILE_HOST + "/avatar/l/" + girl.userid + ".jpg", new UserBiz().selectUserInfo(girl.userid).getAvatar_large());
	}
}
