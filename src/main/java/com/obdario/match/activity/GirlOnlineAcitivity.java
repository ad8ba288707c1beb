/*
 * Toggles whether the user is in matching ("online") mode, persisted as the boolean "online" in
 * SharePreferenceHelp. The button sends AskOnlineAsynctask to start or QuitMatchingAsyncTask to
 * stop. doAfterAscTask then flips the flag, starts or stops a one-second Timer and redraws through
 * changeLayoutView. Elapsed online seconds live in recLen and are shown as HH:MM:SS through
 * handler1 on the main thread. onPause stops the timer and saves a wall-clock time and a string in
 * static fields; onResume adds the away time back. The same resume also refreshes a row of avatars
 * at most once per 60 seconds.
 */
package com.obdario.match.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.display.CircleBitmapDisplayer;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.DensityUtil;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.util.MyToastUtil;
import com.obdario.match.asynctask.AskOnlineAsynctask;
import com.obdario.match.asynctask.FetchMtchingUserpicAsyncTask;
import com.obdario.match.asynctask.QuitMatchingAsyncTask;
import com.obdario.more.entity.CallChargeSet;
import com.obdario.more.view.CallChargeSetActivity;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.user.model.UserInfo;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.weihua.http.NetState;
import com.weihua.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import yueliao.weiling.R;

/**
 * 女生开始速配
 */
public class GirlOnlineAcitivity extends BaseActivity implements View.OnClickListener,IAscTaskCallBack {

	/**
	 * 记录最近一次请求交友用户列表的时间
	 */
	public static long lastFetchMatchUsers = 0;
	/**
	 * Wall-clock ms at the last pause while online; 0 means there is no saved pause, so onResume
	 * restarts the count from zero.
	 */
	public static long lastBackgroundTime = 0;
	/**
	 * Counter text saved at pause; changeLayoutView shows it until the timer's next tick
	 * overwrites it.
	 */
	public static String lastBackgroundTimeString = "00:00:00";
	private String ListJson;
	private String cid;
	private Button btn_online;
	private TextView txt_online1,txt_online2;
	private List<CallChargeSet> list = new ArrayList<CallChargeSet>();
	/**
	 * The loading dialog currently shown, or null; hideLoadingProgress dismisses it and clears the
	 * field.
	 */
	private CustomizecLoadingProgress customizecLoadingProgress;
	private LinearLayout btn_charge_set;
	private LinearLayout matching_users_box;
	
