/*
 * Profile editing screen that loads a UserInfo, shows its fields, and uploads the user's changes.
 * Edits made in child screens, the date picker, the avatar pick-and-crop flow and the
 * voice-signature dialog are written into `info` and set `isUpdateUserInfo`. Saving runs
 * `submitUserInfo` on a logic thread, and `backListener` posts the outcome to `mHandler`. On
 * success `mHandler` stores the user locally, replaces `ApplicationBase.userInfo`, broadcasts a
 * refresh and finishes. `mHandler` also drives avatar results and playback of the stored
 * signature, while `MyHandler` drives the recording dialog. The dialog's views exist only after
 * `showRecordDialog`, and `showDialogSelectType` must run before the camera or crop steps because
 * it creates both JPG paths.
 */
package com.obdario.view.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obdario.common.activity.PictureDialogActivity;
import com.obdario.common.asynctask.SimpleAsyncTask;
import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.ImageUtils;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.crop.CropPhoto;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.init.MyContentHandler;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.tools.MediaManagerBase;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.BitmapOperate;
import com.obdario.control.util.ConstellationUtil;
import com.obdario.control.util.Function;
import com.obdario.control.util.MyRingAudio;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.PublicFunction;
import com.obdario.control.util.StringUtil;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.net.FileDownloader;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.NetState;
import com.obdario.model.net.entry.UserLoginHelper;
import com.obdario.model.net.json.OperateJson;
import com.obdario.more.view.SetInterestActivity;
import com.obdario.more.view.SetJobActivity;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sjb.manager.MessageSoundManager;
import com.weihua.http.MyCrpty;
import com.weihua.tools.SharePreferenceHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

public class UserBaseInfoActivity extends BaseActivity {
	TextView et_nickname;
	TextView et_brithday, et_constellation;
	RelativeLayout rl_headpic;
	ImageView img_head;
	TextView tv_phone_make, userinfo_phone;
	LinearLayout layout_save_sound_recording;
	Button reord;
	Button play;
	Button img_retaped_record, button_left, button_right;
	SeekBar play_voice_recorder_pbar;
	TextView tx_noreord;
	private ImageView im_job;
	private TextView tv_job;

	/**
	 * Last values chosen in the date picker, area screen and signature screen; the same values are
	 * also copied into `info`, which is what gets uploaded.
	 */
	String constellation = "";
	String birthday = "";
	String nickName = "";
	RelativeLayout nick_layout;
	RelativeLayout birthday_layout;
	String province = "";
	String city = "";
	RelativeLayout signature_layout;
	String signature = "";
	RelativeLayout location_layout;
	RelativeLayout constellation_layout;
	TextView btn_choice_sex, et_location, et_signature;

	RelativeLayout popularity_vauthor_layout;
	RelativeLayout job_layout;
	RelativeLayout interest_layout;
	private TextView et_interest;
	/**
	 * Doubles as the `mHandler` message code for a successful profile save, so it must stay equal
	 * to the 0 that `backListener` posts on errno 0.
	 */
	private static final int REQ_BASEINFO = 0;
	/**
	 * Dialog id passed to `showDialog`; `onCreateDialog` switches on it to build the birthday
	 * picker.
	 */
	private static final int DATA_PICKER_ID = 0;
	/**
	 * Request codes for the avatar flow. `onActivityResult` tests resultCode 0–5 first, so these
	 * are reached only when a result code falls outside 0–5, such as `RESULT_OK` (-1) from the
	 * camera, picker or crop screen.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int SELECT_PICTURE = 2;// 从相册中选取照片
	public static final int PHOTORESOULT = 3;// 裁剪
	TextView record_time;

	private static final int REQ_UPLOAD_RECODE = 1;

	/**
	 * One flag shared by playback of the stored signature and by preview of a fresh take in the
	 * recording dialog; the stop paths clear it before they reset the icons.
	 */
	boolean m_playing = false;
	/**
	 * Set when playback starts; message 25 in `MyHandler` uses it to pick which icon to reset:
	 * true resets the dialog's `img_play`, false resets the main `play` button.
	 */
	private Boolean isDialogPlay = false;

	MessageSoundManager.MessageSoundRecord m_thisSoundRecord = null;
	MessageSoundManager m_soundManager = new MessageSoundManager();
	/**
	 * Passed to `setPlayModel`; `HeadsetPlugReceiver` restores this value when a headset is
	 * unplugged and forces false while one is plugged in.
	 */
	boolean m_soundModel = true; // 播放模式 true扬声器模式
	boolean m_soundHeadsets = false;
	/**
	 * Path and length of the latest finished take, set by `MyHandler` message 12. The length is in
	 * whole seconds, so a 5400 ms take is stored as 5.
	 */
	private String voicePath = "";
	private long timeLength = 0;

	/**
	 * Year, month and day of the birthday as strings, split from `info`'s birthday in
	 * `setUserInfo`; `onCreateDialog` uses them to seed the picker.
	 */
	String[] birthdays = null;
	/**
	 * Bitmap returned by a successful avatar upload, rounded and shown when message 4 arrives.
	 */
	Bitmap m_bm_cameraBitmap = null;
	/**
	 * Both are set by `showDialogSelectType`. The first is where the camera writes its photo; the
	 * second is the crop output that gets uploaded as the avatar.
	 */
	private String m_camerHeaderPath = null;
	private String m_camerHeaderPathTemp = null;

	UserInfo info;
	private CustomizecLoadingProgress mLoadingDialog;

	/**
	 * Dirty flag. While it is true, going back asks whether to save and the right title button
	 * uploads; while it is false, both simply finish. A successful save clears it.
	 */
	boolean isUpdateUserInfo = false;
	private int useAge = 0;

