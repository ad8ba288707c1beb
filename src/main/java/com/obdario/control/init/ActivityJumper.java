/*
 * Static shortcuts that build an explicit Intent for one screen, attach the extras that screen
 * needs and start it from the caller's context. Nothing is returned or waited for.
 */
package com.obdario.control.init;

import android.content.Context;
import android.content.Intent;

import com.obdario.more.view.VipActivity;
import com.obdario.more.view.VipRightsSettingsActivity;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.ranking.views.activitys.PlayVideoActiviy;

/**
 * 常用界面跳转
 */
public class ActivityJumper {

	/** 用户资料页（extra：userid、userInfo） */
	public static void jumpToUserDetailsActivity(Context context, String userId, UserBaseInfo userInfo) {
		// The keys "userid" and "userInfo" are plain literals here, so they must match what
		// UserInfoDetailActivity reads; a null id or info is put in as null.
		Intent intent = new Intent(context, UserInfoDetailActivity.class);
		intent.putExtra("userid", userId);
		intent.putExtra("userInfo", userInfo);
		context.startActivity(intent);
	}

	public static void jumpToVipActivity(Context context) {
		context.startActivity(new Intent(context, VipActivity.class));
	}

	public static void jumpToVipRightsSettingsActivity(Context context) {
		context.startActivity(new Intent(context, VipRightsSettingsActivity.class));
	}

	/**
	 * 播放小视频
	 * @param filePath 本地文件或下载地址
	 * @param msgId 视频所在消息的id
	 */
	public static void jumpToPlayVideoActiviy(Context context, String filePath, String msgId) {
		Intent intent = new Intent(context, PlayVideoActiviy.class);
		// Both keys come from PlayVideoActiviy's own constants, so the sender and the receiving
		// screen share the same names.
		intent.putExtra(PlayVideoActiviy.KEY_FILE_PATH, filePath);
		intent.putExtra(PlayVideoActiviy.KEY_MSG_ID, msgId);
		context.startActivity(intent);
	}
}
