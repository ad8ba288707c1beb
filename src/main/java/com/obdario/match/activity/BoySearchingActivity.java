/*
 * Runs the screen where a waiting user is offered a matched partner and can call her. The screen
 * swings between a radar "searching" state built by initUI and a profile state built by
 * onMatchedGirl. A partner arrives by intent, new intent or broadcast, and matching is started or
 * left through two async tasks that report back to this activity. A worker thread posts ticks 1 to
 * 30 to the main-thread handler, which counts down the call button in the last five seconds and
 * then lapses the offer. A second handler and a sound callback drive download and playback of the
 * partner's voice signature, while curMatchedgirl, calling, mute and the static inMatch flag carry
 * state between these paths.
 */
package com.obdario.match.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdario.callclient.biz.CallBiz;
import com.obdario.chat.view.RoundProgressBar;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.FileManager;
import com.obdario.common.view.SystemVersionUtil;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.util.MyRingAudio;
import com.obdario.match.asynctask.QuitMatchingAsyncTask;
import com.obdario.match.asynctask.StartMatchingAsyncTask;
import com.obdario.match.entity.MatchedGirl;
import com.obdario.match.view.RadarView;
import com.obdario.model.database.DB_UserSet;
import com.obdario.model.entity.UserSet;
import com.obdario.model.net.FileDownloader;
import com.obdario.model.service.IICallService;
import com.obdario.more.entity.VipImage;
import com.obdario.more.view.RechargeCoinsActivity;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sjb.manager.MessageSoundManager;
import com.weihua.http.NetState;
import com.weihua.tools.SharePreferenceHelp;
import com.weihua.tools.StringUtil;

import java.util.Map;

import yueliao.weiling.R;

/**
 * Screen for the matching flow, and also the IAscTaskCallBack handed to the start and quit
 * matching tasks.
 */
