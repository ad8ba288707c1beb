/*
 * Startup activity that shows four intro pages in a ViewPager, with a row of dot indicators (one
 * per page) in which the selected page's dot is highlighted. On create it starts
 * GetGKIntentService. If the "isFirst" setting is true, it also starts GetFirstService, routes to
 * the login, main-tab or profile-completion screen, and finishes. Otherwise the pager stays on
 * screen. Each nested IntentService makes a single call on its worker thread.
 */
package com.obdario.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdario.common.service.BaseTaskIntentService;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.user.biz.UserLoginBiz;
import com.obdario.view.BaseActivity;
import com.obdario.view.adapter.ViewPagerAdapter;
import com.weihua.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;

public class AppStartViewPager extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ImageView[] point;
	private int currentId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_start);
		setRootViewFitsSystemWindows(false);
		getSystemBarTintManager().setStatusBarTintEnabled(false);
		// Started before routing, so the request is made on both the first-run path and the
		// returning path.
		getFirstGK();
		checkLogin();


		initView();
	}

	private void checkLogin() {
		// The default is false, so when the key is absent the intro pages are shown.
		if (ApplicationBase.settings.getBoolean("isFirst", false)) {
			startService(new Intent(this, GetFirstService.class));
			// An empty token leads to login. Otherwise "isblank" equal to 0 opens the main tabs,
			// and any other value opens the user detail screen with a prompt to complete the
			// profile.
			if (StringUtil.stringEmpty(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("token"))) {
				startMyActivity(new Intent(this, LoginActivity.class));
			} else {
				if (ApplicationBase.settings.getInt("isblank", 0) == 0)
					startMyActivity(new Intent(this, MainTabActivity.class));
				else {
					startMyActivity(new Intent(this, UserDetailActivity.class));
					showShortToast(R.string.need_complete_info);
				}
			}
			// finish() does not end onCreate, so initView still runs after this branch.
			finish();
		}

	}

	private void initView() {
		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		List<View> views = new ArrayList<>();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Pages appear in list order, which follows the layouts two, three, four and five.
		View mFiveView = inflater.inflate(R.layout.app_startview_two, null);
		View mTwoView = inflater.inflate(R.layout.app_startview_three, null);
		View mThreeView = inflater.inflate(R.layout.app_startview_four, null);
		View mFourView = inflater.inflate(R.layout.app_startview_five, null);
		views.add(mFiveView);
		views.add(mTwoView);
		views.add(mThreeView);
		views.add(mFourView);
		ViewPagerAdapter adapter = new ViewPagerAdapter(views, this);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);
		LinearLayout ll = (LinearLayout) findViewById(R.id.viewpager_ll);
		// One dot per page, added to the layout in page order.
		point = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			point[i] = new ImageView(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setMargins(6, 0, 6, 0);
			point[i].setLayoutParams(layout);
			point[i].setImageResource(R.drawable.point_normal);
			ll.addView(point[i]);
		}
		// Dot 0 is focused because the pager starts on its first page.
		point[0].setImageResource(R.drawable.point_focus);
	}

	private void updatePointViews() {
		for (int i = 0; i < point.length; i++) {
			// For example, selecting page 2 gives dot 2 the focus drawable and all other dots the
			// normal one.
			point[i].setImageResource(currentId == i ? R.drawable.point_focus : R.drawable.point_normal);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		currentId = position;
		updatePointViews();
	}

	// 请求
	private void getFirstGK() {
		startService(new Intent(this, GetGKIntentService.class));
	}

	public static class GetFirstService extends BaseTaskIntentService {
		private static final String TAG = "GetGKIntentService";

		public GetFirstService() {
			// Names the worker thread of the IntentService; both nested services use the same name
			// string.
			super("GetGKIntentService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			// onHandleIntent runs on the IntentService worker thread, so the network call does not
			// block the UI.
			HttpInterfaceUri.getFirstInfo();
		}
	}

	public static class GetGKIntentService extends BaseTaskIntentService {
		private static final String TAG = "GetGKIntentService";

		public GetGKIntentService() {
			super("GetGKIntentService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			UserLoginBiz.getFirstGKcount();
		}
	}
}