	/**
	 * Registered in `onCreate` and unregistered in `onDestroy`. Although the filter also lists the
	 * camera action, only the album action is acted on here, and it reopens the avatar source
	 * menu.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("yueliao.weiling.intent.action.OPEN_ALBLUM_ON_MYINFO")) {
				showDialogSelectType();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseinfo_layout);
		// `info` must be loaded before `setUserInfo` reads it; every click handler also refuses to
		// act while it is null.
		info = getUserInfo();
		// Binds the views, so it must run before `setUserInfo` writes into them.
		init();
		// 处理要编辑的用户信息
		setUserInfo();
		// 距离感应监听
		MyWakeLockManager.getInstance().setDistanceListener(new MyWakeLockManager.DistanceListener() {
			// While the proximity wake lock is held during playback, a near reading switches
			// output to the earpiece. A far reading switches back to the speaker unless a headset
			// is plugged in.
			@Override
			public void onNear() {
				setSpeakOn(false);
			}

			@Override
			public void onFar() {
				if (!MyRingAudio.instance().checkHeadset()) {
					setSpeakOn(true);
				} else {
					setSpeakOn(false);
				}
			}
		});
		// Opens the recording dialog straight away when the caller passed the `openRecord` extra
		// as true.
		checkRecordInfo();

		IntentFilter intfilter = new IntentFilter();
        intfilter.addAction("yueliao.weiling.intent.action.OPEN_ALBLUM_ON_MYINFO");
        intfilter.addAction("yueliao.weiling.intent.action.OPEN_CANERA_ON_MYINFO");
        registerReceiver(broadcastReceiver, intfilter);
	}

	/**
	 * Reads the boolean `openRecord` extra from the launching intent, defaulting to false.
	 */
	public void checkRecordInfo() {
		boolean checkRecord = getIntent().getBooleanExtra("openRecord", false);
		if (checkRecord) {
			showRecordDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with `registerReceiver` in `onCreate`. The distance listener is cleared so the
		// wake-lock manager stops calling back into this finished activity.
		unregisterReceiver(broadcastReceiver);
		// 释放距离感应锁
		MyWakeLockManager.getInstance().releaseProximityWakeLock();
		MyWakeLockManager.getInstance().setDistanceListener(null);
		stopPlayAudio();
	}

	/**
	 * The intent's UserInfo comes first; a copy of the global user is used when there is none, so
	 * edits reach the global user only when they are saved.
	 */
	public UserInfo getUserInfo() {
		UserInfo user = (UserInfo) getIntent().getSerializableExtra("UserInfo");
		if (user == null) {
			// If `ApplicationBase.userInfo` is null, Gson serializes it as "null" and parses that
			// back to null. `info` then stays null, and the click handlers show the network toast
			// instead of acting.
			user = new Gson().fromJson(new Gson().toJson(ApplicationBase.userInfo), UserInfo.class);
		}
		return user;
	}

	/**
	 * Fills every view from `info` and does nothing when `info` is null. Empty fields show the
	 * marker text 未填写, which the title buttons later test to block saving.
	 */
	public void setUserInfo() {
		if (info != null) {
			// A birthday such as "1990-5-3" splits into three parts. An empty birthday splits into
			// a single empty string, so the array is replaced with three empty parts to keep
			// indexes 0–2 valid for the picker.
			birthdays = info.getBirthday().split("-");
			// 生日未填写时保证年月日三项都存在
			if (birthdays.length < 3) {
				birthdays = new String[] { "", "", "" };
			}
			et_nickname.setText("".equals(info.getNickname()) ? "未填写" : info.getNickname());
			// The gender string must parse as an integer: 1 shows 男 and any other number shows 女.
			btn_choice_sex.setText(Integer.parseInt(info.getGender()) == 1 ? "男" : "女");
			et_brithday.setText("".equals(info.getBirthday()) ? "未填写" : info.getBirthday());
			et_constellation.setText("".equals(info.getConstellation()) ? "未填写" : info.getConstellation());
			// Province and city are shown joined by a space, but only when the province is
			// non-empty.
			et_location.setText("".equals(info.getProvince()) ? "未填写" : info.getProvince() + " " + info.getCity());
			et_signature.setText("".equals(info.getSigntext()) ? "未填写" : info.getSigntext());

			String phone = info.getMobile();
			if (!StringUtil.StringEmpty(info.getMobile())) {
				// The stored mobile value is decrypted with `MyCrpty` before it is masked.
				phone = MyCrpty.serverCrptyDecryp(info.getMobile(), "PHONE_CRYPT_KEY_PLACEHOLDER");
				StringBuffer oldChar = new StringBuffer(phone);
				// Masks the four characters that sit just before the last four. For a 15-character
				// value, indexes 7–10 become '*'. The value needs at least 8 characters for the
				// start index to be valid.
				for (int i = phone.length() - 8; i < phone.length() - 4; i++) {
					oldChar = oldChar.replace(i, i + 1, "*");
				}
				phone = oldChar.toString();
				// A leading 0086 is dropped from the masked text. When the mobile is empty,
				// `tv_phone_make` keeps its layout text.
				if (phone.startsWith("0086")) {
					tv_phone_make.setText(phone.substring(4, phone.length()));
				} else {
					tv_phone_make.setText(phone);
				}
			}

			// When a voice signature exists, the play and re-record controls and its duration are
			// shown and the record prompt is hidden. `getSoundTime` is given the stored seconds.
			if (!StringUtil.StringEmpty(info.getSignsound())) {
				play.setVisibility(View.VISIBLE);
				img_retaped_record.setVisibility(View.VISIBLE);
				record_time.setVisibility(View.VISIBLE);
				if (!StringUtil.StringEmpty(info.getSignsoundtime())) {
					record_time.setText(PublicFunction.getSoundTime(Integer.parseInt(info.getSignsoundtime())));
				} else {
					record_time.setText("00:00");
				}
				reord.setVisibility(View.GONE);
				tx_noreord.setVisibility(View.GONE);
			}

			// Loads the avatar URL with memory and disk caching and 4dp rounded corners; the
			// square default image covers both the loading and the failure state.
			if (!StringUtil.stringEmpty(info.getAvatar())) {
				ImageLoader.getInstance().displayImage(info.getAvatar(), img_head, new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.ms_common_def_header_square)
						.showImageOnFail(R.drawable.ms_common_def_header_square).cacheInMemory(true).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(ApplicationBase.ctx, 4))).build());
			} else {
				img_head.setBackgroundResource(R.drawable.ms_common_def_header);
			}

			if (!StringUtil.StringEmpty(info.getHobby())) {
				et_interest.setText(info.getHobby());
			} else {
				et_interest.setText("未填写");
			}

