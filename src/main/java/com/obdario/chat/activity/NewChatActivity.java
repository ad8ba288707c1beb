package com.obdario.chat.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.adapter.NewChatListAdapter;
import com.obdario.chat.dao.CallRightDao;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.util.ImageUtils;
import com.obdario.common.util.NotifyUtil;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.AutoHeightLayout.AutoHeightLayout;
import com.obdario.common.view.WaveViewCircle;
import com.obdario.common.view.WaveViewSquare2;
import com.obdario.control.tools.AppLogs;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.util.DateTimeUtil;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sjb.manager.MessageSoundManager;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import yueliao.weiling.R;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener,
		IAscTaskCallBack, ILayoutCallback, AbsListView.OnScrollListener,
		FunctionPanelFragment.OnFunctionItemClickedListener, ExpressPanelFragment.OnExpressItemClickedListener,
		BigExpressPopWindow.OnBigExpressClickListener, CompoundButton.OnCheckedChangeListener,
		SmallVideoRecorderFragment.OnRecordCompleteListener {

	/**
	 * The same id is used for posting and cancelling the calling notification.
	 */
	private static final int CALL_NOTICE_ID = 123456789;
	
	/**
	 * A static reference to the activity, reachable from other classes.
	 */
	public static NewChatActivity newChatActivity = null;
	private static final int REQ_SERVER = 7;
	private static final int REQ_NIGHT = 9;
	public static final String KEY_CHAT_MESSAGE = "chat_message";
	private static final int VIDEO_RECORDER_CONTAINER = R.id.videoRecorderContainer;

	private View mEditTextPanel;
	private ListView mList;
	private ImageButton btn_function;
	private ImageButton btn_record;
	private Button btn_call;
	private ImageView fall_head;
	private ImageView private_image;
	private ImageView callUserHeadBelowAnimation;
	private Button btn_record_move;
	private LinearLayout bottomBox;
	public NewChatListAdapter mAdapter;

	private RelativeLayout rl_bottom_layout;
	private TextView tv_record_time, tv_record_hint;
	private RelativeLayout callUserHead,incomeCallingBoxShadow;
	private RelativeLayout incomeCallingBox;
	private RelativeLayout answerCall, refuseCall;

	private EditText mEditText;
	private Fragment mCurrentFunctionPanelFragment;

	private AutoHeightLayout mRootView;
	private CheckBox mPlusCheckBox;
	private CheckBox mExpressCheckBox;
	private BigExpressPopWindow mBigExpressPopWindow;

	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private RecentMessageDao mRecentMessageDao;
	private ChatMessageDao mChatMessageDao; // 插入,取出消息
	private FragmentManager mFragmentManager;
	public boolean m_playing = false;
	private MessageSoundManager mSoundManager = new MessageSoundManager();

	private UserBiz biz = new UserBiz();

	public String friendId = "";

	private int current_friendly = 0;
	private boolean m_chatting = false;

	private  boolean isShowTruthHear = false;

	private String distance = "0km";
	private String friendShowName = "";

	private UserInfo friendInfo = null;

	private boolean initListSel = false; // 第一次进入列表判断
	private boolean incomeCallUIdelay = false;
	private Timer delayTimerCall;
	private TimerTask timerTaskCall;
	private Timer timer = null;
	private TimerTask task = null;

	private boolean backCallingView = false;

	private boolean toast_starlever_show = false;

	private ToggleButton btn_speakon;
	private LinearLayout ll1;
	private LinearLayout ll2;
	private ToggleButton btn_mute;

	private Animation inAnimation = null;

	private TextView waveCircleBall_tip;
	private TextView waveCircleBall_tip0;

	private int relationShip = 0;

	private WaveViewCircle waveViewCircle;

	private WaveViewSquare2 waveViewSquare2;

	private DateTimeUtil dateTimeUtil;
	private boolean isOldFriend = false;
	private long startTime = 0;

	private boolean showFlag = false;
	private ImageView flower0,flower1,flower2,flower3,flower4,flower5;
	private CallRightDao callRightDao;
	private AbsListView.LayoutParams lp2;
	private AbsListView.LayoutParams lp;
	private boolean sendFlag = true;
	private boolean talking = false;

	private Vibrator m_playCallVibrator = null;
	public boolean isCalled = false;

	private View mCallTimeLayout;
	private TextView timeShower;

	private String mCamerHeaderPath = null;

	private String mCamerHeaderPathTemp;

	/**
	 * The default header is shown while loading and on failure, and images are cached in memory
	 * and on disk.
	 */
	private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	private PowerManager pm;
	private PowerManager.WakeLock wakeLock;
	private int callRight = 0;

	private Bitmap bm = null;
	private Bitmap bm1 = null;
	private TextView tv_add_friendly;
	private TextView tv_title_friendly;
	TextView gift_tips;
	private TextView tv_title1;
	private TextView tv_title2;
	private ImageView root_box;
	private int reportType = 0;
	private TextView newMeaasgeCount;
	CustomizecLoadingProgress toast1;

	private TextView newchat_friendly_animation_text;

	private ImageView private_image_progress;
	private LinearLayout private_image_black_bg;
	private ChatMessage removedTarget;

	public static int screenWidth = 0;
	public static String curCallingMsgId = "";
	public static String curFlowerAnimationMsgId = "";
	public static boolean curFlowerAnimationing = false;
	public static boolean fromNotify = false;
	public static int middleListHeight = 0;
	public static String lastSendFlowerMsgId = "";
	public static Object sendFlowerLock = new Object();
	public static int lineHeight = 0;
	public static int minLineHeight = 0;

	private boolean photoPanelSwich = false;
	private boolean wavwCircleTextSwich = true;

	private boolean fromMatch = false;
	private boolean mCanListScrollToTail = true;
	private org.xutils.common.Callback.Cancelable cancelable = null;
	private float friendly = 0.0F;
	private float receiveFriendly = 0.0F;

	public Map<String, String> userMsgConfig;
	UserConstants constants = new UserConstants();
	String goldcoin = "";
	
	/**
	 * Message codes: 1 is the per-second call timer tick, 4 is the timeout, 12 is the callee
	 * timeout, 13 and 15 refresh the list, and 14 updates one message's status.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case 1:
					String result = (String) msg.obj;
					timeShower.setText(result);
					// The unlock runs only on the tick whose call seconds equal the unlock time. A
					// nonzero unlock time is required, and the check is exact equality.
					if (!isOldFriend && fromMatch && UserConstants.getchatMode() && UserConstants.getUnlockTime().doubleValue() != 0 && DateTimeUtil.m_CallSecondTimes == UserConstants.getUnlockTime().doubleValue()) {
						isShowTruthHear = true;
						btn_record.setImageBitmap(ImageUtils.createBitmapWithRoundFrame(false, bm1,
								Math.min(fall_head.getWidth(), fall_head.getHeight()),
								getResources().getDimensionPixelSize(R.dimen.head_image_pop_round_stroke_width), Color.WHITE));
						tv_title1.setText(friendShowName);
						// The blurred copy of bm1 becomes the background, while bm1 itself is
						// drawn round-framed on the record button.
						bm = ImageUtils.fastblur(NewChatActivity.this, bm1, 4);
						root_box.setImageBitmap(bm);
					}
					//时间计费
					if (!StringUtil.stringEmpty(goldcoin) && isSendGiftSuccess && !isCalled) {
						// friendInfo.getGoldcoin() must hold an integer string here, since it is
						// parsed with no fallback.
						int goldCoin = Integer.parseInt(friendInfo.getGoldcoin());
						// Billing is checked only on whole minutes, so a call can run up to 59
						// seconds past the balance before it is ended.
						if (goldCoin > 0 && DateTimeUtil.m_CallSecondTimes % 60 == 0) {
							// Charged per started minute: at 120 seconds with a rate of 5 this is
							// ceil(2.0) * 5 = 10.
							Double consumeCoin = Math.ceil(DateTimeUtil.m_CallSecondTimes / 60D) * goldCoin;
							// The call ends when the goldcoin value is zero or the charge has
							// reached it.
							if (Double.parseDouble(goldcoin) == 0 || consumeCoin >= Double.parseDouble(goldcoin)) {
								endCall();
							}
						}
					}
					// The same notification id is posted while the call screen is in the
					// background and cancelled otherwise, so each tick replaces the previous one.
					if (backCallingView) {
						NotifyUtil.callingNotification(CALL_NOTICE_ID, result, bm1, friendId);
					} else {
						NotifyUtil.cancelNotify(CALL_NOTICE_ID);
					}
					break;
				case 4:
					AppLogs.PrintLog("超时关闭界面");

					if (timer != null) {
						timer.cancel();
					}
					break;
				case 12:
					AppLogs.PrintLog("被叫主动检测导致超时");
					// On timeout the call is answered with 486 and then finished. A
					// match-originated call also broadcasts a timeout tip and resets its match
					// state.
					answerOrHandUp(486);
					waitToFinish2();
					if (fromMatch) {
						BoardCastManager.userMatchTipsBroad("呼叫已超时");
						resetFromMatch();
					}
					break;
				/**
				 * 消息状态改变时，刷新列表
				 */
				case 13:
					mAdapter.notifyDataSetChanged();
					break;

				/**
				 * 按消息ID取出消息，更新其状态
				 */
				case 14:
					String msgID = msg.getData().getString("msgID");
					int status = msg.getData().getInt("status");
					int msgState = msg.getData().getInt("msgState");

					// If no stored message has this id, the status update is dropped.
					ChatMessage cm = mChatMessageDao.getChatMessageByMsgID(msgID);
					if (cm != null) {
						onMessageStatus(cm.getFromUserid(), cm.getToUserid(), msgID, status, msgState);
					}
					break;

				/**
				 * 更新列表，数据有变时需要刷新
				 */
				case 15:
					mAdapter.notifyDataSetChanged();


					break;
			}
		}
	};
	private long totalTime;
    boolean isSendGiftSuccess = false;

	@SuppressWarnings("deprecation")
	private View.OnTouchListener onTouchListenerx = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					hiddenPhotoAndQface();
					waveCircleBall_tip.clearAnimation();
					waveCircleBall_tip.setVisibility(View.GONE);
					waveCircleBall_tip0.clearAnimation();
					waveCircleBall_tip0.setVisibility(View.GONE);
					// Debounce: a second ACTION_DOWN within 100 ms of the first is ignored.
					// startTime is cleared only by the delayed ACTION_UP runnable.
					if (startTime == 0) {
						startTime = System.currentTimeMillis();
					} else {
						if(System.currentTimeMillis() - startTime < 100){
							return false;
						}
					}
					if (v.getId() == R.id.btn_record) {
						int[] location = new int[2];
						btn_record.getLocationInWindow(location);

						// The floating record button is placed relative to btn_record's window
						// position. At (300, 1500) with a 120x120 button it lands at (230, 1400).
						AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
								AbsoluteLayout.LayoutParams.WRAP_CONTENT,
								AbsoluteLayout.LayoutParams.WRAP_CONTENT,
								location[0] - btn_record.getWidth() / 2 - 10,
								location[1] - btn_record.getHeight() / 2 - 40);
						btn_record_move.setLayoutParams(params);
						bottomBox.setVisibility(View.INVISIBLE);
						btn_record_move.setVisibility(View.VISIBLE);
						showRecordAnimation();
						showFlag = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (v.getId() == R.id.btn_record) {
						// Recording stops and the layout is restored 50 ms after the finger lifts,
						// not at once.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								startTime = 0;
								showFlag = false;
								mSoundManager.stopRecord();
								btn_record_move.setVisibility(View.GONE);
								rl_bottom_layout.clearAnimation();
								rl_bottom_layout.setVisibility(View.GONE);
								bottomBox.setVisibility(View.VISIBLE);
							}
						}, 50);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Move events on the record button are not consumed. All other handled events
					// return true.
					if (v.getId() == R.id.btn_record) {
						return false;
					}

					break;
			}
			return true;
		}

	};

	public static long LAST_START_FALL_FLOWER_ANIMATION_TIME = 0;
	public static Object START_FALL_FLOWER_ANIMATION_LOCK = new Object();

	public static final int ASYNC_REPORT_USER = 1;
	/**
	 * These ids are consecutive: 1, 2, 3.
	 */
	public static final int ASYNC_DEL_USER = ASYNC_REPORT_USER + 1;
	public static final int ASYNC_GET_USER_INFO_DETAIL = ASYNC_DEL_USER + 1;

	public static final int UI_CALLBACK_CLICK_USERHEAD = 1;
	public static final int UI_CALLBACK_SEND_FLOWER = 2;
	public static final int UI_CALLBACK_SEND_FLOWER_SOUND = 3;
	public static final int UI_CALLBACK_START_FALL_FLOWER_ANIMATION = 7;
	public static final int UI_CALLBACK_LONGCLICK_DELETE = 8;
	public static final int UI_CALLBACK_OPEN_PRIVATE_IMAGE = 9;
	public static final int UI_CALLBACK_CLICK_RESEND = 6;
	public static final int ASYNC_GET_QUESTION_TO_TRUTH = 10;
	public static final int ASYNC_GET_ANSWER_TO_TRUTH = 11;
	public static final int UI_ASYNC_GET_ANSWER_TO_TRUTH = 12;


	/**
	 * 照片
	 */
	public static final int SELECT_PICTURE = 0x02;
	public static final int PHOTOHRAPH = 0x01;
	public static final int PHOTO_PRIVATE_HRAPH = 4;
	public static final int PHOTORESOULT = 3;
	public static final int SELECT_PRIVATE_PICTURE = 5;
	public static final int PHOTO_PRIVATE_RESOULT = 6;
	public static final int USER_MESSAGE_UNLOCK = 9;


	/**
	 * This map is static, so it is shared by every instance of this activity.
	 */
	public static Map<String,Thread> privateMessageMap = new HashMap<String,Thread>();

	public static boolean private_image_pressed = false;

	private static final int REQ_ONE = 0x01;
	private static final int REQ_TWO = 0x02;
	private static final int REQ_THREE = 0x03;
	private static final int REQ_FOUR = 0x04;
	private static final int REQ_FIRE = 0x05;
	private static final int REQ_TEN = 0x0A;
	private static final int REQ_EIGHT = 0x08;

}
