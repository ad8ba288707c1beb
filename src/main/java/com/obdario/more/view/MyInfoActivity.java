/*
 * Turns the shared profile screen into the user's own profile: after the parent's onCreate builds
 * the page, it hides the action row and distance, shows the own-entries row and wires fans,
 * follows, album and edit to their screens. When the parent's detail fetch reports back, the fan
 * and follow counts are filled in. The static myInfoActivity points at the live instance from
 * onCreate to onDestroy, so other code can ask it to reload through getMyInfo.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdario.control.init.ApplicationBase;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.view.ViewEventTag;
import com.obdario.view.ViewInstance;
import com.obdario.view.ViewIntent;
import com.obdario.view.activity.UserBaseInfoActivity;

import java.util.Map;

import yueliao.weiling.R;

/**
 * 自己的资料: 与他人资料页相同(不显示到自己的距离), 没有关注、聊天、送礼、守护、举报、拉黑;
 * 另有粉丝、关注(点开列表)、我的相册、编辑资料。
 * 参数: userid, userInfo(列表里的资料), isMoreSettingTransfer(从"我的"页进入)
 */
public class MyInfoActivity extends UserInfoDetailActivity {

	/** 正在显示的自己的资料页, 没有时为null */
	public static MyInfoActivity myInfoActivity = null;

	private TextView tv_fans, tv_focus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No layout is set here, so the views looked up below must already exist once
		// super.onCreate returns.
		super.onCreate(savedInstanceState);
		findViewById(R.id.ll_user_actions).setVisibility(View.GONE);
		findViewById(R.id.tv_distance).setVisibility(View.GONE);
		findViewById(R.id.ll_my_entries).setVisibility(View.VISIBLE);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		tv_focus = (TextView) findViewById(R.id.tv_focus);
		// Blank counts show until the detail fetch fills them in doAfterAscTask.
		tv_fans.setText(getString(R.string.info_detail_fans, ""));
		tv_focus.setText(getString(R.string.info_detail_focus, ""));
		int[] entries = { R.id.tv_fans, R.id.tv_focus, R.id.tv_album, R.id.tv_edit };
		for (int id : entries) {
			findViewById(id).setOnClickListener(entryListener);
		}
		myInfoActivity = this;
	}

	private View.OnClickListener entryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_fans:
				startMyActivity(new Intent(MyInfoActivity.this, FansListActivity.class));
				break;
			case R.id.tv_focus:
				startMyActivity(new Intent(MyInfoActivity.this, FocusListActivity.class));
				break;
			case R.id.tv_album:
				// Falls back to an empty nickname when the profile has not loaded yet.
				String nickname = userInfo != null ? userInfo.getNickname() : "";
				ViewInstance.StartActivity(ViewEventTag.View_UserPhoto, MyInfoActivity.this,
						ViewIntent.View_UserPhoto(userid, false, nickname));
				break;
			case R.id.tv_edit:
				Intent intent = new Intent(MyInfoActivity.this, UserBaseInfoActivity.class);
				// The editor gets the global ApplicationBase.userInfo rather than this page's
				// userInfo.
				intent.putExtra("UserInfo", ApplicationBase.userInfo);
				startMyActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		// The parent handles the reply before the counts are read from userInfo.
		super.doAfterAscTask(taskID, data);
		if (taskID == ASYNC_GET_USER_INFO_DETAIL && userInfo != null) {
			tv_fans.setText(getString(R.string.info_detail_fans, userInfo.getFollowers()));
			tv_focus.setText(getString(R.string.info_detail_focus, userInfo.getFollowing()));
		}
	}

	/** 重新取自己的资料(如开通VIP以后) */
	public void getMyInfo() {
		getUserInfo();
	}

	@Override
	protected void onDestroy() {
		// Cleared so the static field does not keep a destroyed activity reachable.
		myInfoActivity = null;
		super.onDestroy();
	}
}
