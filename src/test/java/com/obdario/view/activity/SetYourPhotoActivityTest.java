package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.obdario.control.crop.CropPhoto;
import com.obdario.control.init.ApplicationBase;
import com.obdario.start.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

/** Photo verification: a camera photo, cropped, sent to the server for checking. */
public class SetYourPhotoActivityTest extends ScreenTest {

	@Test
	public void theCroppedCameraPhotoIsSentForVerification() throws Exception {
		Store.User me = account("0086", "13600000012", "secret12", true);
		start(LoginActivity.class);
		host.type("login_phone", "13600000012");
		host.type("login_password", "secret12");
		host.click("login_user_btn");

		start(SetYourPhotoActivity.class);
		host.click("btn_Auth_photo");
		Intent camera = host.outsideRequests().get(host.outsideRequests().size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		takePhoto((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		host.answer(Activity.RESULT_OK, null);
		assertTrue(host.top() instanceof CropPhoto);
		host.click("crop_confirm");
		assertTrue(host.top() instanceof ShowYourPhotoActivity);

		// a refused upload closes the loading dialog and says why; the photo can be sent again
		String token = me.token;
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

	/** What the camera app does: writes its photo where it was asked to. */
	private static void takePhoto(Uri output) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffcc8844);
		FileOutputStream out = new FileOutputStream(new File(output.getPath()));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
