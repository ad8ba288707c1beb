/*
 * A VIP with a stored position turns on the first privacy switch and leaves the screen. The test
 * then polls until the server's hidden_position setting is "1". It then signs in as another user,
 * opens the VIP's profile and finds the distance text empty.
 */
package com.obdario.more.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.start.ScreenTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** A VIP's privacy switch reaches the server, and others then see it in effect. */
public class VipRightsSettingsActivityTest extends ScreenTest {

	@Test
	public void aVipHidingHisPositionShowsNoDistanceToOthers() throws Exception {
		Store.User me = account("0086", "13600001506", "secret", true);
		// VIP level 1 and a latitude and longitude give the profile a position that would
		// otherwise produce a distance.
		me.vip_level = "1";
		me.lat = "39.9";
		me.lng = "116.4";
		logIn(me);

		start(VipRightsSettingsActivity.class);
		// the first switch: 隐藏位置
		((CheckBox) host.view("checkBox")).setChecked(true);
		host.back();
		// The setting is saved after the screen is left, so it is polled up to 50 times, 100 ms
		// apart (about 5 s).
		for (int i = 0; i < 50 && !"1".equals(me.settings.get("hidden_position")); i++)
			Thread.sleep(100);
		assertEquals("1", me.settings.get("hidden_position"));

		// her phone opens my profile
		signedIn(user("her"));
		host.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class).putExtra("userid", me.userid));
		// The nickname shows the profile has loaded, so the empty distance below comes from the
		// hidden position and not from an empty screen.
		assertEquals("n13600001506", ((TextView) host.view("tv_nickname")).getText().toString());
		assertEquals("", ((TextView) host.view("tv_distance")).getText().toString());
	}
}
