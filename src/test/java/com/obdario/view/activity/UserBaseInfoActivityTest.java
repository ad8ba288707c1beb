/*
 * Walks the own profile form reached from the "me" tab and opens each picker screen, checking what
 * every picker writes back into the form. Saving the form is checked on the stub server's stored
 * user, read directly, not through the app. Two tests delete a selection inside a text field and
 * check the remaining text. One test leaves the form unsaved and checks that the in-memory profile
 * keeps the server's nickname.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.obdario.control.init.ApplicationBase;
import com.obdario.more.view.SetInterestActivity;
import com.obdario.more.view.SetJobActivity;
import com.obdario.start.ScreenTest;

import org.junit.Test;

import stubserver.Store;

/** Editing the own profile through its picker screens, then saving it on the server. */
public class UserBaseInfoActivityTest extends ScreenTest {

	@Test
	public void nicknameAreaSignatureJobAndHobbyArePickedAndSaved() {
		Store.User me = logIn(account("0086", "13600000009", "secret09", true));
		host.tap("我");
		host.click("more_not_finish_info");
		assertTrue(host.top() instanceof UserBaseInfoActivity);

		host.click("nick_layout");
		assertTrue(host.top() instanceof SetNickName);
		host.type("et_input", "阿明");
		// The nickname screen confirms with button_right, while the signature and hobby screens
		// confirm with button_left.
		host.click("button_right");
		assertEquals("阿明", text("et_nickname"));

		// the area picker closed without a choice changes nothing
		host.click("location_layout");
		host.click("button_right");
		assertTrue(host.top() instanceof UserBaseInfoActivity);
		assertEquals("阿明", text("et_nickname"));
		host.click("location_layout");
		// Choosing a province and then a city returns straight to the form, which joins them with
		// a space; on save they are split into province and city.
		host.tap("广东");
		host.tap("深圳");
		assertTrue(host.top() instanceof UserBaseInfoActivity);
		assertEquals("广东 深圳", text("et_location"));

		host.click("job_layout");
		assertTrue(host.top() instanceof SetJobActivity);
		// The category and the job inside it are joined with "-".
		host.tap("金融保险");
		host.tap("银行");
		assertEquals("金融保险-银行", text("tv_job"));

		host.click("signature_layout");
		assertTrue(host.top() instanceof SetSignatureActivity);
		host.type("et_input", "听风的歌");
		host.click("button_left");
		assertEquals("听风的歌", text("et_signature"));

		host.click("interest_layout");
		assertTrue(host.top() instanceof SetInterestActivity);
		host.type("et_input", "爬山");
		host.click("button_left");
		assertEquals("爬山", text("et_interest"));

		// button_right on the form saves the profile to the server, so the fields are compared on
		// the stub server's user.
		host.click("button_right");
		assertEquals("阿明", me.nickname);
		assertEquals("广东", me.province);
		assertEquals("深圳", me.city);
		assertEquals("金融保险-银行", me.job);
		assertEquals("爬山", me.hobby);
		assertEquals("听风的歌", me.signtext);
	}

	@Test
	public void selectedHobbyTextIsDeletedWhole() {
		// The hobby is put on the server before login, so the field opens filled with "爬山游泳".
		Store.User me = account("0086", "13600000008", "secret08", true);
		me.hobby = "爬山游泳";
		logIn(me);
		host.tap("我");
		host.click("more_not_finish_info");
		host.click("interest_layout");
		((EditText) host.view("et_input")).getText().delete(2, 4);
		host.click("button_left");
		// Deleting positions 2 to 4 of "爬山游泳" removes "游泳" in one go, leaving "爬山".
		assertEquals("爬山", text("et_interest"));
	}

	@Test
	public void aSelectionDeletedFromTheSignatureGoesWhole() {
		logIn(account("0086", "13600000019", "secret19", true));
		host.tap("我");
		host.click("more_not_finish_info");
		host.click("signature_layout");
		host.type("et_input", "听风的歌");
		((EditText) host.view("et_input")).getText().delete(1, 3);
		host.click("button_left");
		// Deleting positions 1 to 3 of "听风的歌" removes "风的", leaving "听歌".
		assertEquals("听歌", text("et_signature"));
	}

	@Test
	public void aNicknameLeftUnsavedStaysOutOfMyProfile() {
		logIn(account("0086", "13600000029", "secret29", true));
		// as the photo verification page opens it, with no user handed in
		start(UserBaseInfoActivity.class);
		host.click("nick_layout");
		host.type("et_input", "阿明");
		host.click("button_right");
		host.click("button_left");
		host.click("control_customize_dialog_button_cancel");
		// account(...) with a completed profile sets the nickname to "n" plus the mobile, and the
		// typed nickname must not replace it.
		assertEquals("n13600000029", ApplicationBase.userInfo.getNickname());
	}

	/**
	 * Reads the current text of a TextView on the top screen by its id name.
	 */
	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}
}