public class BoySearchingActivity extends BaseActivity implements
		IAscTaskCallBack {
	/**
	 * Task id checked in doAfterAscTask for a start-matching result; a result code of 0 there
	 * marks the user as in matching.
	 */
	public final static int ASYNC_TYPE_START_MATCH = 1;
	/**
	 * Task id checked in doAfterAscTask for a quit-matching result; a non-zero code only shows a
	 * toast.
	 */
	public final static int ASYNC_TYPE_QUIT_MATCH = 2;

	private Button quit_btn = null;

	/**
	 * Shown only when the partner's avatar_verify equals "1", and hidden otherwise.
	 */
	private ImageView img_auth_head;

	/** 头像旁边的等级星星* */
	private RatingBar matchedgirl_level;
	/** 离您的距离 **/
	private TextView matchedgirl_distance;
	/** 价格 **/
	private TextView matchedgirl_price;

	/**
	 * Radar background shown while searching; initUI gives it a touch listener that shows a hint
	 * text only while it is pressed.
	 */
	private ImageView rader_bag_round;
	/** 在线文字 **/
	private TextView online_tv;
	/** 点击继续配对 - 上面 **/
	private TextView continue_tv;
	/** 点击继续配对 - 底部 **/
	private TextView continue_tv_bottom;
	/** 头像进度条 **/
	private RoundProgressBar roundProgressBar3;
	/** 播放签名动画 **/
	private AnimationDrawable animationDrawable;
	/** 雷达扫描view **/
	private RadarView search_device_view;
	/** 头像 **/
	public ImageView matchedgirl_haedpic;
	/** 播放声音 **/
	private ImageButton matchedgirl_haedpic_play;
	/** 底部滚动推荐 **/
	private WebView bottom_tv;
	/** 呼叫按钮 **/
	private RelativeLayout callher;
	/**
	 * Pulsed by an animation at tick 25 of the countdown and cleared at tick 26.
	 */
	private ImageView callher_ico;
	/**
	 * Shows the countdown "(5)" to "(1)" during ticks 25 to 29, and is emptied at tick 30 and by
	 * matchNext.
	 */
	private TextView callher_text;
	/** 名字 **/
	private TextView matchedgirl_name;
	/** 年龄 **/
	private TextView matchedgirl_age;
	/** 静音 **/
	private Button button_mute;
	/** 下一位 **/
	private TextView next;

	/**
	 * Status line used for re-matching tips from popInfoTip and for connection text from
	 * reSetWhenNetToGood.
	 */
	private TextView matchedgirl_status;

	/**
	 * Logged-in user's profile; its gold balance is compared with the partner's price in
	 * callMatchGirl.
	 */
	private UserInfo userInfo;
	/**
	 * Visible only while no partner is displayed (see setBackWait); tapping it finishes the
	 * screen.
	 */
	private TextView back_wait;
	/** 被推荐女神的信息 **/
	private LinearLayout matchedgirl_info;
	private LinearLayout matchedgirl_status_box;
	private LinearLayout matchedgirl_name_box;
	/**
	 * Hint text toggled by the radar touch listener: visible on press, hidden and emptied on
	 * release.
	 */
	private TextView rader_bag_round_top_tv;
	private ImageView matchedgirl_vip;
	/**
	 * Static so other classes can read it; set true when matching starts successfully or a partner
	 * is shown, and never set false in this class.
	 */
	public static boolean inMatch = false;

	/** 图片加载选项 **/
	private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * Partner currently offered; null means the screen is searching. Set from intents and
	 * broadcasts, and cleared by next, continue, exit and by a balance too low for her price.
	 */
	public MatchedGirl curMatchedgirl;
	/**
	 * Set true once callMatchGirl starts a call and cleared by initUI; popInfoTip and countdown
	 * tick 30 act only according to it.
	 */
	public boolean calling = false;
	/**
	 * Mirrors the "mute" preference; while true the searching sound is not started again.
	 */
	private boolean mute = false;

	/** 倒计时线程 **/
	private MyThread myThread = null;
	/**
	 * Screen-bright lock acquired without timeout in onCreate and released in onDestroy.
	 */
	private PowerManager.WakeLock wakeLock;
	private PowerManager pm;
	/**
	 * Player for the partner's voice signature; playAudio starts it and stopPlayAudio stops it.
	 */
	private MessageSoundManager manager = new MessageSoundManager();
	/**
	 * True from playback start (mHandler message 26) until playback ends or stopPlayAudio runs;
	 * the play button uses it to decide between stopping and starting.
	 */
	private boolean play_sign = false;
	/** 是否退出界面 **/
	private boolean isFinish = false;
	/**
	 * VIP level string to badge image, parsed once in onCreate and read by onMatchedGirl.
	 */
	private Map<String, VipImage> vipImgMap = null;

	/**
	 * Order matters: init binds the views that initUI, setValues and getMatchMute touch, and
	 * userSet is loaded before countdown tick 25 reads m_shake. A partner passed in the intent is
	 * either called automatically (chat mode, via matchGirlNew) or displayed (onMatchedGirl).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(SystemVersionUtil.hasJellyBean()){
			enableHardwareAcceleration();
		}
		setContentView(R.layout.activity_boy_searching);

		// 沉倾状态栏
		findViewById(R.id.root2).setPadding(
				0,
				getSystemBarTintManager().isStatusBarAvailable() ? getStatusBarHeight(BoySearchingActivity.this)
						: 0, 0, 0);
        // The root is padded by the status bar height above, so the layout is drawn under the
        // status bar without tinting.
        setRootViewFitsSystemWindows(false);
        getSystemBarTintManager().setStatusBarTintEnabled(false);

        // Loaded before any partner is displayed, because onMatchedGirl looks up the VIP badge in
        // it.
        vipImgMap = new ParseServerInfo().parseVipImageMap();
		init();
		initUI();
		setValues();
		getMatchMute();
		setWebViewInfo();
		registerBroardCast();
		// getUserSet never returns null, so the vibration check at tick 25 can read userSet
		// directly.
		userSet = getUserSet();
		// While this screen is in front, the hardware volume keys adjust the voice-call stream.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		if (getIntent().getSerializableExtra("matchedGirl") != null) {
			MatchedGirl matchedgirl = (MatchedGirl) getIntent()
					.getSerializableExtra("matchedGirl");
			if (matchedgirl != null)
				curMatchedgirl = matchedgirl;
			// In chat mode the screen is woken and shown over the lock screen before the automatic
			// call; the wake lock ends by itself after 5000 ms.
			if (UserConstants.getchatMode()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

				PowerManager pm = (PowerManager) getSystemService(BoySearchingActivity.POWER_SERVICE);
				PowerManager.WakeLock mWakelock = pm.newWakeLock(
						PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "TAG");
				mWakelock.acquire(5000);

				matchGirlNew();
			} else {
				onMatchedGirl();
			}
		}
		// Proximity reacts during voice playback: near turns the speaker off; far turns it on
		// unless a headset is plugged in, in which case it stays off.
		MyWakeLockManager.getInstance().setDistanceListener(new MyWakeLockManager.DistanceListener() {
			
			@Override
			public void onNear() {
				AppLogs.PrintLog("zhaopei", "setSpeakOn(false)");
				setSpeakOn(false);
			}
			
			@Override
			public void onFar() {
				if(!MyRingAudio.instance().checkHeadset()){
					AppLogs.PrintLog("zhaopei", "setSpeakOn(true)");
					setSpeakOn(true);
				}else{
					AppLogs.PrintLog("zhaopei", "setSpeakOn(false)");
					setSpeakOn(false);
				}
			}
		});
		
		// Kept in a field so onDestroy can release it; unlike the 5-second locks above, it has no
		// timeout.
		pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
		wakeLock.acquire();
	}
	
	/**
	 * When the "isGirl" flag is true (its default when unset), the online text is replaced with a
	 * waiting-for-calls message.
	 */
	private void setValues(){

		if(AppData.getBooleanData("isGirl", true)){
			online_tv.setText("等待来电中，请多等一等:)");
		}
	}

	/**
	 * Takes the user profile from ApplicationBase, or failing that loads it from the database by
	 * the stored "userid". It binds every view and routes all clicks through the one
	 * onClickListener, which dispatches by view id.
	 */
	public void init() {
		if (null == ApplicationBase.userInfo) {
			userInfo = new UserBiz().selectUserInfo(SharePreferenceHelp
					.getInstance(ApplicationBase.ctx).getStringValue("userid"));
		}else{
			userInfo = ApplicationBase.userInfo;
		}
		img_auth_head = (ImageView) this
				.findViewById(R.id.img_auth_head);
		matchedgirl_vip = (ImageView) this
				.findViewById(R.id.matchedgirl_vip);
		online_tv = (TextView) this.findViewById(R.id.online_tv);
		continue_tv = (TextView) this.findViewById(R.id.continue_tv);
		continue_tv_bottom = (TextView) this
				.findViewById(R.id.continue_tv_bottom);
		quit_btn = (Button) this.findViewById(R.id.quit_btn);
		callher = (RelativeLayout) this.findViewById(R.id.callher);
		matchedgirl_haedpic_play = (ImageButton) this
				.findViewById(R.id.matchedgirl_haedpic_play);
		callher_ico = (ImageView) this.findViewById(R.id.callher_ico);
		callher_text = (TextView) this.findViewById(R.id.callher_text);
		back_wait = (TextView) this.findViewById(R.id.back_wait);
		matchedgirl_level = (RatingBar) this
				.findViewById(R.id.matchedgirl_level);
		rader_bag_round_top_tv = (TextView) this
				.findViewById(R.id.rader_bag_round_top_tv);

		next = (TextView) this.findViewById(R.id.next);
		roundProgressBar3 = (RoundProgressBar) this
				.findViewById(R.id.roundProgressBar3);
		// Note animation swapped onto the play button during voice playback and stopped when
		// playback ends.
		animationDrawable = (AnimationDrawable) getResources().getDrawable(
				R.drawable.play_yinfu_list);
		search_device_view = (RadarView) this
				.findViewById(R.id.search_device_view);
		rader_bag_round = (ImageView) this.findViewById(R.id.rader_bag_round);
		matchedgirl_haedpic = (ImageView) this
				.findViewById(R.id.matchedgirl_haedpic);
		bottom_tv = (WebView) this.findViewById(R.id.bottom_tv);

		matchedgirl_name_box = (LinearLayout) this
				.findViewById(R.id.matchedgirl_name_box);
		matchedgirl_name = (TextView) this.findViewById(R.id.matchedgirl_name);
		matchedgirl_age = (TextView) this.findViewById(R.id.matchedgirl_age);
		button_mute = (Button) this.findViewById(R.id.button_mute);

		matchedgirl_info = (LinearLayout) this
				.findViewById(R.id.matchedgirl_info);
		matchedgirl_distance = (TextView) this
				.findViewById(R.id.matchedgirl_distance);
		matchedgirl_price = (TextView) this
				.findViewById(R.id.matchedgirl_price);

		matchedgirl_status_box = (LinearLayout) this
				.findViewById(R.id.matchedgirl_status_box);
		matchedgirl_status = (TextView) this
				.findViewById(R.id.matchedgirl_status);

		callher.setOnClickListener(onClickListener);
		continue_tv.setOnClickListener(onClickListener);
		button_mute.setOnClickListener(onClickListener);
		matchedgirl_haedpic.setOnClickListener(onClickListener);
		next.setOnClickListener(onClickListener);
		quit_btn.setOnClickListener(onClickListener);
		matchedgirl_haedpic_play.setOnClickListener(onClickListener);
		back_wait.setOnClickListener(onClickListener);
		// The screen starts in the searching state, so the back-to-wait link is visible.
		setBackWait(true);
	}

	/**
	 * Reads the persisted "mute" flag (false when unset) and picks the sound-open or sound-closed
	 * icon to match.
	 */
	public void getMatchMute() {
		mute = SharePreferenceHelp.getInstance(ApplicationBase.ctx)
				.getBooleanValue("mute", false);
		if (mute) {
			button_mute
					.setBackgroundResource(R.drawable.ms_sp_boy_sound_close);
		} else {
			button_mute
					.setBackgroundResource(R.drawable.ms_sp_boy_sound_open);
		}
	}

	/**
	 * Called on every onResume; passes this activity as the task callback with the arguments "1",
	 * "1".
	 */
	public void getMatching() {
		new StartMatchingAsyncTask(this).execute("1", "1");
	}

	/**
	 * setIntent comes first so that getIntent below returns the new intent; after that it takes
	 * the same chat-mode or display branch as onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		if (getIntent().getSerializableExtra("matchedGirl") != null) {
			MatchedGirl matchedgirl = (MatchedGirl) getIntent()
					.getSerializableExtra("matchedGirl");
			if (matchedgirl != null)
				curMatchedgirl = matchedgirl;
			if (UserConstants.getchatMode()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

				PowerManager pm = (PowerManager) getSystemService(BoySearchingActivity.POWER_SERVICE);
				PowerManager.WakeLock mWakelock = pm.newWakeLock(
						PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "TAG");
				mWakelock.acquire(5000);

				matchGirlNew();
			} else {
				onMatchedGirl();
			}
		}
		super.onNewIntent(intent);
	}
	
	/**
	 * If more than 600000 ms (10 minutes) have passed since the last successful start, matching is
	 * requested again; otherwise only the status text changes. Example: a start 11 minutes ago
	 * gives 660000 > 600000, so a new StartMatchingAsyncTask runs.
	 */
	public void reSetWhenNetToGood() {
		if (System.currentTimeMillis() - StartMatchingAsyncTask.lastStartMatchTime > 600000) {
			matchedgirl_status_box.setVisibility(View.VISIBLE);
			matchedgirl_status.setText("正在努力连接中...");
			new StartMatchingAsyncTask(this).execute("1", "1");
		} else {
			matchedgirl_status_box.setVisibility(View.VISIBLE);
			matchedgirl_status.setText("正在速配中...");
		}
	}

	/**
	 * Loads the recommendation list for the stored userid and token with count=5 on a transparent
	 * background. Every link tap is intercepted and turned into a profile-open message.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebViewInfo() {
		bottom_tv.getSettings().setJavaScriptEnabled(true);
		bottom_tv.loadUrl("http://match.example/matchlist.php"
				+ "?_userid="
				+ SharePreferenceHelp.getInstance(BoySearchingActivity.this)
						.getStringValue("userid") + "&_token="
				+ SharePreferenceHelp.getInstance(BoySearchingActivity.this)
						.getStringValue("token") + "&count=5");
		bottom_tv.setBackgroundColor(Color.TRANSPARENT);
		bottom_tv.getBackground().setAlpha(0);
		bottom_tv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Everything after the first "=" is taken as the user id; for example
				// "page?uid=42" yields "42". Returning true keeps the WebView itself from
				// navigating.
				if (!StringUtil.stringEmpty(url)) {
					String userid;
					userid = url.substring(url.indexOf("=") + 1, url.length());
					Message msg = new Message();
					msg.what = 1001;
					msg.obj = userid;
					handler.sendMessage(msg);
				}
				return true;
			}
		});
	}

	// 退出速配
	private void exitMatch() {
		new QuitMatchingAsyncTask(this).execute();
		initUI();
		curMatchedgirl = null;
		MyRingAudio.instance().imMessagePlayStop();
	}

	// 下一位
	public void matchNext() {
		callher_text.setText("");
		curMatchedgirl = null;
		initUI();
		MyRingAudio.instance().imMessagePlayStop();
		if (!mute)
			MyRingAudio.instance().imMessagePlay(0,1);
		new StartMatchingAsyncTask(this).execute("1", "1");
	}

	/**
	 * true restarts the search sound only when unmuted and no partner is shown; false just stops
	 * it.
	 */
	public void removeSetBackMusic(boolean flag) {
		if (flag) {
			if (!mute && curMatchedgirl == null) {
				MyRingAudio.instance().imMessagePlayStop();
				MyRingAudio.instance().imMessagePlay(0, 1);
			}
		} else {
			MyRingAudio.instance().imMessagePlayStop();
		}

	}

	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> logParams) {

	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> params) {

	}
	
	/**
	 * Expects an Integer under "result". For a start request, 0 sets inMatch, stamps
	 * lastStartMatchTime (which reSetWhenNetToGood reads) and broadcasts the status change; 502
	 * opens the coin dialog; any other code shows a failure toast.
	 */
	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> result) {
		Intent inte;
		if (taskID == ASYNC_TYPE_START_MATCH) {
			int resultCode = (Integer) result.get("result");
			if (resultCode==0) {
				inMatch = true;
				StartMatchingAsyncTask.lastStartMatchTime = System.currentTimeMillis();
				inte = new Intent("yueliao.weiling.nearby.match.statu.change");
				sendBroadcast(inte);
			}else if(resultCode==502){
				showDialog();
			}else{
				Toast.makeText(this,"速配失败",Toast.LENGTH_SHORT).show();
			}
		} else if (taskID == ASYNC_TYPE_QUIT_MATCH) {
			int resultCode = (Integer) result.get("result");
			if (resultCode != 0) {
				Toast.makeText(this,"退出速配失败",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> result) {

	}

	/**
	 * Acts only while a call is in progress. A comma is inserted only for non-empty info: "" gives
	 * just the re-matching text, "busy" gives "busy," followed by it. The reset is posted and
	 * re-checks calling, which may have changed by the time it runs.
	 */
	public void popInfoTip(String info) {
		if (calling) {
			matchedgirl_status.setText(info
					+ (info.equals("") ? "" : ",") + "正在重新速配...");
			matchedgirl_status.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (calling) {
						initUI();
					}
				}
			}, 0);
		}

	}

	/**
	 * Returns to the searching state: stops voice playback, sets the radar to state 0, clears
	 * calling, hides every partner view and stops the countdown thread. Nulling myThread lets
	 * onMatchedGirl start a fresh countdown.
	 */
	public void initUI() {
		if(manager!=null){
			stopPlayAudio();
		}
		search_device_view.setState(0);
		calling = false;
		rader_bag_round.setVisibility(View.VISIBLE);
		setBackWait(true);
		online_tv.setVisibility(View.VISIBLE);
		roundProgressBar3.setProgress(0);
		continue_tv.setVisibility(View.GONE);
		continue_tv_bottom.setVisibility(View.GONE);
		matchedgirl_haedpic.setVisibility(View.INVISIBLE);
		roundProgressBar3.setVisibility(View.INVISIBLE);
		callher.setVisibility(View.INVISIBLE);
		matchedgirl_haedpic_play.setVisibility(View.INVISIBLE);
		next.setVisibility(View.INVISIBLE);

		matchedgirl_name_box.setVisibility(View.INVISIBLE);
		matchedgirl_info.setVisibility(View.INVISIBLE);
		matchedgirl_status_box.setVisibility(View.INVISIBLE);
		if (myThread != null) {
			// The flag ends the remaining loop iterations, and interrupt wakes a sleeping thread
			// so no further tick is sent.
			myThread.stop = true;
			myThread.interrupt();
			myThread = null;
		}
		// Returning true consumes the whole gesture so ACTION_UP arrives; the hint wording depends
		// on the "isGirl" flag (default true).
		rader_bag_round.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					rader_bag_round_top_tv.setVisibility(View.VISIBLE);
					if(!AppData.getBooleanData("isGirl", true)){
						rader_bag_round_top_tv.setText("众里寻她千百度...");
					}else{
						rader_bag_round_top_tv.setText("上传最美头像并录制语音签名，更容易等到来电");
					}
					break;
				case MotionEvent.ACTION_UP:
					rader_bag_round_top_tv.setVisibility(View.GONE);
					rader_bag_round_top_tv.setText("");
					break;
				default:
					break;
				}
				return true;
			}
		});

	}

	/**
	 * Needs curMatchedgirl set, since it reads her fields directly. initUI first clears any
	 * earlier offer; the profile is then filled in, a new 30-tick countdown starts, the screen is
	 * woken, and this activity is launched again from the application context to bring it forward.
	 */
	public void onMatchedGirl() {
		inMatch = true;
		Intent inte = new Intent("yueliao.weiling.nearby.match.statu.change");
		sendBroadcast(inte);
		initUI();
		search_device_view.setState(1);
		// Auto-plays the voice signature when the user last left playback on (see the play button
		// click).
		if (SharePreferenceHelp.getInstance(ApplicationBase.ctx).getBooleanValue(
				"playUserVoice", false)) {
			playUserVoice();
		}
		rader_bag_round.setVisibility(View.INVISIBLE);
		online_tv.setVisibility(View.INVISIBLE);
		setBackWait(false);
		callher.setVisibility(View.VISIBLE);
		// The play button appears only when the partner has a voice signature.
		if (!StringUtil.stringEmpty(curMatchedgirl.getSignsound())) {
			matchedgirl_haedpic_play.setVisibility(View.VISIBLE);
		}

		if (curMatchedgirl.getAvatar_verify().equals("1")) {

			img_auth_head.setVisibility(View.VISIBLE);
		} else {
			img_auth_head.setVisibility(View.GONE);
		}
		next.setVisibility(View.VISIBLE);
		matchedgirl_haedpic.setVisibility(View.VISIBLE);

		roundProgressBar3.setVisibility(View.VISIBLE);
		matchedgirl_name_box.setVisibility(View.VISIBLE);
		matchedgirl_info.setVisibility(View.VISIBLE);

		ImageLoader.getInstance().displayImage(curMatchedgirl.getAvatar(),
				matchedgirl_haedpic,userRoundOptions);
		// Requests the large avatar by swapping "avatar/s" for "avatar/l"; the listener ignores
		// the result, so the only effect is the loader's caching.
		ImageLoader.getInstance().loadImage(curMatchedgirl.getAvatar().replace("avatar/s", "avatar/l"), userRoundOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
										  Bitmap loadedImage) {

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

		matchedgirl_name.setText(curMatchedgirl.getNickname());
        // The badge is hidden for an empty or "0" level, and also when the map has no image for
        // that level.
        if(StringUtil.stringEmpty(curMatchedgirl.getVip_level())||curMatchedgirl.getVip_level().equals("0")){
            matchedgirl_vip.setVisibility(View.GONE);
        }else{
                if (curMatchedgirl != null && curMatchedgirl.getVip_level() != null && vipImgMap != null && vipImgMap.get(curMatchedgirl.getVip_level()) != null && vipImgMap.get(curMatchedgirl.getVip_level()).getImg_list() != null) {
                    matchedgirl_vip.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(vipImgMap.get(curMatchedgirl.getVip_level()).getImg_list(), matchedgirl_vip, userRoundOptions);
                } else {
                    matchedgirl_vip.setVisibility(View.GONE);
                }
        }

		matchedgirl_age.setText(curMatchedgirl.getAge());
		matchedgirl_distance.setText(curMatchedgirl.getDistance());
		// A price of "0" is shown as free; otherwise it is shown per minute, for example "5" gives
		// "5金币/分钟".
		if(curMatchedgirl.getGoldcoin().equals("0")){
			matchedgirl_price.setText("免费");
		}else{
			matchedgirl_price.setText(curMatchedgirl.getGoldcoin() + "金币/分钟");
		}

		/** 星星级数 **/
		AppLogs.PrintLog("zhaopei", curMatchedgirl.getStar_level());
		// The same integer sets both the star count and the rating, so "3" gives three stars, all
		// filled.
		matchedgirl_level.setNumStars(StringUtil.cInt(curMatchedgirl.getStar_level()));
		matchedgirl_level
				.setRating(StringUtil.cInt(curMatchedgirl.getStar_level()));
		
		// initUI has just nulled myThread, so a new countdown thread starts here.
		if (myThread == null) {
			myThread = new MyThread();
			myThread.start();
		}

		if (!SharePreferenceHelp.getInstance(ApplicationBase.ctx).getBooleanValue("mute",
				false)) {
			MyRingAudio.instance().imMessagePlayStop();
			MyRingAudio.instance().imMessagePlay(49, 1);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		PowerManager pm = (PowerManager) getSystemService(BoySearchingActivity.POWER_SERVICE);
		PowerManager.WakeLock mWakelock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "TAG");
		mWakelock.acquire(5000);

		// NEW_TASK is required because the application context, not this activity, starts it.
		Intent intent_tem = new Intent(ApplicationBase.ctx,
				BoySearchingActivity.class);
		intent_tem.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ApplicationBase.ctx.startActivity(intent_tem);
	}

	/**
	 * Back resets the screen, finishes it, and still passes the key on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initUI();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Undoes what onCreate and playback set up: the ring sound, the proximity lock and listener,
	 * the receiver and the screen wake lock.
	 */
	@Override
	protected void onDestroy() {
		isFinish = true;
		MyRingAudio.instance().imMessagePlayStop();
		MyWakeLockManager.getInstance().releaseProximityWakeLock();
        MyWakeLockManager.getInstance().setDistanceListener(null);
		unRegisterHearset();
		unregisterReceiver(broadcastReceiver);
		if(manager!=null){
			stopPlayAudio();
		}
		wakeLock.release();
		super.onDestroy();
	}
	
	/**
	 * Requests matching each time the screen resumes; the search sound plays only with no partner
	 * shown and mute off.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getMatching();
		if (curMatchedgirl == null && !mute) {
			MyRingAudio.instance().imMessagePlay(0,1);
		}
		setSpeakOn(true);
	}

	/**
	 * All sounds stop whenever the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MyRingAudio.instance().imMessagePlayStop();
		if(manager!=null){
			stopPlayAudio();
		}
	}
	
	/**
	 * Notification settings of the logged-in user; its m_shake decides whether tick 25 vibrates.
	 */
	private UserSet userSet = null;
	/**
	 * Falls back to a default UserSet when the database has no row for the stored user id, so the
	 * result is never null.
	 */
	private UserSet getUserSet(){
		String logined_userid = SharePreferenceHelp.getInstance(ApplicationBase.ctx)
				.getStringValue("userid");
		UserSet us = DB_UserSet.getUserInfoSet(logined_userid);
		if(us==null){
			us = new UserSet();
		}
		return us;
	}

	/**
	 * Handles four in-app actions. The "contact" extra carries a tip string for poptips and a
	 * boolean for open.music. A delivered partner is only stored unless chat mode is on and
	 * IICallService.iffront is 1, in which case she is called automatically.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("yueliao.weiling.user.poptips.action")) {
				String contact = intent.getStringExtra("contact");
				popInfoTip(contact);
			} else if (intent.getAction().equals("yueliao.weiling.user.open.music.action")) {
				boolean isOpenMusic = intent.getBooleanExtra("contact",
						false);
				removeSetBackMusic(isOpenMusic);
			} else if (intent.getAction().equals("yueliao.weiling.user.remote.init.action")) {
				matchNext();
			} else if (intent.getAction().equals("yueliao.weiling.view.match.girl.action")) {
				if (intent.getSerializableExtra("matchedGirl") != null) {
					curMatchedgirl = (MatchedGirl) intent.getSerializableExtra("matchedGirl");
					if(UserConstants.getchatMode()&&IICallService.iffront==1)
						 matchGirlNew();
				}
			}
		}
	};

	/**
	 * Needs a network connection and a partner with a signature; the file path is delivered later
	 * to mHandler as message 2023.
	 */
	public void playUserVoice() {
		if (!NetState.checkNetConnection()) {
			MyToast.SystemToast(this, "网络异常，请检查网络", 1);
			return;
		}
		if (curMatchedgirl != null
				&& !StringUtil.stringEmpty(curMatchedgirl.getSignsound())) {
			AppLogs.PrintLog("zhaopei", "语音签名路径:" + curMatchedgirl.getSignsound());
			DownMusic(curMatchedgirl.getSignsound(), mHandler);
		}
	}

	/**
	 * The local path is AUDIO_PATH plus the URL's file name without extension. A URL not starting
	 * with "http" skips the download and the local path is posted at once as 2023; otherwise
	 * FileDownloader saves to that path and reports through the given handler.
	 */
	public void DownMusic(String url, Handler m_handler) {

		String fileName = MediaManager.getFileNameNotExt(url);
		String UserImagePath = FileManager.AUDIO_PATH + "/" + fileName;
		if (!url.startsWith("http")) {
			Message msg = Message.obtain();
			msg.what = 2023;
			msg.obj = UserImagePath;
			m_handler.sendMessage(msg);
		} else {
			FileDownloader fd = new FileDownloader(url, m_handler);
			fd.setDownFileUrl(url);
			fd.setSavePath(UserImagePath);
			fd.downFile();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what != 1001) {
				roundProgressBar3.setProgress(0);
			}
			if (msg.what == 25) {
				((LinearLayout.LayoutParams) callher_text.getLayoutParams()).leftMargin=AppTool.dip2px(BoySearchingActivity.this,10);
				callher_text.setText("(5)");
				roundProgressBar3.setProgress(0);
				callher_ico.startAnimation(AnimationUtils.loadAnimation(
						BoySearchingActivity.this, R.anim.match_heart_scale));
				MyRingAudio.instance().imMessagePlayStop();
				MyRingAudio.instance().imMessagePlay(50, 1);
				if (userSet.m_shake == 1) {
					Vibrator vibrator = (Vibrator) getApplication()
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(250);
				}
			} else if (msg.what == 26) {
				callher_text.setText("(4)");
				roundProgressBar3.setProgress(0);
				callher_ico.clearAnimation();
			} else if (msg.what == 27) {
				callher_text.setText("(3)");
				roundProgressBar3.setProgress(0);
			} else if (msg.what == 28) {
				callher_text.setText("(2)");
				roundProgressBar3.setProgress(0);
			} else if (msg.what == 29) {
				callher_text.setText("(1)");
				roundProgressBar3.setProgress(0);

			} else if (msg.what == 30) {
				callher_text.setText("");
				((LinearLayout.LayoutParams) callher_text.getLayoutParams()).leftMargin=AppTool.dip2px(BoySearchingActivity.this,0);
				if (!calling) {
					if (IICallService.iffront == 0) {
						callher.setVisibility(View.INVISIBLE);
						matchedgirl_haedpic_play.setVisibility(View.INVISIBLE);
						next.setVisibility(View.INVISIBLE);
						continue_tv.setVisibility(View.VISIBLE);
						continue_tv_bottom.setVisibility(View.VISIBLE);

					} else {
						initUI();
						MyRingAudio.instance().imMessagePlayStop();
						if (!mute)
							MyRingAudio.instance().imMessagePlay(0, 1);
					}

				}
			}
			if (msg.what == 1001) {
				String userid = (String) msg.obj;
				Intent intent = new Intent(BoySearchingActivity.this,
						UserInfoDetailActivity.class);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sends ticks 1 to 30, each after a one-second sleep. Once stop is set, the remaining
	 * iterations skip without sleeping, so the thread ends almost at once; an interrupt during
	 * sleep drops that tick.
	 */
	private class MyThread extends Thread {
		public boolean stop = false;

		public void run() {
			for (int i = 1; i <= 30; i++) {
				if (stop)
					continue;
				try {
					Thread.sleep(1000);
					handler.sendEmptyMessage(i);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Voice signature messages, separate from the countdown handler, so 25 and 26 mean different
	 * things here. 2023 plays a ready file unless the screen is destroyed; 26 marks playback start
	 * with the note animation; 25 marks playback end; 2024 shows a network error toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2023:

				String path = (String) msg.obj;
				if (!StringUtil.stringEmpty(path) && !isFinish) {
					playAudio(path);
				}
				break;
			case 26:
				matchedgirl_haedpic_play.setImageDrawable(animationDrawable);
				animationDrawable.start();
				play_sign = true;
				break;
			case 25:
				matchedgirl_haedpic_play
						.setImageResource(R.drawable.ms_play_sp);
				animationDrawable.stop();
				play_sign = false;
				break;
			case 2024:
				MyToast.SystemToast(BoySearchingActivity.this, "网络异常，请检查网络",
						1);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Registers soundCallBack before playing so start and end events reach mHandler, and takes the
	 * proximity lock so the distance listener can switch the speaker.
	 */
	public void playAudio(String path) {
		manager.setPlayModel(true);
		manager.m_messageSoundListener = soundCallBack;
		manager.playSoundByInternal(path);
		checkSHowPlayToast();
		MyWakeLockManager.getInstance().acquireProximityWakeLock();
	}

	/**
	 * Track values -1 and 2 are treated as the end of playback and 1 as the start; each is posted
	 * to mHandler so the views are changed on the main thread.
	 */
	private MessageSoundManager.iMessageSoundCallBack soundCallBack = new MessageSoundManager.iMessageSoundCallBack() {

		public void RecordEventActivated(MessageSoundManager.MessageSoundRecord record,
				boolean isSuccess) {
		}

		public void TrackEventActivated(MessageSoundManager.MessageSoundTrack track, int value) {
			if (value == -1 || value == 2) {
				AppLogs.PrintLog("zhaopei", "结束播放");
				MyWakeLockManager.getInstance().releaseProximityWakeLock();
				unRegisterHearset();
				mHandler.sendEmptyMessage(25);
			} else if (value == 1) {
				AppLogs.PrintLog("zhaopei", "开始播放");
				mHandler.sendEmptyMessage(26);
			}
		}

		public void RecordTimerChange(MessageSoundManager.MessageSoundRecord record, long timer,
				float amplitude) {
		}

		public void TrackTimerChange(MessageSoundManager.MessageSoundTrack track, long timer,
				float amplitude) {
			
		}
	};

	/**
	 * Resets the play button and the play_sign flag at once instead of waiting for the end
	 * callback, and releases the proximity lock.
	 */
	public void stopPlayAudio() {
		manager.stopSoundByInternal();
		matchedgirl_haedpic_play.setImageResource(R.drawable.ms_play_sp);
		animationDrawable.stop();
		play_sign = false;
		MyWakeLockManager.getInstance().releaseProximityWakeLock();
	}

	/**
	 * All clicks on this screen come here and are dispatched by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The avatar and the call button both place the call. The countdown is stopped so tick
			// 30 cannot lapse the offer, and quit is disabled while the call is set up.
			if (v.getId() == R.id.callher || v.getId() == R.id.matchedgirl_haedpic) {
				if (myThread != null) {
					myThread.stop = true;
					myThread.interrupt();
				}
				quit_btn.setEnabled(false);

				roundProgressBar3.setVisibility(View.INVISIBLE);
				callher.setVisibility(View.INVISIBLE);
				matchedgirl_haedpic_play.setVisibility(View.INVISIBLE);
				next.setVisibility(View.INVISIBLE);

				matchedgirl_status_box.setVisibility(View.VISIBLE);
				matchedgirl_status.setText("");
				callMatchGirl();

			} else if (v.getId() == R.id.matchedgirl_haedpic_play) {
				// The persisted "playUserVoice" flag records the user's choice, so the next
				// partner's voice signature auto-plays or stays silent.
				if (play_sign) {
					stopPlayAudio();
					SharePreferenceHelp.getInstance(ApplicationBase.ctx).setBooleanValue(
							"playUserVoice", false);
				} else {
					playUserVoice();
					SharePreferenceHelp.getInstance(ApplicationBase.ctx).setBooleanValue(
							"playUserVoice", true);
				}
			} else if (v.getId() == R.id.continue_tv) {
				curMatchedgirl = null;
				initUI();
				MyRingAudio.instance().imMessagePlayStop();
				if (!mute)
					MyRingAudio.instance().imMessagePlay(0, 1);
			} else if (v.getId() == R.id.quit_btn) {

				exitMatch();
				finish();
			} else if (v.getId() == R.id.next) {
				matchNext();
			} else if (v.getId() == R.id.button_mute) {
				// The new state is persisted; unmuting restarts the search sound, and muting stops
				// it.
				mute = !mute;
				SharePreferenceHelp.getInstance(ApplicationBase.ctx).setBooleanValue(
						"mute", mute);

				if (mute) {
					button_mute
							.setBackgroundResource(R.drawable.ms_sp_boy_sound_close);
					MyRingAudio.instance().imMessagePlayStop();
				} else {
					button_mute
							.setBackgroundResource(R.drawable.ms_sp_boy_sound_open);
					MyRingAudio.instance().imMessagePlayStop();
					if (!mute)
						MyRingAudio.instance().imMessagePlay(0, 1);
				}
			} else if (v.getId() == R.id.back_wait) {
					finish();
			} 
		}
	};

	/**
	 * Must be paired with the unregister in onDestroy. On Android 13 and later,
	 * RECEIVER_NOT_EXPORTED limits delivery to the app's own broadcasts.
	 */
	public void registerBroardCast() {
		IntentFilter intfilter = new IntentFilter();
		intfilter.addAction("yueliao.weiling.user.poptips.action");
		intfilter.addAction("yueliao.weiling.user.open.music.action");
		intfilter.addAction("yueliao.weiling.user.remote.init.action");
		intfilter.addAction("yueliao.weiling.view.match.girl.action");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intfilter);
		}
	}

	private void setBackWait(boolean b) {
		if (b) {
			back_wait.setVisibility(View.VISIBLE);
		} else {
			back_wait.setVisibility(View.GONE);
		}
	}

	/**
	 * Chat-mode path: marks the user as in matching, alerts with vibration and sound unless muted,
	 * then calls the partner after 1500 ms without showing her profile.
	 */
	private void matchGirlNew() {
		inMatch = true;
		Intent inte = new Intent("yueliao.weiling.nearby.match.statu.change");
		sendBroadcast(inte);
		if (!SharePreferenceHelp.getInstance(ApplicationBase.ctx).getBooleanValue("mute",
				false)) {
			((Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE))
					.vibrate(250);
			MyRingAudio.instance().imMessagePlayStop();
			MyRingAudio.instance().imMessagePlay(49, 1);
		}
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				callMatchGirl();
			}
		}, 1500);
	}
	
	/**
	 * Does nothing without a partner. The balance and price strings are compared as integers: gold
	 * "30" against price "5" places the call, while "3" against "5" resets the screen and shows
	 * the recharge dialog. In chat mode, matching is left once the call starts.
	 */
	private void callMatchGirl() {
		if (curMatchedgirl != null) {
			if (StringUtil.cInt(userInfo.getGlod()) >= StringUtil
					.cInt(curMatchedgirl.getGoldcoin())) {
				calling = true;
				if (manager != null && play_sign) {
					stopPlayAudio();
				}
				// The call target is built from the partner's fields, with the large avatar
				// derived by the same "avatar/s" to "avatar/l" swap.
				UserInfo tmpUserInfo = new UserInfo();
				tmpUserInfo.setUserid(curMatchedgirl.getUserid());
				tmpUserInfo.setAge(curMatchedgirl.getAge());
				tmpUserInfo.setAvatar(curMatchedgirl.getAvatar());
				tmpUserInfo.setAvatar_large(curMatchedgirl.getAvatar().replace("avatar/s",
						"avatar/l"));
				tmpUserInfo.setDistance(curMatchedgirl.getDistance());
				tmpUserInfo.setNickname(curMatchedgirl.getNickname());
				tmpUserInfo.setGoldcoin(curMatchedgirl.getGoldcoin());
				new UserBiz().checkUserInfo(tmpUserInfo);
				CallBiz.startCalling(tmpUserInfo, true);
				quit_btn.setEnabled(true);
				if (UserConstants.getchatMode())
					exitMatch();

			} else {
				initUI();
				curMatchedgirl = null;
				quit_btn.setEnabled(true);
				showDialog();
			}
		}
	}

	/**
	 * The "ok" choice opens recharging and keeps this screen; "cancel" dismisses the dialog and
	 * closes the screen.
	 */
	void showDialog() {
		final CustomizeDialogs dialoge = new CustomizeDialogs(this);
		dialoge.setTitle("金币余额不足");
		dialoge.setMessage("无法建立连接，请充值金币");
		dialoge.setCancelable(true);
		dialoge.setButtonText("去充值", "取消", null);
		dialoge.setButtonProperty(CustomzieHelp.DialogType.ok_cancel,
				new CustomizeDialogs.IDialogsCallBack() {
					@Override
					public void EventActivated(CustomzieHelp.DialogPick pickType,
							CustomizeDialogs thisDialogs, Object Tag1,
							Object Tag2) {
						if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
							Intent in1 =new Intent(BoySearchingActivity.this, RechargeCoinsActivity.class);
							startActivity(in1);
							dialoge.dismiss();
						} else if (pickType
								.equals(CustomzieHelp.DialogPick.cancel)) {
							dialoge.dismiss();
							finish();
						}
					}
				});
		dialoge.show();
	}
}
