/*
 * Reads and writes the badge flags and one promo text for the More page as AppData entries, one
 * key per item; every getter defaults to false or an empty string when nothing was stored.
 */
package com.obdario.more.util;

import com.obdario.control.init.AppData;

/**
 * “更多”页上的红点和新标记，存在AppData里
 */
public class NewPointUtil {

	/**
	 * The about, daily task and newbie task flags read true when their badge should show.
	 */
	public boolean isAboutPoint() {
		return AppData.getBooleanData("point_about", false);
	}

	public void setAboutPoint(boolean show) {
		AppData.setBooleanData("point_about", show);
	}

	public boolean isDailyTaskPoint() {
		return AppData.getBooleanData("point_daily_task", false);
	}

	public void setDailyTaskPoint(boolean show) {
		AppData.setBooleanData("point_daily_task", show);
	}

	public boolean isNewbieTaskPoint() {
		return AppData.getBooleanData("point_newbie_task", false);
	}

	public void setNewbieTaskPoint(boolean show) {
		AppData.setBooleanData("point_newbie_task", show);
	}

	/** 已看过“推荐好友” */
	public boolean isSharePoint() {
		// Defaults to false, so before anything is stored the share entry counts as not yet seen.
		return AppData.getBooleanData("point_share", false);
	}

	public void setSharePoint(boolean seen) {
		AppData.setBooleanData("point_share", seen);
	}

	/** 已看过VIP */
	public boolean isVipNew() {
		return AppData.getBooleanData("point_vip", false);
	}

	public void setVipNew(boolean seen) {
		AppData.setBooleanData("point_vip", seen);
	}

	/** 已看过生活照认证 */
	public boolean isPhotoAuth() {
		return AppData.getBooleanData("point_photo_auth", false);
	}

	public void setPhotoAuth(boolean seen) {
		AppData.setBooleanData("point_photo_auth", seen);
	}

	/** 资料不完整 */
	public void setUserInfoPoint(boolean show) {
		// No getter for this key is offered in this class.
		AppData.setBooleanData("point_user_info", show);
	}

	/** 充值页的新优惠文字 */
	public String getNewPayInfo() {
		// Returns an empty string when no text was stored.
		return AppData.getStringData("point_new_pay", "");
	}

	public void setNewPayInfo(String text) {
		AppData.setStringData("point_new_pay", text);
	}
}
