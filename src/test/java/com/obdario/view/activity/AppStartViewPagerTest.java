/*
 * Checks where launching leads. On a first run the guide shows four dots, the last one focused on
 * page 3. Its register button opens RegisterActivity, and back returns to the guide. With isFirst
 * set, a launch goes to LoginActivity while no token is stored, to UserDetailActivity with a token
 * and isblank 1, and to MainTabActivity with isblank 0.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdario.control.init.ApplicationBase;
import com.obdario.start.ScreenTest;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.Test;

import yueliao.weiling.R;

public class AppStartViewPagerTest extends ScreenTest {

	@Test
	public void theFirstRunShowsTheGuideWithItsDotsAndItsLastPageLeadsToRegistration() {
		host.launch();
		assertTrue(host.top() instanceof AppStartViewPager);
		LinearLayout dots = (LinearLayout) host.view("viewpager_ll");
		assertEquals(4, dots.getChildCount());
		host.page("vp", 3);
		for (int i = 0; i < 4; i++) {
			int dot = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			// getCreatedFromResId tells which drawable a dot was made from; only index 3 may be
			// point_focus.
			assertEquals(i == 3 ? R.drawable.point_focus : R.drawable.point_normal, dot);
		}

		host.click("start_register");
		assertTrue(host.top() instanceof RegisterActivity);
		host.back();
		assertTrue(host.top() instanceof AppStartViewPager);
	}

	@Test
	public void laterRunsGoByTheStoredTokenAndProfile() {
		// Setting isFirst to true is what makes the launch skip the guide.
		ApplicationBase.settings.edit().putBoolean("isFirst", true).commit();
		host.launch();
		assertTrue(host.top() instanceof LoginActivity);
		// That same launch has started both services.
		assertTrue(host.startedServices().contains(AppStartViewPager.GetFirstService.class.getName()));
		assertTrue(host.startedServices().contains(AppStartViewPager.GetGKIntentService.class.getName()));

		SharePreferenceHelp.getInstance(ApplicationBase.ctx).setStringValue("token", "t");
		ApplicationBase.settings.edit().putInt("isblank", 1).commit();
		host.launch();
		assertTrue(host.top() instanceof UserDetailActivity);

		ApplicationBase.settings.edit().putInt("isblank", 0).commit();
		host.launch();
		assertTrue(host.top() instanceof MainTabActivity);
	}
}
