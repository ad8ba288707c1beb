/*
 * Shows the guard users of one user, passed in the launching intent as a serialized UserInfo, in a
 * list read from a UserGuardDao opened for the logged-in account's stored user id. onCreate loads
 * the list before building the views, because the adapter is given that list when it is created.
 * Tapping a row opens UserInfoDetailActivity for that guard. The left button closes the screen,
 * and the right button opens SetHelpActivity with help name "watch" only when a network connection
 * is present.
 */
package com.obdario.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.util.DensityUtil;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.more.adapter.GuardListAdapter;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.user.dao.UserGuardDao;
import com.obdario.user.model.UserGuardInfo;
import com.obdario.user.model.UserInfo;
import com.obdario.view.BaseActivity;
import com.weihua.http.NetState;
import com.weihua.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;

/**
 * 守护列表
 */
public class GuardListActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout navBar;
	private TextView titleTextView;
	private Button leftButton;
	private Button rightButton = null;
	private ListView mListView;
	private GuardListAdapter guardListAdapter;
	
	/**
	 * Starts empty, so the adapter still gets a non-null list when no UserInfo extra arrives.
	 */
	List<UserGuardInfo> list = new ArrayList<UserGuardInfo>();
	UserInfo info = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guard_list);
		// Must run before initView, because the title and the adapter read info and list.
		getIntentInfo();
		initView();
	}

	public void getIntentInfo(){
		info = (UserInfo)getIntent().getSerializableExtra("UserInfo");
		if(null != info){
			// The DAO instance is picked by the current account's user id from shared preferences,
			// then queried for the guards of the viewed user.
			UserGuardDao dao = UserGuardDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
			list = dao.selectGuardUsers(info.getUserid());
		}
	}
	
	private void initView() {
		leftButton = (Button) findViewById(R.id.button_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		titleTextView = (TextView) findViewById(R.id.tv_title_center);
		// Falls back to a fixed label when no user was passed in.
		titleTextView.setText(info != null ? info.getNickname():"未知");
		navBar = (RelativeLayout) findViewById(R.id.title_layout);
		// Converts 5dp of left and 12dp of right padding to pixels for the screen density.
		navBar.setPadding(DensityUtil.dip2px(ApplicationBase.ctx, 5), 0, DensityUtil.dip2px(ApplicationBase.ctx, 12), 0);
		mListView = (ListView) findViewById(R.id.plv_guard_user_list);
		guardListAdapter = new GuardListAdapter(GuardListActivity.this, list);
		mListView.setAdapter(guardListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
					UserGuardInfo userGuardInfo = (UserGuardInfo)parent.getItemAtPosition(position);
					// Only id, avatar and nickname are copied from the guard entry into the object
					// handed to the detail screen.
					UserBaseInfo userBaseInfo = new UserBaseInfo();
					userBaseInfo.setUserid(userGuardInfo.getUserid());
					userBaseInfo.setAvatar(userGuardInfo.getAvatar());
					userBaseInfo.setNickname(userGuardInfo.getNickname());
					Intent intent = new Intent(GuardListActivity.this, UserInfoDetailActivity.class);
					intent.putExtra("distance", userBaseInfo.getDistance());
					intent.putExtra("userid", userBaseInfo.getUserid());
					intent.putExtra("userInfo",userBaseInfo);
					startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			finish();
			break;
		case R.id.btn_right:
			// Without a connection a toast is shown and the help screen is not opened.
			if (!NetState.checkNetConnection())
			{
				MyToast.SystemToast(GuardListActivity.this, "网络异常，请检查网络", 1);
				break;
			}
			
			Intent intent =new Intent(GuardListActivity.this, SetHelpActivity.class);
			intent.putExtra("helpName", "watch");
			startMyActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
