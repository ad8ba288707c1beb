package com.obdario.more.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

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

/** Recharging: the coin packages come from the server; a package's price opens the choice of how to pay for it. */
@RunWith(RobolectricTestRunner.class)
public class RechargeCoinsActivityTest {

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
	public void aPackageFromTheServerOpensThePaymentChoiceForIt() throws Exception {
		Store.User me = server.store.newUser(null);
		me.token = server.store.hex(32);
		SharePreferenceHelp help = SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
		help.setStringValue("userid", me.userid);
		help.setStringValue("token", me.token);

		RechargeCoinsActivity activity = Robolectric.buildActivity(RechargeCoinsActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_goldcoin_recharge);
		await(() -> list.getAdapter().getCount() == 4);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btn_recharge_price).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChooseRechargeWayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("r6", next.getStringExtra("id"));
		assertEquals("60金币", next.getStringExtra("goldcoin"));
		assertEquals("6元", next.getStringExtra("money"));
		assertEquals("alipay,wxpay,unionpay", next.getStringExtra("pay_type"));
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}
}
