package com.obdario.more.view;

import android.os.Bundle;
import android.view.View;

import com.obdario.nearby.view.UserInfoDetailActivity;

import yueliao.weiling.R;

/**
 * 自己的资料: 与他人资料页相同, 没有关注、聊天、送礼、守护、举报。
 * 参数: userid, userInfo(列表里的资料), isMoreSettingTransfer(从"我的"页进入)
 */
public class MyInfoActivity extends UserInfoDetailActivity {

	/** 正在显示的自己的资料页, 没有时为null */
	public static MyInfoActivity myInfoActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.ll_user_actions).setVisibility(View.GONE);
		myInfoActivity = this;
	}

	/** 重新取自己的资料(如开通VIP以后) */
	public void getMyInfo() {
		getUserInfo();
	}

	@Override
	protected void onDestroy() {
		myInfoActivity = null;
		super.onDestroy();
	}
}
