/*
 * Follows photo verification from the verification button through the host's camera picture and
 * the cropper to the preview screen. It then uploads twice: once with the server token changed so
 * the upload is refused, once with the token restored. The accepted upload stores the photo on the
 * user, sets avatar_verify to 3 on the server and in the app's user info, and leaves the preview.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdario.control.crop.CropPhoto;
import com.obdario.control.init.ApplicationBase;
import com.obdario.start.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Photo verification: a camera photo, cropped, sent to the server for checking. */
public class SetYourPhotoActivityTest extends ScreenTest {

	@Test
	public void theCroppedCameraPhotoIsSentForVerification() throws Exception {
		Store.User me = logIn(account("0086", "13600000012", "secret12", true));

		start(SetYourPhotoActivity.class);
		host.click("btn_Auth_photo");
		host.picture();
		assertTrue(host.top() instanceof CropPhoto);
		host.click("crop_confirm");
		assertTrue(host.top() instanceof ShowYourPhotoActivity);

		// a refused upload closes the loading dialog and says why; the photo can be sent again
		String token = me.token;
		// Only the server's copy changes, so the token the app sends no longer matches.
		me.token = "expired";
		host.click("btn_Auth_photo");
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof ShowYourPhotoActivity);
		assertTrue(host.dialog() == null);
		me.token = token;
		host.click("btn_Auth_photo");
		assertFalse(me.auth_photo.isEmpty());
		assertEquals("3", me.avatar_verify);
		assertEquals("3", ApplicationBase.userInfo.getAvatar_verify());
		assertFalse(host.top() instanceof ShowYourPhotoActivity);
	}
}
