package com.calmevik.sip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdario.common.receiver.PushMessageReceiver;
import com.obdario.control.init.ApplicationBase;
import com.obdario.user.model.UserLoginInfo;
import com.weihua.contants.Constants;
import com.weihua.tools.SharePreferenceHelp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import stubserver.SipArea;
import stubserver.SipRelay;
import stubserver.Store;
import stubserver.StubServer;

/**
 * For the SIP tests: the stub server with its SIP relay (started before the app, as its HTTP
 * proxy), the app signed in over SIP as "me", and the phone of "other", who speaks to the relay
 * directly.
 */
public class SipRig {
	public static StubServer server;
	public static SipRelay relay;
	public final Store.User me, other;

	/** Call from @BeforeClass: the app then finds the SIP server list when it starts. */
	public static void startServer() throws Exception {
		server = StubServer.start(0);
		relay = new SipRelay(server.store, new SipArea());
		server.area(relay, "sip.app.example");
	}

	public static void stopServer() {
		server.stop();
	}

	/** Signs "me" in as a login does (userid and token in the SDK's settings), then over SIP. */
	public SipRig() throws Exception {
		relay.pollWait = 500;
		relay.deliveryTimeout = 32000;
		me = user();
		other = user();
		other.nickname = "Lily";
		UserLoginInfo login = new UserLoginInfo();
		login.setUserid(me.userid);
		login.setToken(me.token);
		ApplicationBase.userLoginInfo = login;
		SharePreferenceHelp help = SharePreferenceHelp.getInstance(ApplicationBase.ctx);
		help.setStringValue("userid", me.userid);
		help.setStringValue("token", me.token);
		PushMessageReceiver.mPushMessageReceiver = null;
		until(() -> SipManager.serverInfo != null);
		// A login the app began at its start with an earlier test's account may still be under
		// way (the stack then answers -10): log in again until this account is registered.
		final long[] next = {0};
		until(() -> {
			if (!SipManager.getInstance().isLogin() && System.currentTimeMillis() > next[0]) {
				next[0] = System.currentTimeMillis() + 1000;
				SipManager.getInstance().loginSip();
			}
			return SipManager.getInstance().isLogin();
		});
		otherPost("register");
	}

	private Store.User user() {
		Store.User user = server.store.newUser(String.valueOf(200000 + (int) (Math.random() * 700000)));
		user.token = server.store.hex(16);
		return user;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** A request of the other user's phone to the SIP server; gives the reply. */
	public String otherPost(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder("user=" + other.userid + "&token=" + other.token);
		for (int i = 0; i < params.length; i += 2) {
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://sip.app.example/" + path).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0; ) {
			out.write(b);
		}
		return out.toString("UTF-8");
	}

	/** The other user sends me a message body (JSON text); gives its SIP status. */
	public int otherSends(String json) throws Exception {
		String body = android.util.Base64.encodeToString(json.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		return new JSONObject(otherPost("message", "to", me.userid, "body", body)).getInt("status");
	}

	/** What reached the other user's phone. */
	public JSONArray otherPolls() throws Exception {
		return new JSONArray(otherPost("poll"));
	}

	/** Signs out as a logout does. */
	public void close() {
		SipManager.getInstance().logoutSip();
		Constants.m_pjSipHelper.Uninit();
		SharePreferenceHelp.getInstance(ApplicationBase.ctx).setStringValue("token", "");
		SharePreferenceHelp.getInstance(ApplicationBase.ctx).setStringValue("userid", "");
	}
}
