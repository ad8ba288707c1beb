package com.obdario.match.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdario.control.init.ApplicationBase;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;

import stubserver.SipArea;
import stubserver.SipRelay;
import stubserver.Store;
import stubserver.StubServer;

/** Random matching: the boy's matching screen pairs him with the girl online, whose details are pushed to him. */
@RunWith(RobolectricTestRunner.class)
public class BoySearchingActivityTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		if (!(server.areaOf("sip.app.example") instanceof SipRelay)) {
			server.area(new SipRelay(server.store, new SipArea()), "sip.app.example");
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aMatchStartedByTheBoyPairsHimWithTheGirlOnlineAndPushesHerToHim() throws Exception {
		Store.User girl = user("小美", "2");
		girl.goldcoin = "2";
		Store.User boy = user("阿强", "1");
		boy.glod = "10";
		post("http://match.example/start_match.php", "type=2&status=1", girl);
		SharePreferenceHelp help = SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
		help.setStringValue("userid", boy.userid);
		help.setStringValue("token", boy.token);
		ApplicationBase.userLoginInfo.setUserid(boy.userid);
		ApplicationBase.userLoginInfo.setToken(boy.token);

		BoySearchingActivity.inMatch = false;
		Robolectric.buildActivity(BoySearchingActivity.class).setup();
		await(() -> BoySearchingActivity.inMatch);

		post("http://sip.app.example/register", "user=" + boy.userid + "&token=" + boy.token, null);
		String events = post("http://sip.app.example/poll", "user=" + boy.userid + "&token=" + boy.token, null);
		String body = events.replaceAll("(?s).*\"body\":\"([^\"]+)\".*", "$1");
		String push = new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8);
		assertTrue(push, push.contains("\"cmd\":\"trueheart\"") && push.contains("\"userid\":\"" + girl.userid + "\"")
				&& push.contains("小美"));
	}

	private Store.User user(String nickname, String gender) {
		Store.User u = server.store.newUser(null);
		u.nickname = nickname;
		u.gender = gender;
		u.token = server.store.hex(32);
		return u;
	}

	/** A form POST through the stub server, signed in as the user (or not). */
	private static String post(String url, String form, Store.User as) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		if (as != null) {
			conn.setRequestProperty("X-API-USERID", as.userid);
			conn.setRequestProperty("X-API-TOKEN", as.token);
		}
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			bytes.write(b);
		}
		return bytes.toString("UTF-8");
	}

	/** Runs the main looper until the condition holds (the app's requests run on worker threads). */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}
}
