/*
 * Capitalized aliases for the inherited resource getters, plus current-time formatting and a
 * baseline calculation for vertically centered text.
 */
package com.obdario.control.util;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 资源读取（旧接口的方法名）、时间格式与文字绘制位置
 */
public class Function extends com.obdario.common.util.Function {

	public static String GetResourcesString(int resId, Object... formatArgs) {
		return getResourcesString(resId, formatArgs);
	}

	public static Drawable GetResourcesDrawable(int resId) {
		return getResourcesDrawable(resId);
	}

	public static int GetResourcesColor(int resId) {
		return getResourcesColor(resId);
	}

	/** 当前时间，如"2015-05-28 13:05:09" */
	public static String GetFormatDateTime() {
		// A new SimpleDateFormat is made on each call, since instances are not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/** 使paint画的一行文字在view中垂直居中的基线Y */
	public static float getViewCenterVertical_Y(View view, Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// fm.top is negative; e.g. height 100, top -30 and bottom 10 give 30 + 30 = 60, so the
		// glyphs span 30 to 70.
		return (view.getHeight() - (fm.bottom - fm.top)) / 2f - fm.top;
	}
}
