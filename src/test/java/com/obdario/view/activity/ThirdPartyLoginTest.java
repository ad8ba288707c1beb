/*
 * Taps each third-party button on the login screen. Each tap must reach the detail page, with a
 * server account under that service's openid, a token held by the app, and a nickname starting
 * with the service's prefix.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obdario.start.ScreenTest;

import org.junit.Test;

import java.util.Map;

import stubserver.Store;

/** WeChat, QQ and Weibo sign-in (stand-ins that accept), then the app's own login by openid. */
public class ThirdPartyLoginTest extends ScreenTest {

	@Test
	public void eachSignInServiceLogsInTheAccountOfItsOpenid() {
		// Each row is button id, openid type, expected nickname start. The empty start for wx
		// matches any nickname.
		String[][] services = { { "login_button_wx", "wx", "" }, { "login_button_qq", "qq", "QQ" },
				{ "login_button_default", "sina", "weibo" } };
		for (String[] service : services) {
			start(LoginActivity.class);
			host.click(service[0]);

			assertTrue(service[1], host.top() instanceof UserDetailActivity);
			Store.User user = signedIn(service[1]);
			assertNotNull(service[1], user);
			assertEquals(user.token, token());
			String nickname = ((TextView) host.view("et_nickname")).getText().toString();
			assertTrue(nickname, nickname.startsWith(service[2]));
		}
	}

	/**
	 * Returns the first store entry keyed by the type and a space, or null when no sign-in of that
	 * type reached the server.
	 */
	private static Store.User signedIn(String type) {
		for (Map.Entry<String, Store.User> e : server.store.openids.entrySet()) {
			if (e.getKey().startsWith(type + " "))
				return e.getValue();
		}
		return null;
	}
}
