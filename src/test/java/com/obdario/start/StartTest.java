/*
 * Goes through the start as a user does: registering by SMS code with a profile and a cropped
 * avatar, cancelling a later avatar pick, and logging out then launching again. Each test runs on
 * ScreenTest's fresh host and stub server. Each checks both the top screen and what the server's
 * Store or the app's settings now hold. registerAndPickAnAvatar stops before the profile's next
 * button, which each test presses itself.
 */
package com.obdario.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calmevik.sip.SipManager;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.crop.CropPhoto;
import com.obdario.view.activity.LoginActivity;
import com.obdario.view.activity.MainTabActivity;
import com.obdario.view.activity.UserDetailActivity;

import org.junit.Test;

import stubserver.Store;

/** The start as a user goes through it: from the launcher to the main screen, and out again. */
public class StartTest extends ScreenTest {

	@Test
	public void aNewUserRegistersWithAPickedAvatarAndReachesTheMainScreen() {
		registerAndPickAnAvatar("13900000001");
		host.click("next_button");

		// The profile reached the server as entered: the birthday as picked, gender "2" for the
		// ll_women choice, and an avatar from the crop. isblank 0 and isGirl true are what the app
		// kept afterwards.
		assertTrue(host.top() instanceof MainTabActivity);
		Store.User user = server.store.phones.get("0086 13900000001");
		assertEquals("小红", user.nickname);
		assertEquals("1992-3-4", user.birthday);
		assertEquals("2", user.gender);
		assertFalse(user.avatar.isEmpty());
		assertEquals(0, ApplicationBase.settings.getInt("isblank", 1));
		assertTrue(AppData.getBooleanData("isGirl", false));
	}

	@Test
	public void anAvatarPickCancelledLeavesTheUploadedAvatarToBeSaved() {
		registerAndPickAnAvatar("13900000011");
		Store.User user = server.store.phones.get("0086 13900000011");
		// The avatar uploaded by the first crop; the cancelled second pick must leave it as the
		// one that next_button saves.
		String uploaded = user.avatar_large;
		host.click("imIcon");
		host.tap("本地图片");
		host.answer(Activity.RESULT_CANCELED, null);
		host.click("next_button");

		assertTrue(host.top() instanceof MainTabActivity);
		assertEquals(uploaded, user.avatar_large);
	}

	@Test
	public void aStartAfterLogoutShowsTheLoginPage() {
		account("0086", "13900000002", "secret02", true);
		host.launch();
		// Page 3 is the last of the guide's four pages, where the start_login and start_register
		// buttons are.
		host.page("vp", 3);
		host.click("start_login");
		host.type("login_phone", "13900000002");
		host.type("login_password", "secret02");
		host.click("login_user_btn");
		assertTrue(host.top() instanceof MainTabActivity);
		assertTrue(SipManager.getInstance().isLogin());

		// Goes to the tab by its label, then to the settings row and the logout row, and confirms
		// the dialog.
		host.tap("我");
		host.click("tableRow_set");
		host.click("rl_login_out");
		host.click("control_customize_dialog_button_ok");
		assertTrue(host.top() instanceof LoginActivity);
		assertFalse(SipManager.getInstance().isLogin());

		// A launch after logout must not go by a stale token: it lands on LoginActivity and the
		// stored token is empty.
		host.launch();
		assertTrue(host.top() instanceof LoginActivity);
		assertEquals("", token());
	}

	/** Registers the phone by SMS code, fills in her profile and crops a picture from the gallery. */
	private void registerAndPickAnAvatar(String phone) {
		host.launch();
		host.page("vp", 3);
		host.click("start_register");
		host.type("user_register_number", phone);
		host.click("view_pay_privilege_info_button");
		// The code the stub server printed for this phone is typed in as the SMS code.
		host.type("user_register_login_number", AppHost.lastCode());
		host.click("register_login_view_info_button");
		assertTrue(host.top() instanceof UserDetailActivity);

		host.type("et_nickname", "小红");
		host.click("et_birthday");
		// Fills in the date picker opened by et_birthday and presses OK; the server later holds it
		// as 1992-3-4.
		host.set("1992-3-4");
		host.click("ll_women");
		host.click("control_customize_dialog_button_ok");
		host.click("imIcon");
		host.tap("本地图片");
		// Answers the gallery request opened by the tap, which leads to the crop screen.
		host.picture();
		assertTrue(host.top() instanceof CropPhoto);
		host.click("crop_confirm");
	}
}
