package com.obdario.match.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;
import yueliao.weiling.R;

/** A girl goes online for matching and goes off again; others see her among the users matching meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class GirlOnlineAcitivityTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void goingOnlineAndOffAgainIsKeptOnTheServer() throws Exception {
		Store.User girl = user("小美");
		Store.User other = user("阿强");
		final SharePreferenceHelp help = SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
		help.setStringValue("userid", girl.userid);
		help.setStringValue("token", girl.token);
		help.setBooleanValue("online", false);

		GirlOnlineAcitivity activity = Robolectric.buildActivity(GirlOnlineAcitivity.class).setup().get();
		Button online = (Button) activity.findViewById(R.id.btn_online);
		online.performClick();
		await(() -> help.getBooleanValue("online", false));
		assertEquals("停止速配", online.getText().toString());
		assertTrue(get("http://match.example/matching_users.php", other).contains("\"userid\":\"" + girl.userid + "\""));

		online.performClick();
		await(() -> !help.getBooleanValue("online", true));
		assertEquals("开始速配", online.getText().toString());
		assertTrue(!get("http://match.example/matching_users.php", other).contains(girl.userid));
	}

	private Store.User user(String nickname) {
		Store.User u = server.store.newUser(null);
		u.nickname = nickname;
		u.token = server.store.hex(32);
		return u;
	}

	private static String get(String url, Store.User as) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("X-API-USERID", as.userid);
		conn.setRequestProperty("X-API-TOKEN", as.token);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			bytes.write(b);
		}
		return bytes.toString("UTF-8");
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}
}
