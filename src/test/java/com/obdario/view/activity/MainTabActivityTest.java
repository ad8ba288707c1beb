/*
 * Drives the main tab screen through app broadcasts. A forced return to login must finish the main
 * screen and show the account error dialog, whose second button leads to login. A new-message
 * intent must open on the chat tab, and the tab-three broadcast must switch a signed-in man to the
 * match page for men.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obdario.chat.activity.RecentChatActivity;
import com.obdario.common.activity.UserAccountErrorDialog;
import com.obdario.match.activity.BoyStartMatchActivity;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.start.ScreenTest;

import org.junit.Test;

public class MainTabActivityTest extends ScreenTest {

	@Test
	public void closingTheMainScreenGoesToLoginWithTheAccountError() {
		Activity main = start(MainTabActivity.class);
		// The text passed here is what the dialog's txt_gurad_contact view must show word for
		// word.
		BoardCastManager.gotoLogin("账号已在别处登录");
		host.settle();

		assertTrue(main.isFinishing());
		assertTrue(host.top() instanceof UserAccountErrorDialog);
		assertEquals("账号已在别处登录", ((TextView) host.view("txt_gurad_contact")).getText().toString());
		host.click("layout_btn2");
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void aNewMessageOpensTheChatTabAndAManGetsTheMatchPageForMen() {
		logIn(account("0086", "13600000014", "secret14", true));
		MainTabActivity main = (MainTabActivity) host.start(new Intent(ApplicationBase.ctx, MainTabActivity.class).putExtra("newMessage", true));
		assertTrue(main.getCurrentActivity() instanceof RecentChatActivity);
		// The action string must be the one MainTabActivity listens for. It is sent through the
		// activity itself, and the host settles before the current page is checked.
		main.sendBroadcast(new Intent("yueliao.weiling.show.main.tab3"));
		host.settle();
		assertTrue(main.getCurrentActivity() instanceof BoyStartMatchActivity);
	}
}
