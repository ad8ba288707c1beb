package com.obdario.nearby.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.weihua.tools.SharePreferenceHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;
import yueliao.weiling.R;

/** Another user's profile: shown from the server, with the follow kept there. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDetailActivityTest {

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
	public void theProfileComesFromTheServerAndFollowingIsKeptThere() throws Exception {
		Store.User me = server.store.newUser(null);
		me.token = server.store.hex(32);
		Store.User her = server.store.newUser(null);
		her.nickname = "小红";
		her.age = "22";
		her.signtext = "听风的歌";
		SharePreferenceHelp help = SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
		help.setStringValue("userid", me.userid);
		help.setStringValue("token", me.token);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class).putExtra("userid", her.userid);
		UserInfoDetailActivity activity = Robolectric.buildActivity(UserInfoDetailActivity.class, intent).setup().get();
		final TextView sign = (TextView) activity.findViewById(R.id.tv_signtext);
		await(() -> sign.getText().toString().equals("听风的歌"));
		assertEquals("小红", ((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("22岁", ((TextView) activity.findViewById(R.id.tv_age)).getText().toString());

		final Button follow = (Button) activity.findViewById(R.id.btn_follow);
		follow.performClick();
		await(() -> her.followers.equals("1"));
		await(() -> follow.getText().toString().equals("取消关注"));
		follow.performClick();
		await(() -> her.followers.equals("0"));
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}
}
