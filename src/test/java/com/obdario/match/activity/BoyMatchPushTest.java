package com.obdario.match.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.calmevik.sip.SipManager;
import com.calmevik.sip.SipRig;
import com.obdario.chat.activity.NewChatActivity;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.net.entry.UserLoginHelper;
import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.biz.UserLoginBiz;
import com.obdario.user.model.UserInfo;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.Store;

/** A man's matching: the girl the server pairs him with is pushed to his searching screen, and he calls her. */
public class BoyMatchPushTest extends ScreenTest {

	@Test
	public void aPushedMatchShowsTheGirlOnTheSearchingScreenOnceAndItsCallCallsHer() throws Exception {
		Store.User girl = server.store.newUser(null);
		girl.token = server.store.hex(16);
		girl.nickname = "小美";
		girl.gender = "2";
		girl.goldcoin = "2";
		girl.avatar = "http://" + Store.FILE_HOST + "/avatar/s/" + girl.userid + ".jpg";
		HttpURLConnection online = (HttpURLConnection) new URL("http://match.example/start_match.php").openConnection();
		online.setRequestProperty("X-API-USERID", girl.userid);
		online.setRequestProperty("X-API-TOKEN", girl.token);
		online.setDoOutput(true);
		online.getOutputStream().write("type=2&status=1".getBytes("UTF-8"));
		assertEquals(200, online.getResponseCode());

		Store.User boy = server.store.newUser(null);
		boy.areacode = "0086";
		boy.mobile = "137" + boy.userid;
		boy.password = "secret" + boy.userid;
		boy.nickname = "阿强";
		boy.gender = "1";
		boy.glod = "10";
		server.store.phones.put(boy.areacode + " " + boy.mobile, boy);
		SipManager.isLogin = -1;
		new UserLoginBiz().loginForWeb(boy.areacode, boy.mobile, boy.password, false);
		ApplicationBase.userInfo = (UserInfo) UserLoginHelper.getUserInfo(boy.userid).getEventAges();
		AppData.setBooleanData("isGirl", false);
		// her profile as the nearby list stored it (no large avatar)
		UserInfo seen = new UserInfo();
		seen.setUserid(girl.userid);
		seen.setNickname(girl.nickname);
		seen.setAvatar(girl.avatar);
		new UserBiz().insertUserInfo(seen);
		SipRig.until(() -> SipManager.getInstance().isLogin());

		start(BoyStartMatchActivity.class);
		Activity searching = host.click("start_tv");
		SipRig.until(() -> AppHost.texts(host.settle().getWindow().getDecorView()).contains("小美"));
		assertSame(searching, host.top());

		host.click("callher");
		assertEquals(NewChatActivity.class, host.top().getClass());
		assertEquals(girl.userid, host.top().getIntent().getStringExtra("userid"));
		// the call screen's background is her large avatar
		assertEquals("http://" + Store.FILE_HOST + "/avatar/l/" + girl.userid + ".jpg", new UserBiz().selectUserInfo(girl.userid).getAvatar_large());
	}
}
