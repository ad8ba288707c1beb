/*
 * Opens RechargeCoinsActivity and waits for the four coin packages from the server. It clicks the
 * price button in a fresh view of the first row, then checks that the started
 * ChooseRechargeWayActivity intent carries that package's id, coins, money and pay types. These
 * are the same extras ChooseRechargeWayActivityTest starts its screen with.
 */
package com.obdario.more.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obdario.start.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import yueliao.weiling.R;

/** Recharging: the coin packages come from the server; a package's price opens the choice of how to pay for it. */
public class RechargeCoinsActivityTest extends ScreenTest {

	@Test
	public void aPackageFromTheServerOpensThePaymentChoiceForIt() throws Exception {
		signedIn(user("me"));

		RechargeCoinsActivity activity = Robolectric.buildActivity(RechargeCoinsActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_goldcoin_recharge);
		// The packages load asynchronously, so the count is polled until all four are there.
		await(() -> list.getAdapter().getCount() == 4);
		// The adapter builds a new view for position 0 instead of using a laid-out child of the
		// list.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btn_recharge_price).performClick();

		// The started intent is read with no waiting, so the click must start the activity at
		// once.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChooseRechargeWayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("r6", next.getStringExtra("id"));
		assertEquals("60金币", next.getStringExtra("goldcoin"));
		assertEquals("6元", next.getStringExtra("money"));
		assertEquals("alipay,wxpay,unionpay", next.getStringExtra("pay_type"));
	}
}