			setJob();
		}
	}

	/**
	 * The job string is "category-detail", and the part before the first '-' picks the icon; for
	 * example "信息技术-软件" selects `ms_zhiye_it`. An unmatched category leaves the icon background
	 * unchanged, and an empty job hides the icon.
	 */
	private void setJob() {
		if (!StringUtil.StringEmpty(info.getJob())) {
			im_job.setVisibility(View.VISIBLE);
			tv_job.setText(info.getJob());

			String[] list = info.getJob().split("-");
			if ("信息技术".equals(list[0])) {
				im_job.setBackgroundResource(R.drawable.ms_zhiye_it);
			} else if ("金融保险".equals(list[0])) {
				im_job.setBackgroundResource(R.drawable.ms_zhiye_jin);
			} else if ("商业服务".equals(list[0])) {
				im_job.setBackgroundResource(R.drawable.ms_zhiye_shang);
			} else if ("工程制造".equals(list[0])) {
				im_job.setBackgroundResource(R.drawable.ms_zhiye_gong);
			} else if ("交通运输".equals(list[0])) {
				im_job.setBackgroundResource(R.drawable.ms_zhiye_jiao);
			} else if ("文化传媒".equals(list[0])) {
				im_job.setBackgroundResource(R.drawable.ms_zhiye_wen);
			} else if ("娱乐体育".equals(list[0])) {
				im_job.setBackgroundResource(R.drawable.ms_zhiye_yi);
			} else if ("公共事业".equals(list[0])) {
				im_job.setBackgroundResource(R.drawable.ms_zhiye_zheng);
			} else if ("学生".equals(list[0])) {
				im_job.setBackgroundResource(R.drawable.ms_zhiye_xue);
			} else if ("无".equals(list[0])) {
				im_job.setBackgroundResource(R.drawable.ms_zhiye_wu);
			}
		} else {
			im_job.setVisibility(View.GONE);
			tv_job.setText("未填写");
		}

	}
	/**
	 * Looks up every view of the main layout. Both title buttons share `backClickListener`, and
	 * the editable rows share `clickListener`.
	 */
	public void init() {
		play_voice_recorder_pbar = (SeekBar) findViewById(R.id.play_voice_recorder_pbar);
		button_left = (Button) findViewById(R.id.button_left);
		button_right = (Button) findViewById(R.id.button_right);
		reord = (Button) findViewById(R.id.reord);
		tv_phone_make = (TextView) findViewById(R.id.tv_phone_make);
		play = (Button) findViewById(R.id.play);
		img_retaped_record = (Button) findViewById(R.id.img_retaped_record);
		im_job = (ImageView) findViewById(R.id.im_job);
		job_layout = (RelativeLayout) findViewById(R.id.job_layout);
		interest_layout = (RelativeLayout) findViewById(R.id.interest_layout);
		tv_job = (TextView) findViewById(R.id.tv_job);
		et_interest = (TextView) findViewById(R.id.et_interest);
		record_time = (TextView) findViewById(R.id.record_time);
		birthday_layout = (RelativeLayout) findViewById(R.id.birthday_layout);
		nick_layout = (RelativeLayout) findViewById(R.id.nick_layout);
		signature_layout = (RelativeLayout) findViewById(R.id.signature_layout);
		location_layout = (RelativeLayout) findViewById(R.id.location_layout);
		popularity_vauthor_layout = (RelativeLayout) findViewById(R.id.popularity_vauthor_layout);
		constellation_layout = (RelativeLayout) findViewById(R.id.constellation_layout);
		et_nickname = (TextView) findViewById(R.id.et_nickname);
		btn_choice_sex = (TextView) findViewById(R.id.btn_choice_sex);// 选择性别按钮
		et_brithday = (TextView) findViewById(R.id.et_brithday);
		et_constellation = (TextView) findViewById(R.id.et_constellation);
		et_location = (TextView) findViewById(R.id.et_location);
		et_signature = (TextView) findViewById(R.id.et_signature);
		userinfo_phone = (TextView) findViewById(R.id.userinfo_phone);
		tx_noreord = (TextView) findViewById(R.id.tx_noreord);
		rl_headpic = (RelativeLayout) findViewById(R.id.rl_headpic);
		img_head = (ImageView) findViewById(R.id.img_head);

		// 人气及认证入口
		 popularity_vauthor_layout.setOnClickListener(clickListener);
		button_left.setOnClickListener(backClickListener);
		button_right.setOnClickListener(backClickListener);
		job_layout.setOnClickListener(clickListener);
		interest_layout.setOnClickListener(clickListener);
		play.setOnClickListener(clickListener);
		img_retaped_record.setOnClickListener(clickListener);
		birthday_layout.setOnClickListener(clickListener);
		nick_layout.setOnClickListener(clickListener);
		signature_layout.setOnClickListener(clickListener);
		location_layout.setOnClickListener(clickListener);
		rl_headpic.setOnClickListener(clickListener);
		reord.setOnClickListener(clickListener);

		// Starts in speaker mode with recording and playback events routed to `soundCallBack`.
		// Case 2023 in `mHandler` swaps in its own listener for playback and restores this one
		// when playback ends.
		m_soundManager.setPlayModel(m_soundModel);
		m_soundManager.m_messageSoundListener = soundCallBack;
	}

	// 返回监听
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Any playing signature is stopped before leaving or saving, so the sound does not
			// keep going after `finish`.
			if (m_playing) {
				stopSound();
				m_playing = false;
			}

			switch (v.getId()) {
			case R.id.button_left:
				// Both buttons refuse to continue while the nickname or birthday still shows the
				// 未填写 marker. The left one then asks before saving a dirty profile, while the
				// right one uploads it directly.
				if (et_nickname.getText().equals("未填写")) {
					MyToast.SystemToast(UserBaseInfoActivity.this, "昵称不能为空", 0);
					return;
				}

				if (et_brithday.getText().equals("未填写")) {
					MyToast.SystemToast(UserBaseInfoActivity.this, "生日不能为空", 0);
					return;
				}

				if (isUpdateUserInfo) {
					showDialogSure();
				} else {
					finish();
				}
				break;
			case R.id.button_right:

				if (et_nickname.getText().equals("未填写")) {
					MyToast.SystemToast(UserBaseInfoActivity.this, "昵称不能为空", 0);
					return;
				}

				if (et_brithday.getText().equals("未填写")) {
					MyToast.SystemToast(UserBaseInfoActivity.this, "生日不能为空", 0);
					return;
				}

				if (isUpdateUserInfo) {
					saveInfo();
				} else {
					finish();
				}
				break;
			}
		}
	};

	/**
	 * 保存 runs `saveInfo`; 不保存 finishes without uploading, so the edits held in `info` never reach
	 * `ApplicationBase.userInfo`.
	 */
	private void showDialogSure() {
		CustomizeDialogs dialoge = new CustomizeDialogs(this);
		dialoge.setTitle("退出编辑资料");
		dialoge.setMessage("是否对修改的资料进行保存？");
		dialoge.setCancelable(true);
		dialoge.setButtonText("保存", "不保存", null);
		dialoge.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {

			@Override
			public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
				if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
					saveInfo();
				} else if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {
					finish();
				}
			}

		});
		dialoge.show();
	}

	/**
	 * Uploads only when there is a connection and a loaded `info`; `submitUserInfo` checks the
	 * connection again before it starts.
	 */
	private void saveInfo() {
		if (NetState.CheckNetConnection()) {
			if (info != null) {
				submitUserInfo();
			}
		} else {
			MyToast.SystemToast(UserBaseInfoActivity.this, "网络异常，请稍后再试", 0);
		}
	}

	/**
	 * Stopping goes through `mHandler`, so the stop and its 100 ms icon and seek-bar reset run in
	 * order on the UI thread.
	 */
	private void stopSound() {
		Message msg = new Message();
		msg.what = CLICK_OTHER_STOP_SOUND;
		mHandler.sendMessage(msg);
	}

	/**
	 * Toggled by taps on the dialog's record button: the first tap starts recording and the next
	 * one stops it.
	 */
	boolean isRecording = false;
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared by the main rows and by the recording dialog's buttons; while `info` is null,
			// every one of them only shows the network toast.
			if (info == null) {
				MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
				return;
			}
			Intent intent = null;
			switch (v.getId()) {

			case R.id.recordButton:
				if (!isRecording) {
					setRecordOperate(true);
					isRecording = true;
				} else {
					setRecordOperate(false);
					isRecording = false;
				}
				break;

			// Discards the current take: any preview is stopped and the dialog returns to its
			// record state with the timer at zero. The saved `voicePath` is left as it was.
			case R.id.leftButton:
				if (m_playing) {
					m_playing = false;
					img_play.setBackgroundResource(R.drawable.ms_recording_play_icon);
					m_soundManager.stopSoundByInternal();
				}
				
				if (m_playing && m_soundManager != null) {
					m_playing = false;
					img_play.setBackgroundResource(R.drawable.ms_recording_play_icon);
					m_soundManager.stopSoundByInternal();
				}
				m_img_recording.setVisibility(View.VISIBLE);
				stopRecording();
				img_play.setVisibility(View.GONE);
				mRecordButton.setVisibility(View.VISIBLE);
				layout_save_sound_recording.setVisibility(View.GONE);
				m_centerText_Sound.setVisibility(View.VISIBLE);
				m_centerText_Sound.setText(PublicFunction.getSoundTime(0L));
				break;

			case R.id.rightButton:
				if (NetState.CheckNetConnection()) {
					// Uploads the last take with its length in seconds through `upLoadRecode`,
					// which closes the dialog when it starts.
					upLoadRecode(voicePath, String.valueOf(timeLength));
				} else {
					showShortToast(R.string.http_network_error);
				}
				break;

		case R.id.close_recod:
				if (m_playing) {
					m_playing = false;
					img_play.setBackgroundResource(R.drawable.ms_recording_play_icon);
					// Stops preview playback before closing, because `dismissRecordDialog` does
					// not touch the sound manager.
					stopPlayAudio();
				}
				dismissRecordDialog();
				break;

		case R.id.img_play:
				if (m_playing) {
					m_playing = false;
					img_play.setBackgroundResource(R.drawable.ms_recording_play_icon);
					m_soundManager.stopSoundByInternal();
				} else {
					m_playing = true;
					// Marks this as dialog playback, so the end-of-track message resets `img_play`
					// rather than the main `play` button.
					isDialogPlay = true;
					img_play.setBackgroundResource(R.drawable.ms_recording_suspended_icon);
					playVoice(voicePath, timeLength);
				}
				break;
			case R.id.job_layout:
				intent = new Intent(UserBaseInfoActivity.this, SetJobActivity.class);
				intent.putExtra("job", info.getJob());
				// Job and interest screens report back through result codes 4 and 5, which
				// `onActivityResult` matches instead of these request codes.
				startMyActivityForResult(intent, 4);
				break;
			case R.id.interest_layout:
				intent = new Intent(UserBaseInfoActivity.this, SetInterestActivity.class);
				intent.putExtra("interest", info.getHobby());
				startMyActivityForResult(intent, 5);
				break;
			case R.id.play:
				if (!NetState.CheckNetConnection()) {
					MyToast.SystemToast(UserBaseInfoActivity.this, "网络异常，请检查网络", 1);
					return;
				}
				// Stopping fills the seek bar, then clears it 150 ms later. It also releases the
				// proximity lock and the headset receiver taken when playback started.
				if (m_playing) {
					m_playing = false;
					stopSound();
					play_voice_recorder_pbar.setProgress(100);
					play.setBackgroundResource(R.drawable.ms_play_icon_small);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							play_voice_recorder_pbar.setProgress(0);
						}
					}, 150);
					m_playing = false;
					MyWakeLockManager.getInstance().releaseProximityWakeLock();
					unRegisterHearset();
				} else {
					m_playing = true;
					isDialogPlay = false;
					play.setBackgroundResource(R.drawable.ms_suspended_icon_small);
					// `DownMusic` either posts a local path straight away as message 2023 or
					// downloads the URL with `mHandler` as the result target.
					DownMusic(info.getSignsound(), mHandler);
				}
				break;
			case R.id.img_retaped_record:
				if (!NetState.CheckNetConnection()) {
					MyToast.SystemToast(UserBaseInfoActivity.this, "网络异常，请检查网络", 1);
					return;
				}
				showRecordDialog();
				break;
			case R.id.reord:
				YouMengTools.setUMeng(56);
				if (!NetState.CheckNetConnection()) {
					showShortToast(R.string.http_network_error);
					return;
				}
				showRecordDialog();
				break;
			case R.id.rl_headpic:
			     // Until the `showeduploadCommonPicdialog` preference is true, a
			     // `PictureDialogActivity` screen is opened instead of the source menu; the album
			     // broadcast handled by `broadcastReceiver` can later open the menu.
			     boolean showeduploadCommonPicdialog = SharePreferenceHelp.getInstance(UserBaseInfoActivity.this).getBooleanValue("showeduploadCommonPicdialog", false);
               if(!showeduploadCommonPicdialog)
               {
                    Intent intent2 = new Intent(UserBaseInfoActivity.this,PictureDialogActivity.class);
                    intent2.putExtra("from", "UserBaseInfoActivity");
                    startActivity(intent2);
               }
               else
               {
                   showDialogSelectType();
               }
				break;
			case R.id.nick_layout:
				if (!NetState.CheckNetConnection()) {
					MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
					return;
				}
				intent = new Intent(UserBaseInfoActivity.this, SetNickName.class);
				// Passes the current nickname, or an empty string, to the nickname screen, which
				// returns the new one with result code 1.
				if (info != null) {
					if (StringUtil.StringEmpty(info.getNickname())) {
						intent.putExtra("nickname", "");
					} else {
						intent.putExtra("nickname", info.getNickname());
					}
				}

				startMyActivityForResult(intent, 1);// 修改昵称
				break;
			case R.id.birthday_layout:
				// Marks the profile dirty as soon as the picker opens. `showDialog` builds the
				// picker through `onCreateDialog` the first time and reuses it afterwards.
				isUpdateUserInfo = true;
				showDialog(DATA_PICKER_ID);
				break;
			case R.id.signature_layout:
				if (!NetState.CheckNetConnection()) {
					MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
					return;
				}
				intent = new Intent(UserBaseInfoActivity.this, SetSignatureActivity.class);
				if(StringUtil.StringEmpty(info.getSigntext())){
					intent.putExtra("signature","");
				} else {
					intent.putExtra("signature", info.getSigntext());
				}
				startMyActivityForResult(intent, 3);// 修改签名
				break;
			case R.id.location_layout:
				intent = new Intent(UserBaseInfoActivity.this, SetAreaActivity.class);
				intent.putExtra("level", 1);
				startMyActivityForResult(intent, 2);// 修改地区
				break;
			}
		}
	};

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// `DatePicker` months are 0-based, so 1 is added. The birthday is stored unpadded, for
			// example "1995-3-7", and the constellation is derived from that string.
			monthOfYear = monthOfYear + 1;
			birthday = year + "-" + monthOfYear + "-" + dayOfMonth;
			constellation = ConstellationUtil.calculateConstellation(birthday);
			et_brithday.setText(birthday);
			et_constellation.setText(constellation);
			info.setBirthday(birthday);
			birthdays[0] = String.valueOf(year);
			birthdays[1] = String.valueOf(monthOfYear);
			birthdays[2] = String.valueOf(dayOfMonth);

			Date dateCurrent = new Date();// 当前时间
			// `Date.getYear` counts from 1900 and `getMonth` is 0-based. Example with a year
			// difference of 30 and a current month of 6: birth month 5 gives 30 and month 8 gives
			// 29. For month 6, a current day of 10 against a birth day of 12 gives 29.
			int yearcurrent = (dateCurrent.getYear() + 1900);// 获取当前时间的年
			int yearbetween = (yearcurrent - year);// 年份差
			if ((dateCurrent.getMonth() + 1) > monthOfYear) {// 看月

				useAge = yearbetween;
			} else {
				if ((dateCurrent.getMonth() + 1) < monthOfYear) {
					useAge = yearbetween - 1;
				} else {
					if ((dateCurrent.getMonth() + 1) == monthOfYear) {
						if (dateCurrent.getDate() >= dayOfMonth) {
							useAge = yearbetween;
						} else {
							useAge = yearbetween - 1;
						}
					}
				}

			}

			info.setAge(useAge + "");
		}
	};

	// 更新头像
	CallBackListener updateHeaderLostener = new CallBackListener() {

		@Override
		public void EventActivated(EventArges eventObject) {
			// Runs twice. On the logic thread it uploads the cropped file named by the sender,
			// then hands the result to the UI delegate. On the UI thread a true sender means
			// success, with the bitmap in `getOtherEventAges` and the URLs at indexes 1 and 2 of
			// the String array.
			if (!eventObject.IsUiDelegateCallBack) {
				EventArges arges = UserLoginHelper.updateUserInfoHeader(eventObject.getSender().toString(), true);
				eventObject.getUI_DelegateAgent().SetUI_EventArges(arges);
				eventObject.getUI_DelegateAgent().executeEvent_UI_Thread();
			} else {
				if (eventObject.getSender().equals(true)) {
					m_bm_cameraBitmap = (Bitmap) eventObject.getOtherEventAges();
					String[] result = (String[]) eventObject.getEventAges();
					info.setAvatar_large(result[1]);
					info.setAvatar(result[2]);

					// A successful avatar upload replaces the global user immediately, without
					// waiting for the profile to be saved.
					ApplicationBase.userInfo = info;
					mHandler.sendEmptyMessage(4);
				} else {
					// A failure posts message 3 with the error text, which closes the loading
					// dialog and shows a toast.
					if (eventObject.getEventAges() != null)
						sendMessage(3, eventObject.getEventAges().toString());
				}
			}
		}
	};

	// --------------------------------------------------底层回调-----------------------------------------------------------
	// 发布
	CallBackListener backListener = new CallBackListener() {
		@Override
		public void EventActivated(EventArges eventObject) {
			// Only the logic-thread pass does work here, because `submitUserInfo` sets this as the
			// logic-thread listener only. The sender selects the job: 0 uploads the whole profile.
			if (!eventObject.IsUiDelegateCallBack) {
				int i = (Integer) eventObject.getSender();
				switch (i) {
				case 0:
					EventArges arges = UserLoginHelper.uploadBaseInfo(info);
					AppLogs.PrintLog("devtag", "提交给服务器的用户的信息为=" + info);
					if ((Boolean) arges.getSender()) {
						String serverInfo = (String) arges.getEventAges();
						AppLogs.PrintLog("devtag", "提交给服务器的serverInfo=" + serverInfo);
						String content = null;
						if (!StringUtil.StringEmpty(serverInfo)) {
							try {
								JSONObject docsss = new JSONObject(serverInfo);
								if (docsss.has("content"))
									content = docsss.getString("content");

								// errno 0 posts `REQ_BASEINFO`, and any other value posts message
								// 1 with the server's content text. An empty reply or JSON that
								// fails to parse posts nothing, so the loading dialog stays up.
								if (OperateJson.getInt(docsss, "errno", -1) == 0) {
									sendMessage(0, "");
								} else {
									sendMessage(1, content);
								}
							} catch (JSONException e) {
								AppLogs.PrintException(e);
							}
						}
					} else {
						sendMessage(3, "请求异常");
					}
					break;

				case 1:
					// Uploads the last take with its length. On errno 0 the returned sound address
					// and length are stored in `info`, and `MyHandler` shows the saved state with
					// message 20; any other errno posts 21.
					EventArges arges2 = UserLoginHelper.uploadRecodeFile(voicePath, String.valueOf(timeLength));
					if ((Boolean) arges2.getSender()) {
						String result = (String) arges2.getEventAges();
						if (!StringUtil.StringEmpty(result)) {
							try {
								JSONObject docsss = OperateJson.ReadJsonString(result, false);
								int error = OperateJson.getInt(docsss, "errno", -1);
								if (error == 0) {
									OperateJson.getString(docsss, "content");
									String signsound = OperateJson.getString(docsss, "signsound");
									info.setSignsound(signsound);
									info.setSignsoundtime(String.valueOf(timeLength));
									MyHandler.sendEmptyMessage(20);
								} else {
									MyHandler.sendEmptyMessage(21);
								}
							} catch (Exception e) {
								AppLogs.PrintException(e);
							}
						}
					} else {
						String retMsg = (String) arges2.getEventAges();
						MyToastUtil.getInstance().showToastOnButtom(retMsg);
					}
					break;
				}
			}
		}
	};

	// Handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Stops audio first. After 100 ms it resets the seek bar, the playing flag and both
			// play icons; `img_play` is null-checked because the recording dialog may never have
			// been built.
			case CLICK_OTHER_STOP_SOUND:
				if (m_soundManager != null) {
					stopPlayAudio();
				}
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						play_voice_recorder_pbar.setProgress(0);
						m_playing = false;
						play.setBackgroundResource(R.drawable.ms_play_icon_small);
						if (img_play != null)
							img_play.setBackgroundResource(R.drawable.ms_recording_play_icon);
					}
				}, 100);

				break;
			case REQ_BASEINFO:
				dismissLoadingDialog();
				// Persists the saved profile and publishes it to the global user and to listeners
				// of the refresh broadcast before closing the screen.
				new UserBiz().insertUserInfo(info);
				ApplicationBase.userInfo = info;
				BoardCastManager.sendUserInfoRefreshAction(UserBaseInfoActivity.this, info);
				isUpdateUserInfo = false;
				finish();
				MyToast.SystemToast(UserBaseInfoActivity.this, "保存信息成功", 0);
				break;
			case 1:
				dismissLoadingDialog();
				String errorMsg = (String) msg.obj;
				Toast.makeText(UserBaseInfoActivity.this, errorMsg, 0).show();
				break;
			case 4:
				dismissLoadingDialog();
				// Avatar upload succeeded: the user is stored, the rounded bitmap is shown and a
				// refresh is broadcast, but the screen stays open.
				new UserBiz().insertUserInfo(info);
				// 设置头像
				setContactHeader(ImageUtils.getRoundedCornerBitmap(m_bm_cameraBitmap, DensityUtil.dip2px(UserBaseInfoActivity.this, 8)));
				BoardCastManager.sendUserInfoRefreshAction(UserBaseInfoActivity.this, info);
				break;
			case 3:
				dismissLoadingDialog();
				String error = (String) msg.obj;
				MyToastUtil.getInstance().showToastOnButtom(error);
				break;
			// Message 2023 carries a playable path. `signsoundtime` holds seconds, so it is
			// converted to milliseconds and is expected to parse as a number.
			case 2023:
				String path = (String) msg.obj;
				if (!StringUtil.StringEmpty(path)) {
					MyWakeLockManager.getInstance().acquireProximityWakeLock();
					registerHeadsetPlugReceiver();
					final long duration = Long.parseLong(info.getSignsoundtime()) * 1000;
					m_soundManager.setPlayModel(true);
					m_soundManager.m_messageSoundListener = new MessageSoundManager.iMessageSoundCallBack() {
						@Override
						public void TrackTimerChange(MessageSoundManager.MessageSoundTrack userMessageSound, long timer, float PlayPercent) {
							AppLogs.PrintLog("timer: " + timer);
							// Progress is a percentage of the duration, so 4500 ms into a 9000 ms
							// track gives 50. The 200 ms bias rounds the shown second up near a
							// boundary, so 4800 ms shows 5.
							play_voice_recorder_pbar.setProgress((int) ((timer * 1.0f / duration) * 100));
							int time = (int) ((timer + 200) / 1000);
							MyHandler.sendMessage(MyHandler.obtainMessage(27, PublicFunction.getSoundTime(time)));
						}

						@Override
						public void TrackEventActivated(MessageSoundManager.MessageSoundTrack userMessageSound, int eventState) {
							// Event states -1 and 2 mark the end of playback. The cleanup runs on
							// the UI thread and restores `soundCallBack` so that later recordings
							// reach it.
							if (-1 == eventState || 2 == eventState) {
								UserBaseInfoActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										play_voice_recorder_pbar.setProgress(100);
										play.setBackgroundResource(R.drawable.ms_play_icon_small);
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												play_voice_recorder_pbar.setProgress(0);
											}
										}, 150);
										m_playing = false;
										MyWakeLockManager.getInstance().releaseProximityWakeLock();
										unRegisterHearset();
										m_soundManager.m_messageSoundListener = soundCallBack;
									}
								});
							}
						}

						@Override
						public void RecordTimerChange(MessageSoundManager.MessageSoundRecord userMessageSound, long timer, float PlayPercent) {

						}

						@Override
						public void RecordEventActivated(MessageSoundManager.MessageSoundRecord userMessageSound, boolean CanSend) {

						}
					};
					m_soundManager.playSoundByInternal(path);
				}
				break;
			case 2024:
				MyToastUtil.getInstance().showToastOnButtom("下载失败,请确保网络连接正常");
				break;
			}
		};
	};

	Handler MyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Drives the recording dialog and the playback-time label. Callers post here from
			// sound-manager callbacks so that the view changes run on the UI thread.
			switch (msg.what) {
			case 6:
                String times = (String) msg.obj;
                if (times != null && m_centerText_Sound != null) {
                      m_centerText_Sound.setText(times);
                      m_centerText_Sound.setVisibility(View.VISIBLE);
                }
                break;
			case 8:
				String str = (String) msg.obj;
				if (str != null) {
					MyToastUtil.getInstance().showToastOnButtom(str);
				}
				break;
			case 12:
				if (msg.obj != null) {
					Object[] obj = (Object[]) msg.obj;
					// A take finished: the dialog switches to its save, discard and preview state,
					// and the take's path and whole seconds are stored.
					layout_save_sound_recording.setVisibility(View.VISIBLE);
					mRecordButton.setVisibility(View.GONE);
					m_img_recording.setVisibility(View.GONE);
					img_play.setVisibility(View.VISIBLE);
					voicePath = obj[0].toString();
					timeLength = (int) ((Long) obj[1] / 1000);
				}
				break;
			case 13:
				if (msg.obj != null) {
					// true starts the recording animation; false stops it and resets the preview
					// icon.
					boolean isToRun = (Boolean) msg.obj;
					if (isToRun) {
						setSouneRecordingImg();
					} else {
						stopRecording();
					}
				}
				break;
			case 14:
				String order = (String) msg.obj;
				if (order != null) {
					// "LOADING" leaves the timer visibility as it is; any other order string makes
					// the timer visible.
					if (!"LOADING".equals(order) && m_centerText_Sound != null) {
						m_centerText_Sound.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 15:
				int time = (Integer) msg.obj;
				if (time >= 0) {
					// The toast text is built from the seconds left, out of 60, after `time`.
					Toast.makeText(UserBaseInfoActivity.this, Function.GetResourcesString(R.string.chating_recording_text6, 60 - time), Toast.LENGTH_LONG).show();
				}
				break;
			case 16:
				// Posted when the recording limit is reached; false stops the recorder just as a
				// second tap would.
				setRecordOperate((Boolean) msg.obj);
				break;

			case 20:
				play.setVisibility(View.VISIBLE);
				record_time.setVisibility(View.VISIBLE);
				img_retaped_record.setVisibility(View.VISIBLE);
				reord.setVisibility(View.GONE);
				tx_noreord.setVisibility(View.GONE);
				// Updates the locally cached user so the new voice signature survives without a
				// full profile save.
				new UserBiz().insertUserInfo(info); // 上传成功后更新用户缓存
				showShortToast(R.string.upload_success);
				break;

			case 21:
				MyToastUtil.getInstance().showToastOnButtom("上传失败");
				break;
			case 25:
				// Playback ended: only the icon of the button that started it (dialog or main) is
				// reset.
				m_playing = false;
				if (isDialogPlay) {
					img_play.setBackgroundResource(R.drawable.ms_recording_play_icon);
				} else {
					play.setBackgroundResource(R.drawable.ms_play_icon_small);
				}
				break;
			case 27:
				String timer = (String) msg.obj;
				if (timer != null) {
					record_time.setText(timer);
				}
				break;
			}
		}
	};

	MessageSoundManager.iMessageSoundCallBack soundCallBack = new MessageSoundManager.iMessageSoundCallBack() {
		public void TrackEventActivated(MessageSoundManager.MessageSoundTrack userMessageSound, int eventState) {

			// End states -1 and 2 go to `MyHandler` message 25 to reset the icons; state 1 marks
			// playback as running.
			if (-1 == eventState || 2 == eventState) {
				Message msg = new Message();
				msg.what = 25;
				msg.arg1 = eventState;
				MyHandler.sendMessage(msg);
			} else if (1 == eventState) {
				m_playing = true; // 播放语音
				MyHandler.sendEmptyMessage(26);
			}

		};

		public void RecordEventActivated(MessageSoundManager.MessageSoundRecord userMessageSound, boolean CanSend) {

			// Keeps the finished record. Takes of 1000 ms or less are rejected with a too-short
			// toast, and so is any take reported as not sendable. Accepted takes send the path and
			// the millisecond length as message 12.
			m_thisSoundRecord = userMessageSound;
			if (CanSend) {

				// `mTotalTime` holds the last timer value from `RecordTimerChange`, so a take last
				// reported at 800 ms counts as too short.
				long sountTime = mTotalTime;
				if (sountTime > 1000) {
					Object[] dataObj = new Object[2];
					dataObj[0] = m_thisSoundRecord.getSoundPath();
					dataObj[1] = sountTime;
					MyHandler.sendMessage(MyHandler.obtainMessage(12, dataObj));
					MyHandler.sendMessage(MyHandler.obtainMessage(14, "LOADING"));
				} else {
					Message msg = new Message();
					msg.what = 8;
					msg.obj = Function.GetResourcesString(R.string.chating_recording_text1);
					MyHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 8;
				msg.obj = Function.GetResourcesString(R.string.chating_recording_text2);
				MyHandler.sendMessage(msg);
			}
		}

		public void RecordTimerChange(MessageSoundManager.MessageSoundRecord userMessageSound, long timer, float PlayPercent) {
			if (m_centerText_Sound != null) {
				// The limit is 180 s, or 360 s when the global user's `vip_level` is not "0". At
				// second 1 the animation starts, and when the elapsed seconds equal the limit the
				// recorder is stopped through message 16.
				long RecordTime = 180;
				//vip用户录音时间
				if (!ApplicationBase.userInfo.getVip_level().equals("0")) {
					RecordTime = 360;
				}
				mTotalTime = timer;
				long time = mTotalTime / 1000;
				MyHandler.sendMessage(MyHandler.obtainMessage(6, PublicFunction.getSoundTime(time)));
				if (time == 1) {
					MyHandler.sendMessage(MyHandler.obtainMessage(13, Boolean.valueOf(true)));
				} else if (time == RecordTime) {
					MyHandler.sendMessage(MyHandler.obtainMessage(16, Boolean.valueOf(false)));
				}
			}
		}

		@Override
		public void TrackTimerChange(MessageSoundManager.MessageSoundTrack userMessageSound, long timer, float PlayPercent) {

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Child screens return custom result codes 1–5, and those are matched before any request
		// code. Result 0 returns early without calling super.
		if (info == null) {
			MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
			return;
		}

		if (resultCode == 1) {
			isUpdateUserInfo = true;
			nickName = data.getStringExtra("nickName");
			et_nickname.setText(nickName);
			info.setNickname(nickName);
		} else if (resultCode == 2) {
			isUpdateUserInfo = true;
			province = data.getStringExtra("province");
			city = data.getStringExtra("city");
			et_location.setText(province + " " + city);
			info.setProvince(province);
			info.setCity(city);
		} else if (resultCode == 3) {
			isUpdateUserInfo = true;
			signature = data.getStringExtra("signature");
			et_signature.setText(signature);
			info.setSigntext(signature);
		} else if (resultCode == 4) {
			isUpdateUserInfo = true;
			String job = data.getStringExtra("job");
			info.setJob(job);
			if (!com.obdario.common.util.StringUtil.stringEmpty(job)) {
				tv_job.setText(job);
				setJob();
			} else {
				im_job.setVisibility(View.GONE);
				tv_job.setText("未填写");
			}
		} else if (resultCode == 5) {
			isUpdateUserInfo = true;
			String interest = data.getStringExtra("interest");
			info.setHobby(interest);

			if (!com.obdario.common.util.StringUtil.stringEmpty(interest)) {
				et_interest.setText(interest);
			} else {
				et_interest.setText("未填写");
			}
		} else if (resultCode == 0) {
			return;
		} else if (requestCode == PHOTOHRAPH) {
			// 拍照
			try {
				// The camera wrote its photo to `m_camerHeaderPath`, so the file is read from
				// there rather than from `data`. Exceptions in this branch are swallowed.
				startPhotoZoom(Uri.fromFile(new File(m_camerHeaderPath)));
			} catch (Exception e) {
			}
		} else if (requestCode == PHOTORESOULT) { // 裁剪相关
			if (data != null) {
				try {
					Uri uri = Uri.fromFile(new File(m_camerHeaderPathTemp));
					if (uri == null)
						return;
					// The crop screen wrote to `m_camerHeaderPathTemp`. That path becomes the
					// sender for `updateHeaderLostener`, which uploads it on the logic thread and
					// reports back on the UI thread.
					showLoadingDialog(true, true);

					DelegateAgent headerDAgent = new DelegateAgent();
					headerDAgent.SetLogic_EventArges(new EventArges(m_camerHeaderPathTemp));
					headerDAgent.SetThreadListener(updateHeaderLostener, updateHeaderLostener);
					headerDAgent.executeEvent_Logic_Thread();
				} catch (Exception e) {
				}
			}
		} else if (requestCode == SELECT_PICTURE) { // 相册选图相关
			if (data != null) {
				try {
					// The picked image's URI goes to the same crop step, so both sources end at
					// the crop branch.
					startPhotoZoom(data.getData());
				} catch (Exception e) {
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Any open loading dialog is dismissed first so that only one exists; the cancel flags let
	 * callers make it modal.
	 */
	private void showLoadingDialog(boolean cancelable, boolean cancelableOutside) {
		dismissLoadingDialog();
		mLoadingDialog = new CustomizecLoadingProgress(this);
		mLoadingDialog.setCancelable(cancelable);
		mLoadingDialog.setCanceledOnTouchOutside(cancelableOutside);
		mLoadingDialog.setSmallLayout();
		mLoadingDialog.showLoading();
	}

	private void dismissLoadingDialog() {
		// The reference is cleared only when the dialog is showing, so a hidden dialog stays
		// referenced until the next `showLoadingDialog` replaces it.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	// 裁剪头像
	public void startPhotoZoom(Uri uri) {
		try {
			// Crops to a square whose sides are the app's large header size. Because return-data
			// is false, the result is taken from the `m_camerHeaderPathTemp` file, not from the
			// intent.
			int size = ApplicationBase.getUserHeaderBigSize();
			Intent intent = new Intent(UserBaseInfoActivity.this, CropPhoto.class);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", true);
			intent.putExtra("quality", 85);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(m_camerHeaderPathTemp)));
			startActivityForResult(intent, PHOTORESOULT);

		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATA_PICKER_ID:
			Date date = new Date();
			// `Date.getYear` counts from 1900 and the deprecated `Date` constructor takes the same
			// base, so this is today's date 16 years back; it caps the picker so the user is at
			// least 16.
			int year = date.getYear() - 16;
			int month = date.getMonth();
			int day = date.getDate();
			// An empty birthday part becomes 0, and the month is turned back to 0-based by
			// subtracting 1.
			dialog = new DatePickerDialog(this, onDateSetListener,
					StringUtil.stringEmpty(birthdays[0]) ? 0 : Integer.parseInt(birthdays[0]),
					(StringUtil.stringEmpty(birthdays[1]) ? 0 : Integer.parseInt(birthdays[1])) - 1,
					StringUtil.stringEmpty(birthdays[2]) ? 0 : Integer.parseInt(birthdays[2]));

			DatePicker datePicker = ((DatePickerDialog) dialog).getDatePicker();
			Date date2 = new Date(year, month, day);
			datePicker.setMaxDate(date2.getTime());
			dialog.setCanceledOnTouchOutside(false);

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public void finish() {
		super.finish();

	}

	/**
	 * Shows a loading dialog and runs `backListener` with sender 0 on a logic thread, which
	 * uploads the whole `info`.
	 */
	public void submitUserInfo() {
		if (!NetState.CheckNetConnection()) {
			MyToast.SystemToast(UserBaseInfoActivity.this, "网络异常，请检查网络", 1);
		}

		else {
			showLoadingDialog(true, true);
			DelegateAgent thisDelegateAgent = new DelegateAgent();
			thisDelegateAgent.SetLogic_EventArges(new EventArges(0));
			thisDelegateAgent.SetListener_Logic_Thread(backListener);
			thisDelegateAgent.executeEvent_Logic_Thread();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event, not key repeats, is handled here. Unlike the title buttons,
		// no nickname or birthday check is made before prompting or finishing.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (isUpdateUserInfo) {
				showDialogSure();
			} else {
				finish();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * `mHandler` was created on the UI thread along with the activity, so messages sent here from
	 * logic-thread callbacks are handled on the UI thread.
	 */
	public void sendMessage(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		mHandler.sendMessage(message);
	}

	/**
	 * Rounds the given bitmap with an 8dp radius and shows it, skipping the step if either bitmap
	 * is missing.
	 */
	public void setContactHeader(Bitmap headBitmap) {
		if (!BitmapOperate.checkBitmapIsNULL(headBitmap)) {
			Bitmap m_contactPicture = ImageUtils.getRoundedCornerBitmap(headBitmap, DensityUtil.dip2px(this, 8));
			if (!BitmapOperate.checkBitmapIsNULL(m_contactPicture))
				img_head.setImageBitmap(m_contactPicture);
		}
	}

	/**
	 * Needs mounted external storage to start. Any preview is stopped and any earlier recording is
	 * ended before `startRecord`, so the manager never records two takes at once. Stopping posts
	 * message 13 to end the animation; the finished take itself arrives through `soundCallBack`.
	 */
	void setRecordOperate(boolean isPressDown) {
		if (isPressDown) {
			String sdState = Environment.getExternalStorageState();
			if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(UserBaseInfoActivity.this, Function.GetResourcesString(R.string.chating_media_error_nocard), 0).show();
			} else {
				MyHandler.sendMessage(MyHandler.obtainMessage(14, "LOADING"));
				mRecordButton.setText(Function.GetResourcesString(R.string.chating_recording_text4));

				if (m_soundManager != null) {
					// 停止播放音乐
					if (m_playing) {
						stopPlayAudio();
						m_playing = false;
						stopPlayRecord();
					}
				}
				MyHandler.sendEmptyMessage(26);

				if (m_soundManager != null) {
					m_soundManager.stopRecord(); // 停止上次录音
				}

				stopPlayRecord(); // 关闭正在播放的语音

				if (m_soundManager != null) {
					// 开始录音
					m_soundManager.startRecord();
				}
			}
		} else {
			mRecordButton.setText(Function.GetResourcesString(R.string.chating_recording_text5));

			if (m_soundManager != null) {
				m_soundManager.stopRecord(); // 停止本次录音
			}
			MyHandler.sendMessage(MyHandler.obtainMessage(13, Boolean.valueOf(false)));
		}
	}

	private void stopPlayRecord() {
		MyHandler.sendEmptyMessage(10);
	}

	/**
	 * Caches the recording view's background as an `AnimationDrawable` the first time, then starts
	 * it.
	 */
	private void setSouneRecordingImg() {
		if (m_img_recording != null) {
			if (m_FrameAnimationRecoreing == null) {
				m_FrameAnimationRecoreing = (AnimationDrawable) m_img_recording.getBackground();
			}

			m_FrameAnimationRecoreing.start();
		}
	}

	/**
	 * Also resets the preview flag and icon, so it needs the recording dialog to have been built.
	 */
	private void stopRecording() {
		if (m_FrameAnimationRecoreing != null) {
			m_FrameAnimationRecoreing.stop();
		}

		m_playing = false;
		img_play.setBackgroundResource(R.drawable.ms_recording_play_icon);
	}

	/**
	 * Takes the proximity wake lock so that the distance listener can switch between earpiece and
	 * speaker, and listens for headset plugs during playback.
	 */
	public void playVoice(String path, Long time) {
		checkSHowPlayToast();
		m_soundManager.setPlayModel(m_soundModel);
		m_soundManager.playSoundByInternal(path);
		MyWakeLockManager.getInstance().acquireProximityWakeLock();
		registerHeadsetPlugReceiver();
	}

	/**
	 * `onStart` shows a non-cancelable loading dialog and closes the recording dialog.
	 * `onFinished` treats a null result or any errno other than 0 as failure, and the `finally`
	 * block always closes the loading dialog.
	 */
	private void upLoadRecode(String recodePath, String time) {
		UploadAudioSignatureTask uast = new UploadAudioSignatureTask();
		uast.setCallBack(new SimpleAsyncTask.SimpleAsyncTaskCallBack<Void, JSONObject>() {
			@Override
			protected void onStart() {
				showLoadingDialog(false, false);
				dismissRecordDialog();
			}

			@Override
			protected void onFinished(JSONObject jsonObject) {
				try {
					if (jsonObject == null || jsonObject.optInt("errno", -1) != 0) {
						showShortToast(R.string.upload_failed);
						return;
					}
					String signsound = OperateJson.getString(jsonObject, "signsound");
					info.setSignsound(signsound);
					info.setSignsoundtime(String.valueOf(timeLength));
					MyHandler.sendEmptyMessage(20);
					record_time.setText(PublicFunction.getSoundTime(timeLength));
				} finally {
					dismissLoadingDialog();
				}
			}
		});
		uast.execute(recodePath, time);
	}

	/**
	 * Static nested class, so it holds no activity reference. It returns parsed JSON only when the
	 * request succeeded with HTTP 200, and null otherwise.
	 */
	private static class UploadAudioSignatureTask extends SimpleAsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			HttpNet.RequestCallBackInfo info = HttpInterfaceUri.uploadRecodeFile(params[0], params[1]);
			if (info.RequestStatus && info.ServerStatusCode == 200) {
				try {
					return new JSONObject(info.ServerCallBackInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Must differ from every other `mHandler` code (0, 1, 3, 4, 2023, 2024).
	 */
	private static final int CLICK_OTHER_STOP_SOUND = 123;

	public void DownMusic(String url, Handler m_handler) {
		String fileName = MediaManager.getFileNameNotExt(url);
		// The cache path is built from the URL's file name without its extension. A URL not
		// starting with "http" is treated as a local path and posted as message 2023 at once.
		String UserImagePath = MediaManager.GetFileFullPath(MediaManager.MediaModel.Customize, MediaManager.FileType.Sound, fileName, true);
		if (!url.startsWith("http")) {
			Message msg = Message.obtain();
			msg.what = 2023;
			msg.obj = url;
			m_handler.sendMessage(msg);
		} else {
			FileDownloader fd = new FileDownloader(MyContentHandler.downurl, m_handler);
			fd.setDownFileUrl(url);
			fd.setSavePath(UserImagePath);
			fd.downFile();
		}
	}

	// 音频相关
	TextView m_centerText_Sound;
	Button recode_rightButton, recode_leftButton;
	private Button mRecordButton; 
	ImageView img_play;
	private long mTotalTime; // 录音时间
	ImageView close_recod;
	ImageView m_img_recording;
	AnimationDrawable m_FrameAnimationRecoreing = null;
	Dialog customizeDialogs;

	/**
	 * 录制手机当前人音频
	 */
	private void showRecordDialog() {
		// The dialog is built once and reused. `dismissRecordDialog` sets it back to null, so the
		// next call builds a fresh one and rebinds the fields above.
		if (customizeDialogs == null) {
			// 使用重构dialog
			customizeDialogs = new Dialog(this, R.style.mydialog);
			customizeDialogs.setCanceledOnTouchOutside(false);
			customizeDialogs.setContentView(R.layout.custon_record);
			mRecordButton = (Button) customizeDialogs.findViewById(R.id.recordButton);
			m_centerText_Sound = (TextView) customizeDialogs.findViewById(R.id.redio_time_text);
			close_recod = (ImageView) customizeDialogs.findViewById(R.id.close_recod);
			m_img_recording = (ImageView) customizeDialogs.findViewById(R.id.recording_view);
			layout_save_sound_recording = (LinearLayout) customizeDialogs.findViewById(R.id.layout_save_sound_recording);
			img_play = (ImageView) customizeDialogs.findViewById(R.id.img_play);
			recode_rightButton = (Button) customizeDialogs.findViewById(R.id.rightButton);
			recode_leftButton = (Button) customizeDialogs.findViewById(R.id.leftButton);
			img_play.setOnClickListener(clickListener);
			mRecordButton.setOnClickListener(clickListener);
			close_recod.setOnClickListener(clickListener);
			recode_rightButton.setOnClickListener(clickListener);
			recode_leftButton.setOnClickListener(clickListener);
			customizeDialogs.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}
		customizeDialogs.show();
		// Keeps the screen on while recording is possible; the dialog's cancel listener clears the
		// flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	View.OnTouchListener listener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Press-and-hold variant of recording: finger down starts a take and finger up stops
			// it. Returning true consumes the whole gesture.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {// 手指按下
				mRecordButton.setBackgroundResource(R.drawable.rerecord_right_bottom_pre_bg);
				setRecordOperate(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {// 手指放开
				setRecordOperate(false);
				mRecordButton.setBackgroundResource(R.drawable.rerecord_right_bottom_nor_bg);
			}
			return true;
		}
	};

	/**
	 * 隐藏录音提示dialog
	 */
	private void dismissRecordDialog() {
		if (customizeDialogs != null && customizeDialogs.isShowing()) {
			// `cancel` rather than `dismiss`, so the cancel listener also clears the
			// keep-screen-on flag.
			customizeDialogs.cancel();
			customizeDialogs = null;
		}
	}

	// -------------------------------------------------------------------------------

	/**
	 * 显示选择图片方式
	 */
	private void showDialogSelectType() {
		// Creates new camera and crop paths each time the menu opens. The crop file is created
		// ahead of time so the crop screen has a file to write to.
		m_camerHeaderPath = MediaManager.CreateJPGPath();
		m_camerHeaderPathTemp = MediaManager.CreateJPGPath();
		MediaManagerBase.createNewFile(m_camerHeaderPathTemp);

		CustomizeDialogMenu customizeDialogMenu = new CustomizeDialogMenu(this);
		List<DialogsMenuItemInfo> items1 = new ArrayList<DialogsMenuItemInfo>();
		DialogsMenuItemInfo dialogsItemInfo1 = new DialogsMenuItemInfo(1, "本地图片");
		DialogsMenuItemInfo dialogsItemInfo2 = new DialogsMenuItemInfo(2, "手机拍摄");
		items1.add(dialogsItemInfo1);
		items1.add(dialogsItemInfo2);
		customizeDialogMenu.setItems(items1, false);
		customizeDialogMenu.setTitle("上传头像");
		customizeDialogMenu.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
			@Override
			public void CallBack(int menuId, CustomizeDialogMenu thisDiaLogs, Object Tag1, Object Tag2) {
				switch (menuId) {
				case 1:
					openAlblum();
					break;
				case 2:
					openCamera();
					break;
				}
			}
		});
		customizeDialogMenu.show();
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes full-size output to `m_camerHeaderPath`, which `onActivityResult`
		// reads back under `PHOTOHRAPH`.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(m_camerHeaderPath)));
		startActivityForResult(intent, PHOTOHRAPH);
	}

	private void openAlblum() {
		Intent intent1 = new Intent(Intent.ACTION_PICK);
		intent1.setType("image/*");
		startActivityForResult(Intent.createChooser(intent1, getResources().getString(R.string.public_user_head_set_photo)), SELECT_PICTURE);
	}

	public class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// State 0 means unplugged, which restores `m_soundModel`; state 1 means plugged in,
			// which forces play mode false. Broadcasts without a "state" extra are ignored.
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					m_soundHeadsets = false;
					m_soundManager.setPlayModel(m_soundModel);
				} else if (intent.getIntExtra("state", 0) == 1) {
					m_soundHeadsets = true;
					m_soundManager.setPlayModel(false);
				}
			}
		}
	}

	/**
	 * Undoes everything `playVoice` and message 2023 set up: the sound stops and the proximity
	 * lock and headset receiver are released.
	 */
	public void stopPlayAudio() {
		m_soundManager.stopSoundByInternal();
		m_soundManager.setPlayModel(false);
		MyWakeLockManager.getInstance().releaseProximityWakeLock();
		unRegisterHearset();
	}
}
