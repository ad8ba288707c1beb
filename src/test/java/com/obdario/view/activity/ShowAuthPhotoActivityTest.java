/*
 * Sets up an account with avatar_verify 1 and an auth photo on the file host. Tapping the
 * verification row on the me tab must open the photo screen titled with the nickname. The screen
 * keeps the fetched URL in the AuthPhotoPath preference, and its right button leads to taking a
 * new photo.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obdario.control.init.ApplicationBase;
import com.obdario.start.ScreenTest;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.Test;

import stubserver.Store;

/** A verified user sees his verification photo, fetched once from the server, and may take a new one. */
public class ShowAuthPhotoActivityTest extends ScreenTest {

	@Test
	public void theVerifiedPhotoIsFetchedAndKept() {
		Store.User me = account("0086", "13600000013", "secret13", true);
		me.avatar_verify = "1";
		me.auth_photo = "http://" + Store.FILE_HOST + "/auth/7.jpg";
		logIn(me);
		host.tap("我");
		host.click("rl_yourself_photo");

		assertTrue(host.top() instanceof ShowAuthPhotoActivity);
		assertEquals(me.nickname + "的认证", ((TextView) host.view("tv_title_center")).getText().toString());
		// Settles up to 20 times while the preference is still empty, since it is filled only
		// after the screen opens.
		for (int i = 0; i < 20 && SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("AuthPhotoPath").isEmpty(); i++)
			host.settle();
		assertEquals(me.auth_photo, SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("AuthPhotoPath"));
		host.click("button_right");
		assertTrue(host.top() instanceof SetYourPhotoActivity);
	}
}
