/*
 * Shows a start button that opens BoySearchingActivity and a row of rounded avatars of users
 * fetched by FetchMtchingUserpicAsyncTask. The fetch runs from onResume or tabRefesh, at most once
 * per 60 seconds, limited by the static lastFetchMatchUsers timestamp. doAfterAscTask rebuilds the
 * avatar row when taskID equals ASYNC_TYPE_REFRESH_USERS. The back key sends the app to the home
 * screen instead of finishing the activity.
 */
package com.obdario.match.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdario.common.util.AppTool;
import com.obdario.common.util.DensityUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.match.asynctask.FetchMtchingUserpicAsyncTask;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.user.model.UserInfo;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 男生开始交友
 */
public class BoyStartMatchActivity extends BaseActivity implements IAscTaskCallBack {

	/**
	 * 记录最近一次请求交友用户列表的时间
	 */
	public static long lastFetchMatchUsers = 0;
	
	
	private TextView start_tv;
	private TextView matching_users_tv;
	private LinearLayout matching_users_box;
	
	/**
	 * Built once in onCreate and reused for every avatar; it stays null until onCreate runs.
	 */
	private DisplayImageOptions userRoundOptions = null;
	
	/**
	 * Static handle to the running instance, set in onCreate and cleared in onDestroy.
	 */
	public static BoyStartMatchActivity boyStartMatchActivity = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableTranslucentStatusBarEffects();
		setContentView(R.layout.activity_boy_start_match);
		start_tv = (TextView) findViewById(R.id.start_tv);
		boyStartMatchActivity = this;
		matching_users_tv = (TextView) findViewById(R.id.matching_users_tv);
		start_tv.setOnClickListener(onClickListener);
		matching_users_box = (LinearLayout) findViewById(R.id.matching_users_box);
		/**
		 * round options for user avatar
		 */
		userRoundOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ms_common_def_header_square)
		.showImageOnFail(R.drawable.ms_common_def_header_square)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(ApplicationBase.ctx, 7)))
		.build();
	}
	
	@Override
	protected void onDestroy() {
		// Clearing it here stops the static field from keeping a destroyed activity reachable.
		BoyStartMatchActivity.boyStartMatchActivity = null;
		super.onDestroy();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch(arg0.getId()){
			case R.id.start_tv:{
				Intent in1 = new Intent(BoyStartMatchActivity.this,BoySearchingActivity.class);
				startActivity(in1);
			}
			}
		}
	};
	
	@Override
	protected void onResume() {
		AppLogs.PrintLog("dev_user", "BoyStartMatchActivity onResume()");
		// The timestamp is static, so the 60 s window is shared across instances and with
		// tabRefesh; the initial 0 makes the first resume fetch. If the last fetch was at t, a
		// resume at t+45 s is skipped and one at t+61 s fetches. The time is recorded when the
		// task starts, so a failed fetch still blocks retries for 60 s.
		if (System.currentTimeMillis() - BoyStartMatchActivity.lastFetchMatchUsers > 60000) {
			new FetchMtchingUserpicAsyncTask(this).execute();
			BoyStartMatchActivity.lastFetchMatchUsers = System.currentTimeMillis();
		}
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Returning true consumes the key, so the activity is not finished and the task stays in
		// the background.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back key sends the app to the home screen
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
		return flag;
	}
	
	/**
	 * Repeats the throttled fetch from onResume so it can be triggered outside the lifecycle
	 * callbacks.
	 */
	public void tabRefesh() {
		AppLogs.PrintLog("dev_user", "BoyStartMatchActivity onResume()");
		if (System.currentTimeMillis() - BoyStartMatchActivity.lastFetchMatchUsers > 60000) {
			new FetchMtchingUserpicAsyncTask(this).execute();
			BoyStartMatchActivity.lastFetchMatchUsers = System.currentTimeMillis();
		}
		super.onResume();
	}
	
	/**
	 * Task ID that doAfterAscTask compares against to recognise the avatar refresh result.
	 */
	public static final int ASYNC_TYPE_REFRESH_USERS = 1;
	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> data) {
		
	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> data) {
		
	}

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		if (taskID == ASYNC_TYPE_REFRESH_USERS) {
			// Unchecked cast: data must hold a non-null List of UserInfo under "users", or
			// users.size() throws.
			List<UserInfo> users = (List<UserInfo>) data.get("users");
			// Removing old avatars first keeps repeated refreshes from piling up images.
			matching_users_box.removeAllViews();
			if (users.size() > 0) {
				matching_users_tv.setVisibility(View.VISIBLE);
				for (UserInfo ui : users) {
					ImageView iv = new ImageView(this);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					// addView must come first: it attaches default LinearLayout params, and before
					// that getLayoutParams returns null. The fields set below then change that
					// attached object.
					matching_users_box.addView(iv);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
					// Each avatar is a 68 dp square with a 3 dp gap on its left.
					lp.width = AppTool.dip2px(BoyStartMatchActivity.this, 68);
					lp.height =  AppTool.dip2px(BoyStartMatchActivity.this, 68);
					lp.leftMargin = AppTool.dip2px(BoyStartMatchActivity.this, 3);
					ImageLoader.getInstance().displayImage(ui.getAvatar(), iv, userRoundOptions);
				}
			} else {
				// With an empty list the row is cleared and its label hidden.
				matching_users_tv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {
		
	}

}
