/*
 * Tests the login screen against the stub server. They cover picking a country before logging in
 * and the SIP login that follows, and an incomplete profile sent to UserDetailActivity. They also
 * cover fields refused on the screen with no token stored, and the server's refusals: a wrong
 * password, a locked account and an unknown phone.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calmevik.sip.SipManager;
import com.obdario.common.activity.UserAccountErrorDialog;
import com.obdario.control.init.ApplicationBase;
import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class LoginActivityTest extends ScreenTest {

	@Test
	public void aPhoneWithItsCountryCodeAndPasswordLogsIn() {
		// SipManager.isLogin is static and not among the singletons ScreenTest resets, so this
		// test sets it to -1 itself before waiting for the SIP login.
		SipManager.isLogin = -1;
		Store.User done = account("0044", "7700900123", "secret77", true);
		start(LoginActivity.class);
		host.click("user_input_country_layout");
		assertTrue(host.top() instanceof CounryPositionActivity);
		host.type("autocomplete_chat_fans", "英国");
		// Item 1 of the list filtered by the typed text; the login screen then shows +44, matching
		// the account's area code 0044.
		host.item("selectCounry", 1);
		assertTrue(host.top() instanceof LoginActivity);
		assertEquals("+44", ((TextView) host.view("tv_select_country")).getText().toString());

		host.type("login_phone", "7700900123");
		host.type("login_password", "secret77");
		host.click("login_user_btn");

		assertTrue(host.top() instanceof MainTabActivity);
		assertEquals(done.token, token());
		assertEquals(done.userid, ApplicationBase.userLoginInfo.getUserid());
		// the new login registers with SIP
		for (long end = System.currentTimeMillis() + 10000; !SipManager.getInstance().isLogin() && System.currentTimeMillis() < end; )
			host.settle();
		// The loop above ends after 10 s without failing; this assertion is what fails if the SIP
		// login never came.
		assertTrue(SipManager.getInstance().isLogin());
	}

	@Test
	public void anIncompleteProfileGoesToTheProfileScreenAfterLogin() {
		// The account is made without a profile, so the login leads to the profile screen instead
		// of the main screen.
		logIn(account("0086", "13900000002", "secret02", false));
		assertTrue(host.top() instanceof UserDetailActivity);
	}

	@Test
	public void anEmptyOrInvalidFieldIsRefusedOnTheScreen() {
		start(LoginActivity.class);
		host.click("login_user_btn");
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		// A ten-digit number is refused first; then a valid number with a five-character password
		// is refused.
		host.type("login_phone", "1390000000");
		host.type("login_password", "secret02");
		host.click("login_user_btn");
		assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
		host.type("login_phone", "13900000003");
		host.type("login_password", "12345");
		host.click("login_user_btn");
		assertEquals("请输入6-12位密码", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof LoginActivity);
		assertEquals("", token());
	}

	@Test
	public void theServerRefusalsShowAsToastDialogOrAccountError() {
		// locked is set on the server's user after it is made, so its correct password still meets
		// a refusal.
		account("0086", "13900000004", "secret04", true).locked = true;
		account("0086", "13900000005", "secret05", true);
		start(LoginActivity.class);

		host.type("login_phone", "13900000005");
		host.type("login_password", "wrong555");
		host.click("login_user_btn");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof LoginActivity);

		host.type("login_phone", "13900000004");
		host.type("login_password", "secret04");
		host.click("login_user_btn");
		assertTrue(host.top() instanceof UserAccountErrorDialog);
		assertEquals("您的账号存在异常，已被限制登录", ((TextView) host.view("txt_gurad_contact")).getText().toString());
		// After layout_btn2 the next fields typed are the login screen's again.
		host.click("layout_btn2");

		host.type("login_phone", "13900000006");
		host.type("login_password", "secret06");
		host.click("login_user_btn");
		assertTrue(AppHost.texts(host.dialog().getWindow().getDecorView()).contains("手机号码未注册"));
		host.click("control_customize_dialog_button_ok");
		assertTrue(host.top() instanceof RegisterActivity);
		// The unknown phone is carried into the registration screen's number field.
		assertEquals("13900000006", ((TextView) host.view("user_register_number")).getText().toString());
	}
}
