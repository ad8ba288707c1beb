package com.obdario.more.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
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
import stubserver.WalletArea;
import yueliao.weiling.R;

/** Paying for coins: an order is made on the server and handed to Alipay; only a paid answer leads to the success page. */
@RunWith(RobolectricTestRunner.class)
public class ChooseRechargeWayActivityTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
	}

	@After
	public void stopServer() {
		PayTask.resultStatus = "6001";
		server.stop();
	}

	@Test
	public void anAlipayOrderLeadsToTheSuccessPageOnlyWhenPaid() throws Exception {
		Store.User me = server.store.newUser(null);
		me.token = server.store.hex(32);
		SharePreferenceHelp help = SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
		help.setStringValue("userid", me.userid);
		help.setStringValue("token", me.token);
		WalletArea wallet = (WalletArea) server.areaOf("pay.app.example");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseRechargeWayActivity.class);
		intent.putExtra("goldcoin", "60金币").putExtra("money", "6元").putExtra("id", "r6")
				.putExtra("pay_type", "alipay,wxpay,unionpay");
		ChooseRechargeWayActivity activity = Robolectric.buildActivity(ChooseRechargeWayActivity.class, intent).setup().get();

		activity.findViewById(R.id.rl_alipay).performClick();
		await(() -> wallet.orders.size() == 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("r6", wallet.orders.values().iterator().next().product);
		assertNull(shadowOf(activity).getNextStartedActivity()); // cancelled at Alipay: no success page

		PayTask.resultStatus = "9000";
		activity.findViewById(R.id.rl_alipay).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChargeSuccessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("60金币", next.getStringExtra("goldcoin"));
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}
}
