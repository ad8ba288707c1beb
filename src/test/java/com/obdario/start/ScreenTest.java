package com.obdario.start;

import android.app.Activity;
import android.content.Intent;

import com.obdario.control.init.ApplicationBase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.obdario.model.constant.OtherLoginInfo;
import com.obdario.user.model.UserInfo;
import com.obdario.user.model.UserLoginInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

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
		// The SDK's preference helper, also where it is kept, reads the new application's file.
		com.weihua.tools.SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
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

	protected static String token() {
		return com.weihua.tools.SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("token");
	}
}
