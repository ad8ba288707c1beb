package com.obdario.more.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.obdario.control.init.ApplicationBase;
import com.obdario.user.model.UserInfo;
import com.obdario.more.entity.CallChargeSet;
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

/** The call charge: the prices come from the server, and the one picked is set when the screen is left. */
@RunWith(RobolectricTestRunner.class)
public class CallChargeSetActivityTest {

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
	public void thePricePickedIsSetOnTheServerWhenTheScreenIsLeftAndDearPricesNeedAVerifiedAvatar() throws Exception {
		Store.User me = server.store.newUser(null);
		me.token = server.store.hex(32);
		SharePreferenceHelp help = SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
		help.setStringValue("userid", me.userid);
		help.setStringValue("token", me.token);
		ApplicationBase.userInfo = new UserInfo();

		CallChargeSetActivity activity = Robolectric.buildActivity(CallChargeSetActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_call_charge_set);
		await(() -> list.getAdapter().getCount() == 5);
		assertEquals("2", ((CallChargeSet) list.getAdapter().getItem(0)).getSelected()); // free, the price so far
		assertEquals("0", ((CallChargeSet) list.getAdapter().getItem(3)).getSelected()); // 5 coins: not verified

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		activity.findViewById(R.id.leftButton).performClick();
		await(() -> me.goldcoin.equals("2"));
		await(() -> "2".equals(ApplicationBase.userInfo.getGoldcoin()));
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}
}
