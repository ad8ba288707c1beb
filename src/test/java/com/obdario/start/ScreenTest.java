package com.obdario.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obdario.control.init.ApplicationBase;
import com.obdario.model.constant.OtherLoginInfo;
import com.obdario.model.net.entry.UserLoginHelper;
import com.obdario.user.biz.UserLoginBiz;
import com.obdario.user.model.UserInfo;
import com.obdario.user.model.UserLoginInfo;
import com.obdario.view.activity.LoginActivity;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the tests that go through the screens: the stub server is up (the app reaches it through
 * the JVM's proxy setting) and an AppHost starts the screens as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = { TabHostShadows.Host.class, TabHostShadows.Spec.class,
		TabHostShadows.Tabs.class, TabHostShadows.Group.class, AppHost.Callers.class, HostMedia.Recorder.class })
public abstract class ScreenTest {

	protected static StubServer server;
	protected AppHost host;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newHost() {
		forgetSingletons();
		host = new AppHost(new File("target/screens/tests"));
	}

	/**
	 * Robolectric gives each test a new application with empty preferences and databases, but the
	 * app's own singletons would still hold the former test's: they are dropped (as a new process
	 * would start without them).
	 */
	private static void forgetSingletons() {
		String[][] fields = { { "com.obdario.common.db.UserDBHelper", "instantsMap" },
				{ "com.obdario.chat.dao.RecentMessageDao", "recentMessageDao" },
				{ "com.obdario.chat.dao.ChatMessageDao", "chatMessageDao" },
				{ "com.obdario.common.dao.MessageDao", "messageDao" },
				{ "com.obdario.user.dao.UserConfigDao", "userConfigDao" },
				{ "com.obdario.user.dao.FriendDao", "friendDao" },
				{ "com.obdario.user.dao.UserGuardDao", "userGuardDao" },
				{ "com.obdario.model.database.DB_Base", "publicDbHelper" },
				{ "com.obdario.common.receiver.PushMessageReceiver", "mPushMessageReceiver" } };
		for (String[] f : fields) {
			try {
				Field field = Class.forName(f[0]).getDeclaredField(f[1]);
				field.setAccessible(true);
				if (Map.class.isAssignableFrom(field.getType()))
					((Map<?, ?>) field.get(null)).clear();
				else
					field.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// The SDK's preference helper is kept (SipManager holds it) and reads the new application's file.
		SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
		ApplicationBase.userLoginInfo = new UserLoginInfo();
		ApplicationBase.userInfo = new UserInfo();
		OtherLoginInfo.nickName = "";
		OtherLoginInfo.headImage = "";
		OtherLoginInfo.sex = "";
	}

	/** Starts one of the app's screens as Android would. */
	protected Activity start(Class<? extends Activity> screen) {
		return host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** An account the server knows, registered with this phone and password. */
	protected Store.User account(String areacode, String mobile, String password, boolean profileDone) {
		Store.User user = server.store.newUser(null);
		user.areacode = areacode;
		user.mobile = mobile;
		user.password = password;
		if (profileDone) {
			user.nickname = "n" + mobile;
			user.gender = "1";
			user.birthday = "1990-1-1";
			user.avatar = "http://" + Store.FILE_HOST + "/avatar/s/1.jpg";
		}
		server.store.phones.put(areacode + " " + mobile, user);
		return user;
	}

	/** Logs the user in on the login screen with his phone and password, as a person does. */
	protected Store.User logIn(Store.User user) {
		start(LoginActivity.class);
		host.type("login_phone", user.mobile);
		host.type("login_password", user.password);
		host.click("login_user_btn");
		return user;
	}

	/**
	 * Gives the user a phone and logs him in as the login screen does (UserLoginBiz), without the
	 * screen; his profile and coins are kept as the app keeps them after a login.
	 */
	public static Store.User signedIn(Store.User user) {
		user.areacode = "0086";
		user.mobile = "139" + user.userid;
		user.password = "secret";
		server.store.phones.put(user.areacode + " " + user.mobile, user);
		new UserLoginBiz().loginForWeb(user.areacode, user.mobile, user.password, false);
		ApplicationBase.userInfo = (UserInfo) UserLoginHelper.getUserInfo(user.userid).getEventAges();
		ApplicationBase.settings.edit().putString("goldcoin", user.glod).commit();
		return user;
	}

	/** Another user, signed in on his own phone. */
	public static Store.User user(String nickname) {
		Store.User user = server.store.newUser(null);
		user.token = server.store.hex(16);
		user.nickname = nickname;
		return user;
	}

	/** A request of the user's phone to the server (form parameters); gives the reply. */
	public static String post(Store.User as, String url, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("X-API-USERID", as.userid);
		conn.setRequestProperty("X-API-TOKEN", as.token);
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Runs the main looper until the condition holds (the app's requests run on worker threads), 10 s at most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		for (shadowOf(Looper.getMainLooper()).idle(); !condition.call(); shadowOf(Looper.getMainLooper()).idle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static String token() {
		return SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("token");
	}
}
