/*
 * Walks the password recovery reached through the login screen's textLock link. A registered phone
 * goes through a confirm dialog to the code and new-password screen. There a five-character
 * password is refused with a toast, and an eight-character one logs in, is saved on the server and
 * stores the user's token. An unregistered phone gets a dialog whose OK opens RegisterActivity.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;
import com.obdario.view.Container_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class FindPasswodActivityTest extends ScreenTest {

	@Test
	public void aRegisteredPhoneGetsACodeAndTheNewPasswordLogsIn() {
		Store.User user = account("0086", "13600000001", "oldpass1", true);
		start(LoginActivity.class);
		host.click("textLock");
		// These screens are views inside Container_Activity, so the test checks GetMainView rather
		// than the top activity.
		assertTrue(((Container_Activity) host.top()).GetMainView() instanceof FindPasswodActivity);
		host.type("user_find_password_number", "13600000001");
		host.click("find_password_next_button");
		host.click("control_customize_dialog_button_ok");
		assertTrue(((Container_Activity) host.top()).GetMainView() instanceof FindPasLoginActivity);

		host.type("user_find_pwd_number", AppHost.lastCode());
		host.type("user_find_pwd_newpas", "12345");
		host.click("find_pwd_view_info_button");
		assertEquals("密码只能为6-12位", ShadowToast.getTextOfLatestToast());
		host.type("user_find_pwd_newpas", "newpass1");
		host.click("find_pwd_view_info_button");

		assertTrue(host.top() instanceof MainTabActivity);
		// The server now holds the new password, and the app stored the token the server gave this
		// user.
		assertEquals("newpass1", user.password);
		assertEquals(user.token, token());
	}

	@Test
	public void anUnregisteredPhoneIsOfferedRegistration() {
		start(LoginActivity.class);
		host.click("textLock");
		host.type("user_find_password_number", "13600000002");
		host.click("find_password_next_button");
		assertTrue(AppHost.texts(host.dialog().getWindow().getDecorView()).contains("手机号码未注册"));
		host.click("control_customize_dialog_button_ok");
		assertTrue(host.top() instanceof RegisterActivity);
	}
}
