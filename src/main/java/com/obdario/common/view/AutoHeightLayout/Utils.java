/*
 * AutoHeightLayout writes here on each detected keyboard pop and reads here when a panel is
 * attached. The value lives in a private SharedPreferences file.
 */
package com.obdario.common.view.AutoHeightLayout;

import android.content.Context;

/**
 * 软键盘高度：记住最近一次量到的高度，没量到过时按 240dp 估算。
 */
public class Utils {

	private static final String PREFS = "auto_height_layout";
	private static final String KEY_KEYBOARD_HEIGHT = "def_keyboard_height";

	/** 软键盘高度（像素） */
	public static int getDefKeyboardHeight(Context context) {
		// 240dp in pixels, rounded to the nearest pixel by +0.5; for example, density 1.33 gives
		// 319.2 + 0.5 = 319.7, which truncates to 319.
		int def = (int) (240 * context.getResources().getDisplayMetrics().density + 0.5f);
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_KEYBOARD_HEIGHT, def);
	}

	/** 记下量到的软键盘高度（像素） */
	public static void setDefKeyboardHeight(Context context, int height) {
		// apply writes to disk in the background, but the in-memory value is updated at once, so
		// the next read sees it.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
	}
}
