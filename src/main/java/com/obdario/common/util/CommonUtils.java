/*
 * Two lookups: a VIP icon URL from the server configuration parsed by ParseServerInfo, and the
 * system navigation bar height from the platform's dimension resources.
 */
package com.obdario.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdario.more.entity.VipImage;
import com.obdario.nearby.parseJson.ParseServerInfo;

import java.util.Map;

/**
 * 杂项：VIP图标、导航栏高度。
 */
public class CommonUtils {

	/** 按VIP等级显示服务器配置的图标 */
	public static void loadVipImage(Context context, ImageView imageView, String vipLevel) {
		Map<String, VipImage> vipImgMap = new ParseServerInfo().parseVipImageMap();
		if (vipImgMap != null && vipImgMap.get(vipLevel) != null) {
			ImageLoader.getInstance().displayImage(vipImgMap.get(vipLevel).getImg_list(), imageView);
		} else {
			// An unknown level or a missing map clears the image, so a reused ImageView does not
			// keep an older icon.
			imageView.setImageBitmap(null);
		}
	}

	/** 系统导航栏高度(px)，没有时为0 */
	public static int getNavigationBarHeight(Context context) {
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists. A nonzero id gives the configured
		// height, not whether a bar is shown.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
