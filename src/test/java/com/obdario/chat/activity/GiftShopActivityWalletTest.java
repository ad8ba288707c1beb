package com.obdario.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.obdario.control.init.ApplicationBase;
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

/** The wallet: the gift shop shows the coins the server keeps for the user, and remembers them. */
@RunWith(RobolectricTestRunner.class)
public class GiftShopActivityWalletTest {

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
	public void theCoinsShownAreTheServersBalance() throws Exception {
		Store.User me = server.store.newUser(null);
		me.token = server.store.hex(32);
		me.glod = "35";
		SharePreferenceHelp help = SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
		help.setStringValue("userid", me.userid);
		help.setStringValue("token", me.token);

		GiftShopActivity activity = Robolectric.buildActivity(GiftShopActivity.class).setup().get();
		final TextView account = (TextView) activity.findViewById(R.id.account_tv);
		await(() -> account.getText().toString().equals("35"));
		assertEquals("35", ApplicationBase.settings.getString("goldcoin", ""));
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}
}
