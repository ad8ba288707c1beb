package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.obdario.common.activity.UserAccountErrorDialog;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.start.ScreenTest;

import org.junit.Test;

public class MainTabActivityTest extends ScreenTest {

	@Test
	public void closingTheMainScreenGoesToLoginWithTheAccountError() {
		Activity main = start(MainTabActivity.class);
		BoardCastManager.gotoLogin("账号已在别处登录");
		host.settle();

		assertTrue(main.isFinishing());
		assertTrue(host.top() instanceof UserAccountErrorDialog);
		assertEquals("账号已在别处登录", ((TextView) host.view("txt_gurad_contact")).getText().toString());
		host.click("layout_btn2");
		assertTrue(host.top() instanceof LoginActivity);
	}
}
