/*
 * Sends feedback from the feedback screen. An empty description is refused with a toast. A filled
 * one reaches the setting area as one entry of user id, the contact in brackets, then the text,
 * after which the screen thanks the user and finishes.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obdario.start.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.SettingArea;
import stubserver.Store;

/** Feedback reaches the server with the way to reach the user. */
public class SetFanngkActivityTest extends ScreenTest {

	@Test
	public void feedbackIsSentAndThanked() {
		Store.User me = logIn(account("0086", "13600000008", "secret08", true));

		Activity screen = start(SetFanngkActivity.class);
		host.click("view_fangkuei_button_send");
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		host.type("editText_description", "语音有杂音");
		host.type("editText_contact", "qq 12345");
		host.click("view_fangkuei_button_send");

		SettingArea settings = (SettingArea) server.areaOf("setting.service.example");
		assertEquals(me.userid + " [qq 12345] 语音有杂音", settings.feedback.get(0));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}
