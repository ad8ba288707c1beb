/*
 * Drives the settings page as a signed-in user, each test under its own mobile number. Toggling
 * do-not-disturb on its sub-page changes the label shown back on settings and the "not_disturb"
 * value the stub server keeps for the user. Quiet times chosen earlier must survive turning the
 * feature off and on again. Logging out must clear the stored user data, open the login screen and
 * send the close broadcast limited to the app's own package.
 */
package com.obdario.more.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdario.control.init.ApplicationBase;
import com.obdario.start.ScreenTest;
import com.obdario.view.activity.LoginActivity;
import com.obdario.view.activity.SetNotDisturbActivity;

import org.junit.Test;

import stubserver.Store;

/** The settings page: the do-not-disturb state it shows, and logging out. */
public class MoreSettingActivityTest extends ScreenTest {

	/**
	 * Each test passes its own mobile number, so every test gets a fresh account.
	 */
	private Store.User signIn(String mobile) {
		return logIn(account("0086", mobile, "secret03", true));
	}

	@Test
	public void doNotDisturbIsSavedOnTheServerAndShownAgain() {
		Store.User me = signIn("13600000003");
		start(MoreSettingActivity.class);
		assertEquals("未开启", ((TextView) host.view("text_disturb_text")).getText().toString());

		// Toggling the sound option on the sub-page and going back must change the label from
		// "未开启" to "陌生人" and store "1" on the server.
		host.click("receive_not_disturb_layout");
		assertTrue(host.top() instanceof SetNotDisturbActivity);
		host.click("receive_not_disturb_sound_layout");
		host.back();

		assertTrue(host.top() instanceof MoreSettingActivity);
		assertEquals("陌生人", ((TextView) host.view("text_disturb_text")).getText().toString());
		assertEquals("1", me.settings.get("not_disturb"));
		host.click("receive_not_disturb_layout");
		assertTrue(((CheckBox) host.view("receive_not_disturb_sound_checkbox")).isChecked());
	}

	@Test
	public void quietTimesSetBeforeComeBackWhenDoNotDisturbIsTurnedOnAgain() {
		signIn("13600000013");
		start(MoreSettingActivity.class);
		host.click("receive_not_disturb_layout");
		host.click("receive_not_disturb_sound_layout");
		// A 23:30 start is set, the feature is turned off and on again, and the start time must
		// still read 23:30.
		host.click("use_not_disturb_sound_layout_time");
		host.set("23:30");
		host.back();
		host.click("receive_not_disturb_layout");
		host.click("receive_not_disturb_sound_layout");
		host.back();

		host.click("receive_not_disturb_layout");
		assertEquals("23:30", ((TextView) host.view("not_disturb_time_start_text")).getText().toString());
	}

	@Test
	public void logoutForgetsTheUserAndOpensLogin() {
		signIn("13600000004");
		start(MoreSettingActivity.class);
		host.click("rl_login_out");
		host.click("control_customize_dialog_button_ok");

		assertTrue(host.top() instanceof LoginActivity);
		assertNull(ApplicationBase.userLoginInfo);
		assertNull(ApplicationBase.userInfo);
		// the main screen is told to close by a broadcast that stays inside the app
		Intent close = null;
		// The loop keeps the last close.maintab broadcast sent; it must be addressed to the app's
		// own package.
		for (Intent sent : shadowOf(ApplicationBase.ctx).getBroadcastIntents()) {
			close = "yueliao.weiling.close.maintab".equals(sent.getAction()) ? sent : close;
		}
		assertEquals(ApplicationBase.ctx.getPackageName(), close.getPackage());
	}
}
