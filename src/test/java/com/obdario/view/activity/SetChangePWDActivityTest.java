/*
 * With the isFirstRegiser preference set to 1, logout from the settings screen must pass through
 * the password page first. The new password replaces the server's copy, the session info is
 * cleared, and logging in with the phone and the new password reaches the main tab.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdario.control.init.ApplicationBase;
import com.obdario.more.view.MoreSettingActivity;
import com.obdario.start.ScreenTest;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.Test;

import stubserver.Store;

/** A user who never set his own password sets one on logout, then logs in with it. */
public class SetChangePWDActivityTest extends ScreenTest {

	@Test
	public void theNewPasswordIsKeptOnTheServerAndLogsIn() {
		Store.User me = logIn(account("0086", "13600000002", "secret02", true));
		// Set after logIn, so it is this value, not the login itself, that sends logout to the
		// password page instead of straight to login.
		SharePreferenceHelp.getInstance(ApplicationBase.ctx).setStringValue("isFirstRegiser", "1");

		start(MoreSettingActivity.class);
		host.click("rl_login_out");
		assertTrue(host.top() instanceof SetChangePWDActivity);
		host.type("user_find_pwd_newpas", "abcdef123456");
		host.click("change_password_comit");

		assertEquals("abcdef123456", me.password);
		assertTrue(host.top() instanceof LoginActivity);
		assertNull(ApplicationBase.userLoginInfo);
		host.type("login_phone", "13600000002");
		host.type("login_password", "abcdef123456");
		host.click("login_user_btn");
		assertTrue(host.top() instanceof MainTabActivity);
	}
}
