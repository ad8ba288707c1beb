/*
 * Opens ChooseRechargeWayActivity with one package's extras and taps Alipay twice. The first tap
 * uses PayTask's default status: the stub WalletArea must then hold one order for product "r6",
 * and no activity may start. The second tap sets PayTask's status to "9000" and expects
 * ChargeSuccessActivity carrying the package's coins.
 */
package com.obdario.more.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.obdario.start.ScreenTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.WalletArea;
import yueliao.weiling.R;

/** Paying for coins: an order is made on the server and handed to Alipay; only a paid answer leads to the success page. */
public class ChooseRechargeWayActivityTest extends ScreenTest {

	/**
	 * PayTask.resultStatus is static and so outlives a test. Restoring it here means every test
	 * starts with the status that leads to no success page.
	 */
	@After
	public void alipayCancelsAgain() {
		PayTask.resultStatus = "6001";
	}

	@Test
	public void anAlipayOrderLeadsToTheSuccessPageOnlyWhenPaid() throws Exception {
		signedIn(user("me"));
		WalletArea wallet = (WalletArea) server.areaOf("pay.app.example");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseRechargeWayActivity.class);
		intent.putExtra("goldcoin", "60金币").putExtra("money", "6元").putExtra("id", "r6")
				.putExtra("pay_type", "alipay,wxpay,unionpay");
		ChooseRechargeWayActivity activity = Robolectric.buildActivity(ChooseRechargeWayActivity.class, intent).setup().get();

		activity.findViewById(R.id.rl_alipay).performClick();
		// The order reaches the server from a background request, so its arrival is polled.
		await(() -> wallet.orders.size() == 1);
		// The pause gives the pay call time to return, and idling the main looper then runs what
		// it posted there. Only after both does an empty started-activity queue prove that no
		// success page was opened.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The order's product is the "id" extra of the intent, here "r6".
		assertEquals("r6", wallet.orders.values().iterator().next().product);
		assertNull(shadowOf(activity).getNextStartedActivity()); // cancelled at Alipay: no success page

		PayTask.resultStatus = "9000";
		activity.findViewById(R.id.rl_alipay).performClick();
		// peek leaves the intent in the queue, so the getNextStartedActivity call below can still
		// take it.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChargeSuccessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("60金币", next.getStringExtra("goldcoin"));
	}
}
