/*
 * Opens CallChargeSetActivity for a signed-in user and waits for the five price rows loaded from
 * the server. It checks that row 0 is selected (the current price) and that row 3 is disabled for
 * lack of verification. It then picks row 2 and leaves by the left button, and waits until both
 * the stored user and ApplicationBase.userInfo hold the new goldcoin value "2".
 */
package com.obdario.more.view;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.obdario.control.init.ApplicationBase;
import com.obdario.more.entity.CallChargeSet;
import com.obdario.start.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;
import yueliao.weiling.R;

/** The call charge: the prices come from the server, and the one picked is set when the screen is left. */
public class CallChargeSetActivityTest extends ScreenTest {

	@Test
	public void thePricePickedIsSetOnTheServerWhenTheScreenIsLeftAndDearPricesNeedAVerifiedAvatar() throws Exception {
		Store.User me = signedIn(user("me"));

		CallChargeSetActivity activity = Robolectric.buildActivity(CallChargeSetActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_call_charge_set);
		// The prices arrive asynchronously, so the row count is polled rather than read once.
		await(() -> list.getAdapter().getCount() == 5);
		assertEquals("2", ((CallChargeSet) list.getAdapter().getItem(0)).getSelected()); // free, the price so far
		assertEquals("0", ((CallChargeSet) list.getAdapter().getItem(3)).getSelected()); // 5 coins: not verified

		// The click passes a freshly built view for position 2, with id 2, to the list's item
		// click handling.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		activity.findViewById(R.id.leftButton).performClick();
		// Both the stored server record and the in-app userInfo are awaited, so the price must
		// have been set remotely and also copied locally.
		await(() -> me.goldcoin.equals("2"));
		await(() -> "2".equals(ApplicationBase.userInfo.getGoldcoin()));
	}
}