	private DisplayImageOptions userRoundOptions = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableTranslucentStatusBarEffects();
		setContentView(R.layout.girl_online_layout);
		userRoundOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ms_common_def_header_square)
		.showImageOnFail(R.drawable.ms_common_def_header_square)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new CircleBitmapDisplayer())
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(ApplicationBase.ctx, 7)))
		.build();
		initView();
	}

	private void initView(){
		btn_online = (Button)findViewById(R.id.btn_online);
		btn_charge_set = (LinearLayout)findViewById(R.id.btn_charge_set);
		txt_online1 = (TextView)findViewById(R.id.txt_online1);
		txt_online2 = (TextView)findViewById(R.id.txt_online2);
		matching_users_box = (LinearLayout) findViewById(R.id.matching_users_box);
		// Applies the persisted state at once, so the first frame already matches the stored flag.
		changeLayoutView();
	}

	private void showLoadingProgress() {
		customizecLoadingProgress = new CustomizecLoadingProgress(this);
		customizecLoadingProgress.setSmallLayout();
		customizecLoadingProgress.showLoading();
	}

	private void hideLoadingProgress() {
		if (customizecLoadingProgress != null) {
			customizecLoadingProgress.dismiss();
			customizecLoadingProgress = null;
		}
	}

	private void changeLayoutView(){
		// The flag reads false when it was never stored.
		if(SharePreferenceHelp.getInstance(this).getBooleanValue("online", false)){
			btn_online.setText("停止速配");
			btn_online.setBackgroundResource(R.drawable.match_button2);
			txt_online1.setText(lastBackgroundTimeString);
			txt_online2.setVisibility(View.VISIBLE);
			txt_online2.setText("正在速配有缘人，等待来电中...");
		}else{
			btn_online.setText("开始速配");
			btn_online.setBackgroundResource(R.drawable.match_button1);
			txt_online1.setText("用声音打动他");
			txt_online2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// Only an online resume touches the counter or network; an offline resume just calls
		// super.
		if(SharePreferenceHelp.getInstance(this).getBooleanValue("online", false)){
			changeLayoutView();
			// Each branch cancels any existing timer and task before RecordOnlineTime, so only one
			// timer ticks.
			if(lastBackgroundTime==0){
				recLen = 0L;
				if (timer == null) {
					RecordOnlineTime();
				}else{
					timer.cancel();
					timer = null;
					task.cancel();
					task = null;
					RecordOnlineTime();
				}
			}else{
				// If the clock went backwards, the difference is negative and neither the seconds
				// nor the timer restart are applied. Example: recLen 125, paused, resumed 90.5 s
				// later, adds 90 for 215 = "00:03:35".
				if((System.currentTimeMillis()-lastBackgroundTime)>=0){
					recLen+=(System.currentTimeMillis()-lastBackgroundTime)/1000;
					if (timer == null) {
						RecordOnlineTime();
					}else{
						timer.cancel();
						timer = null;
						task.cancel();
						task = null;
						RecordOnlineTime();
					}
				}
			}
			// The avatar fetch and the repeated AskOnlineAsynctask share this window. When offline
			// only a toast appears, but the timestamp is already updated, so the retry waits 60 s.
			if (System.currentTimeMillis() - GirlOnlineAcitivity.lastFetchMatchUsers > 60000) {
				new FetchMtchingUserpicAsyncTask(this).execute();
				GirlOnlineAcitivity.lastFetchMatchUsers = System.currentTimeMillis();
				if (NetState.checkNetConnection()) {
					new AskOnlineAsynctask(GirlOnlineAcitivity.this, REQUEST_POST_CONNECT).execute(new String[] { String.valueOf("2"),String.valueOf("1") });
				} else {
					MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
				}
			}
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_charge_set:
			intent = new Intent(this,CallChargeSetActivity.class);
			this.startMyActivity(intent);
			break;
		case R.id.btn_online:
			// When offline a toast is shown and neither the flag nor the timer changes.
			if(!NetState.checkNetConnection()){
				MyToast.SystemToast(this, "网络异常，请检查网络", 1);
				return;
			}
			if(SharePreferenceHelp.getInstance(this).getBooleanValue("online", false)){
				/**
				 * 退出速配
				 */
				customizecLoadingProgress = new CustomizecLoadingProgress(this);
				customizecLoadingProgress.setLayout();
				customizecLoadingProgress.showLoading();
				new QuitMatchingAsyncTask(this).execute();
			}else{
				/**
				 * 女生开始速配
				 */
				showLoadingProgress();
				new AskOnlineAsynctask(this, REQUEST_POST_CONNECT).execute(new String[] { String.valueOf("2"),String.valueOf("1") });
			}
			break;
		default:
			break;
		}
	}

	/**
	 * IDs that doAfterAscTask uses to tell the connect, quit and avatar results apart.
	 */
	private static final int REQUEST_POST_CONNECT = 14;
	public static final int ASYNC_TYPE_QUIT_MATCH = 2;
	public static final int ASYNC_TYPE_REFRESH_USERS = 1;

	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> data) {

	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> data) {

	}

	/**
	 * The timer and task form a pair: RecordOnlineTime creates both, and every stop path cancels
	 * both.
	 */
	private Timer timer = null;
	private TimerTask task = null;

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		// Runs for every callback, including the avatar refresh, whichever dialog is open.
		hideLoadingProgress();
		if (taskID == REQUEST_POST_CONNECT) {
			// Unboxing: a missing "result" throws here.
			Boolean result = (Boolean) data.get("result");
			if (result) {
				// The flag is saved before changeLayoutView so the redraw shows the online layout.
				// recLen is not reset, so counting continues from its current value.
				SharePreferenceHelp.getInstance(this).setBooleanValue("online", true);
				if(timer==null){
					RecordOnlineTime();	
				}else{
					timer.cancel();
					timer = null;
					task.cancel();
					task = null;
					RecordOnlineTime();	
				}
				changeLayoutView();
			}else{
				MyToast.SystemToast(this, "网络连接失败", 1);
			}
		} else if (taskID == ASYNC_TYPE_QUIT_MATCH) {
			// Only 0 resets the state; any other value leaves everything unchanged with no
			// message.
			int result = (Integer)data.get("result");
			if (result == 0) {
				// Full reset, so the next start counts from 00:00:00 and a resume does not add
				// away time.
				recLen = 0L;
				if (timer!=null) {
					timer.cancel();
					timer = null;
				}
				if(task!=null){
					task.cancel();
					task=null;
				}
				lastBackgroundTimeString = "00:00:00";
				lastBackgroundTime = 0;
				SharePreferenceHelp.getInstance(this).setBooleanValue("online", false);
				changeLayoutView();
			}
		}  else if (taskID == ASYNC_TYPE_REFRESH_USERS) {
			List<UserInfo> users = (List<UserInfo>) data.get("users");
			matching_users_box.removeAllViews();
			if (users.size() > 0) {
				for (UserInfo ui : users) {
					ImageView iv = new ImageView(this);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					matching_users_box.addView(iv);
					// addView has already attached default params; these fields give a 68 dp
					// square with a 4 dp right gap.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
					lp.rightMargin =  AppTool.dip2px(GirlOnlineAcitivity.this, 4);
					lp.width =  AppTool.dip2px(GirlOnlineAcitivity.this, 68);
					lp.height = AppTool.dip2px(GirlOnlineAcitivity.this, 68);
					ImageLoader.getInstance().displayImage(ui.getAvatar(), iv, userRoundOptions);
				}
			}
		}
	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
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
	 * Created during construction on the main thread, so timer ticks posted here update the
	 * TextView on the UI thread.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A negative count stops ticking without updating the text.
				if(recLen<0){
					timer.cancel();
					return;
				}
				String sTime  = showTimeCount1(recLen);
				txt_online1.setText(sTime);
				break;
			}
		}
	};

	public void sendMessage(int what) {
		Message message = new Message();
		message.what = what;
		handler1.sendMessage(message);
	}

	/**
	 * 记录女生在线时长
	 */
	public void RecordOnlineTime(){
		// Overwrites the fields, which is why callers cancel any existing pair first.
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				try {
					// Incremented on the Timer thread and read on the main thread by handler1.
					recLen++;
					sendMessage(1);
				} catch (Exception e) {
					try {
						if(timer!=null){
							timer.cancel();
							task.cancel();
							timer=null;
						}
					} catch (Exception e1) {
					}
				}
			}
		};
		// The first tick comes after 1 s, then one every second.
		timer.schedule(task, 1000, 1000); // delay
		// in
		// milliseconds
	}

	@Override
	protected void onPause() {
		// Ticking stops while the screen is hidden; onResume recovers the elapsed seconds from
		// lastBackgroundTime.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(task!=null){
			task.cancel();
			task = null;
		}
		lastBackgroundTimeString = showTimeCount1(recLen);
		if(SharePreferenceHelp.getInstance(this).getBooleanValue("online", false)){
			// Recorded only while online; otherwise 0, so the next online resume restarts from
			// zero.
			lastBackgroundTime = System.currentTimeMillis();
		}else{
			lastBackgroundTime = 0;
		}
		super.onPause();
	}

	//时间
	public String showTimeCount1(long time) {
		// Splits seconds into two-digit fields: 3725 gives 1 h, 2 min, 5 s, so "01:02:05". Hours
		// of 100 or more print in full, so 360000 gives "100:00:00".
		String timeCount = "";
		long hourc = time / 3600;
		long minuec = (time % 3600) / 60;
		long secondc = (time % 3600) % 60;
		if (hourc < 10) {
			timeCount += "0" + hourc + ":";
		} else {
			timeCount += hourc + ":";
		}
		if (minuec < 10) {
			timeCount += "0" + minuec + ":";
		} else {
			timeCount += minuec + ":";
		}
		if (secondc < 10) {
			timeCount += "0" + secondc;
		} else {
			timeCount += secondc + "";
		}
		return timeCount;
	}

	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		// Clears both the instance counter and the static pause state, so a new instance begins at
		// zero.
		recLen = 0L;
		if (timer!=null) {
			timer.cancel();
			timer = null;
		}
		if(task!=null){
			task.cancel();
			task=null;
		}
		lastBackgroundTimeString = "00:00:00";
		lastBackgroundTime = 0;
		super.onDestroy();
	}

	/**
	 * Elapsed online seconds; onPause saves it as text and onResume adds the time spent away.
	 */
	private Long recLen = 0L;

}
