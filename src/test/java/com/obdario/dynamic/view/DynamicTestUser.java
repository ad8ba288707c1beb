package com.obdario.dynamic.view;

import com.obdario.control.init.ApplicationBase;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.biz.UserLoginBiz;
import com.obdario.user.model.UserInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.Store;
import stubserver.StubServer;

/** The users of the moments tests: the one logged in on this phone, and others posting from theirs. */
final class DynamicTestUser {

	private DynamicTestUser() {
	}

	/** A user with a profile and these coins, logged in as the app does it. */
	static Store.User signIn(StubServer server, String nickname, String coins) {
		Store.User me = server.store.newUser(null);
		me.areacode = "0086";
		me.mobile = "138" + me.userid;
		me.password = "secret" + me.userid;
		me.nickname = nickname;
		me.gender = "2";
		me.glod = coins;
		server.store.phones.put(me.areacode + " " + me.mobile, me);
		new UserLoginBiz().loginForWeb(me.areacode, me.mobile, me.password, false);
		UserInfo info = new UserInfo();
		info.setUserid(me.userid);
		info.setNickname(me.nickname);
		new UserBiz().insertUserInfo(info);
		ApplicationBase.userInfo = info;
		return me;
	}

	/** Another user, signed in on his own phone. */
	static Store.User other(StubServer server, String nickname) {
		Store.User user = server.store.newUser(null);
		user.token = server.store.hex(16);
		user.nickname = nickname;
		user.gender = "1";
		return user;
	}

	/** A request of a user's phone to the server (form parameters); gives the reply. */
	static JSONObject post(Store.User user, String url, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("X-API-USERID", user.userid);
		conn.setRequestProperty("X-API-TOKEN", user.token);
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0; ) {
			out.write(b);
		}
		return new JSONObject(out.toString("UTF-8"));
	}

	/** A post the user publishes from his phone (one picture, already uploaded); gives its id. */
	static String publish(Store.User user) throws Exception {
		return post(user, "http://dynamic.example/blog_publish.php", "pic[]", "http://" + Store.FILE_HOST + "/blog/x.jpg",
				"sound", "", "soundtime", "").getString("blog_id");
	}
}
