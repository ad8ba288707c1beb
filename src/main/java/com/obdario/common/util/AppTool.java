/*
 * Static helpers that read display metrics, either from a given context or from AppSetting's
 * application context. They convert dp and sp to pixels, give the screen size, place points on a
 * circle, and show or hide the soft keyboard.
 */
package com.obdario.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obdario.control.init.AppSetting;

/**
 * 尺寸换算、屏幕大小与软键盘。
 */
public class AppTool {

	/** 环绕中心排列的视图到中心的距离（dp） */
	private static final float ROUND_RADIUS_DP = 80f;

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 9.7 dp at
		// density 1.5 is 14.55, plus 0.5 is 15.05, which gives 15.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 不四舍五入的换算 */
	public static int dip2px2(Context context, float dpValue) {
		// Truncates instead: the same 9.7 dp at density 1.5 gives 14.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density);
	}

	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font-size setting, so the result changes with it.
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	private static DisplayMetrics metrics() {
		return AppSetting.ThisApplication.getResources().getDisplayMetrics();
	}

	/**
	 * 打开或关闭输入框的软键盘
	 * @param open true打开，false关闭
	 */
	public static void openKeyBordInput(Context context, EditText editText, boolean open) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (open) {
			// Focus comes first because showSoftInput acts on the view that has focus.
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding uses the window token, so the EditText does not need focus.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * 以(x0,y0)为圆心，返回角度angle（度，0为右方，90为正上方）处的点{x, y}
	 */
	public static Float[] getViewLocation(Float x0, Float y0, int angle) {
		// The radius is 80 dp in pixels, and y is subtracted because screen y grows downward. At
		// density 2, r is 160, so angle 90 around (100, 300) gives about (100, 140).
		float r = ROUND_RADIUS_DP * metrics().density;
		double rad = Math.toRadians(angle);
		return new Float[] { (float) (x0 + r * Math.cos(rad)), (float) (y0 - r * Math.sin(rad)) };
	}
}
