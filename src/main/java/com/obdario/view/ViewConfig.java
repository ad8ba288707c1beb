/*
 * Caches the screen's pixel size and density from the system display metrics on first use and
 * converts design sizes to pixels with them. It also shares two LinearLayout parameter objects,
 * one for fill and one for wrap layouts.
 */
package com.obdario.view;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.obdario.control.util.Size;

/**
 * 屏幕尺寸与公用布局参数。checkViewConfigInit 在首个界面创建时读取屏幕信息。
 */
public class ViewConfig {

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private static float density = 1f;

	public static LinearLayout.LayoutParams g_publicFillLayoutParms = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	public static LinearLayout.LayoutParams g_publicWraphLayoutParmes = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * 读取屏幕宽高和密度，已读取过则不再读取
	 */
	public static void checkViewConfigInit() {
		// A zero width or height means the metrics have not been read yet; once both are set,
		// later calls skip the lookup.
		if (screenWidth == 0 || screenHeight == 0) {
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			density = dm.density;
		}
	}

	/**
	 * 设计尺寸(dp)换算为当前屏幕的像素
	 */
	public static int GetScreenScaleSize(int size) {
		checkViewConfigInit();
		// For example, 15 at density 1.5 gives 22.5, which rounds to 23 pixels.
		return Math.round(size * density);
	}

	public static Size GetScreenSize() {
		checkViewConfigInit();
		return new Size(screenWidth, screenHeight);
	}
}
