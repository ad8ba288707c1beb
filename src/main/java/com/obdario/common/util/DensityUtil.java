/*
 * Forwards to AppTool.dip2px, which rounds to the nearest pixel.
 */
package com.obdario.common.util;

import android.content.Context;

/**
 * dp与px换算
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return AppTool.dip2px(context, dpValue);
	}
}
