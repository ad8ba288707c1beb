package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obdario.control.crop.CropPhoto;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.start.ScreenTest;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

public class UserDetailActivityTest extends ScreenTest {

	@Test
	public void nicknameBirthdaySexAndAvatarCompleteTheProfileAndOpenTheMainScreen() throws Exception {
		Store.User user = account("0086", "13500000001", "secret01", false);
		start(LoginActivity.class);
		host.type("login_phone", "13500000001");
		host.type("login_password", "secret01");
		host.click("login_user_btn");
		assertTrue(host.top() instanceof UserDetailActivity);

		host.type("et_nickname", "小明");
		host.click("et_birthday");
		DatePickerDialog date = (DatePickerDialog) host.dialog();
		date.updateDate(1990, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.click("ll_man");
		host.click("control_customize_dialog_button_ok");
		host.click("imIcon");
		host.tap("本地图片");
		host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		assertTrue(host.top() instanceof CropPhoto);
		host.click("crop_confirm");
		assertTrue(host.view("next_button").isEnabled());
		host.click("next_button");

		assertTrue(host.top() instanceof MainTabActivity);
		assertEquals("小明", user.nickname);
		assertEquals("1990-5-6", user.birthday);
		assertEquals("1", user.gender);
		assertFalse(user.avatar.isEmpty());
		assertEquals(0, ApplicationBase.settings.getInt("isblank", 1));
		assertFalse(AppData.getBooleanData("isGirl", true));
	}

	private static File picture() throws Exception {
		File file = new File(ApplicationBase.ctx.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
