/*
 * Stateless singleton that shows short toasts built by MyToast on the application context. One
 * method keeps the default placement; the other moves the toast to the screen center.
 */
package com.obdario.control.util;

import android.view.Gravity;
import android.widget.Toast;

import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.AppSetting;

/**
 * 应用级的文字提示，显示在底部或中间
 */
public class MyToastUtil {

	private static MyToastUtil instance;

	public static synchronized MyToastUtil getInstance() {
		if (instance == null) {
			instance = new MyToastUtil();
		}
		return instance;
	}

	public void showToastOnButtom(String text) {
		MyToast.GetSystemToast(AppSetting.ThisApplication, text, Toast.LENGTH_SHORT).show();
	}

	public void showToastOnCenter(String text) {
		Toast toast = MyToast.GetSystemToast(AppSetting.ThisApplication, text, Toast.LENGTH_SHORT);
		// Gravity is set before show so that it takes effect.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
