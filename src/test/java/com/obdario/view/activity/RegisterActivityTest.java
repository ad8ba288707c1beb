/*
 * Walks the phone sign-up flow. The number page asks for a code and shows the code page inside a
 * Container_Activity. The code the host last received creates the account, and the user lands on
 * the detail page with the new token and password stored. A too-short number gets a toast. A
 * registered number goes to login with a notice. An account made while the code page is open turns
 * the code step into a login in the same country.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obdario.control.init.ApplicationBase;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;
import com.obdario.view.Container_Activity;
import com.obdario.view.ViewEventTag;
import com.obdario.view.ViewInstance;
import com.obdario.view.ViewIntent;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class RegisterActivityTest extends ScreenTest {

	@Test
	public void aPhoneGetsACodeAndTheCodeMakesTheAccountAndLogsIn() {
		start(RegisterActivity.class);
		host.type("user_register_number", "13700000001");
		host.click("view_pay_privilege_info_button");
		assertTrue(((Container_Activity) host.top()).GetMainView() instanceof RegisLoginActivity);

		// The code the host last received is the valid code for this number; submitting it is what
		// creates the account.
		host.type("user_register_login_number", AppHost.lastCode());
		host.click("register_login_view_info_button");

		assertTrue(host.top() instanceof UserDetailActivity);
		assertTrue(host.top().getIntent().getBooleanExtra("isRegister", false));
		// Phones are keyed as country, a space, then the number. No country was picked, so the
		// account was made under 0086.
		Store.User user = server.store.phones.get("0086 13700000001");
		assertEquals(user.token, token());
		assertEquals(user.password, SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("setPassword"));
	}

	@Test
	public void theCodeFromTheSmsIsFilledInAndSent() {
		start(RegisterActivity.class);
		host.type("user_register_number", "13700000002");
		host.click("view_pay_privilege_info_button");

		// Simulates the SMS arriving. The broadcast carries the code, and the code page submits it
		// without any click.
		BoardCastManager.checkRegister(AppHost.lastCode());
		host.settle();

		assertTrue(host.top() instanceof UserDetailActivity);
		assertEquals(server.store.phones.get("0086 13700000002").token, token());
	}

	@Test
	public void aShortPhoneIsRefusedAndARegisteredOneGoesToLoginWithIt() {
		account("0086", "13700000003", "secret03", true);
		start(RegisterActivity.class);
		// Seven digits are refused with a toast, and the number page stays on top.
		host.type("user_register_number", "1370000");
		host.click("view_pay_privilege_info_button");
		assertEquals("请输入有效号码", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof RegisterActivity);

		host.type("user_register_number", "13700000003");
		host.click("view_pay_privilege_info_button");
		assertTrue(host.top() instanceof LoginActivity);
		TextView registered = (TextView) host.view("tv_isRegister");
		assertEquals(View.VISIBLE, registered.getVisibility());
		assertTrue(registered.getText().toString().contains("13700000003"));
	}

	@Test
	public void anAccountMadeMeanwhileSendsTheCodePageToLoginWithTheSameCountry() {
		Intent intent = ViewIntent.RegisLogin("0044", "7700900999");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NEW_TASK is required because the start comes from the application context, not from an
		// activity.
		ViewInstance.StartActivity(ViewEventTag.RegisLoginActivity, ApplicationBase.ctx, intent);
		host.settle();
		// Created only after the code page is open, so the submit finds the number taken. The
		// arbitrary 123456 still leads to login, keeping country 0044 for the password login.
		account("0044", "7700900999", "secret99", true);

		host.type("user_register_login_number", "123456");
		host.click("register_login_view_info_button");
		assertTrue(host.top() instanceof LoginActivity);
		host.type("login_password", "secret99");
		host.click("login_user_btn");

		assertTrue(host.top() instanceof MainTabActivity);
		assertEquals(server.store.phones.get("0044 7700900999").token, token());
	}
}
