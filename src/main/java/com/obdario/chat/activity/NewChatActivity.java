/*
 * Runs the one-to-one chat screen: it loads one friend's stored messages into NewChatListAdapter,
 * sends text, voice, image, video, flower and question messages, and places and answers voice
 * calls through WeihuaInterface. Outgoing messages pass from sendMessage to sendMsgByChatMessage,
 * which updates the adapter and both DAOs, broadcasts a list refresh and then sends directly or
 * uploads first; incoming ones arrive in onMessage. Call progress arrives as calling_state codes
 * in broadcastReceiver and as timer ticks on mHandler2, and each ending goes through a
 * waitToFinish variant that finalises the call message and clears the static curCallingMsgId.
 * onCreate runs initUI before getIntentValues, which compares against the friendId that initUI
 * set.
 */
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
import android.app.ActivityManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obdario.chat.asynctask.GetAnswerAsyncTask;
import com.obdario.chat.asynctask.GetQuestionAsyncTask;
import com.obdario.chat.asynctask.MsgUnlockAsyncTask;
import com.obdario.chat.asynctask.UploadFileAsyncTask;
import com.obdario.chat.dao.GiftPaser;
import com.obdario.chat.effect.EffectHelper;
import com.obdario.chat.effect.EffectScaleCenter;
import com.obdario.chat.entity.Gift;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.chat.manager.ChatMessageManager;
import com.obdario.chat.services.MessageFileUploadService;
import com.obdario.chat.view.RoundImageView;
import com.obdario.chat.view.face.FaceUtil;
import com.obdario.chat.view.gif.FaceListInfo;
import com.obdario.common.activity.AlertDialogActivity;
import com.obdario.common.activity.PictureDialogActivity;
import com.obdario.common.db.DBManager;
import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.receiver.PushMessageReceiver;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.FileDownloader;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.Function;
import com.obdario.common.util.InputMethodUtil;
import com.obdario.common.util.MyRing;
import com.obdario.common.util.SimpleAnimationUtils;
import com.obdario.common.util.SimpleTextWatcher;
import com.obdario.common.util.ThumbnailUtil;
import com.obdario.common.util.emoji.EmojiParser;
import com.obdario.common.util.emoji.ParseEmojiMsgUtil;
import com.obdario.control.crop.CropPhoto;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ActivityJumper;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.MyRingAudio;
import com.obdario.control.util.MyToastUtil;
import com.obdario.match.asynctask.StartMatchingAsyncTask;
import com.obdario.model.database.DB_UserSet;
import com.obdario.model.entity.AnswerEntity;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.model.entity.QuestionMessageEntity;
import com.obdario.model.entity.UserSet;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.NetState;
import com.obdario.model.service.IICallService;
import com.obdario.more.view.PhotosActivity;
import com.obdario.nearby.asynctask.DelFriendAsynctask;
import com.obdario.nearby.asynctask.GetUserInfoDetailAsynctask;
import com.obdario.nearby.entity.UserReceivePrivateImage;
import com.obdario.nearby.entity.UserReceiveVideo;
import com.obdario.nearby.entity.UserSendImage;
import com.obdario.nearby.entity.UserSendPrivateImage;
import com.obdario.nearby.entity.UserSendVideo;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.user.biz.UserConfigBiz;
import com.obdario.user.dao.UserBehaviorDao;
import com.obdario.user.dao.UserConfigDao;
import com.obdario.user.model.UserBehavior;
import com.obdario.user.model.UserPhotos;
import com.obdario.view.activity.ReportPhotosDescAcivity;
import com.obdario.view.activity.SetNotDisturbActivity;
import com.weihua.contants.Constants;
import com.weihua.http.MyCrpty;
import com.weihua.interfaces.RecevierMessageInterface;
import com.weihua.interfaces.WeihuaInterface;
import com.weihua.parseJson.OperateJson;
import com.weihua.tools.Base64;
import com.weihua.tools.SharePreferenceHelp;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yueliao.weiling.R;

/**
 * @ClassName NewChatActivity
 * @Description 聊天
 * <strong>Description: </strong> 新的聊天界面<br>
 * 对话活动界面
 */
public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener,
		IAscTaskCallBack, ILayoutCallback, AbsListView.OnScrollListener,
		FunctionPanelFragment.OnFunctionItemClickedListener, ExpressPanelFragment.OnExpressItemClickedListener,
		BigExpressPopWindow.OnBigExpressClickListener, CompoundButton.OnCheckedChangeListener,
		SmallVideoRecorderFragment.OnRecordCompleteListener {

	/**
	 * Id of the ongoing-call notification that each timer tick posts while backCallingView is set;
	 * the call-ending methods cancel the same value, written there as a literal.
	 */
	private static final int CALL_NOTICE_ID = 123456789;
	
	/**
	 * Set to this in onCreate and back to null in onDestroy, so getIntance returns the live chat
	 * screen or null when none exists; being static, a second instance overwrites the first.
	 */
	public static NewChatActivity newChatActivity = null;
	private static final int REQ_SERVER = 7;
	private static final int REQ_NIGHT = 9;
	/**
	 * Extra key for a ChatMessage; the ADD_MESSAGE branch of broadcastReceiver reads the same text
	 * as a literal.
	 */
	public static final String KEY_CHAT_MESSAGE = "chat_message";
	private static final int VIDEO_RECORDER_CONTAINER = R.id.videoRecorderContainer;

	/**
	 * Text input panel; saveDraft stores its visibility as the input way (1 when visible, 0
	 * otherwise) and updateDraft uses that value to reopen the matching panel.
	 */
	private View mEditTextPanel;
	/**
	 * 显示消息的ListView
	 */
	private ListView mList;
	/**
	 * Opens the function panel; startButtonAnim2 plays its rotate animation when the photo panel
	 * is collapsed.
	 */
	private ImageButton btn_function;
	/**
	 * Hold-to-record voice button driven by onTouchListenerx; while a call is up its touch
	 * listener is removed, and fallHeadPic puts the friend's head on it and turns a tap into the
	 * quick-send menu.
	 */
	private ImageButton btn_record;
	/* 底部操作按钮 */
	private Button btn_call;
	/**
	 * Friend's head image that fallHeadPic drops onto the record button once a call connects;
	 * setUserImage fills it with a round-framed copy of the avatar.
	 */
	private ImageView fall_head;
	/**
	 * Full-screen view for a burn-after-reading image, shown by doUIAction action 9 and hidden on
	 * the next finger release seen by dispatchTouchEvent.
	 */
	private ImageView private_image;
	/**
	 * Holds the looping frame animation behind the draggable head while an incoming call waits to
	 * be answered; its background is cleared when the call is answered.
	 */
	private ImageView callUserHeadBelowAnimation;
	/**
	 * Floating button that follows the finger while recording; dispatchTouchEvent moves it with
	 * AbsoluteLayout params and switches its text between send and cancel.
	 */
	private Button btn_record_move;
	/**
	 * Voice input bar; hidden during recording so the floating button takes its place, and shown
	 * again 50 ms after the finger lifts.
	 */
	private LinearLayout bottomBox;
	/**
	 * Public so other code can reach it; its getData list is the in-memory conversation, which
	 * this class edits directly and then refreshes with notifyDataSetChanged.
	 */
	public NewChatListAdapter mAdapter;

	/**
	 * Recording overlay holding the wave view, timer and hint; sized by showRecordAnimation and
	 * hidden when the finger lifts.
	 */
	private RelativeLayout rl_bottom_layout;
	private TextView tv_record_time, tv_record_hint;
	/** 对方头像 */
	private RelativeLayout callUserHead,incomeCallingBoxShadow;
	/**
	 * Incoming-call panel; callUserHead is dragged vertically inside it, and half its height is
	 * the point the head snaps back to.
	 */
	private RelativeLayout incomeCallingBox;
	/**
	 * Reject (upper) and answer (lower) targets of the incoming-call drag; onTouchListener grows
	 * and shrinks them as the head approaches or leaves.
	 */
	private RelativeLayout answerCall, refuseCall;

	private EditText mEditText;
	/**
	 * Fragment currently attached in the tool panel; switchFunctionPanelFragment detaches it
	 * before attaching the next, so one panel fragment is attached at a time.
	 */
	private Fragment mCurrentFunctionPanelFragment;

	/**
	 * Root layout that reports keyboard show and hide and hosts the tool panel; its height also
	 * sets how far fallHeadPic drops the head.
	 */
	private AutoHeightLayout mRootView;
	private CheckBox mPlusCheckBox;
	private CheckBox mExpressCheckBox;
	/**
	 * Created lazily by showBigExpressPopWindow and reused afterwards.
	 */
	private BigExpressPopWindow mBigExpressPopWindow;

	/**
	 * Formats the timestamp stored with a blacklist entry in doAfterAscTask.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Set by initUI for the logged-in user; getRecentMessageDao creates it lazily when it is
	 * needed before that.
	 */
	private RecentMessageDao mRecentMessageDao;
	/**
	 * Per-user message store set in initUI; message ids, states, bodies and durations are written
	 * here as they change.
	 */
	private ChatMessageDao mChatMessageDao; // 插入,取出消息
	private FragmentManager mFragmentManager;
	/**
	 * True from the track-start callback until playback ends, so the play listener knows whether a
	 * tap starts, switches or stops playback.
	 */
	public boolean m_playing = false;
	/**
	 * Records voice messages and plays them back; onCreate attaches soundCallBack, which reports
	 * progress and completion.
	 */
	private MessageSoundManager mSoundManager = new MessageSoundManager();

	/**
	 * Used to record a blacklisted user after the block task succeeds.
	 */
	private UserBiz biz = new UserBiz();

	/**
	 * 对方用户id
	 */
	public String friendId = "";

	private int current_friendly = 0;
	/**
	 * True between onResume and onPause; friendliness gains are animated at once when true and
	 * summed into friendly or receiveFriendly otherwise.
	 */
	private boolean m_chatting = false;

	/** 是否显示过 真心话大冒险 */
	private  boolean isShowTruthHear = false;

	/** 好友的信息*/
	private String distance = "0km";
	/**
	 * Title shown for the friend; initUI and doAfterAscTask prefer the nickname and fall back to
	 * the username.
	 */
	private String friendShowName = "";

	/**
	 * 用户信息
	 */
	private UserInfo friendInfo = null;

	/**
	 * Guards the global layout listener in initUI so its one-time sizing runs once after each
	 * initUI call.
	 */
	private boolean initListSel = false; // 第一次进入列表判断
	/**
	 * True from an incoming-call intent until the delayed incoming-call UI is built; the
	 * normal-end branch waits 600 ms before waitToFinish2 while it is set.
	 */
	private boolean incomeCallUIdelay = false;
	/**
	 * One-shot timer and task that check for an unanswered call; quiteCheckCalltimeoutTask cancels
	 * and nulls both.
	 */
	private Timer delayTimerCall;
	private TimerTask timerTaskCall;
	/**
	 * Call-duration ticker started by setCallTime; every call ending cancels both.
	 */
	private Timer timer = null;
	private TimerTask task = null;

	/**
	 * Set when the home key closes system dialogs during a call; while set, every timer tick
	 * reposts the call notification. onNewIntent and call endings clear it.
	 */
	private boolean backCallingView = false;

	private boolean toast_starlever_show = false;

	/**
	 * Speaker and mute toggles, made visible when a call connects and hidden 500 ms after it ends.
	 */
	private ToggleButton btn_speakon;
	/**
	 * Blank header (ll1) and footer (ll2) rows whose heights let the first and last message scroll
	 * to the middle of the list; heights are recomputed after layout.
	 */
	private LinearLayout ll1;
	private LinearLayout ll2;
	private ToggleButton btn_mute;

	/**
	 * Slide-in for the recording overlay, loaded once in initAnimationView and given a 300 ms
	 * duration when played.
	 */
	private Animation inAnimation = null;

	/**
	 * Hint bubbles near the call control; most interactions clear their animation and hide them.
	 */
	private TextView waveCircleBall_tip;
	private TextView waveCircleBall_tip0;

	/* 关系状态 */
	private int relationShip = 0;

	/**
	 * Progress ball shown in place of the call button while the call right is below 2 for a
	 * non-mutual contact.
	 */
	private WaveViewCircle waveViewCircle;

	/**
	 * Square wave in the recording overlay whose amplitude follows the recording power.
	 */
	private WaveViewSquare2 waveViewSquare2;

	/**
	 * Created for each connected call by setCallTime; its GetTimerTip supplies the elapsed-time
	 * text for each tick.
	 */
	private DateTimeUtil dateTimeUtil;
	/**历史好友*/
	private boolean isOldFriend = false;
	/**
	 * Time of the first press on the record button; a second press within 100 ms is ignored, and
	 * the release resets it to 0 after 50 ms.
	 */
	private long startTime = 0;

	/** 录音中是否显示取消发送*/
	private boolean showFlag = false;
	/**
	 * flower0 is the falling flower; flower1 to flower5 are laid out around it by
	 * setFlowerLocation.
	 */
	private ImageView flower0,flower1,flower2,flower3,flower4,flower5;
	/**数据库*/
	private CallRightDao callRightDao;
	/**
	 * Layout params of the footer (lp2) and header (lp) spacers; both start at 168 dp and are
	 * recomputed from the list height.
	 */
	private AbsListView.LayoutParams lp2;
	private AbsListView.LayoutParams lp;
	/** 发送状态 true：正常  false：取消*/
	private boolean sendFlag = true;
	/**
	 * True from the connected state until a waitToFinish variant runs; it decides whether
	 * fallHeadPic rebinds the record button and whether the call-time row is shown.
	 */
	private boolean talking = false;

	/**
	 * Created on first use and shared by the ring pattern and the new-message vibration;
	 * stopVibrator cancels it.
	 */
	private Vibrator m_playCallVibrator = null;
	/**
	 * True when this screen was opened for an incoming call and false after calling out;
	 * per-minute billing skips callees, and onDestroy restarts matching for a matched callee.
	 */
	public boolean isCalled = false;

	/**
	 * Row with the call timer; shown with the audio panel while talking and hidden when the text
	 * panel opens.
	 */
	private View mCallTimeLayout;
	/** 计时器控件 */
	private TextView timeShower;

	/* 当前照片路径 */
	private String mCamerHeaderPath = null;

	/**
	 * Cropper output path; mCamerHeaderPath receives the full camera photo and this file receives
	 * the cropped result that onActivityResult sends.
	 */
	private String mCamerHeaderPathTemp;

	/** 头像加载选项*/
	private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * Wake lock that turns the screen on for calls; showWindow acquires it with a 5 s timeout and
	 * call endings release it if still held.
	 */
	private PowerManager pm;
	private PowerManager.WakeLock wakeLock;
	/**返回视频等级数值**/
	private int callRight = 0;

	/**
	 * bm1 keeps the loaded avatar for the face reveal and the call notification; bm holds the
	 * blurred copy painted into root_box.
	 */
	private Bitmap bm = null;
	private Bitmap bm1 = null;
	private TextView tv_add_friendly;
	private TextView tv_title_friendly;
	TextView gift_tips;
	private TextView tv_title1;
	private TextView tv_title2;
	/**
	 * Full-screen background that shows the blurred avatar or a blurred default image.
	 */
	private ImageView root_box;
	private int reportType = 0;
	/** 新消息提示 */
	/** 头部最新消息 */
	private TextView newMeaasgeCount;
	/**
	 * Loading indicator shown while a voice unlock request runs; doAfterAscTask task 9 dismisses
	 * it.
	 */
	CustomizecLoadingProgress toast1;

	private TextView newchat_friendly_animation_text;

	private ImageView private_image_progress;
	private LinearLayout private_image_black_bg;
	/**
	 * Call message taken out of the list when a call connects; waitToFinish2 and waitToFinish3 set
	 * its duration and put it back at the end, then reset it to null.
	 */
	private ChatMessage removedTarget;

	/**
	 * Screen width in pixels from onCreate; flower animations are centred on half of it.
	 */
	public static int screenWidth = 0;
	/** 当前通话中的消息id */
	/* 当前通话消息ID */
	/**
	 * An empty value means no call is in progress. animHandler case 2 shows the call controls only
	 * when this is non-empty.
	 * Empty means no call message is in progress. The distance listener below checks this before
	 * changing the speaker.
	 * Static, so it is shared by every instance. Empty means no call is in progress, and the
	 * intent path checks this before switching conversations.
	 */
	public static String curCallingMsgId = "";
	/** 当前正在播放花儿动画中的消息msgid */
	public static String curFlowerAnimationMsgId = "";
	/** 当前是否正在进行花儿播放动画显示过程中 */
	public static boolean curFlowerAnimationing = false;
	/**
	 * When true, the next onNewIntent is ignored and the flag is reset; onDestroy also resets it.
	 */
	public static boolean fromNotify = false;
	/** list列表中间高度 */
	public static int middleListHeight = 0;
	/** 上一次发送花儿的消息id */
	public static String lastSendFlowerMsgId = "";
	/**
	 * Monitor for doUIAction action 2, so checking and updating lastSendFlowerMsgId happen as one
	 * step.
	 */
	public static Object sendFlowerLock = new Object();
	/** 对话列表中每一项内容的高度(含时间) */
	public static int lineHeight = 0;
	/** 对话列表中每一项内容的最小高度 */
	public static int minLineHeight = 0;

	/**
	 * 照片面板是否开启
	 */
	private boolean photoPanelSwich = false;
	/**
	 * Flipped on each display of the call hint; both states show the same text, so each tap shows
	 * the hint.
	 */
	private boolean wavwCircleTextSwich = true;

	// 是否是匹配聊天
	/** 是否从匹配界面进来 */
	/**从匹配进入**/
	private boolean fromMatch = false;
	/**
	 * False while the list is moving; onScrollStateChanged sets it, and scollListToTail does
	 * nothing until scrolling stops.
	 */
	private boolean mCanListScrollToTail = true;
	/**
	 * Pending invite request, cancelled in onDestroy.
	 */
	private org.xutils.common.Callback.Cancelable cancelable = null;
	/**
	 * Friendliness gains that arrived while the screen was paused, for sent gifts (friendly) and
	 * received gifts (receiveFriendly); showGiftFromResume plays and zeroes them.
	 */
	private float friendly = 0.0F;
	private float receiveFriendly = 0.0F;

	/**
	 * Unlock settings for this friend's voice messages, loaded in initUI and reloaded after an
	 * unlock succeeds.
	 */
	public Map<String, String> userMsgConfig;
	UserConstants constants = new UserConstants();
	/**
	 * Coin balance string read from settings on every onResume; the per-minute billing check
	 * compares against it.
	 */
	String goldcoin = "";
	
	/**
	 * Message codes: 1 is the per-second call timer tick, 4 is the timeout, 11 the caller and 12 the callee
	 * timeout, 13 and 15 refresh the list, and 14 updates one message's status.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler2 = new Handler() {
		// Runs on the main thread, so the timer thread and the message callback post here instead
		// of touching views themselves.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case 1:
					// Elapsed-time text produced by dateTimeUtil on the timer thread.
					String result = (String) msg.obj;
					timeShower.setText(result);
					// Face reveal in a match chat: for a new contact, on the tick whose second
					// count equals the unlock time, the record button gets an unmasked round head,
					// the title shows the real name and the background is re-blurred lightly with
					// radius 4.
					if (!isOldFriend && fromMatch && UserConstants.getchatMode() && UserConstants.getUnlockTime().doubleValue() != 0 && DateTimeUtil.m_CallSecondTimes == UserConstants.getUnlockTime().doubleValue()) {
						isShowTruthHear = true;
						btn_record.setImageBitmap(ImageUtils.createBitmapWithRoundFrame(false, bm1,
								Math.min(fall_head.getWidth(), fall_head.getHeight()),
								getResources().getDimensionPixelSize(R.dimen.head_image_pop_round_stroke_width), Color.WHITE));
						tv_title1.setText(friendShowName);
						bm = ImageUtils.fastblur(NewChatActivity.this, bm1, 4);
						root_box.setImageBitmap(bm);
					}
					//时间计费
					if (!StringUtil.stringEmpty(goldcoin) && isSendGiftSuccess && !isCalled) {
						// Per-minute billing applies only to a caller with a known balance after a
						// gift was sent. On each whole minute the cost is the minute count rounded
						// up times the friend's per-minute rate; with a rate of 10 at 120 s the
						// cost is 20, so a balance of 15 ends the call, and so does a balance of
						// 0.
						int goldCoin = Integer.parseInt(friendInfo.getGoldcoin());
						if (goldCoin > 0 && DateTimeUtil.m_CallSecondTimes % 60 == 0) {
							Double consumeCoin = Math.ceil(DateTimeUtil.m_CallSecondTimes / 60D) * goldCoin;
							if (Double.parseDouble(goldcoin) == 0 || consumeCoin >= Double.parseDouble(goldcoin)) {
								endCall();
							}
						}
					}
					// After the home key the notification shows the running time; otherwise any
					// leftover notification is removed.
					if (backCallingView) {
						NotifyUtil.callingNotification(CALL_NOTICE_ID, result, bm1, friendId);
					} else {
						NotifyUtil.cancelNotify(CALL_NOTICE_ID);
					}
					break;
				// Timeout message; it only stops the duration ticker.
				case 4:
					AppLogs.PrintLog("超时关闭界面");

					if (timer != null) {
						timer.cancel();
					}
					break;
				// Posted by startCalledTimeoutCheck when the caller's call is still calling or
				// ringing; it hangs up and ends with state 17.
				case 11:// 主叫无人接听, 同呼叫超时的广播
					callTimeOut();
					waitToFinish3(17);
					break;
				// Callee-side timeout: rejects with 486 and tears down the call UI; in a match it
				// reports the timeout and resets the match.
				case 12:
					AppLogs.PrintLog("被叫主动检测导致超时");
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
					// Posted by interface1 with the server status and the mapped state; the
					// message is read back from the DAO to get its sender and receiver.
					String msgID = msg.getData().getString("msgID");
					int status = msg.getData().getInt("status");
					int msgState = msg.getData().getInt("msgState");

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
	/**
	 * Latest recording length in ms from RecordTimerChange; RecordEventActivated reads it to
	 * decide whether the clip is long enough to send, then resets it.
	 */
	private long totalTime;
    /**
     * Set through sendGiftSuccess and cleared on a normal call end; per-minute billing runs only
     * while it is true.
     */
    boolean isSendGiftSuccess = false;

	/**
	 * Hold-to-record handler for the record button. A press hides panels and hints, places the
	 * floating button over the record button, hides the voice bar and starts recording; a release
	 * stops recording 50 ms later, which makes soundCallBack report the finished clip. Moves
	 * return false here; dispatchTouchEvent follows them instead.
	 */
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
					// Debounce: the first press stores its time; a press within 100 ms of it,
					// before the release has reset startTime, returns false and starts nothing.
					if (startTime == 0) {
						startTime = System.currentTimeMillis();
					} else {
						if(System.currentTimeMillis() - startTime < 100){
							return false;
						}
					}
					if (v.getId() == R.id.btn_record) {
						// The floating button is placed half its width plus 10 px left and half
						// its height plus 40 px above the record button's window position; a 100 x
						// 100 button at (300, 1500) puts it at (240, 1410).
						int[] location = new int[2];
						btn_record.getLocationInWindow(location);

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
						// The 50 ms delay lets the stop and UI reset run after this event;
						// resetting startTime here is what lets the next press through.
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
					// Moves on the record button are left unhandled here; dispatchTouchEvent does
					// the follow and cancel logic.
					if (v.getId() == R.id.btn_record) {
						return false;
					}

					break;
			}
			return true;
		}

	};

	/** 最后一次开始花儿下落动画的时间 */
	public static long LAST_START_FALL_FLOWER_ANIMATION_TIME = 0;
	/**
	 * Monitor that makes the 1.5 s throttle check and update in doUIAction action 7 a single step.
	 */
	public static Object START_FALL_FLOWER_ANIMATION_LOCK = new Object();

	/**
	 * Task ids matched by the literals in doAfterAscTask: 1 report, 2 blacklist, 3 user detail.
	 */
	public static final int ASYNC_REPORT_USER = 1;
	public static final int ASYNC_DEL_USER = ASYNC_REPORT_USER + 1;
	public static final int ASYNC_GET_USER_INFO_DETAIL = ASYNC_DEL_USER + 1;

	/**
	 * Action ids that doUIAction tests: 8 long press, 9 private image, 6 resend, 1 tap, 2 send
	 * flower, 3 flower tap, 7 falling flowers, 12 answer option; 10 matches the truth question
	 * branch of doAfterAscTask.
	 */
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
	/**
	 * Request codes used with onActivityResult: 1 camera and 2 album for normal images, 4 camera
	 * and 5 album for private images, 3 and 6 the crop results that send them; 9 matches the
	 * unlock task id.
	 */
	public static final int PHOTOHRAPH = 0x01;
	public static final int PHOTO_PRIVATE_HRAPH = 4;
	public static final int PHOTORESOULT = 3;
	public static final int SELECT_PRIVATE_PICTURE = 5;
	public static final int PHOTO_PRIVATE_RESOULT = 6;
	public static final int USER_MESSAGE_UNLOCK = 9;


	/**
	 * This map is static, so it is shared by every instance of this activity.
	 * Static map from msgID to its destroy thread, shared by all chat screens.
	 * Static, so destroy threads are kept across activity instances and keyed by message id.
	 */
	public static Map<String,Thread> privateMessageMap = new HashMap<String,Thread>();

	/**
	 * True while the private image overlay is up; dispatchTouchEvent hides it on the next finger
	 * release anywhere.
	 */
	public static boolean private_image_pressed = false;

	private static final int REQ_ONE = 0x01;
	private static final int REQ_TWO = 0x02;
	private static final int REQ_THREE = 0x03;
	private static final int REQ_FOUR = 0x04;
	private static final int REQ_FIRE = 0x05;
	private static final int REQ_TEN = 0x0A;
	private static final int REQ_EIGHT = 0x08;


	/**
	 * Receives call state, call timeout, home key, finish, message, album, camera, gift,
	 * friendliness and burn-after-reading broadcasts; registerBoardCast registers it in onCreate
	 * and onDestroy unregisters it.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			AppLogs.PrintLog("action = " + arg1.getAction());
			// calling_state codes handled: 7 ringing, 3 offline, 8 not answered, 5, 607 and 622
			// busy, 4 unreachable, 6 rejected, 619 too few coins, 9 connected, 10 normal end, 11
			// abnormal end. The number given to waitToFinish3 becomes the call message's state.
			if (arg1.getAction().equals(
					"yueliao.weiling.calling.state.acaion")) {
				int callState = arg1.getIntExtra(
						"calling_state", 0);
				AppLogs.PrintLog("收到通话状态：" + callState);
				switch (callState) {
				// Ringing: state 20 on the call message lets the caller timeout treat it like a
				// call still waiting.
				case 7://响铃
					WeihuaInterface.playVoice(R.raw.ringback);
					ChatMessage cmx = mAdapter
							.getChatMessageByMsgId(curCallingMsgId);
					if (cmx != null) {
						cmx.setState(20);
						mAdapter.notifyDataSetChanged();
					}
					break;
				// State 19 records that the friend is offline.
				case 3://TA不在线
					waitToFinish3(19);
					if (fromMatch) {
						BoardCastManager.userMatchTipsBroad("对方不在线");
						resetFromMatch();
					}
					break;
				// Acts only while a call message is tracked.
				case 8:// 对方未接
				    if (!StringUtil.stringEmpty(curCallingMsgId)) {
                        waitToFinish3(17);
                        if (fromMatch) {
                            BoardCastManager.userMatchTipsBroad("对方未接");
                            resetFromMatch();
                        }
                    }
					break;
				case 5:{// 被叫方忙
					waitToFinish3(18);
					if (fromMatch) {
						BoardCastManager.userMatchTipsBroad("对方正忙");
						resetFromMatch();
					}
				}
					break;
				case 4://被叫方暂时无法接通
					waitToFinish3(17);
					if (fromMatch) {
						BoardCastManager.userMatchTipsBroad("对方暂时无法接通");
						resetFromMatch();
					}
					break;
				case 6://被叫方拒绝接听
					waitToFinish3(18);
					if (fromMatch) {
						BoardCastManager.userMatchTipsBroad("对方拒绝接听");
						resetFromMatch();
					}
					break;
				case 52:
					sendMessage(8, "");
					break;
				case 51:
					sendMessage(8, "对方正忙，通话暂停中...");
					break;
				case 607:
					waitToFinish3(18);
					if (fromMatch) {
						BoardCastManager.userMatchTipsBroad("对方正忙");
						resetFromMatch();
					}
					break;
				// Too few coins: ends with state 18, deletes the newest list item from the DAO and
				// the list (callOut appends the call message as the newest item), then opens the
				// recharge prompt.
				case 619://金币余额不足
					waitToFinish3(18);
					final ChatMessage cm2 = mAdapter.getData().get(mAdapter.getData().size()-1);
					mChatMessageDao.delMessage(cm2.getMsgID());
					mAdapter.getData().remove(mAdapter.getData().size()-1);
					mAdapter.notifyDataSetChanged();

					Intent item = new Intent(NewChatActivity.this,
							AlertDialogActivity.class);
					item.putExtra("from", "newChat");
					item.putExtra("title", "金币余额不足");
					item.putExtra("content", "无法建立连接，请充值金币");
					item.putExtra("ok_text", "去充值");
					item.putExtra("cancel_text", "取消");
					startActivity(item);
					break;
				case 622:
					waitToFinish3(18);
					if (fromMatch) {
						BoardCastManager.userMatchTipsBroad("对方正忙");
						resetFromMatch();
					}
					break;
				// Connected: stops the timeout check and the ring, takes the proximity lock,
				// starts the duration ticker and takes the call message out of the list into
				// removedTarget, so the call ending can put it back with its duration.
				case 9://建立连接
					quiteCheckCalltimeoutTask();
					// The per-user refusal time is zeroed next, so the next waitToFinish finds
					// more than ten minutes elapsed and only stores the current time instead of
					// prompting.
					MyRing.stop(NewChatActivity.this);
					/** 建立连接后清除上次拒接时间*/
					SharePreferenceHelp.getInstance(
							ApplicationBase.ctx).setLongValue(
							SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid")
									+ "lastRefuseCallTime",
							0L);
					talking = true;
					
					AppLogs.PrintLog("devlog", "开始动画");
					if(photoPanelSwich) {
						startButtonAnim2();// 动画效果
						startfaceDownAnim();
						photoPanelSwich = false;
					}
					MyWakeLockManager.getInstance().acquireProximityWakeLock();
					// Match chat mode starts on the speaker and checks the toggle; other calls
					// start on the earpiece.
					if (fromMatch && UserConstants.getchatMode()) {
						btn_speakon.setChecked(true);
						setSpeakOn(true);
					} else {
						setSpeakOn(false);
					}
					timeShower.setVisibility(View.VISIBLE);// 显示计时器
					btn_speakon.setVisibility(View.VISIBLE);// 通话中显示扬声器按钮
					btn_mute.setVisibility(View.VISIBLE);// 通话中显示静音按钮
					setCallTime();
					removedTarget = mAdapter.getChatMessageByMsgId(curCallingMsgId);
					// Caller side: vibrates 250 ms and rebinds the call button to hang up with
					// state 16, disabling it for 1 s against double taps, then removes the message
					// and drops the head at once.
					if (removedTarget != null && removedTarget.getFromUserid().equals(loginUserid)) {
						Vibrator mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
						mVibrator.vibrate(250L);
						btn_call.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								if(arg0.getId() == R.id.btn_call) {
									btn_call.setEnabled(false);
									btn_call.postDelayed(new Runnable(){
										@Override
										public void run() {
											btn_call.setEnabled(true);
										}}, 1000L);
									WeihuaInterface.endCall();
									waitToFinish3(16);
									if (fromMatch) {
										BoardCastManager.userMatchTipsBroad("");
										resetFromMatch();
									}
								}
							}});
						mAdapter.getData().remove(removedTarget);
						mAdapter.notifyDataSetChanged();
						fallHeadPic();// 隐藏
					} else {
						// Callee side: the same removal, with the head drop delayed 300 ms.
						mAdapter.getData().remove(removedTarget);
						mAdapter.notifyDataSetChanged();
						callUserHead.postDelayed(new Runnable() {
							@Override
							public void run() {
								fallHeadPic();// 隐藏
							}
						}, 300L);
					}
					// State 14 marks the call message as connected; waitToFinish2 and
					// waitToFinish3 test for 14 before storing a duration.
					if(!StringUtil.stringEmpty(curCallingMsgId))
					mChatMessageDao.updataMessageState(
							curCallingMsgId,
							14);
					if (removedTarget != null)
					removedTarget.setState(14);
					break;
				// Normal end: the second counter and gift flag reset first. The caller finishes
				// with state 16; the callee goes through waitToFinish2, 600 ms later while the
				// incoming UI is still pending, which is longer than the 500 ms delay
				// showCalledView and showCalledNew use to build it.
				case 10:// 通话正常结束
					DateTimeUtil.m_CallSecondTimes = 0L;
					sendGiftSuccess(false);
					if(!StringUtil.stringEmpty(curCallingMsgId)) {
					    WeihuaInterface.stopVoice();
					    if(mChatMessageDao.getChatMessageByMsgID(curCallingMsgId) != null && mChatMessageDao.getChatMessageByMsgID(curCallingMsgId).getFromUserid().equals(loginUserid)) {
					    	waitToFinish3(16);
					    } else {
				            if(incomeCallUIdelay) {
				            	mList.postDelayed(new Runnable(){
				            		@Override
				            		public void run() {
				            			waitToFinish2();	
				            		}}, 600L);
				            } else {
				            	waitToFinish2();
				            }
					    }
			            if(fromMatch) {
			            	BoardCastManager.userMatchTipsBroad("通话结束");
			    			resetFromMatch();
			            }
                        backCallingView = false;
                    }
					break;
				// Abnormal end: the caller ends with state 18, the callee through waitToFinish2;
				// in both cases the voice engine is stopped afterwards.
				case 11://通话异常结束
                    backCallingView = false;
					DateTimeUtil.m_CallSecondTimes = 0L;
				    if(mChatMessageDao.getChatMessageByMsgID(curCallingMsgId) != null && mChatMessageDao.getChatMessageByMsgID(curCallingMsgId).getFromUserid().equals(loginUserid)) {
						waitToFinish3(18);
				    } else {
					    waitToFinish2();
					    if(fromMatch) {
	                    	BoardCastManager.userMatchTipsBroad("通话异常结束");
	            			resetFromMatch();
	                    }
				    }
					WeihuaInterface.stopVoice();
					break;
				default:
					break;
				}
			} else if (arg1.getAction().equals(
					"yueliao.weiling.calling.state.net.acaion")) {
				sendMessage(2,
						Integer.valueOf(arg1.getIntExtra("calling_net_state",
								5)));
			} else if (arg1.getAction().equals(
					"yueliao.weiling.calling.time.out.state.acaion")) {
				// 主叫无应答或对方未接，通话结束
				callTimeOut();
				// State 17 records the timeout, and the duration ticker is stopped as well.
				waitToFinish3(17);
				if (timer != null)
					timer.cancel();
				if(fromMatch) {
                	BoardCastManager.userMatchTipsBroad("呼叫已超时");
        			resetFromMatch();
                }
			} else if (arg1.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// Only the home key reason sets backCallingView, so the ticker keeps a
				// notification up while the screen is in the background.
				String reason = arg1.getStringExtra("reason");
				if (reason != null && reason.equals("homekey")) {
					backCallingView = true;
				}
			} else if ("yueliao.weiling.calling.finish.view.acaion".equals(arg1.getAction())) {
				finish();
			} else if ("yueliao.weiling.intent.action.ADD_MESSAGE".equals(arg1.getAction())) {
				ChatMessage message = null;
				if (arg1 == null) {
					return;
				}

				message = (ChatMessage) arg1.getSerializableExtra("chat_message");
				// Adds a message sent elsewhere when it is addressed to this friend, or when no
				// friend is set yet, and scrolls to it.
				if(message != null && (StringUtil.stringEmpty(friendId) || friendId.equals(message.getToUserid()))) {
					mAdapter.getData().add(message);
					mAdapter.notifyDataSetChanged();
					scollListToTail(false);
				}
			} else if ("yueliao.weiling.intent.action.OPEN_ALBLUM_ON_NEWCHAT".equals(arg1.getAction())) {
				// Album and camera requests raised by broadcast use request codes 2 and 1, the
				// same flow as openAlblum and openCamera but without their checks.
				Intent intent3 = new Intent(Intent.ACTION_PICK);
				intent3.setType("image/*");
				startActivityForResult(Intent.createChooser(intent3, getResources()
						.getString(R.string.public_user_head_set_photo)), 2);
			} else if ("yueliao.weiling.intent.action.OPEN_CAMERA_ON_NEWCHAT".equals(arg1.getAction())) {
				Intent intent2 = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent2.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(mCamerHeaderPath)));
				startActivityForResult(intent2, 1);
			} else if ("yueliao.weiling.intent.action.OPEN_PRIVATE_IMAGE_ON_NEWCHAT".equals(arg1.getAction())) {
				openPrivateImageMenu();
			} else if ("yueliao.weiling.seng.blog.gift.action".equals(arg1.getAction())) {
				// Friendliness from a sent gift: animated now while the screen is visible,
				// otherwise summed; gains of 1.5 and 2.0 while paused become one +3.5 on resume.
				float num_friendly = arg1.getFloatExtra("friendly", 0);
				if (num_friendly > 0) {
					if(m_chatting) {
					    friendlyAnim(num_friendly);
					    friendly = 0;
					} else {
						friendly += num_friendly;
					}
				}
			} else if ("yueliao.weiling.intent.action.ACTION_FIRE_MESSAGE".equals(arg1.getAction())) {// 消息销毁通知
				// Sent when a private image's countdown ends: marks the message read (6), sends
				// the ReadMsg ack and closes the overlay if it is open.
				String msgId = arg1.getStringExtra("msgId");
				ChatMessage cm = mAdapter.getChatMessageByMsgId(msgId);
				if (cm != null) {
					AppLogs.PrintLog("devlog", "error 4");
					cm.setState(6);
					mAdapter.notifyDataSetChanged();

					String jsonStr = ChatMessageManager.createMessageAckJson(cm, loginUserid);

					ChatMessageManager.sendAckMessage("ReadMsg", jsonStr, friendId);

					if(private_image.getVisibility() == View.VISIBLE) {
						closePrivateImageView();
					}
				}
			} else if ("yueliao.weiling.intent.action.ACTION_REFRESH_NEWCHAT_LIST"
					.equals(arg1.getAction())) {
				mAdapter.notifyDataSetChanged();
			} else if ("yueliao.weiling.view.end.call.add.friendly.action"
					.equals(arg1.getAction())) {
				
				// Friendliness earned by a finished call, applied only when it is for the friend
				// shown.
				String friendly = arg1.getStringExtra("friendly");
				String userid = arg1.getStringExtra("userid");
				if(friendId.equals(userid)) {
					friendlyAnim(Float.parseFloat(friendly));
				}
			}
		}
	};

    /**
     * Drag handler for the incoming-call head. The head moves vertically with the finger;
     * releasing it between the buttons snaps it back, above the reject button's bottom rejects
     * with 486, and below the answer button's top answers with 200 and switches to in-call
     * controls. While dragging, the button being approached grows by addLenth per side on each
     * move up to 50 dp, and the other shrinks toward oglWidth.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        // Original layout params of both buttons, captured on the first press and restored when
        // the head snaps back.
        private RelativeLayout.LayoutParams lpTop, lpBottom;
        int lastY = 0;

        // Pixels added or removed on each side of a button per move event.
        int addLenth = 1;
        // Smallest width a button shrinks to, 15 dp.
        int oglWidth = AppTool.dip2px(ApplicationBase.ctx, 15);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int ea = event.getAction();

            switch (ea) {
                case MotionEvent.ACTION_DOWN : // 按下
                    callUserHead.clearAnimation();
                    if (lpTop == null || lpBottom == null) {
                        lpTop = (RelativeLayout.LayoutParams) refuseCall.getLayoutParams();
                        lpBottom = (RelativeLayout.LayoutParams) answerCall
                                .getLayoutParams();
                    }
                    if (v.getId() == R.id.callUserHead) {
                        lastY = (int) event.getRawY();
                    } else if (v.getId() == R.id.incomeCallingBoxShadow) {

                    }

                    break;
                case MotionEvent.ACTION_UP :// 抬起
                    if (v.getId() == R.id.callUserHead) {

                        // Released between the buttons: recentre the head at half the panel height
                        // and restore button sizes and images.
                        if (callUserHead.getTop() >= refuseCall.getBottom()
                                && callUserHead.getBottom() <= answerCall
                                        .getTop()) {
                            // 回到原点
                            callUserHead.layout(callUserHead.getLeft(),
                                    incomeCallingBox.getHeight() / 2
                                            - callUserHead.getHeight() / 2,
                                    callUserHead.getRight(), incomeCallingBox
                                            .getHeight()
                                            / 2
                                            + callUserHead.getHeight() / 2);
                            // 恢复button
                            refuseCall.setLayoutParams(lpTop);
                            answerCall.setLayoutParams(lpBottom);
                            refuseCall.setBackgroundResource(R.drawable.ms_lt_call_end);
                            answerCall
                                    .setBackgroundResource(R.drawable.ms_lt_call_answer);

                        } else if (callUserHead.getTop() < refuseCall
                                .getBottom()) {
                            // 拒绝接听
                            answerOrHandUp(486);
                            waitToFinish();
                            
                            if (fromMatch) {
                                BoardCastManager.userMatchTipsBroad("对方拒接");
								resetFromMatch();
							}

                        } else if (callUserHead.getBottom() > answerCall
                                .getTop()) {
                            // 接听
                            
                            callUserHead.setOnTouchListener(null);
                            answerOrHandUp(200);
                            if (photoPanelSwich) {
                                startfaceDownAnim();
                                photoPanelSwich = false;
                            }
                            incomeCallingBox.setVisibility(View.GONE);
                            incomeCallingBoxShadow.setVisibility(View.GONE);
                            callUserHead.setVisibility(View.GONE);
                            refuseCall.setVisibility(View.GONE);
                            answerCall.setVisibility(View.GONE);
                            callUserHeadBelowAnimation.setBackgroundDrawable(null);


                            btn_call.setBackgroundResource(R.drawable.endcall_button_bg);
                            btn_call.setText("结束");
                            waveViewCircle.setVisibility(View.GONE);
                            btn_call.setVisibility(View.VISIBLE);

                            btn_record.setOnTouchListener(null);
                            btn_call.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.btn_call) {
                                        endCall();
                                    }
                                }
                            });
                            stopPlay();

                        }
                    } else if (v.getId() == R.id.incomeCallingBoxShadow) {

                    }

                    break;
                case MotionEvent.ACTION_MOVE : // 移动
                    if (v.getId() == R.id.callUserHead) {
                        // The head is shifted by the change since the last event, measured in raw
                        // screen coordinates.
                        int nowY = (int) event.getRawY();
                        if (nowY >= lastY) {
                            // 下拉
                            callUserHead
                                    .layout(callUserHead.getLeft(),
                                            callUserHead.getTop()
                                                    + (nowY - lastY),
                                            callUserHead.getRight(),
                                            callUserHead.getBottom()
                                                    + (nowY - lastY));
                            // A head centre below the panel middle counts as near the answer
                            // button, which grows 2 px in width per event until it passes 50 dp
                            // and then switches to its highlighted image; at density 2 that limit
                            // is 100 px.
                            if (callUserHead.getBottom()
                                    - callUserHead.getHeight() / 2 > incomeCallingBox
                                    .getHeight() / 2) {
                                // 靠近接听
                                AppLogs.PrintLog("devtag", "answerCall.getWidth():"+answerCall.getWidth());
                                if (answerCall.getWidth() <= AppTool.dip2px(NewChatActivity.this,50)) {
                                    answerCall.layout(answerCall.getLeft()-addLenth, answerCall.getTop()-addLenth, answerCall.getRight()+addLenth, answerCall.getBottom()+addLenth);  
                                }else{
                                    answerCall
                                    .setBackgroundResource(R.drawable.ms_lt_call_answer_zi);
                                }
                            } else {
                                // Otherwise the reject button shrinks while wider than 15 dp and
                                // reverts to its plain image once 50 dp or narrower.
                                if (refuseCall.getWidth() <= AppTool.dip2px(NewChatActivity.this,50)) {
                                    refuseCall
                                    .setBackgroundResource(R.drawable.ms_lt_call_end);
                                }
                                if(refuseCall.getWidth()>oglWidth){
                                    refuseCall.layout(refuseCall.getLeft()+addLenth, refuseCall.getTop()+addLenth, refuseCall.getRight()-addLenth, refuseCall.getBottom()-addLenth);
                                }
                            }
                        } else {
                            // 上拉
                            callUserHead
                                    .layout(callUserHead.getLeft(),
                                            callUserHead.getTop()
                                                    - (lastY - nowY),
                                            callUserHead.getRight(),
                                            callUserHead.getBottom()
                                                    - (lastY - nowY));
                            // Moving up mirrors this: the answer side shrinks and the reject side
                            // grows and highlights.
                            if (callUserHead.getBottom()
                                    - callUserHead.getHeight() / 2 > incomeCallingBox
                                    .getHeight() / 2) {
                                // 远离接听
                                if (answerCall.getWidth() <= AppTool.dip2px(NewChatActivity.this,50)){
                                    answerCall
                                    .setBackgroundResource(R.drawable.ms_lt_call_answer);
                                }
                                if(answerCall.getWidth()>oglWidth){
                                    answerCall.layout(answerCall.getLeft()+addLenth, answerCall.getTop()+addLenth, answerCall.getRight()-addLenth, answerCall.getBottom()-addLenth);
                                }
                            } else {
                                // 靠近拒绝

                                if (refuseCall.getWidth() <= AppTool.dip2px(NewChatActivity.this,50)) {
                                    refuseCall.layout(refuseCall.getLeft()-addLenth, refuseCall.getTop()-addLenth, refuseCall.getRight()+addLenth, refuseCall.getBottom()+addLenth);
                                }else{
                                    refuseCall
                                    .setBackgroundResource(R.drawable.ms_lt_call_end_zi);
                                }
                                
                            }
                        }
                        // Stored so the next move is measured from here.
                        lastY = (int) event.getRawY();
                    } else if (v.getId() == R.id.incomeCallingBoxShadow) {
                    }
                    break;
                default :
                    break;
            }

            return true;
        }

    };

    /**
     * Main-thread handler for voice messages: 12 sends a finished recording, and 25 handles the
     * end of playback and chains to the next voice message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 12 : {
                if (msg.obj != null) {
                    Object[] obj = (Object[])msg.obj;
                    // obj holds the file path and the length in ms; sendFlag is false when the
                    // finger was slid up to cancel, and then the clip is dropped.
                    if (sendFlag) {
                        sendSoundMessage(obj[0].toString(), (Long)obj[1]);
                    }
                }
            }
                break;
            case 25 : {
                // Playback ended: the playing item's flag and the adapter's play position are
                // cleared before the proximity lock and headset receiver are released.
                m_playing = false;
                ChatMessage temp = mAdapter.getData().get(mAdapter.playPosition);
                if(temp != null){
                    temp.setPlayFlag(false);
                }
                int oldPlayPosition = mAdapter.playPosition ;
                mAdapter.playPosition = -1 ;
                
                if (mAdapter != null) {
                    mAdapter.stopSoundAnimation();
                    mAdapter.notifyDataSetChanged();
                }
                MyWakeLockManager.getInstance().releaseProximityWakeLock();
                unRegisterHearset();
                // 自动播放同一天的下一条语音消息
                int position = oldPlayPosition + 1 ;
                // Auto-play scans forward from the message after the one that ended and plays the
                // first match, then stops scanning.
                for(int i = position ; i < mAdapter.getData().size() ;i++){
                    final int position2 = i ;
                    ChatMessage cm = mAdapter.getData().get(i);
                    // A match is a voice message (type 2) that is downloaded but unheard (state
                    // 5), not locked, and created on the same day as the one that ended, compared
                    // as createTime / 86400000; 0 and 86399999 share day 0, 86400000 is day 1.
                    if (cm != null && 
                            !mAdapter.needLockMessage.contains(cm.getMsgID()) && 
                            cm.getState() == 5
                            && cm.getCommType() == 2 && mAdapter.playListener != null &&
                            temp.getCreateTime() / 86400000  == cm.getCreateTime() / 86400000) {
                        // Scrolls the match to the list middle, then starts it 450 ms later so the
                        // scroll can finish.
                        moveItemToMiddle2(oldPlayPosition,i -  oldPlayPosition) ;
                        final ChatMessage cm2 = cm ;
                        mList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.curRoundProgressBar = cm2.getCurRoundProgressBar();
                                mAdapter.mDrawWaverView = cm2.getDrawWaverView();
                                playListener.play(cm2 , position2 , mAdapter);
                            }
                        }, 450);
                        break ;
                    } 
                }
                
            }
                break;
            }
        }
    };
    /**
     * Time of the last flower send; sendMsgByChatMessage drops another flower within 2.5 s of it.
     */
    private long lastSendFlowerMessageTime = 0;
    /**
     * Tap on a voice item. When nothing plays, items in state 0 are skipped and others start, with
     * a one-time hint held 5 s. When something plays, tapping another item switches to it and
     * tapping the same item stops playback.
     */
    private NewChatListAdapter.PlayListener playListener = new NewChatListAdapter.PlayListener() {

        @Override
        public void play(ChatMessage cm, int position, NewChatListAdapter adapter) {
            if (!m_playing) {
                if (cm.getState() != 0) {
                    adapter.playPosition = position ;
                    playMessage(cm) ;
                    if(SharePreferenceHelp.getInstance(NewChatActivity.this).getBooleanValue("firstPlaySoundMessage", true)){
                        // Duration 1 is Toast.LENGTH_LONG; showToast re-shows it each second so it
                        // stays up about 5 s.
                        Toast toast = Toast.makeText(NewChatActivity.this, "手机贴近耳朵，声音会自动内放", 1);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        showToast(toast, 5);
                        SharePreferenceHelp.getInstance(NewChatActivity.this).setBooleanValue("firstPlaySoundMessage", false);
                    }
                }
            }else{
                if(adapter.playPosition != position){
                    adapter.playPosition = position;
                    playMessage(cm);
                }else{
                    adapter.getData().get(adapter.playPosition).setPlayFlag(false) ;
                    if (mSoundManager != null && m_playing) {
                        cm.setPlayFlag(false) ;
                        stopPlayMessage() ;
                        adapter.playPosition = -1 ;
                        adapter.stopSoundAnimation();
                        adapter.notifyDataSetChanged() ;
                        m_playing = false ;
                        MyWakeLockManager.getInstance().releaseProximityWakeLock();
                        unRegisterHearset() ;
                    }
                }
            }
        }
    };

    private MessageSoundManager.iMessageSoundCallBack soundCallBack = new MessageSoundManager.iMessageSoundCallBack() {

        // Recording finished: on success with more than 1000 ms recorded, the path and length go
        // to mHandler as message 12 and totalTime is reset; an 800 ms clip is not sent.
        @Override
        public void RecordEventActivated(MessageSoundManager.MessageSoundRecord record, boolean bRet) {
            if (bRet) {
                long sountTime = totalTime;
                if (sountTime > 1000) {
                    Object[] dataObj = { record.getSoundPath(), sountTime };
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(
                                12,
                                dataObj));
                        totalTime = 0;
                        mHandler.sendMessage(mHandler.obtainMessage(
                                14, "LOADING"));
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 8;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                }
            } else {
                Message msg = new Message();
                msg.what = 8;
                msg.obj = Function.getResourcesString(R.string.chating_recording_text2);
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void RecordTimerChange(MessageSoundManager.MessageSoundRecord record, long timer,
                float power) {
            // Progress callback: timer is the elapsed ms and power the level; 12345 ms shows as
            // 0:12, and the wave amplitude is power times 1.5. Views change inside mHandler.post,
            // which runs on the main thread.
            totalTime = timer;
            final long time = totalTime / 1000;
            final float volume = power;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    waveViewSquare2.setAmplitude(volume * 1.5f);
                    tv_record_time.setText(getSoundTime(time));


                }
            });
        }

        @Override
        public void TrackTimerChange(MessageSoundManager.MessageSoundTrack track, final long timer,
                final float volume) {
            AppLogs.PrintLog("devtag", "xls 1");
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    AppLogs.PrintLog("devtag", "xls 2");
                    mAdapter.playSoundAnimation(timer, volume);
                }
            });
        }

        @Override
        public void TrackEventActivated(MessageSoundManager.MessageSoundTrack track, int iRet) {
            // Track result -1 or 2 ends playback and posts message 25; result 1 marks playing,
            // holds the proximity lock and registers the headset receiver.
            if (iRet == -1  || iRet == 2) {
                    MyWakeLockManager.getInstance().releaseProximityWakeLock();
                    unRegisterHearset();
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 25;
                    msg.arg1 = iRet; 
                    mHandler.sendMessage(msg);
                }
            } else if (iRet == 1) {
                m_playing = true;
                MyWakeLockManager.getInstance().acquireProximityWakeLock();
                registerHeadsetPlugReceiver();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(26);
                }
            }
        }
    };

    boolean isclick = false;
    /**
     * Handles the messages startfaceDownAnim posts; only the one with time 2 acts, and what 2
     * reshows the call controls when a call is still tracked.
     */
    @SuppressLint("HandlerLeak")
    private Handler animHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1 :
                    if (msg.getData().getInt("time") == 2) {
                        timeShower.setVisibility(View.GONE);
                        btn_speakon.setVisibility(View.GONE);
                        btn_mute.setVisibility(View.GONE);
                    }
                    break;
                case 2 :
                    if (msg.getData().getInt("time") == 2
                            && !StringUtil.stringEmpty(curCallingMsgId)) {
                        timeShower.setVisibility(View.VISIBLE);
                        btn_speakon.setVisibility(View.VISIBLE);
                        btn_mute.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3 :
                    waveCircleBall_tip.setVisibility(View.GONE);
                    waveCircleBall_tip0.clearAnimation();
                    waveCircleBall_tip0.setVisibility(View.GONE);
                    break;
            }
        }
    };
    
    /**
     * Delivery receipts for sent messages. The body is decoded with Base64.decodeStr and parsed as
     * JSON; for cmd ClientMsg the status is mapped to a message state, and the result is posted to
     * mHandler2 as what 14 so the list changes on the main thread.
     */
    public RecevierMessageInterface interface1 = new RecevierMessageInterface() {
        
        @Override
        public void getMessgeContact(String fromUser, String toUser, String body,
                int status, int l) {
            String messageStr = Base64.decodeStr(body, 2);
            try {
                if (!StringUtil.stringEmpty(messageStr)) {
                    JSONObject jsonRoot = new JSONObject(messageStr);
                    String cmd = jsonRoot.getString("cmd");
                    if ("ClientMsg".equals(cmd)) {
                        String msgID = jsonRoot.getString("MsgID");
                        int msgState = -1;
                        // Status 100, 200 and 202 mean delivered (2); 408 means failed (4) unless
                        // the stored message already is 2 or 3, in which case -1 is sent and
                        // onMessageStatus ignores it; 607 counts as 2; any other code maps to 4.
                        if (status != 100 && status != 200 && status !=202) {// 不成功
                            if (status == 408) {
                                ChatMessage cm = mChatMessageDao.getMessageByMsgId(msgID);
                                if (cm != null &&
                                        cm.getState() != 2 &&
                                        cm.getState() != 3) {
                                    msgState = 4;
                                }
                            } else {
                                if (status >= 300) {
                                    if (status == 607) {
                                        msgState = 2;
                                    } else {
                                        msgState = 4;
                                    }
                                } else {
                                    msgState = 4;
                                }
                            }
                        } else {
                            AppLogs.PrintLog("devtag", "消息已送达");
                            msgState = 2;
                        }
                        Message message = new Message();
                        message.what = 14;
                        Bundle bu = new Bundle();
                        bu.putString("msgID", msgID);
                        bu.putInt("status", status);
                        bu.putInt("msgState", msgState);
                        message.setData(bu);
                        mHandler2.sendMessage(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
    };

    /**
     * Progress for uploads started through MessageFileUploadService, keyed by uploadId, which
     * sendMsgByChatMessage sets to the message id. Registered in onResume and unregistered in
     * onPause, so updates arriving while paused are not applied here.
     */
    private final AbstractUploadServiceReceiver uploadReceiver =
            new AbstractUploadServiceReceiver() {

                @Override
                public void onProgress(String uploadId, int progress) {
                    AppLogs.PrintLog("AbstractUploadServiceReceiver", "The progress of the upload with ID " + uploadId + " is: " + progress);
                    if(!TextUtils.isEmpty(uploadId)) {
                        ChatMessage mChatMessage = mAdapter.getChatMessageByMsgId(uploadId);
                        if (mChatMessage != null && uploadId.equals(mChatMessage.getMsgID())) {
                            // Pace is the upload percent as text.
                            mChatMessage.setPace("" + progress);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(String uploadId, Exception exception) {
                    AppLogs.PrintLog("AbstractUploadServiceReceiver", "Error in upload with ID: " + uploadId + ". "
                            + exception.getLocalizedMessage());
                    if(!TextUtils.isEmpty(uploadId)) {
                        ChatMessage mChatMessage = mAdapter.getChatMessageByMsgId(uploadId);
                        if (mChatMessage != null && uploadId.equals(mChatMessage.getMsgID())) {
                            // Any upload error resets pace to 0 and marks the message failed (4).
                            mChatMessage.setPace("0");
                            mChatMessage.setState(4);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
                    AppLogs.PrintLog("AbstractUploadServiceReceiver", "Upload with ID " + uploadId + " has been completed with HTTP "
                            + serverResponseCode + ". Response from server: " + serverResponseMessage);
                    if(!TextUtils.isEmpty(uploadId)) {
                        ChatMessage mChatMessage = mAdapter.getChatMessageByMsgId(uploadId);

                        if (mChatMessage != null && uploadId.equals(mChatMessage.getMsgID())) {
                            // Only HTTP 200 with JSON errno 0 counts as success: the body becomes
                            // the server's mid, pace 100 and state 1; every other outcome is
                            // failed (4).
                            if (serverResponseCode != 200) {
                                mChatMessage.setPace("0");
                                mChatMessage.setState(4);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                JSONObject doess = OperateJson.ReadJsonString(serverResponseMessage, false);
                                if (doess != null) {
                                    int errno = Integer.parseInt(OperateJson.getString(doess, "errno"));

                                    if (errno == 0) {
                                        AppLogs.PrintLog("chatdev", "消息已上传成功");
                                        String mid = "";
                                        try {
                                            mid = doess.getString("mid");
                                        } catch (JSONException e) {
                                            mid = "";
                                        }
                                        mChatMessage.setBody(mid);
                                        mChatMessage.setPace("100");
                                        mChatMessage.setState(1);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        mChatMessage.setPace("0");
                                        mChatMessage.setState(4);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    mChatMessage.setPace("0");
                                    mChatMessage.setState(4);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            };
    /**
     * True while a truth question request runs; set by getTruthQuestion and cleared when its
     * result arrives, so menu taps do not start a second request.
     */
    private boolean reqQuestionResult = false;
    /**
     * Builds the screen: wake lock, broadcast receiver, a one-time data migration, view binding,
     * list spacers and adapter, then initUI for the intent's userid and getIntentValues for any
     * call request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        disableTranslucentStatusBarEffects();
        mFragmentManager = getSupportFragmentManager();
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The screen-bright lock with ACQUIRE_CAUSES_WAKEUP turns the screen on when showWindow
        // acquires it, and ON_AFTER_RELEASE keeps it lit briefly after release.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "TAG");

        registerBoardCast();

        MyRingAudio.instance().imMessagePlayStop();
        setContentView(R.layout.activity_newchat);

        // One-time migration: each existing conversation gets a config entry of ("true", "0") for
        // its user, then a flag stops it from running again; the flag key carries no user id.
        if (!SharePreferenceHelp.getInstance(
                ApplicationBase.ctx).getBooleanValue("doOldDataUnLock", false)) {
            List<RecentMessage> list = RecentMessageDao.getInstance(
                    SharePreferenceHelp.getInstance(ApplicationBase.ctx)
                            .getStringValue("userid")).getRecentMessageList();
            for (RecentMessage rm : list) {
                UserConfigDao.getInstance(
                        SharePreferenceHelp.getInstance(ApplicationBase.ctx)
                                .getStringValue("userid")).addUserMsgUnlockConfig(
                        rm.getUserid(), "true", "0");
            }
            SharePreferenceHelp.getInstance(ApplicationBase.ctx).setBooleanValue(
                    "doOldDataUnLock", true);
        }

        // Pending message notifications are cleared when the chat opens.
        PushMessageReceiver.getInstance().clearNotification();

        mCallTimeLayout = findViewById(R.id.callTimeLayout);

        fall_head = ((ImageView) findViewById(R.id.fall_head));
        ImageView riv_header = ((ImageView) findViewById(R.id.riv_header));
        root_box = ((ImageView) findViewById(R.id.root_box));
        btn_record_move = ((Button) findViewById(R.id.btn_record_move));
        btn_record = ((ImageButton) findViewById(R.id.btn_record));
        waveCircleBall_tip = ((TextView) findViewById(R.id.waveCircleBall_tip));
        waveCircleBall_tip0 = ((TextView) findViewById(R.id.waveCircleBall_tip0));
        btn_call = ((Button) findViewById(R.id.btn_call));
        bottomBox = ((LinearLayout) findViewById(R.id.bottomBox));

        timeShower = ((TextView) findViewById(R.id.timeShower));

        btn_speakon = ((ToggleButton) findViewById(R.id.btn_speakon));
        private_image_black_bg = ((LinearLayout) findViewById(R.id.private_image_black_bg));
        private_image = ((ImageView) findViewById(R.id.private_image));
        private_image_progress = ((ImageView) findViewById(R.id.private_image_progress));
        btn_speakon.setOnClickListener(this);
        btn_mute = ((ToggleButton) findViewById(R.id.btn_mute));
        btn_mute.setOnClickListener(this);
        tv_title_friendly = ((TextView) findViewById(R.id.tv_title_friendly));
        callUserHead = ((RelativeLayout) findViewById(R.id.callUserHead));
        btn_function = (ImageButton)findViewById(R.id.btn_function);
        flower0 = ((ImageView) findViewById(R.id.flower0));
        flower1 = ((ImageView) findViewById(R.id.flower1));
        flower2 = ((ImageView) findViewById(R.id.flower2));
        flower3 = ((ImageView) findViewById(R.id.flower3));
        flower4 = ((ImageView) findViewById(R.id.flower4));
        flower5 = ((ImageView) findViewById(R.id.flower5));
        tv_add_friendly = ((TextView) findViewById(R.id.tv_add_friendly));
        callUserHeadBelowAnimation = ((ImageView) findViewById(R.id.callUserHeadBelowAnimation));
        refuseCall = ((RelativeLayout) findViewById(R.id.refuseCall));
        answerCall = ((RelativeLayout) findViewById(R.id.answerCall));
        newMeaasgeCount = ((TextView) findViewById(R.id. newMeaasgeCount));
        incomeCallingBox = ((RelativeLayout) findViewById(R.id.incomeCallingBox));
        incomeCallingBoxShadow = ((RelativeLayout) findViewById(R.id.incomeCallingBoxShadow));

        newChatActivity = this;

        callRightDao = new CallRightDao(DBManager.getInstant().getUserDb(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid")), ApplicationBase.ctx);

        mList = (ListView) findViewById(R.id.list);

        // Both spacers start at 168 dp; the global layout listener in initUI replaces the heights
        // once the list is measured.
        if (lp == null)
            lp = new AbsListView.LayoutParams(-1, AppTool.dip2px(this, 168));
        if (lp2 == null)
            lp2 = new AbsListView.LayoutParams(-1, AppTool.dip2px(this, 168));
        if (ll1 == null) {
            ll1 = new LinearLayout(this);
            ll1.setLayoutParams(lp);
        }
        if (ll2 == null) {
            ll2 = new LinearLayout(this);
            ll2.setLayoutParams(lp2);
        }
        mList.addHeaderView(ll1, null, true);
        mList.addFooterView(ll2, null, true);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);
                hiddenPhotoAndQface();
            }
        });

        mAdapter = new NewChatListAdapter(this, this, mList);

        // The user's own message style applies only to VIP users (level set and not "0") whose
        // settings have msg_style "1".
        UserSet m_userSet = DB_UserSet.getUserInfoSet(ApplicationBase.userLoginInfo.getUserid());
        if (ApplicationBase.userInfo != null
                && !TextUtils.isEmpty(ApplicationBase.userInfo.getVip_level())
                && !"0".equals(ApplicationBase.userInfo.getVip_level())
                && m_userSet != null
                && "1".equals(m_userSet.msg_style)) {
            mAdapter.setMsgStyle(ApplicationBase.userInfo.getMsg_style());
        }
        mAdapter.setPlayListener(playListener);

        String userid = getIntent().getStringExtra("userid");
        AppLogs.PrintAiliaoLog("==newchat==userid="+userid);

        if(ApplicationBase.userInfo!=null)
            ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(), riv_header,
                    userRoundOptions);
        initAnimationView();
        // Both line heights are 115 dp; they feed spacer sizing and scroll distances.
        lineHeight = AppTool.dip2px(this, 115);
        minLineHeight = AppTool.dip2px(this, 115);

        // Loads the conversation for the intent's userid before getIntentValues compares against
        // friendId.
        initUI(userid);

        resetTopNewMessageConut();

        // 设置消息播放监听
        mSoundManager.m_messageSoundListener = soundCallBack;

        // Both camera paths are fixed temp.jpg files, so a new capture overwrites the previous
        // one.
        mCamerHeaderPath = FileManager.IMAGE_PATH + "/"
                + "temp.jpg";
        mCamerHeaderPathTemp = FileManager.TEMP_PATH + "/"
                + "temp.jpg";

        // The incoming panel's shadow shares the drag listener, whose branches for it do nothing.
        incomeCallingBoxShadow.setOnTouchListener(onTouchListener);
        /** btn_record的触摸事件 */
        btn_record.setOnTouchListener(onTouchListenerx);
        btn_record.setOnClickListener(null );

        getIntentValues();

        DisplayMetrics viewMEtrics = this.getResources().getDisplayMetrics();
        screenWidth = viewMEtrics.widthPixels;

        // Proximity callbacks switch voice-message output only when no call is tracked: near uses
        // the earpiece; far uses the speaker unless a headset is plugged in.
        MyWakeLockManager.getInstance().setDistanceListener(new MyWakeLockManager.DistanceListener() {
            @Override
            public void onNear() {
                if (StringUtil.stringEmpty(curCallingMsgId))
                    setSpeakOn(false);
            }

            @Override
            public void onFar() {
                if (!MyRingAudio.instance().checkHeadset()) {
                    if (StringUtil.stringEmpty(curCallingMsgId))
                        setSpeakOn(true);
                } else {
                    if (StringUtil.stringEmpty(curCallingMsgId))
                        setSpeakOn(false);
                }
            }
        });

        // First-visit hint for this user outside matches, shown 600 ms after creation and then
        // never again for that user.
        if (!fromMatch
                && SharePreferenceHelp.getInstance(ApplicationBase.ctx).getBooleanValue(
                loginUserid + "firstOutWaveTip", true)) {
            SharePreferenceHelp.getInstance(ApplicationBase.ctx).setBooleanValue(
                    loginUserid + "firstOutWaveTip", false);
            waveCircleBall_tip0.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waveCircleBall_tip0.setVisibility(View.VISIBLE);
                    waveCircleBallTipInitAnimation2();
                }
            }, 600);
        }


        if (relationShip != 1) {
            if (friendInfo != null) {
                if (!fromMatch) {
                    waveCircleBall_tip.setText("互相关注后才能呼叫对方");
                    waveCircleBall_tip.setVisibility(View.GONE);
                    waveCircleBall_tip0.clearAnimation();
                    waveCircleBall_tip0.setVisibility(View.GONE);
                }

            }
        }


        mRootView = (AutoHeightLayout) findViewById(R.id.rootView);
        mExpressCheckBox = (CheckBox) findViewById(R.id.expressCheckBox);
        mEditTextPanel = findViewById(R.id.editTextPanel);
        mEditText = (EditText) findViewById(R.id.editText);
        mPlusCheckBox = (CheckBox) findViewById(R.id.plusCheckBox);
        mExpressCheckBox.setOnCheckedChangeListener(this);
        mPlusCheckBox.setOnCheckedChangeListener(this);
        mRootView.setAutoHeightLayoutView(findViewById(R.id.toolPanel));
        // Opening the keyboard unchecks both panel boxes; both keyboard changes scroll to the end.
        mRootView.setOnResizeListener2(new AutoHeightLayout.SimpleOnResizeListener() {

            @Override
            public void OnSoftPop(final int keyboardHeight) {
                super.OnSoftPop(keyboardHeight);
                mExpressCheckBox.setChecked(false);
                mPlusCheckBox.setChecked(false);
                scollListToTail(true);
            }

            @Override
            public void OnSoftClose(final int keyboardHeight) {
                super.OnSoftClose(keyboardHeight);
                scollListToTail(true);
            }
        });
        final Button sendButton = (Button) findViewById(R.id.sendButton);
        // The send button appears only with text; the plus box shows only when the field is empty.
        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                final boolean empty = s.length() == 0;
                sendButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
                mPlusCheckBox.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // Match chat mode starts in the audio panel; otherwise the saved draft and input way are
        // restored.
        if (fromMatch && UserConstants.getchatMode()) {
            switchToAudioInputPanel();
        } else {
            updateDraft(true);
        }
        setHeadHeight();

        // 礼物提示
        showGiftTips();

    }

    /**
     * Shows the gift hint for this friend within limits: not for users whose tuhao value exceeds
     * 150, at most 35 times overall and 5 times per day-of-month key, and once per friend. A
     * showing is counted by appending the friend to a dash-separated id list and raising both
     * counters.
     */
    private void showGiftTips() {
        gift_tips = (TextView)findViewById(R.id.show_gift_tips);
        gift_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gift_tips.setVisibility(View.GONE);
            }
        });
        int num = AppData.getIntegerData("showTipsNum", 0);
        // The daily counter is keyed by the day of the month, 1 to 31.
        int dateNum = AppData.getIntegerData(new Date().getDate()+"", 0);

        String showTipsId = AppData.getStringData("giftTips_userid", "");
        if(ApplicationBase.userInfo == null){
            return;
        }
        if(StringUtil.stringEmpty(ApplicationBase.userInfo.getTuhao_value())){
            return;
        }
        if(Integer.parseInt(ApplicationBase.userInfo.getTuhao_value()) > 150){
            gift_tips.setVisibility(View.GONE);
            return;
        }

        //最多显示35次
        if(num>=35){
            gift_tips.setVisibility(View.GONE);
            return;
        }
        //每天最多显示5次
        if(dateNum>=5){
            gift_tips.setVisibility(View.GONE);
            return;
        }
        gift_tips.setVisibility(View.VISIBLE);

        boolean isShow = false;
        if(!StringUtil.stringEmpty(showTipsId)){
            // For a stored list "a-b-", split gives a and b; a match hides the hint without
            // counting.
            String[] userif = showTipsId.split("-");
            for(int i=0;i<userif.length;i++){
                if(userif[i].equals(friendId)){
                    gift_tips.setVisibility(View.GONE);
                    isShow = true;
                    break;
                }
            }
        }
        // For an unseen friend the stored list becomes the old text plus this id and a dash.
        if(!isShow){
            num++;
            dateNum ++;
            AppData.setStringData("giftTips_userid", showTipsId+friendId+"-");
            AppData.setIntegerData(new Date().getDate()+"",dateNum );
            AppData.setIntegerData("showTipsNum", num);
        }
    }


    /**
     * 增加titlebar的高度
     * 要先设置ApplicationBase.screen_height;
     */
    public void setHeadHeight(){
        // On API 19 and above the title bar grows by 30 px when screen_height is below 1080 and by
        // 60 px otherwise; a 200 px bar on a 1920 px screen becomes 260 px.
        if(Build.VERSION.SDK_INT >= 19){
            RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.public_titlebar_layout);
            ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
            if(ApplicationBase.screen_height < 1080){
                params.height = params.height + 30;
            }else {
                params.height = params.height + 60;
            }
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            relativeLayout.setLayoutParams(params);
        }
    }


    public RecentMessageDao getRecentMessageDao() {
        // Created lazily for loginUserid when initUI has not set it.
        if (mRecentMessageDao == null) {
            mRecentMessageDao = RecentMessageDao.getInstance(loginUserid);
        }
        return mRecentMessageDao;
    }

    /**
     * 设置草稿
     *
     * @param switchPanel 是否需要在设置时切换输入面板
     */
    private void updateDraft(final boolean switchPanel) {
        // Restores the saved draft with emoji spans and puts the cursor at its end. With
        // switchPanel, input way 0 opens the audio panel and any other value opens the text panel
        // without its child panel.
        final UserBehaviorDao userBehaviorDao = new UserBehaviorDao(DBManager.getInstant().getUserDb(loginUserid), this);
        final UserBehavior userBehavior = userBehaviorDao.getUserBehavior(friendId);
        if (userBehavior != null) {
            mEditText.setText(ParseEmojiMsgUtil.getExpressionString(
                    this, userBehavior.getDraft()));
            mEditText.setSelection(mEditText.getText().length());
            if (switchPanel) {
                if (userBehavior.getInputWay() == 0) {
                    switchToAudioInputPanel();
                } else {
                    switchToMoreFunctionPanel(false);
                }
            }
        }
    }
	
	/**
	 * 隐藏文本输入区以展示语音输入区
	 */
	private void switchToAudioInputPanel(){
		// The call-time row comes back only while talking.
		if(talking){
			mCallTimeLayout.setVisibility(View.VISIBLE);
		}

		InputMethodUtil.hideInputMethod(NewChatActivity.this, mEditText);
		bottomBox.setVisibility(View.VISIBLE);
		mEditTextPanel.setVisibility(View.GONE);

		// 滚动listView到表尾
		scollListToTail(true);
	}

	/**
	 * 隐藏语音输入区
	 */
	private void switchToMoreFunctionPanel(boolean openChildPanel){
		// Text panel mode hides the call-time row and the voice bar.
		mCallTimeLayout.setVisibility(View.GONE);

		mEditTextPanel.setVisibility(View.VISIBLE);
		bottomBox.setVisibility(View.GONE);
		if(openChildPanel){
			// With text present the keyboard opens after 200 ms; with none the plus box is
			// checked, which onCheckedChanged turns into the function panel.
			if(mEditText.getText().length()>0){
				mEditText.postDelayed(new Runnable(){
					@Override
					public void run() {
						InputMethodUtil.showInputMethod(NewChatActivity.this, mEditText);
					}
				}, 200);
			}else
			mPlusCheckBox.setChecked(true);

		}

		// 滚动listView到表尾
		scollListToTail(true);
	}

	/**
	 * Shows the given panel fragment in the tool panel: the current one is detached, the new one
	 * is reused by its class-name tag or created and added, and executePendingTransactions applies
	 * the change before returning so the fragment is attached when the caller continues.
	 */
	private void switchFunctionPanelFragment(Class<? extends Fragment> clazz){
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if(mCurrentFunctionPanelFragment!=null){
			transaction.detach(mCurrentFunctionPanelFragment);
		}
		Fragment fagment = mFragmentManager.findFragmentByTag(clazz.getName());
		if(fagment == null){
			fagment = Fragment.instantiate(this, clazz.getName());
			transaction.add(R.id.toolPanel, fagment, clazz.getName());
		}else{
			transaction.attach(fagment);
		}
		transaction.commitAllowingStateLoss();
		mFragmentManager.executePendingTransactions();

		mCurrentFunctionPanelFragment = fagment;
	}

	//更新界面新消息数
	public void resetTopNewMessageConut() {
		// Counts unread messages in other conversations; above 9 uses the wider badge background,
		// the text is set blank in both cases, and the badge shows only when the count is above 0.
		int num = mRecentMessageDao.getAllCountOutSideCurUser(friendId);
		if (num > 9) {
			newMeaasgeCount.setBackgroundResource(R.drawable.ms_red_bg);
		} else {
			newMeaasgeCount.setBackgroundResource(R.drawable.ms_red_bg1);
		}
		if (num > 99) {
			newMeaasgeCount.setText("");
		} else {
			newMeaasgeCount.setText("");
		}
		if (num > 0) {
			newMeaasgeCount.setVisibility(View.VISIBLE);
		} else {
			newMeaasgeCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 判断当前是否是聊天activity
	 */
	private boolean isTopActivity() {
		// True when the top activity of the first running task has a class name containing
		// NewChatActivity; onMessage plays a gift animation only then.
		boolean isTop = false;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (cn.getClassName().contains("NewChatActivity")) {
			isTop = true;
		}
		return isTop;
	}

	/**
	 * 长按消息弹出复制/删除菜单
	 */
	public void showItemLongClickDialog(final ChatMessage cm){
		// Copy appears only for long text (type 7). Delete removes the message from the DAO and
		// the list, then backRcentMessage rewrites the conversation's recent entry from what is
		// left.
		if(cm!=null){
			ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>(4);
			if(cm.getCommType() == 7){
				longMenuList.add(new DialogsMenuItemInfo(2, "复制"));
			}
			longMenuList.add(new DialogsMenuItemInfo(0, "删除该消息"));
			CustomizeDialogMenu gmlist = new CustomizeDialogMenu(this);
			gmlist.setTitle("请选择");
			gmlist.setCanceledOnTouchOutside(true);
			gmlist.setItems(longMenuList);
			gmlist.setCanceledOnTouchOutside(true);
			gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {

				@Override
				public void CallBack(int MenuId,CustomizeDialogMenu thisDiaLogs,Object tag1, Object tag2) {
					switch (MenuId){
					case 0:
						mChatMessageDao.delMessage(cm.getMsgID());
						mAdapter.getData().remove(cm);
						mAdapter.notifyDataSetChanged();

						backRcentMessage();
						break;
					case 2: 		
						// 得到剪贴板管理器
						ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cmb.setText(cm.getBody());
						break;
					case 1:
						thisDiaLogs.dismiss();
						break;
					}
				}
			});
			gmlist.show();
		}
	}
	
	/**
	 * Called from outside with a new relation: 1 or a match shows the call button, anything else
	 * shows the ball from the stored call right.
	 */
	public void resetRelationFromOut(int relationShip){
		AppLogs.PrintLog("chatlog", "当前关系:" + relationShip);
		NewChatActivity.this.relationShip = relationShip;
		AppLogs.PrintLog("chatlog", "fromMatch:"+fromMatch);
		if (relationShip == 1 || fromMatch) {
			waveCircleBall_tip.setVisibility(View.GONE);
			waveCircleBall_tip0.clearAnimation();
			waveCircleBall_tip0.setVisibility(View.GONE);
			btn_call.setVisibility(View.VISIBLE);
			waveViewCircle.setVisibility(View.GONE);
		} else {
			// 关系距离提示控件
			showWaveCicleByCallRight();
		}
	}
	
	/**
	 * Each resume re-registers the upload receiver, routes delivery receipts to interface1, clears
	 * this friend's unread counts, plays a pending gift when no call is up, restores the speaker
	 * choice during a call, shows friendliness gained while away and reloads the coin balance.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		uploadReceiver.register(this);
		m_chatting = true;
		WeihuaInterface.setMessageCallback(interface1);
		mChatMessageDao.clearNewCount(friendId);
		mRecentMessageDao.updateNewNum(friendId, 0);
		if (StringUtil.stringEmpty(curCallingMsgId)) {
			doGiftAniCheck();
		}
		
		// 清除状态栏未读消息通知
		PushMessageReceiver.getInstance().clearNotification();
		if (!StringUtil.stringEmpty(curCallingMsgId)) {
			if (btn_speakon.isChecked())
				setSpeakOn(true);
			else
				setSpeakOn(false);
		}
		
		showGiftFromResume();
		goldcoin = ApplicationBase.settings.getString("goldcoin", "0");
	}

	/**
	 * 检查所有未读的消息,发送ACK回执消息<br/>
	 * 改变数据库和界面中的消息状态
	 */
	public synchronized void doReadCheck()
	{
		// Runs after the first layout and walks every loaded message with three rules, refreshing
		// the list once if any message changed.
		AppLogs.PrintLog("chatlog", "doReadCheck()");
		if(mAdapter.getData().size()>0)
		{
			boolean needRefresh =  false;
			for(int i=0; i<mAdapter.getData().size(); i++)
			{
				ChatMessage cm = mAdapter.getData().get(i);
				AppLogs.PrintLog("chatlog", "cm.getCommType()" + cm.getCommType());
				AppLogs.PrintLog("chatlog", "cm.getState()" + cm.getState());
				AppLogs.PrintLog("chatlog", "cm.getMsgSendType()" + cm.getMsgSendType());
				// Rule 1: a received message that is not voice (2), video (10), call (3) or
				// private image (9) and not yet read (6) gets a ReadMsg ack and state 6 in memory
				// and in the DAO.
				if(cm.getCommType()!=2 &&
				   cm.getCommType()!=10 &&
				   //不是之前已读的
				   cm.getState()!=6 &&
				   cm.getCommType()!=3 &&
				   cm.getCommType()!=9 &&
				   //是接收到的消息
				   cm.getMsgSendType().equals("receiver")
				) {
					AppLogs.PrintLog("chatlog", "do doReadCheck()");
					String jsonStr = ChatMessageManager.createMessageAckJson(cm,loginUserid);
					ChatMessageManager.sendAckMessage("ReadMsg", jsonStr, friendId);
					AppLogs.PrintLog("chatlog", "error 1");
					cm.setState(6);
					needRefresh = true;
					getChatMessageDao().updataMessageState(cm.getMsgID(), 6);
				}
				// Rule 2: received voice or video left in state 11 is reset to 0.
				if((cm.getCommType()==2 ||
				   cm.getCommType()==10)&&
				   cm.getState()==11 &&
				   //是接收到的消息
					cm.getMsgSendType().equals("receiver"))
				{
					getChatMessageDao().updataMessageState(cm.getMsgID(), 0);
					cm.setState(0);
					needRefresh=true;
				}
				// Rule 3: a sent message other than a call that was loaded in state 0 is marked
				// failed (4).
				if(cm.getCommType()!=3 &&
						cm.getState()==0 &&
						cm.getMsgSendType().equals("send")){
					getChatMessageDao().updataMessageState(cm.getMsgID(), 4);
					cm.setState(4);
					needRefresh=true;
				}
			}
			if(needRefresh)
				mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 播放最近一条未播放的礼物动画，并把更早的礼物消息标为已播放
	 */
	public synchronized void doGiftAniCheck()
	{
		// Scans from newest to oldest for the newest gift (type 6) whose local file name is
		// "unplay"; that one is marked "played" and its animation broadcast, every older gift is
		// marked played too, and the scan stops, so at most one animation plays per call.
		if(mAdapter.getData().size()>0)
		{
			for(int i=mAdapter.getData().size()-1; i>=0; i--)
			{   
				ChatMessage cm = mAdapter.getData().get(i);
				AppLogs.PrintLog("chatlog", "是否播放:" + cm.getLocalFileName());
				if(cm.getCommType()==6 &&
						cm.getLocalFileName().equals("unplay")){
					cm.setLocalFileName("played");
					mChatMessageDao.updataMessagepath(cm.getMsgID(), "played");
					Gift gift = GiftPaser.paserToGift(cm.getBody());
					AppLogs.PrintLog("chatlog", "礼物1:" + gift.getName());
					BoardCastManager.sendPlayGiftAnimationBroadcast(gift.getImage(), cm.getFileLength() + "", 2);
					for(int k = i - 1; k >= 0; k--){
						ChatMessage cm2 = mAdapter.getData().get(k);
						AppLogs.PrintLog("chatlog", "礼物2:" + cm2.getBody());
						AppLogs.PrintLog("chatlog", "礼物3:" + cm.getLocalFileName());
						if(cm2.getCommType()==6){
							
								cm2.setLocalFileName("played");
								mChatMessageDao.updataMessagepath(cm2.getMsgID(), "played");
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Binds the recording overlay views; the wave circle starts at progress 10.
	 */
	private void initAnimationView(){
		tv_record_time = (TextView)findViewById(R.id.tv_record_time);
		tv_record_hint = (TextView)findViewById(R.id.tv_record_hint);
		rl_bottom_layout = (RelativeLayout)findViewById(R.id.rl_bottom_layout);
		
		waveViewCircle = (WaveViewCircle)findViewById(R.id.waveViewCircle);
		waveViewCircle.setProgress(10);
		
		waveViewSquare2 = (WaveViewSquare2)findViewById(R.id.waveViewSquare2);
		
		inAnimation = AnimationUtils.loadAnimation(this, R.anim.from_buttom_tomiddle);
	}
	
	/**
	 * Sees every touch before child views. A release anywhere hides the private image overlay; a
	 * move while recording drags the floating button and decides between send and cancel.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			AppLogs.PrintLog("chatlog", "根容器按下");
		} else if(event.getAction() == android.view.MotionEvent.ACTION_UP) {
			if (private_image_pressed) {
				private_image_progress.setVisibility(View.GONE);
				private_image_progress.clearAnimation();
				private_image.setVisibility(View.GONE);
				private_image_black_bg.setVisibility(View.GONE);
				private_image_pressed = false;
			}
			
		} else if(event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
			
			if(showFlag){
				int[] location = new int[2];
				tv_record_hint.getLocationInWindow(location);
				int cancelSendPositionY = location[1];
				
				// The button follows the finger with the same -w/2-10 and -h/2-40 offsets, and
				// cancel is chosen when the hint's top exceeds y+5. With the hint at 600 and a 100
				// px button, a finger at 680 gives y 590 and cancels, while 700 gives 610 and
				// sends.
				int x=(int)event.getX()-btn_record_move.getWidth() /2-10;
				int y=(int)event.getY()-btn_record_move.getHeight() /2-40;
				//往上滑可取消发送
				if(cancelSendPositionY > y+5){//取消发送  
					tv_record_hint.setTextColor(Color.RED);
					tv_record_hint.setText("松开手指，取消发送");
					btn_record_move.setText("松手\n取消");
					sendFlag = false;
				}else {
					tv_record_hint.setTextColor(Color.WHITE);  
					tv_record_hint.setText("手指上滑，取消发送");
					btn_record_move.setText("松手\n发送");
					sendFlag = true;
				}
				AbsoluteLayout.LayoutParams params =
						 new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
				btn_record_move.setLayoutParams(params);
			}  
		}
		return super.dispatchTouchEvent(event);
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Unregisters the upload receiver and marks the screen as not chatting, so later
		// friendliness gains accumulate for showGiftFromResume.
		super.onPause();
		uploadReceiver.unregister(this);
		m_chatting = false;	
	}


    /**
     * Loads one conversation: opens both DAOs for the logged-in user, takes contactId as friendId
     * when given, reads the messages, installs the adapter and scroll effect, sets up title,
     * friendliness and call controls, and starts the detail request. getIntentValues calls it
     * again to switch conversations.
     */
    private void initUI(final String contactId) {

        // Reset so the one-time sizing runs again for the reloaded list.
        initListSel = false;
        if (!StringUtil.stringEmpty(loginUserid)) {
            mChatMessageDao   = ChatMessageDao.getInstance(loginUserid);
            mRecentMessageDao = RecentMessageDao.getInstance(loginUserid);
            if (!StringUtil.stringEmpty(contactId))
                this.friendId = contactId;
            mChatMessageDao.getMessageByMsgMinId(friendId, friendId);
        }

        LinkedList<ChatMessage> mMessageList = new LinkedList<ChatMessage>();
        if (mChatMessageDao != null) {
            mChatMessageDao.firedSendOutVideoMessage();
            // Reads up to 1000 rows for this friend into a fresh list that becomes the adapter's
            // data.
            LinkedList<ChatMessage> list = mChatMessageDao.getMessageArray(
                    friendId, friendId, 0, 1000);
            mMessageList.addAll(list);
        }


        EffectHelper mEffectHelper = new EffectHelper();
        mEffectHelper.init(mList, NewChatActivity.this, mAdapter);
        mAdapter.setData(mMessageList);
        mList.setAdapter(mAdapter);

        scollListToTail(true);
        mList.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Once per initUI, after the list is measured: the middle is half the list
                        // height, the header spacer is (height - lineHeight) / 2 so the first
                        // message can sit centred, the flowers are centred, unread messages are
                        // acked and the list jumps to the end. A 1200 px list with 230 px lines
                        // gives a 485 px header.
                        if (!initListSel) {
                            middleListHeight = mList.getHeight() / 2;
                            mAdapter.setEffect(new EffectScaleCenter(mList
                                    .getHeight()));
                            initListSel = true;
                            lp.height = (mList.getHeight() - lineHeight) / 2;
                            lp2.height = (mList.getHeight() - minLineHeight) / 2;

                            ll1.setLayoutParams(lp);
                            ll2.setLayoutParams(lp2);

                            setFlowerLocation(
                                    screenWidth / 2.0F,
                                    (float) (middleListHeight));
                            doReadCheck();
                            mAdapter.notifyDataSetChanged();
                            scollListToTail(true);
                        }
                    }
                });

        /****视频数据设置开始****/
        tv_title1 = findViewById(R.id.tv_title1);
        tv_title2 = findViewById(R.id.tv_title2);
        distance = getIntent().getStringExtra("distance");
        // A zero distance is shown as 0.01km.
        if ("0.0km".equals(distance)) {
            distance = "0.01km";
        }
        friendShowName = getIntent().getStringExtra("friendShowName");
        if (!StringUtil.stringEmpty(friendId)) {
            if (!fromMatch) {
                // In a match, friendInfo is not read from the local store here.
                friendInfo = new UserBiz().selectUserInfo(friendId);
            }
            if (friendInfo != null) {
                // The relation comes from allow_call parsed as an int; 1 permits calling without
                // the call-right ball.
                relationShip = StringUtil.cInt(friendInfo.getAllow_call());
                AppLogs.PrintAiliaoLog("====friendInfo.getFriendly()==="+friendInfo.getFriendly());
                if(StringUtil.stringNotEmpty(friendInfo.getFriendly())){
                    tv_title_friendly.setText(Function.getResourcesString(R.string.chating_friendly_text, friendInfo.getFriendly()));
                    // Friendliness above 100 and below 1000, and above 1000, each colour the text
                    // from index 4 to its end; anything else shows white. doAfterAscTask and
                    // friendlyAnim repeat this rule.
                    if(Double.parseDouble(friendInfo.getFriendly())>100&&
                            Double.parseDouble(friendInfo.getFriendly())<1000){
                        SpannableStringBuilder builder = new SpannableStringBuilder(tv_title_friendly.getText().toString());
                        ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.friendly_color_100));
                        builder.setSpan(Span, 4, tv_title_friendly.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_title_friendly.setText(builder);
                    } else if (Double.parseDouble(friendInfo.getFriendly())>1000){
                        SpannableStringBuilder builder = new SpannableStringBuilder(tv_title_friendly.getText().toString());
                        ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.redTxt));
                        builder.setSpan(Span, 4, tv_title_friendly.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_title_friendly.setText(builder);
                    } else {
                        tv_title_friendly.setTextColor(getResources().getColor(R.color.white));
                    }

                }
                if (1 != relationShip && !fromMatch) {
                    showWaveCicleByCallRight();
                } else {
                    waveCircleBall_tip.setVisibility(View.GONE);
                    waveCircleBall_tip0.clearAnimation();
                    waveCircleBall_tip0.setVisibility(View.GONE);
                    btn_call.setVisibility(View.VISIBLE);
                    waveViewCircle.setVisibility(View.GONE);
                }
                // The nickname wins over the username for the title.
                if (friendInfo != null && !StringUtil.stringEmpty(friendInfo.getNickname())) {
                    friendShowName = friendInfo.getNickname();
                } else if (friendInfo != null && !StringUtil.stringEmpty(friendInfo.getUsername())) {
                    friendShowName = friendInfo.getUsername();
                }
                mAdapter.setFriendInfo(friendInfo);
            }

            // Fetches fresh details asynchronously; the result, task 3, updates the same views.
            getUserInfoDetail();
        }
        // In match chat mode the name stays hidden behind a placeholder until the face is revealed
        // or the contact is an old friend.
        if (fromMatch) {
            if (UserConstants.getchatMode()) {//有缘人
                if(isShowTruthHear || isOldFriend) {
                    tv_title1.setText(friendShowName);
                }else
                tv_title1.setText("有缘人");
            } else
                tv_title1.setText(friendShowName);
        } else {
            tv_title1.setText(friendShowName);
        }
        tv_title2.setText(distance);
        setUserImage();
        /** 清除消息通知*/
        getRecentMessageDao().updateNewNum(friendId, 0);
        // Refresh broadcasts let the conversation list and unread count update.
        Intent intent2 = new Intent("yueliao.weiling.msg.refresh.chat.list");
        sendBroadcast(intent2);
        sendBroadcast(new Intent("yueliao.weiling.msg.refresh.chatmessage.count"));

        // Call right from the DAO; -1 means no row, and then it becomes the count of non-call
        // messages with this friend, stored only when above 0. Three earlier messages give a right
        // of 3.
        callRight = callRightDao.getCallRight(friendId);
        if (callRight == -1) {
            int rightx = mChatMessageDao.getNotCallChatMessageByUserid(friendId).size();
            if(rightx>0){
                callRightDao.addCallRight(friendId, rightx);
            }
            callRight = rightx;
        }
        AppLogs.PrintLog("zhaopei", "初始化的callRight:" + callRight);
        if (1 != relationShip && null != friendInfo && !fromMatch) {
            showWaveCicleByCallRight();
        } else {
            waveCircleBall_tip.setVisibility(View.GONE);
            waveCircleBall_tip0.clearAnimation();
            waveCircleBall_tip0.setVisibility(View.GONE);
            btn_call.setVisibility(View.VISIBLE);
            waveViewCircle.setVisibility(View.GONE);
        }
        /****视频数据设置结束****/

        userMsgConfig =  new UserConfigBiz().checkUserUnlockConfig( friendId );

        scollListToTail(true);
    }


    /**
     * 设置图片
     */
    public void setUserImage() {
        // Loads the friend's avatar. On success it fills the incoming-call head, keeps bm1 and
        // draws the round-framed head and blurred background; a new contact in match chat mode
        // gets the masked frame (first argument true) and a heavy blur radius of 50, every other
        // case radius 4. Failure or no avatar blurs the default background.
        if (friendInfo != null && !StringUtil.stringEmpty(friendInfo.getAvatar())) {
            ImageLoader.getInstance().loadImage(friendInfo.getAvatar(), userRoundOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String arg0, View arg1) {

                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.ms_call_bg);
                    bm = ImageUtils.fastblur(NewChatActivity.this, bm, 4);
                    root_box.setImageBitmap(bm);
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    ((RoundImageView)callUserHead.getChildAt(0)).setImageBitmap(arg2);
                    // Kept for the face reveal and the call notification.
                    bm1 = arg2;
                    if (fromMatch && UserConstants.getchatMode()) {//有缘人
                        if (!isShowTruthHear && !isOldFriend) {
                            fall_head.setImageBitmap(ImageUtils.createBitmapWithRoundFrame(true, arg2, Math.min(fall_head.getWidth(), fall_head.getHeight()),
                                    getResources().getDimensionPixelSize(R.dimen.head_image_pop_round_stroke_width), Color.WHITE));
                            bm = ImageUtils.fastblur(NewChatActivity.this, arg2, 50);
                            root_box.setImageBitmap(bm);
                        } else {
                            fall_head.setImageBitmap(ImageUtils.createBitmapWithRoundFrame(false, arg2, Math.min(fall_head.getWidth(), fall_head.getHeight()),
                                    getResources().getDimensionPixelSize(R.dimen.head_image_pop_round_stroke_width), Color.WHITE));
                            bm = ImageUtils.fastblur(NewChatActivity.this, arg2, 4);
                            root_box.setImageBitmap(bm);
                        }
                    } else {
                        fall_head.setImageBitmap(ImageUtils.createBitmapWithRoundFrame(false, arg2, Math.min(fall_head.getWidth(), fall_head.getHeight()),
                                getResources().getDimensionPixelSize(R.dimen.head_image_pop_round_stroke_width), Color.WHITE));
                        bm = ImageUtils.fastblur(NewChatActivity.this, arg2, 4);
                        root_box.setImageBitmap(bm);
                    }

                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                }
            });
        } else {
            Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.ms_call_bg);
            bm = ImageUtils.fastblur(NewChatActivity.this, bm, 4);
            root_box.setImageBitmap(bm);
        }
    }

    /**
     * 按照返回的视频等级显示
     */
    public void showWaveCicleByCallRight() {
        // Reloads the call right and, only when no call is tracked, shows: right 0 or -1 the ball
        // at 10, right 1 the ball at 50, anything higher the call button. The button pulses when
        // the flicker flag is 0, a 300 ms fade repeated 6 times in reverse, after which the flag
        // is set to 1; tapping call resets it to 0.
        callRight = callRightDao.getCallRight(friendId);
        AppLogs.PrintLog("zhaopei", "当前呼叫权限:" + callRight);
        if (StringUtil.stringEmpty(curCallingMsgId)) {//视频通话界面关闭了
            if (callRight == 0 || callRight == -1) {
                // 进度条10
                waveCircleBall_tip.setVisibility(View.GONE);
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);
                waveViewCircle.setProgress(10);
                waveViewCircle.setVisibility(View.VISIBLE);
                btn_call.setVisibility(View.GONE);
            } else if (callRight == 1) {
                // 进度条50
                waveCircleBall_tip.setVisibility(View.GONE);
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);
                waveViewCircle.setProgress(50);
                waveViewCircle.setVisibility(View.VISIBLE);
                btn_call.setVisibility(View.GONE);
            } else {//显示呼叫按钮
                waveCircleBall_tip.setVisibility(View.GONE);
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);
                btn_call.setVisibility(View.VISIBLE);
                waveViewCircle.setVisibility(View.GONE);
                waveViewCircle.setProgress(100);
                if (curCallingMsgId.equals("")) {
                    if(callRightDao.getIfFlicked(friendId)==0){//是否闪烁
                        Animation animation = new AlphaAnimation(0.2f, 1.0f);
                        animation.setDuration(300);
                        animation.setRepeatCount(6);
                        animation.setRepeatMode(Animation.REVERSE);
                        btn_call.setAnimation(animation);
                        callRightDao.updateIfFlicked(friendId, 1);
                    }
                }

            }
        }
    }

    /**
     * Keeps the hint's final frame with fillAfter so it stays shown.
     */
    private void waveCircleBallTipInitAnimation2() {
        waveCircleBall_tip0.clearAnimation();
        Animation aa = AnimationUtils.loadAnimation(this, R.anim.wavetip_int_no_tdismiss);
        aa.setFillAfter(true);
        waveCircleBall_tip0.startAnimation(aa);
    }

    /**
     * Plays the hint once and hides both hints when it ends.
     */
    private void waveCircleBallTipInitAnimation() {
        waveCircleBall_tip.clearAnimation();
        Animation aa = AnimationUtils.loadAnimation(this, R.anim.wavetip_in);
        waveCircleBall_tip.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                waveCircleBall_tip.setVisibility(View.GONE);
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);
            }
        });

    }

    /**
     * A new intent reuses this screen. When fromNotify is set the intent is skipped and the flag
     * cleared; otherwise it replaces getIntent before getIntentValues reads it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        MyRingAudio.instance().imMessagePlayStop();
        if (!fromNotify) {
            AppLogs.PrintLog("zhaopei", "onNewIntent()");
            backCallingView = false;
            setIntent(intent);
            getIntentValues();
        } else
            fromNotify = false;
        super.onNewIntent(intent);
    }

    /**
     * Stops the current message sound and plays the given id; ids outside the listed cases do
     * nothing.
     */
    public void startMusic(int type) {
        switch (type) {
            case 30:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(30);
                break;
            case 31:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(31);
                break;
            case 32:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(32);
                break;
            case 33:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(33);
                break;
            case 38:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(38);
                break;
            case 39:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(39);
                break;
            case 40:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(40);
                break;
            case 41:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(41);
                break;
            case 42:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(42);
                break;
            case 43:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(43);
                break;
        }

    }
	
	/**
	 * Reads the current intent. A caller call id plus caller user id means an incoming call,
	 * callout true places a call, and otherwise the intent only opens a conversation. isOldFriend
	 * is set when a recent-message row exists for friendId.
	 */
	public void getIntentValues() {
		Intent intent= getIntent();
		String callid = intent.getStringExtra("called_callid");
		String userid = intent.getStringExtra("called_userid");//来电方userid
		fromMatch = intent.getBooleanExtra("fromMatch",false);
		RecentMessage rmsg = this.getRecentMessageDao().findRecentMessageByUserid(friendId);
		if(rmsg != null){
			isOldFriend = true;
		}
		// Incoming call: the screen is woken and shown over the lock screen; a different caller
		// first saves this friend's draft and reloads the screen for the caller.
		if(!StringUtil.stringEmpty(callid) && !StringUtil.stringEmpty(userid)){
			MyRingAudio.instance().imMessagePlayStop();
			incomeCallUIdelay = true;
			isCalled =true;
			waveCircleBall_tip0.clearAnimation();
	    	waveCircleBall_tip0.setVisibility(View.GONE);
	    	showWindow();
			AppLogs.PrintLog("chatcall", "来电");
			if(!userid.equals(friendId)){
				saveDraft();
				initUI(userid);
			}
			removedTarget = null;
			// Match chat mode vibrates and rings unless muted, then auto-answers 1 s later through
			// showCalledNew; other calls get the drag-to-answer UI.
			if(fromMatch&&UserConstants.getchatMode()){
				if (!SharePreferenceHelp.getInstance(
						ApplicationBase.ctx).getBooleanValue("mute", false)) {
					Vibrator vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
					vibrator.vibrate(250);
					MyRingAudio.instance().imMessagePlayStop();
					MyRingAudio.instance().imMessagePlay(49,1);
				}
				final String _User_id = userid;
				new Handler().postDelayed(new Runnable(){
					public void run(){
						showCalledNew(_User_id);
					}
				}, 1000);
				
			}else{
				showCalledView(userid); 
			}
			
		}else{
			waveCircleBall_tip0.clearAnimation();
	    	waveCircleBall_tip0.setVisibility(View.GONE);
	    	
	    	// Outgoing call: the friend is read from the local store; in a match that becomes
	    	// friendInfo and its large avatar is blurred into the background. The call starts 500
	    	// ms later.
	    	if(intent.getBooleanExtra("callout", false)){
	    		showWindow();
	    		AppLogs.PrintLog("chatcall", "fromMatch:" +fromMatch);
	    		String _userid = intent.getStringExtra("userid");
				UserBiz _userBiz = new UserBiz();
				UserInfo _userInfo = _userBiz.selectUserInfo(_userid);
				if(fromMatch){
					friendInfo = _userInfo;
					ImageLoader.getInstance().loadImage(friendInfo.getAvatar_large(), userRoundOptions, new ImageLoadingListener() {
		    			public void onLoadingStarted(String arg0, View arg1) {}
		    			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		    				Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.ms_call_bg);
		    				photo = ImageUtils.fastblur(NewChatActivity.this, photo, 4);
		    				root_box.setImageBitmap(photo);
		    			}
		    			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
		    				bm = ImageUtils.fastblur(NewChatActivity.this, arg2, 4);
		    				root_box.setImageBitmap(bm);
		    			}
		    			public void onLoadingCancelled(String arg0, View arg1) {}
		    		});
				}
	    		relationShip = StringUtil.cInt(_userInfo.getAllow_call());
	    		mList.postDelayed(new Runnable(){
		    		public void run(){
		    			waveCircleBall_tip0.clearAnimation();
		    	    	waveCircleBall_tip0.setVisibility(View.GONE);
		    			callOut();
		    		}
		    	}, 500);
	    	}else{
	    		// Plain open: clears that user's unread count and switches conversation only when
	    		// it is another user and no call is tracked.
	    		String _userid = intent.getStringExtra("userid");
	    		getRecentMessageDao().updateNewNum(_userid, 0);
				resetTopNewMessageConut();
	    		if(!_userid.equals(friendId)){
	    			if(StringUtil.stringEmpty(curCallingMsgId)){
		    			initUI(_userid);
	    			}
	    		}
	    	}
		}
	}
	
	/**
	 * Auto-answer path for match chat mode. It creates the incoming call message (type 3, state
	 * 12) with id loginUserid plus the current ms, stores it and its recent entry, and 500 ms
	 * later appends it, starts the callee timeout, answers with 200 and turns the call button into
	 * hang-up; the ring started by playVoice is stopped in the same step.
	 */
	private void showCalledNew(final String userid){
		// 创建新消息
		String msgID = loginUserid + String.valueOf(System.currentTimeMillis());
		// The new id becomes the tracked call before anything else, so broadcasts that arrive now
		// find it.
		curCallingMsgId = msgID;
		final ChatMessage cm = ChatMessageManager.createMessage(userid, loginUserid,
				friendInfo == null ? "" : friendInfo.getNickname(), msgID, "", 3, "", 0, 12, "receiver");
					
		mChatMessageDao.add(cm);
		RecentMessage recentMessage = new RecentMessage();
		recentMessage.setMsgID(cm.getMsgID());
		recentMessage.setMessage(cm.getBody());
		recentMessage.setUserid(friendId);
		recentMessage.setNewNum(0);
		recentMessage.setCreateTime(cm.getCreateTime());
		recentMessage.setCommType(cm.getCommType());
		this.getRecentMessageDao().save(recentMessage);
		// 刷新列表
		final Intent intent = new Intent("yueliao.weiling.msg.refresh.chat.list");
		sendBroadcast(intent);
		mList.postDelayed(new Runnable(){public void run(){
			mAdapter.getData().add(cm);
			hiddenPhotoAndQface();
			dismissBigExpressPopWindow();
			switchToAudioInputPanel();
			updateDraft(false);
			playVoice();
			scollListToTail(false);
			startCalledTimeoutCheck();	
			incomeCallUIdelay = false;
			answerOrHandUp(200);
			if(photoPanelSwich){
	    		startfaceDownAnim();
	    		photoPanelSwich = false;
	    	}
			btn_call.setBackgroundResource(R.drawable.endcall_button_bg);
			btn_call.setText("结束");
			waveViewCircle.setVisibility(View.GONE);
			btn_call.setVisibility(View.VISIBLE);
			btn_record.setOnTouchListener(null);
			btn_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					switch (arg0.getId()) {
					case R.id.btn_call:
						endCall();
						break;
					}
				}
			});
			stopPlay();
			}}, 500);
	}
	
	
	/**
	 * Incoming call with drag-to-answer: the same message and recent entry as showCalledNew, then
	 * after 500 ms the drag panel, its frame animation, the ring and the 60 s callee timeout.
	 */
	private void showCalledView(final String userid){
		// 创建新消息
		String msgID = loginUserid + String.valueOf(System.currentTimeMillis());
		curCallingMsgId = msgID;
		final ChatMessage cm = ChatMessageManager.createMessage(userid, loginUserid,
				friendInfo == null ? "" : friendInfo.getNickname(), msgID, "", 3, "", 0, 12, "receiver");
					
		mChatMessageDao.add(cm);
		RecentMessage recentMessage = new RecentMessage();
		recentMessage.setMsgID(cm.getMsgID());
		recentMessage.setMessage(cm.getBody());
		recentMessage.setUserid(friendId);
		recentMessage.setNewNum(0);
		recentMessage.setCreateTime(cm.getCreateTime());
		recentMessage.setCommType(cm.getCommType());
		this.getRecentMessageDao().save(recentMessage);
		// 刷新列表
		final Intent intent = new Intent("yueliao.weiling.msg.refresh.chat.list");
		sendBroadcast(intent);
		mList.postDelayed(new Runnable(){public void run(){
			mAdapter.getData().add(cm);
			// The drag listener is attached here; answering removes it again.
			callUserHead.setOnTouchListener(onTouchListener);
			hiddenPhotoAndQface();
			dismissBigExpressPopWindow();
			switchToAudioInputPanel();
			updateDraft(false);
			incomeCallingBoxShadow.setVisibility(View.VISIBLE);
			incomeCallingBox.setVisibility(View.VISIBLE);
			waveCircleBall_tip0.clearAnimation();
	    	waveCircleBall_tip0.setVisibility(View.GONE);
	    	AnimationDrawable _frameAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.answer_call_anim);
			_frameAnim.setOneShot(false);
			callUserHeadBelowAnimation.setBackgroundDrawable(_frameAnim);
			_frameAnim.start();
			
			playVoice();
			scollListToTail(false);
			startCalledTimeoutCheck();	
			incomeCallUIdelay = false;
			BoardCastManager.userMatchReset();
		}}, 500);
		
	}
	
	/**
	 * Cancels and clears the unanswered-call timer; called on connect and on every ending.
	 */
	public void quiteCheckCalltimeoutTask() {
		if (timerTaskCall != null) {
			timerTaskCall.cancel();
			timerTaskCall = null;
		}
		if (delayTimerCall != null) {
			delayTimerCall.cancel();
			delayTimerCall = null;
		}
	}
	
	/**
	 * Starts one unanswered-call check for the tracked message: 67 s when this user is the caller
	 * (toUserid is the friend), 60 s when the callee. When it fires, a caller message still at 13
	 * or 20 posts 11 and a callee message still at 12 posts 12 to mHandler2, because the timer
	 * runs on its own thread.
	 */
	private void startCalledTimeoutCheck() {
		final ChatMessage cm = mAdapter.getChatMessageByMsgId(curCallingMsgId);
		delayTimerCall = new Timer();
		timerTaskCall = new TimerTask() {
			public void run() {
				if(!StringUtil.stringEmpty(curCallingMsgId)&&!StringUtil.stringEmpty(cm.getMsgID())&&cm != null){
					if(cm.getToUserid().equals(friendId)){
						if(cm.getState()==13 || cm.getState()==20){
							AppLogs.PrintLog("chatcall", "主叫开始主动超时");
							mHandler2.sendEmptyMessage(11);
						}
					}else{
						if(cm.getState()==12){
							AppLogs.PrintLog("chatcall", "被叫开始主动超时");
							mHandler2.sendEmptyMessage(12);
						}
					}
				}
			}
		};
		// Nothing is scheduled when the message is not in the list.
		if(!StringUtil.stringEmpty(curCallingMsgId)&&cm != null&& cm.getToUserid() != null){
			if(cm.getToUserid().equals(friendId)){
				delayTimerCall.schedule(timerTaskCall, 67000);
			}else{
				delayTimerCall.schedule(timerTaskCall, 60000);
			}
		}
	}
	
	
	private void callOut() {
		// Places a call. Without friend details it toasts a network failure. A non-mutual,
		// non-match contact with a call right below 2 only sees the hint. Otherwise the call
		// starts, through startMatch in a match or startCall when friendliness meets the make_call
		// threshold.
		if(friendInfo == null){
			MyToast.SystemToast(this,"呼叫失败,请检查网络", 0); 
			return;
		}
		// A right of 0 is reloaded, and -1 from the DAO is replaced by the count of non-call
		// messages as in initUI.
		if(callRight==0){
			callRight = callRightDao.getCallRight(friendId);
			if(callRight ==-1){
				int s = this.mChatMessageDao.getNotCallChatMessageByUserid(friendId).size();
				if(s>0){
					callRightDao.addCallRight(friendId, s);
				}
				callRight = s;
			}
		}
		AppLogs.PrintLog("chatcall", "呼叫进来的Goldcoin:"+friendInfo.getGoldcoin());
		if(callRight<2&& relationShip!=1 && fromMatch==false){//1:互相关注
			waveCircleBall_tip.postDelayed(new Runnable(){
		    	public void run() {
		    		if(wavwCircleTextSwich){
		    			waveCircleBall_tip.setVisibility(View.VISIBLE);
		    			waveCircleBall_tip.setText("互相关注后才能呼叫对方");
		    			waveCircleBall_tip0.setVisibility(View.GONE);
				    	waveCircleBallTipInitAnimation();
						wavwCircleTextSwich = !wavwCircleTextSwich ?true:false;
					}else{
						waveCircleBall_tip.setVisibility(View.VISIBLE);
		    			waveCircleBall_tip.setText("互相关注后才能呼叫对方");
		    			waveCircleBall_tip0.setVisibility(View.GONE);
						waveCircleBallTipInitAnimation();
						wavwCircleTextSwich = !wavwCircleTextSwich ?true:false;
					}
				}}, 500);
			
		}else{
			isCalled = false;
			removedTarget = null;
			AppLogs.PrintLog("chatcall", "startcalltime1:"+System.currentTimeMillis()+"");
			boolean bStartCallSuccess = false;
			if(fromMatch){
				bStartCallSuccess = WeihuaInterface.startMatch(friendInfo.getUserid(),"");
			}else{
				if (!StringUtil.stringEmpty(friendInfo.getFriendly())) {
					String frienddly = friendInfo.getFriendly();
					// Friendliness 35.5 against a threshold of 50 opens the send-gift prompt and
					// returns; 60 passes and starts the call.
					if(Float.parseFloat(frienddly)>=Float.parseFloat(friendInfo.getMake_call().getStatus())){
						bStartCallSuccess = WeihuaInterface.startCall(friendInfo.getUserid());
						}else{
						Intent intent = new Intent(this, AlertDialogActivity.class);
						intent.putExtra("from", "newChat_buyvip");
						intent.putExtra("title", "温馨提示");
						intent.putExtra("content",friendInfo.getMake_call().getContent());
						intent.putExtra("userid",friendId);
						intent.putExtra("ok_text", "送礼物");
						intent.putExtra("cancel_text", "取消");
						startActivity(intent);
						return;
					}
				}else{
					bStartCallSuccess = WeihuaInterface.startCall(friendInfo.getUserid());
				}
			}
			// Started: the call button turns into hang-up (ending with state 13), the record
			// button is disabled, and a caller message in state 13 is stored, listed and given the
			// 67 s timeout.
			if(bStartCallSuccess){
				btn_call.clearAnimation();
				btn_call.setVisibility(View.VISIBLE);
				waveViewCircle.setVisibility(View.GONE);
				//新建消息
				String msgID = loginUserid + String.valueOf(System.currentTimeMillis());
				curCallingMsgId = msgID;
				final ChatMessage cm = ChatMessageManager.createMessage(loginUserid, friendId,
						ApplicationBase.userInfo.getNickname(), msgID, "", 3, "", 0, 13, "receiver");
				btn_record.setImageResource(R.drawable.ms_lt_voice_no);
				btn_record.setOnTouchListener(null);
				btn_call.setText("结束");
				btn_call.setBackgroundResource(R.drawable.endcall_button_bg);
				btn_call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						switch (arg0.getId()) {
						case R.id.btn_call:
							btn_call.setEnabled(false);
							btn_call.postDelayed(new Runnable(){public void run(){btn_call.setEnabled(true);}}, 1000);
							WeihuaInterface.endCall();
							waitToFinish3(13);
							if(fromMatch){
								BoardCastManager.userMatchTipsBroad("");
								resetFromMatch();
							}
							break;
						}
					}
				});
				// Each call to a non-mutual contact sets the stored right back to 0 and the ball
				// to 10.
				if(relationShip!=1 && fromMatch==false){
					callRightDao.updateCallRight(friendId, 0);
					waveViewCircle.setProgress(10);
				}
				mChatMessageDao.add(cm);
				RecentMessage recentMessage = new RecentMessage();
				recentMessage.setMsgID(cm.getMsgID());
				recentMessage.setMessage(cm.getBody());
				recentMessage.setUserid(friendId);
				recentMessage.setNewNum(0);
				recentMessage.setCreateTime(cm.getCreateTime());
				recentMessage.setCommType(cm.getCommType());
				this.getRecentMessageDao().save(recentMessage);
				// 刷新列表
				final Intent intent = new Intent("yueliao.weiling.msg.refresh.chat.list");
				sendBroadcast(intent);
				AppLogs.PrintLog("chatcall", "startcalltime7:"+System.currentTimeMillis()+"");
				mAdapter.getData().add(cm);
				mAdapter.notifyDataSetChanged();
				scollListToTail(true);
				startCalledTimeoutCheck();
			}else{
				MyToast.SystemToast(this,"呼叫失败,请检查网络", 0); 
			}
		}
	}

	/**
	 * Puts the unsent draft in the recent list as the conversation preview, with an empty message
	 * id, state 4 and type 0.
	 */
	public void addCaogaoToRcent(String body) {
		RecentMessage recentMessage = new RecentMessage();
		recentMessage.setMsgID("");
		recentMessage.setMessage(body);
		recentMessage.setUserid(friendId);
		recentMessage.setState(4);
		recentMessage.setShowName(friendInfo.getNickname());
		recentMessage.setNewNum(0);
		recentMessage.setCreateTime(System.currentTimeMillis());
		recentMessage.setCommType(0);
		recentMessage.setDistance(0.0);
		this.getRecentMessageDao().save(recentMessage);
		final Intent intent = new Intent("yueliao.weiling.msg.refresh.chat.list");
		sendBroadcast(intent);
	}

	/**
	 * Rings for an incoming call by ringer mode: any mode but silent starts the vibrator, the
	 * vibrate-only mode starts it again, and normal mode also switches to the speaker and loops
	 * the ring tone.
	 */
	public void playVoice() {
		AudioManager audioManager = MyRingAudio.instance().getAudioManager();
		int ringerMode = audioManager.getRingerMode();
		if (AudioManager.RINGER_MODE_SILENT != ringerMode) {
			try
			{
				if (m_playCallVibrator == null)
				{
					m_playCallVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				}
				if (m_playCallVibrator != null)
				{
					// Pattern: wait 700, vibrate 1000, wait 700, vibrate 1000 ms, repeating from
					// index 0 until stopVibrator cancels it.
					m_playCallVibrator.vibrate(new long[]{700,1000, 700, 1000}, 0);
				}
			}catch (Exception e){
			}
		}
		if(AudioManager.RINGER_MODE_VIBRATE == ringerMode){
			try
			{
				if (m_playCallVibrator == null)
				{
					m_playCallVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				}
				if (m_playCallVibrator != null)
				{
					m_playCallVibrator.vibrate(new long[]{700,1000, 700, 1000}, 0);
				}
			}catch (Exception e){
			}
		}
		if(AudioManager.RINGER_MODE_NORMAL == ringerMode){
			setSpeakOn(true);
			MyRing.mediaStart(this, R.raw.ring,true);
		}
	}

	public void stopPlay() {
		// Stops both vibration and ring tone.
		stopVibrator();
		MyRing.stop(this);
	}

	/**
	 * 停止播放震动
	 */
	private void stopVibrator() {
		if (m_playCallVibrator != null) {
			m_playCallVibrator.cancel();
		}
	}

	private void showWindow() {
		// Lets the call UI appear over the lock screen, turn the screen on and keep it on; the
		// wake lock times out after 5 s.
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		wakeLock.acquire(5000);
	}

    public void registerBoardCast() {
        // Registers broadcastReceiver for its actions; on API 33 and above it is registered as not
        // exported.
        IntentFilter intfilter = new IntentFilter();
        intfilter.addAction("yueliao.weiling.calling.state.net.acaion");
        intfilter.addAction("yueliao.weiling.calling.state.acaion");
        intfilter.addAction("yueliao.weiling.calling.time.out.state.acaion");
        intfilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intfilter.addAction(Intent.ACTION_SCREEN_OFF);
        intfilter.addAction(Intent.ACTION_SCREEN_ON);
        intfilter.addAction("yueliao.weiling.calling.finish.view.acaion");
        intfilter.addAction("yueliao.weiling.intent.action.ACTION_FIRE_MESSAGE");
        intfilter.addAction("yueliao.weiling.intent.action.ACTION_REFRESH_NEWCHAT_LIST");
        intfilter.addAction("yueliao.weiling.intent.action.ADD_MESSAGE");
        intfilter.addAction("yueliao.weiling.intent.action.OPEN_ALBLUM_ON_NEWCHAT");
        intfilter.addAction("yueliao.weiling.intent.action.OPEN_PRIVATE_IMAGE_ON_NEWCHAT");
        intfilter.addAction("yueliao.weiling.intent.action.OPEN_CAMERA_ON_NEWCHAT");
        intfilter.addAction("yueliao.weiling.seng.blog.gift.action");
        intfilter.addAction("yueliao.weiling.view.end.call.add.friendly.action");//通话结束记录添加挡板新中断消息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intfilter);
        }
    }

    /**
     * Posts what and obj to mHandler2 so timer threads and receivers reach the main thread.
     */
    public void sendMessage(int what, Object obj) {
        Message m1 = new Message();
        m1.what = what;
        m1.obj = obj;
        mHandler2.sendMessage(m1);
    }

    /**
     * 挂断了：3,播放归位动画
     */
    public void waitToFinish() {
        // Ends an incoming call that was declined or abandoned before connecting. It resets the
        // call controls and incoming panel, stores state 15 and the timer text on the call
        // message, clears curCallingMsgId, restores the call control, broadcasts a refresh and may
        // show the do-not-disturb prompt.
        waveCircleBall_tip0.clearAnimation();
        waveCircleBall_tip0.setVisibility(View.GONE);
        quiteCheckCalltimeoutTask();
        WeihuaInterface.stopVoice();
        MyRing.stop(NewChatActivity.this);
        setSpeakOn(true);
        talking = false;
        Animation an = fall_head.getAnimation();
        if (an != null) {
            AppLogs.PrintLog("zhaopei", "an is null" + (an == null));
            an.setAnimationListener(null);
            an.cancel();
        }
        fall_head.clearAnimation();
        fall_head.setVisibility(View.GONE);
        btn_call.setText("");
        btn_call.setBackgroundResource(R.drawable.call_button_bg);
        btn_record.setImageResource(R.drawable.chat_record_bg);
        btn_record.setOnTouchListener(onTouchListenerx);
        btn_record.setOnClickListener(null);
        refuseCall.setVisibility(View.VISIBLE);
        answerCall.setVisibility(View.VISIBLE);
        refuseCall.setBackgroundResource(R.drawable.ms_lt_call_end);
        answerCall.setBackgroundResource(R.drawable.ms_lt_call_answer);
        callUserHead.setVisibility(View.VISIBLE);
        callUserHead.layout(callUserHead.getLeft(), incomeCallingBox
                        .getHeight() / 2 - callUserHead.getHeight() / 2,
                callUserHead.getRight(), incomeCallingBox.getHeight() / 2
                        + callUserHead.getHeight() / 2);
        incomeCallingBox.setVisibility(View.GONE);
        incomeCallingBoxShadow.setVisibility(View.GONE);
        btn_call.setOnClickListener(this);

        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }

        stopPlay();
        // DAO and adapter updates are keyed by curCallingMsgId, so they run before it is cleared
        // below.
        mChatMessageDao.updataMessageState(curCallingMsgId, 15);
        mChatMessageDao.updataMessageBody(curCallingMsgId, timeShower.getText().toString());
        mAdapter.getChatMessageByMsgId(curCallingMsgId).setBody(timeShower.getText().toString());

        // The timer text is cleared 500 ms later, after it has been copied into the message body.
        timeShower.postDelayed(new Runnable() {// 延时清掉通话时间并隐藏扬声器、静音按钮
            public void run() {
                timeShower.setText("");
            btn_speakon.setVisibility(View.GONE);
            btn_mute.setVisibility(View.GONE);

                    }

        }, 500);

        mAdapter.getChatMessageByMsgId(curCallingMsgId).setState(15);
        MyWakeLockManager.getInstance().releaseProximityWakeLock();
        curCallingMsgId = "";
        mAdapter.notifyDataSetChanged();

        // Mutual contacts get the call button back; others get the ball from the stored right.
        if (relationShip == 1) {
            waveCircleBall_tip.setVisibility(View.GONE);
            waveCircleBall_tip0.clearAnimation();
            waveCircleBall_tip0.setVisibility(View.GONE);
            btn_call.setVisibility(View.VISIBLE);
            waveViewCircle.setVisibility(View.GONE);
        } else {
            showWaveCicleByCallRight();
        }

        Intent intent2 = new Intent(
                "yueliao.weiling.msg.refresh.chat.list");

        // For a new contact in match chat mode the refresh carries the user id; otherwise the
        // broadcast has no extra.
        if (fromMatch && UserConstants.getchatMode()){
            if (!isOldFriend && !isShowTruthHear) {
                intent2.putExtra("userid", friendId);
            }
        }
        sendBroadcast(intent2);

        //----新版送礼物引导逻辑--------------------------------------------------------
        removedTarget = null;


        // Do-not-disturb prompt, shown at most once per user: a refusal within 10 minutes of the
        // stored refusal time shows it and sets the shown flag; otherwise the current time is
        // stored. Refusals at t and t + 5 min prompt on the second; at t and t + 12 min the second
        // only stores its time.
        if (!SharePreferenceHelp.getInstance(ApplicationBase.ctx).getBooleanValue(
                SharePreferenceHelp.getInstance(ApplicationBase.ctx)
                        .getStringValue("userid")
                        + "popoutCallPreventTip", false)) {

            long lastRefuseCallTime = SharePreferenceHelp.getInstance(ApplicationBase.ctx).getLongValue(
                    SharePreferenceHelp.getInstance(ApplicationBase.ctx)
                            .getStringValue("userid")
                            + "lastRefuseCallTime");

            /**
             * 判断系统时间和上一次弹框标准时间的差距是否满足了要求
             */
            long curtime = System.currentTimeMillis();


            if (curtime - lastRefuseCallTime < 10 * 60 * 1000) {
                final CustomizeDialogs dialoge = new CustomizeDialogs(NewChatActivity.this);
                dialoge.setTitle("你被打扰了吗?");
                dialoge.setMessage("如果觉得被打扰了,你可以点击下方的“设置免打扰”前往开启免打扰功能.");
                dialoge.setCancelable(true);
                dialoge.setButtonText("取消", "设置免打扰", null);
                // The ok slot carries the cancel label and only dismisses; the cancel slot opens
                // the do-not-disturb settings.
                dialoge.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
                    @Override
                    public void EventActivated(CustomzieHelp.DialogPick pick_btn, CustomizeDialogs ThisDialogs, Object tagObject1, Object tagObject2) {
                        if (pick_btn.equals(CustomzieHelp.DialogPick.ok)) {
                            dialoge.dismiss();
                        } else if (pick_btn.equals(CustomzieHelp.DialogPick.cancel)) {
                            Intent intent = new Intent(NewChatActivity.this,SetNotDisturbActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                dialoge.show();
                SharePreferenceHelp.getInstance(ApplicationBase.ctx).setBooleanValue(
                        SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue(
                                "userid") + "popoutCallPreventTip", true);
            } else {
                //更新标准时间戳
                SharePreferenceHelp.getInstance(ApplicationBase.ctx).setLongValue(
                        SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue(
                                "userid") + "lastRefuseCallTime", curtime);
            }
        }

        AppLogs.PrintLog("zhaopei", "fromMatch:" + fromMatch);
        //新版送礼物引导逻辑----结束---------------------------------------------------
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        NotifyUtil.cancelNotify(123456789);
        btn_speakon.setChecked(false);
        btn_mute.setChecked(false);
        WeihuaInterface.setMicMute(false);

    }

    /**
     * After a match call ends: outside chat mode the screen stays and stops being a match; in chat
     * mode a new contact's messages are cleared and the activity closes through super.finish,
     * which skips the in-call confirmation, followed by the usual call-control reset.
     */
    private void resetFromMatch() {
        if (fromMatch) {
            if (!UserConstants.getchatMode()) {
                fromMatch = false;
            }

            if (UserConstants.getchatMode()) {
                if (!isOldFriend && !isShowTruthHear) {
                    mAdapter.getData().clear();
                }
                super.finish();
            }
            if (relationShip != 1) {
                showWaveCicleByCallRight();
            } else {
                waveCircleBall_tip.setVisibility(View.GONE);
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);
                btn_call.setVisibility(View.VISIBLE);
                waveViewCircle.setVisibility(View.GONE);
            }

        }
    }


    /**
     * 通话结束时运行
     */
    public void waitToFinish2() {
        // Ends a call that had connected, or a callee's call. Besides the shared reset it stores
        // the timer text as the call body, puts removedTarget back at the end with its duration,
        // plays sound 30 and adds a gift hint after calls of 60 s or more.
        waveCircleBall_tip0.clearAnimation();
        waveCircleBall_tip0.setVisibility(View.GONE);
        quiteCheckCalltimeoutTask();
        WeihuaInterface.stopVoice();
        MyRing.stop(NewChatActivity.this);
        setSpeakOn(true);
        talking = false;
        AppLogs.PrintLog("zhaopei", "waitToFinish2()");
        Animation an = fall_head.getAnimation();
        if (an != null) {

            AppLogs.PrintLog("zhaopei", "an is null" + (an == null));
            an.setAnimationListener(null);
            an.cancel();
        }
        fall_head.clearAnimation();
        fall_head.setVisibility(View.GONE);
        btn_call.setBackgroundResource(R.drawable.call_button_bg);
        btn_call.setText("");
        btn_record.setImageResource(R.drawable.chat_record_bg);
        btn_record.setOnTouchListener(onTouchListenerx);
        btn_record.setOnClickListener(null);
        refuseCall.setVisibility(View.VISIBLE);
        answerCall.setVisibility(View.VISIBLE);
        refuseCall.setBackgroundResource(R.drawable.ms_lt_call_end);
        answerCall.setBackgroundResource(R.drawable.ms_lt_call_answer);
        callUserHead.setVisibility(View.VISIBLE);
        callUserHead.layout(callUserHead.getLeft(), incomeCallingBox
                        .getHeight() / 2 - callUserHead.getHeight() / 2,
                callUserHead.getRight(), incomeCallingBox.getHeight() / 2
                        + callUserHead.getHeight() / 2);
        incomeCallingBox.setVisibility(View.GONE);
        incomeCallingBoxShadow.setVisibility(View.GONE);
        btn_call.setOnClickListener(this);

        // The body is the last timer text, read before the delayed clear below.
        mChatMessageDao.updataMessageBody(curCallingMsgId, timeShower.getText().toString());
        if (removedTarget != null) {
            removedTarget.setBody(timeShower.getText().toString());
        }



        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }

        stopPlay();
        timeShower.postDelayed(new Runnable() {// 延时清掉通话时间并隐藏扬声器、静音按钮
            public void run() {
                timeShower.setText("");
                btn_speakon.setVisibility(View.GONE);
                btn_mute.setVisibility(View.GONE);
            }

        }, 500);

        //----新版送礼物引导逻辑--------------------------------------------------------
        if (fromMatch && UserConstants.getchatMode()){
            // In match chat mode the message returns only for an old friend or after the reveal.
            if (isOldFriend || isShowTruthHear) {
                if (removedTarget != null) {
                    // A message still at 14 in the DAO becomes 16 with its duration; the duration
                    // is seconds since the message was created, which includes the ringing time,
                    // so a message made at T and ended at T + 95000 ms gets 95.
                    if (mChatMessageDao.getChatMessageByMsgID(curCallingMsgId) != null && mChatMessageDao.getChatMessageByMsgID(curCallingMsgId).getState() == 14) {
                        mChatMessageDao.updataMessageState(curCallingMsgId, 16, (System.currentTimeMillis() - removedTarget.getCreateTime()) / 1000L);
                        removedTarget.setState(16);
                    }
                    removedTarget.setFileLength((System.currentTimeMillis() - removedTarget.getCreateTime()) / 1000L);
                    removedTarget.setCreateTime(System.currentTimeMillis());
                    mAdapter.getData().add(removedTarget);
                    // moveToEnd keeps the stored order in line with the list, where the message is
                    // appended.
                    mChatMessageDao.moveToEnd(curCallingMsgId);
                }
            }
        } else {
            if (removedTarget != null) {
                if (mChatMessageDao.getChatMessageByMsgID(curCallingMsgId) != null && mChatMessageDao.getChatMessageByMsgID(curCallingMsgId).getState() == 14) {
                    mChatMessageDao.updataMessageState(curCallingMsgId, 16, (System.currentTimeMillis() - removedTarget.getCreateTime()) / 1000L);
                    removedTarget.setState(16);
                }
                removedTarget.setFileLength((System.currentTimeMillis() - removedTarget.getCreateTime()) / 1000L);
                removedTarget.setCreateTime(System.currentTimeMillis());
                mAdapter.getData().add(removedTarget);
                mChatMessageDao.moveToEnd(curCallingMsgId);
            }
        }

        //---------------------------------------------------------------------------------------------
        MyWakeLockManager.getInstance().releaseProximityWakeLock();
        curCallingMsgId = "";
        mAdapter.notifyDataSetChanged();
        scollListToTail(false);
        startMusic(30);

        if (relationShip == 1) {
            waveCircleBall_tip.setVisibility(View.GONE);
            waveCircleBall_tip0.clearAnimation();
            waveCircleBall_tip0.setVisibility(View.GONE);
            btn_call.setVisibility(View.VISIBLE);
            waveViewCircle.setVisibility(View.GONE);

        } else {
            showWaveCicleByCallRight();
        }


        NotifyUtil.cancelNotify(123456789);
        Intent intent2 = new Intent(
                "yueliao.weiling.msg.refresh.chat.list");
        if (fromMatch && UserConstants.getchatMode()){
            if (!isOldFriend && !isShowTruthHear) {
                intent2.putExtra("userid", friendId);
            }
        }
        sendBroadcast(intent2);

        //----新版送礼物引导逻辑--------------------------------------------------------

        if (fromMatch && UserConstants.getchatMode()){
            // The gift hint (type 8, state 6, from the friend) appears after a call of 60 s or
            // more; in match chat mode only for an old friend or after the reveal.
            if ((isOldFriend || isShowTruthHear) && removedTarget != null && removedTarget.getFileLength() >= 60) {
                ChatMessage tipMessage = new ChatMessage();
                tipMessage.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid") + String.valueOf(System.currentTimeMillis()));
                tipMessage.setCommType(8);
                AppLogs.PrintLog("zhaopei", "error 2");
                tipMessage.setState(6);
                tipMessage.setFromUserid(friendId);
                tipMessage.setToUserid(loginUserid);
                tipMessage.setMsgSendType("receiver");
                tipMessage.setAck(0);
                tipMessage.setBody("觉得对方不错，送个礼物则增加下亲密度吧~ <tag url=\"" + "obdario://giftshop?userid=" + friendId + "\"" + ">送礼物</tag>");

                mChatMessageDao.add(tipMessage);
                mAdapter.getData().add(tipMessage);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (removedTarget != null && removedTarget.getFileLength() >= 60) {
                ChatMessage tipMessage = new ChatMessage();
                tipMessage.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid") + String.valueOf(System.currentTimeMillis()));
                tipMessage.setCommType(8);
                AppLogs.PrintLog("zhaopei", "error 2");
                tipMessage.setState(6);
                tipMessage.setFromUserid(friendId);
                tipMessage.setToUserid(loginUserid);
                tipMessage.setMsgSendType("receiver");
                tipMessage.setAck(0);
                tipMessage.setBody("觉得对方不错，送个礼物则增加下亲密度吧~ <tag url=\"" + "obdario://giftshop?userid=" + friendId + "\"" + ">送礼物</tag>");

                mChatMessageDao.add(tipMessage);
                mAdapter.getData().add(tipMessage);
                mAdapter.notifyDataSetChanged();
            }
        }

        removedTarget = null;
        //新版送礼物引导逻辑----结束---------------------------------------------------

        AppLogs.PrintLog("zhaopei", "fromMatch:" + fromMatch);

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        NotifyUtil.cancelNotify(123456789);
        btn_speakon.setChecked(false);
        btn_mute.setChecked(false);
        WeihuaInterface.setMicMute(false);

    }
	/**
	 * Ends a call with the given final state (13 hung up while calling, 16 normal, 17 unanswered,
	 * 18 busy or failed, 19 offline). It performs the same reset as waitToFinish2 but writes that
	 * state onto the call message, plays sound 32 for unsuccessful endings, and in match chat mode
	 * adds the gift hint only after the reveal.
	 */
	public void waitToFinish3(int state) {
		
		waveCircleBall_tip0.clearAnimation();
		waveCircleBall_tip0.setVisibility(View.GONE);
		
		quiteCheckCalltimeoutTask();
		
		WeihuaInterface.stopVoice();
		MyRing.stop(NewChatActivity.this);
		setSpeakOn(true);
		talking = false;
		
		AppLogs.PrintLog("chatdev", "waitToFinish3()");
		AppLogs.PrintLog("chatdev", "state:"+state);
		Animation an = fall_head.getAnimation();
		if(an!=null) {
			AppLogs.PrintLog("chatdev", "an is null"+(an==null));
			an.setAnimationListener(null);
			an.cancel();
		}
		fall_head.clearAnimation();
		fall_head.setVisibility(View.GONE);
		
		btn_call.setOnClickListener(this);
		// Only a connected call has a removedTarget, whose body gets the timer text.
		if (removedTarget != null) {
			mChatMessageDao.updataMessageBody(curCallingMsgId, timeShower.getText().toString());
			removedTarget.setBody(timeShower.getText().toString());
		}
		
		btn_call.setText("");
		btn_call.setBackgroundResource(R.drawable.call_button_bg);
		btn_record.setImageResource(R.drawable.chat_record_bg);
		btn_record.setOnTouchListener(onTouchListenerx);
		btn_record.setOnClickListener(null);
		if(timer!=null) timer.cancel();
		if(task!=null) task.cancel();
		timeShower.postDelayed(new Runnable() {

			@Override
			public void run() {
				timeShower.setText("");
				btn_speakon.setVisibility(View.GONE);
				btn_mute.setVisibility(View.GONE);
			}
		}, 500);
		
		
		
		// In match chat mode with a new, unrevealed contact the message state is left as it was.
		if (fromMatch && UserConstants.getchatMode()) {
			if(isShowTruthHear||isOldFriend){
				if (removedTarget != null) {
					// With removedTarget the duration is stored only when the DAO still says 14;
					// without it the listed message just takes the new state.
					if (mChatMessageDao.getChatMessageByMsgID(curCallingMsgId).getState() == 14) {
						mChatMessageDao.updataMessageState(curCallingMsgId, state, (System.currentTimeMillis() - removedTarget.getCreateTime())/1000);
					}
					removedTarget.setFileLength((System.currentTimeMillis() - removedTarget.getCreateTime())/1000);
					removedTarget.setState(state);
					removedTarget.setCreateTime(System.currentTimeMillis());
					mAdapter.getData().add(removedTarget);
					mChatMessageDao.moveToEnd(curCallingMsgId);
				} else {
					mAdapter.getChatMessageByMsgId(curCallingMsgId).setState(state);
					mChatMessageDao.updataMessageState(curCallingMsgId, state);
				}			
			}
		}else{
			if (removedTarget != null) {
				if (mChatMessageDao.getChatMessageByMsgID(curCallingMsgId).getState() == 14) {
					mChatMessageDao.updataMessageState(curCallingMsgId, state, (System.currentTimeMillis() - removedTarget.getCreateTime())/1000);
				}
				removedTarget.setFileLength((System.currentTimeMillis() - removedTarget.getCreateTime())/1000);
				removedTarget.setState(state);
				removedTarget.setCreateTime(System.currentTimeMillis());
				mAdapter.getData().add(removedTarget);
				mChatMessageDao.moveToEnd(curCallingMsgId);
			} else {
				mAdapter.getChatMessageByMsgId(curCallingMsgId).setState(state);
				mChatMessageDao.updataMessageState(curCallingMsgId, state);
			}			
		}
		
		MyWakeLockManager.getInstance().releaseProximityWakeLock();
		
		curCallingMsgId = "";
		mAdapter.notifyDataSetChanged();
		scollListToTail(false);
		if (relationShip == 1) {
			waveCircleBall_tip.setVisibility(View.GONE);
			waveCircleBall_tip0.clearAnimation();
			waveCircleBall_tip0.setVisibility(View.GONE);
			btn_call.setVisibility(View.VISIBLE);
			waveViewCircle.setVisibility(View.GONE);
		}else{
			showWaveCicleByCallRight();
		}
		
		// Unsuccessful endings play sound 32.
		if (state == 17 || state == 18 || state == 13|| state == 20) {
			startMusic(32);
		}
		
		
		
		Intent intent2 = new Intent("yueliao.weiling.msg.refresh.chat.list");
		if (fromMatch && UserConstants.getchatMode()) {
			if(isShowTruthHear||isOldFriend){
				
			}else{
				intent2.putExtra("userid", friendId);
			}
		}
		sendBroadcast(intent2);
		
		
		if (fromMatch && UserConstants.getchatMode()&&removedTarget!=null) {
			if(isShowTruthHear){
				if (removedTarget.getFileLength()>=60) {
					ChatMessage tipMessage = new ChatMessage();
					tipMessage.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid")+String.valueOf(System.currentTimeMillis()));
					tipMessage.setCommType(8);
					AppLogs.PrintLog("chatdev", "error 3");
					tipMessage.setState(6);
					tipMessage.setFromUserid(friendId);
					tipMessage.setToUserid(loginUserid);
                    tipMessage.setMsgSendType("receiver");
					tipMessage.setAck(0);
					String tipStr = "觉得对方不错，送个礼物则增加下亲密度吧~ <tag url=\"obdario://giftshop?userid="+friendId+"\">送礼物</tag>";
					tipMessage.setBody(tipStr);
					mChatMessageDao.add(tipMessage);
					mAdapter.getData().add(tipMessage);
					mAdapter.notifyDataSetChanged();
				}
			}
		}else{
			if(removedTarget!=null&&removedTarget.getFileLength()>=60){
				ChatMessage tipMessage = new ChatMessage();
				tipMessage.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid")+String.valueOf(System.currentTimeMillis()));
				tipMessage.setCommType(8);
				AppLogs.PrintLog("chatdev", "error 3");
				tipMessage.setState(6);
				tipMessage.setFromUserid(friendId);
				tipMessage.setToUserid(loginUserid);
                tipMessage.setMsgSendType("receiver");
				tipMessage.setAck(0);
				String tipStr = "觉得对方不错，送个礼物则增加下亲密度吧~ <tag url=\"obdario://giftshop?userid="+friendId+"\">送礼物</tag>";
				tipMessage.setBody(tipStr);
				mChatMessageDao.add(tipMessage);
				mAdapter.getData().add(tipMessage);
				mAdapter.notifyDataSetChanged();
			}
		}
		removedTarget = null;
		AppLogs.PrintLog("chatdev", "fromMatch:"+fromMatch);
		if(wakeLock.isHeld()){
			wakeLock.release();
		}
		
		NotifyUtil.cancelNotify(123456789);
		
		btn_speakon.setChecked(false);
		btn_mute.setChecked(false);
		WeihuaInterface.setMicMute(false);
	}

	
	/**
	 * Passes a SIP response code: 200 answers and 486 (Busy Here) declines, as the calls in this
	 * class use it.
	 */
	public void answerOrHandUp(final int m) {
		
		WeihuaInterface.answerCall(m);
	}

	public static NewChatActivity getIntance() {
		// Returns the instance set in onCreate, or null after onDestroy.
		return newChatActivity;
	}
	
	public void setCallTime(){
		// Starts the per-call ticker: a new DateTimeUtil, then a timer thread that fires at once
		// and every 1000 ms, posting the elapsed-time text to mHandler2 as what 1. If building the
		// text throws, the timer cancels itself.
		dateTimeUtil = new DateTimeUtil();
		timer = new Timer("call_ping");
		task = new TimerTask() {
			@Override
			public void run() {
				try {
					NewChatActivity.this.sendMessage(1,NewChatActivity.this.dateTimeUtil.GetTimerTip(false));
				} catch (Exception e) {
					try {
						if(NewChatActivity.this.timer != null) {
							NewChatActivity.this.timer.cancel();
							NewChatActivity.this.task.cancel();
							NewChatActivity.this.timer = null;
						}
					} catch (Exception e2) {
					}
				}
			}
		};
		
		timer.schedule(task, 0, 1 * 1000);
	}

	public void callTimeOut() {
		WeihuaInterface.endCall();
	}
	
	// Drops the caller's head picture onto the record button once the call is connected
	private void fallHeadPic() {
		 // Drops the head by half the root height minus 47 dp plus 30 dp while shrinking it to 90%
		 // around its centre over 600 ms; if dip2px2 gives 94 and 60 px, a 1600 px root drops it
		 // 766 px.
		 AnimationSet set = new AnimationSet(false);
		 TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, mRootView.getHeight() / 2 - com.obdario.common.util.AppTool.dip2px2(this, 47) + com.obdario.common.util.AppTool.dip2px2(this, 30)); 
		 ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		 set.addAnimation(translateAnimation);
		 set.addAnimation(scaleAnimation);
		 set.setInterpolator(new AccelerateInterpolator(NewChatActivity.this,null));
		 set.setDuration(600);
		 fall_head.setVisibility(View.VISIBLE);
		 fall_head.startAnimation(set);
		 set.setAnimationListener(new SimpleAnimationUtils.SimpleAnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				fall_head.setVisibility(View.GONE);
				// At the end, only if the call is still up, the head bitmap moves onto the record
				// button and a tap there opens send-gift, album and camera, gated in match chat
				// mode until the reveal or for old friends.
				if (talking) {
					if ((BitmapDrawable)fall_head.getDrawable() != null) {
						btn_record.setImageBitmap(((BitmapDrawable)fall_head.getDrawable()).getBitmap());
					}
					btn_record.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (fromMatch && UserConstants.getchatMode()) {
								if (isShowTruthHear||isOldFriend) {
									ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>();
									DialogsMenuItemInfo info0=new DialogsMenuItemInfo(1, "送礼物");
									DialogsMenuItemInfo info=new DialogsMenuItemInfo(2, "本地图片");
									DialogsMenuItemInfo info2=new DialogsMenuItemInfo(3, "手机照片");
									longMenuList.add(info0);
									longMenuList.add(info);
									longMenuList.add(info2);
									CustomizeDialogMenu gmlist = new CustomizeDialogMenu(NewChatActivity.this);
									gmlist.setTitle("请选择");
									gmlist.setCanceledOnTouchOutside(true);
									gmlist.setItems(longMenuList);
									gmlist.setCanceledOnTouchOutside(true);
									gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
										@Override
										public void CallBack(int MenuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
											switch (MenuId) {
												case 1:
													Intent intentxx = new Intent(NewChatActivity.this, GiftShopActivity.class);
													intentxx.putExtra("userId", friendId);
													intentxx.putExtra("index", 1);
													startActivity(intentxx);
													break;
												case 2:
													openAlblum();
													break;
												case 3:
													openCamera();
													break;
												default:
													break;
											}
										}
									});
									gmlist.show();
									waveCircleBall_tip0.clearAnimation();
									waveCircleBall_tip0.setVisibility(View.GONE);
								}else{
									MyToastUtil.getInstance().showToastOnCenter("通话"+callTimeUnlock()+"分钟后才能查看对方头像");
								}
							}else{
								ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>();
								DialogsMenuItemInfo info0=new DialogsMenuItemInfo(1, "送礼物");
								DialogsMenuItemInfo info=new DialogsMenuItemInfo(2, "本地图片");
								DialogsMenuItemInfo info2=new DialogsMenuItemInfo(3, "手机照片");
								longMenuList.add(info0);
								longMenuList.add(info);
								longMenuList.add(info2);
								CustomizeDialogMenu gmlist = new CustomizeDialogMenu(NewChatActivity.this);
								gmlist.setTitle("请选择");
								gmlist.setCanceledOnTouchOutside(true);
								gmlist.setItems(longMenuList);
								gmlist.setCanceledOnTouchOutside(true);
								gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
									@Override
									public void CallBack(int MenuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
										switch (MenuId) {
											case 1:
												Intent intentxx = new Intent(NewChatActivity.this, GiftShopActivity.class);
												intentxx.putExtra("userId", friendId);
												intentxx.putExtra("index", 1);
												startActivity(intentxx);
												break;
											case 2:
												openAlblum();
												break;
											case 3:
												openCamera();
												break;

											default:
												break;
										}
									}
								});
								gmlist.show();
								waveCircleBall_tip0.clearAnimation();
								waveCircleBall_tip0.setVisibility(View.GONE);
							}				
						}
					});
					// The first successful call outside matches shows a one-time quick-send hint.
					if (!fromMatch && SharePreferenceHelp.getInstance(NewChatActivity.this).getBooleanValue("firstCreateCallSuc",true)) {
						SharePreferenceHelp.getInstance(NewChatActivity.this).setBooleanValue("firstCreateCallSuc", false);
						waveCircleBall_tip0.clearAnimation();
						waveCircleBall_tip0.setVisibility(View.VISIBLE);
						waveCircleBall_tip0.setText("快速发图");
						Animation animation = AnimationUtils.loadAnimation(NewChatActivity.this,R.anim.wavetip_int_no_tdismiss);
						animation.setFillAfter(true);
						waveCircleBall_tip0.startAnimation(animation);
					}
				}
				
			}
			 
		 });
		
	}
	/**
	 * Lets other screens end match mode with a tip message.
	 */
	public void remoteResetMatch(String msg) {
		if (fromMatch) {
			BoardCastManager.userMatchTipsBroad(msg);
			resetFromMatch();
		}
	}
	// Sizes the recording wave panel and slides it in
	private void showRecordAnimation() {
		// Overlay sizes: the wave is list height / 2 + 108 dp, the overlay that plus 48 dp, and
		// the wave fill is (height - 30 dp) * 100 / height percent. A 1000 px list with dp at
		// density 2 gives 716 px and about 91.6%.
		float height = mList.getHeight()/2f+DensityUtil.dip2px(this, 108);
		int heightTemp = (int) height;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rl_bottom_layout.getLayoutParams();
		params.height = heightTemp+DensityUtil.dip2px(this, 48);
		rl_bottom_layout.setLayoutParams(params);
		
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)waveViewSquare2.getLayoutParams();
		params1.height = heightTemp;
		waveViewSquare2.setLayoutParams(params1);
		
		float progress = (height-DensityUtil.dip2px(this, 30))*100/height;
		waveViewSquare2.setProgress(height, progress);
		
		int []location = new int[2];
		// The floating button starts 10 px left and 40 px above the record button's screen
		// position.
		btn_record.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, x-10, y-40);
		
		btn_record_move.setLayoutParams(params2);

		// The overlay slides in 100 ms later, while recording starts at once.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				inAnimation.setDuration(300);
				rl_bottom_layout.setVisibility(View.VISIBLE);
				rl_bottom_layout.startAnimation(inAnimation);
			}
		}, 100);
		mSoundManager.startRecord();
	}
	private void endCall() {
		// Hangs up a connected call from the end button: disables it for 1 s, ends the engine
		// call, runs waitToFinish2 and resets match state.
		btn_call.setEnabled(false);
		btn_call.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				btn_call.setEnabled(true);				
			}
		}, 1000)	;
		
		WeihuaInterface.endCall();
		waitToFinish2();
		
		if (fromMatch) {
			BoardCastManager.userMatchTipsBroad("");
			resetFromMatch();
		}		
	}
	private void sendSoundMessage(String localFileName,long cost) {
		// Voice clips go out as type 2 with their length in ms.
		sendMessage("", 2,localFileName,cost);
	}
	
	private void sendVideoMessage(String localFileName,long cost) {
		// Recorded videos go out as type 10.
		sendMessage("", 10,localFileName,cost);
	}
	
	private void saveSendOutVideoPic(Bitmap bit,String msgId) {
		// Saves a 500 x 375 JPEG thumbnail under the audio path as <msgId>localSmallVideo.bmp;
		// write failures are dropped.
		Bitmap bitmap = Bitmap.createScaledBitmap(bit,
				500, 375, false);

		String local_file = FileManager.AUDIO_PATH + "/";
		File file = new File(local_file,msgId + "localSmallVideo.bmp");

		try {
			FileOutputStream output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.flush();
			output.close();
		} catch (Exception e) {
		}

	}

	/**
	 * 发送消息
	 * @param body 消息内容
	 * @param commType 消息类型
	 * @param fileName 本地文件路径
	 * @param fileLength 文件长度
	 */
	public void sendMessage(String body, int commType, String fileName, long fileLength) {
		// Builds and sends a new outgoing message whose id is loginUserid plus the current ms, so
		// user 42 at 1234567 ms gets 421234567. Text (0), long text (7) and truth messages (11)
		// are skipped when the body is empty; other types always go, and video first saves its
		// thumbnail. Without a logged-in id nothing is sent.
		String nickName = "";
		if (ApplicationBase.userInfo != null){
			nickName = ApplicationBase.userInfo.getNickname();
		}
		if (!StringUtil.stringEmpty(loginUserid)) {
			String msgID = loginUserid + String.valueOf(System.currentTimeMillis());
			if(commType == 0){
				// 文本消息
				if (!StringUtil.stringEmpty(body)) {
					ChatMessage mm = ChatMessageManager.createMessage(loginUserid, friendId, nickName, msgID, body, commType, fileName, fileLength, 0, "send");
					sendMsgByChatMessage(mm,false);
				}
			}else if(commType == 7 || commType == 11){
				// 长文本及真心话消息
				if (!StringUtil.stringEmpty(body)) {
					ChatMessage mm = ChatMessageManager.createMessage(loginUserid, friendId, nickName, msgID, body, commType, fileName, fileLength, 0, "send");
					sendMsgByChatMessage(mm,false);
				}
			}else  {
				ChatMessage mm = ChatMessageManager.createMessage(loginUserid, friendId, nickName, msgID, body, commType, fileName, fileLength, 0, "send");
				if (mm.getCommType()==10) {
					Bitmap bit = ThumbnailUtil.getVideoThumbnail(mm.getLocalFileName());//缩略图
					saveSendOutVideoPic(bit, mm.getMsgID());
				}
				sendMsgByChatMessage(mm,false);
			}}
	}

	/**
	 * 滚动列表到尾部
	 * @param isFirst 是否立即定位到底部
	 */
	public void scollListToTail(boolean isFirst){
		// Does nothing while the user scrolls. isFirst jumps to the end at once; otherwise, 100 ms
		// later, it smooth-scrolls over 1500 ms by 2 × 145 dp plus lineHeight per message beyond
		// the first, so 10 messages of 230 px at density 2 scroll 580 + 2070 = 2650 px. Both paths
		// then recompute the footer.
		if(mCanListScrollToTail)
		{
			AppLogs.PrintLog("zhaopei", "scollListToTail()");
			AppLogs.PrintLog("zhaopei", "mList.getCount()"+mList.getCount());
			if(isFirst)
			{
				mList.setSelection(mList.getBottom());
				resetTailBlankHeight();
			}else{
				mList.postDelayed(new Runnable() {

					@Override
					public void run() {
						AppLogs.PrintLog("zhaopei", "startcalltime5x:" + System.currentTimeMillis());
						mList.smoothScrollBy(AppTool.dip2px(NewChatActivity.this, 145)*2+lineHeight*(mAdapter.getData().size()-1), 1500);
						resetTailBlankHeight();
					}
				}, 100);
			}
		}
	}

	/**
	 * 发送消息并更新列表与数据库
	 */
	public void sendMsgByChatMessage(final ChatMessage chatMessage,boolean isRes) {
		// Sends a new message (isRes false) or resends one (isRes true). Flowers are limited to
		// one per 2.5 s: a second send 2000 ms after the first is dropped, one at 2600 ms goes.
		if (chatMessage.getCommType() == 5) {
			//发花时限制频率，两次发花间隔不少于2.5s
			if(System.currentTimeMillis() - lastSendFlowerMessageTime<=2500){
				AppLogs.PrintLog("zhaopei", "阻止重复送花一次");
				return ;
			}
			lastSendFlowerMessageTime = System.currentTimeMillis();
		}
		// New message: appended and shown, a flower also starts the flower animation centred on
		// the newest item, then the message is stored in the DAO; a resend only rewrites its
		// stored state.
		if(!isRes){
			if(chatMessage != null){
				mAdapter.getData().add(chatMessage);
				mAdapter.notifyDataSetChanged();
				if(chatMessage.getCommType() == 5)
				{
					scollListToTail(true);
					mList.postDelayed(new Runnable() {

						@Override
						public void run() {
							AppLogs.PrintLog("zhaopei", "送花动画2");
							// A newest item with a date line shifts the flowers down by half of 15
							// dp.
							if(mAdapter.getData().get(mAdapter.getData().size()-1).isShowDate()){
								setFlowerLocation(screenWidth/2.0f, (float) (middleListHeight+AppTool.dip2px(NewChatActivity.this, 15)/2));
							}else{
								setFlowerLocation(screenWidth/2.0f, (float) middleListHeight);
							}
							curFlowerAnimationMsgId = chatMessage.getMsgID();
							curFlowerAnimationing = true;
							mAdapter.notifyDataSetChanged();
						}
					}, 100);
				}else
				{
					scollListToTail(false);
				}
			}
			mChatMessageDao.add(chatMessage);//添加更新数据库操作
		}else{
			//更新消息表状态
			mChatMessageDao.updataMessageState(chatMessage.getMsgID(), chatMessage.getState());
		}
		//更新最近消息表
		RecentMessage recentMessage = new RecentMessage();
		// The recent entry for this friend is rewritten from this message on every send.
		recentMessage.setMsgID(chatMessage.getMsgID());
		recentMessage.setMessage(chatMessage.getBody());
		recentMessage.setUserid(friendId);
		recentMessage.setNewNum(0);
		//强行为null的判断
		if(distance == null){
			distance = "0.0";
		}
		// Distance text is reduced to a number: ">10km" becomes 10 and "<1.5km" becomes 1.5; a
		// null distance is stored as 0.0.
		recentMessage.setDistance(StringUtil.cDouble(distance.replace(">", "").replace("<", "").replaceAll("km", "")));
		recentMessage.setCreateTime(chatMessage.getCreateTime());
		recentMessage.setCommType(chatMessage.getCommType());
		getRecentMessageDao().save(recentMessage);

		//刷新最近会话列表
		Intent intent = new Intent("yueliao.weiling.msg.refresh.chat.list");
		sendBroadcast(intent);

		AppLogs.PrintLog("zhaopei", "发出去的消息类型:"+chatMessage.getCommType());

		// Text-like types go out directly under the names Text, LongText, SincereWords and flower.
		if(chatMessage.getCommType() == 0){
			//普通文本消息
			ChatMessageManager.sendMessage("Text", ChatMessageManager.createMessageTextJson(chatMessage, "Text"), this.friendId);
		}

		if(chatMessage.getCommType() == 7){
			//长文本消息
			ChatMessageManager.sendMessage("LongText", ChatMessageManager.createMessageTextJson(chatMessage, "LongText"), this.friendId);
		}

		if(chatMessage.getCommType() == 11){
			//真心话大冒险文本消息
			ChatMessageManager.sendMessage("SincereWords", ChatMessageManager.createMessageTextJson(chatMessage, "SincereWords"), this.friendId);
		}

		if(chatMessage.getCommType() == 5){
			//鲜花礼物
			ChatMessageManager.sendMessage("flower", ChatMessageManager.createMessageTextJson(chatMessage, "flower"), this.friendId);
		}

		// Video is uploaded by MessageFileUploadService with the message id, which uploadReceiver
		// uses to match progress. Types 0, 3, 4, 5, 6, 7 and 11 need no upload; any other type,
		// such as image 1, voice 2 or private image 9, goes through UploadFileAsyncTask.
		if(chatMessage.getCommType() == 10)
		{
			startService(new Intent(this, MessageFileUploadService.class).putExtra("msgId", chatMessage.getMsgID()).putExtra("filePath", chatMessage.getLocalFileName()));
		}else if(chatMessage.getCommType() != 0 && chatMessage.getCommType() != 7 && chatMessage.getCommType() != 3 && chatMessage.getCommType() != 4 && chatMessage.getCommType() != 5 && chatMessage.getCommType() != 6 && chatMessage.getCommType() != 11){
			//异步上传
			UploadFileAsyncTask task = new UploadFileAsyncTask(new FastCallBack() {
				@Override
				public void callback(int eventModel, Object ob, Object arg1, Object arg2) {
				}

				@Override
				public void callback(int eventModel, Object ob) {
					switch (eventModel) {
						case 1:
							HttpNet.RequestCallBackInfo info = (HttpNet.RequestCallBackInfo) ob;
							// After upload, HTTP 200 with errno 0 replaces the body with the
							// server mid, sets pace 100 and state 1, and sends the message under
							// its type name (Image by default, Video, PrivateImage, Sound or
							// flower); a failure marks it 4 in memory and the DAO.
							if (info.ServerStatusCode==200) {
								JSONObject doess = OperateJson.ReadJsonString(info.ServerCallBackInfo, false);
								if (doess != null) {
									int errno = Integer.parseInt(OperateJson.getString(doess, "errno"));
									if (errno == 0) {
										AppLogs.PrintLog("zhaopei", "消息已上传成功");
										String mid = "";
										try {
											mid = doess.getString("mid");
										} catch (JSONException e) {
										}
										chatMessage.setBody(mid);
										chatMessage.setPace("100");
										chatMessage.setState(1);//设置上传成功状态
										String commType = "Image";
										if(chatMessage.getCommType() == 1){
											commType = "Image";
										}
										if(chatMessage.getCommType() == 10){
											commType = "Video";
										}else if(chatMessage.getCommType() == 9){
											commType = "PrivateImage";
										}
										else if(chatMessage.getCommType() == 2){
											commType = "Sound";
										} else if(chatMessage.getCommType() == 5){
											commType = "flower";
										}
										ChatMessageManager.sendMessage(commType, ChatMessageManager.createMessageTextJson(chatMessage, commType), friendId);
									}else{
										chatMessage.setPace("0");
										chatMessage.setState(4);
										if(mChatMessageDao != null) mChatMessageDao.updataMessageState(chatMessage.getMsgID(), 4);
									}
								}
							}else{
								chatMessage.setPace("0");
								chatMessage.setState(4);
								if(mChatMessageDao != null) mChatMessageDao.updataMessageState(chatMessage.getMsgID(), 4);
							}
							mAdapter.notifyDataSetChanged();
							break;
						default:
							break;
					}
				}
			});
			// The media type is "image" for 1, "sound" for 2 and empty otherwise; the task gets
			// file, media type and message id.
			String mediaType = "";
			if(chatMessage.getCommType() == 1){
				mediaType = "image";
			}else if(chatMessage.getCommType() == 2){
				mediaType = "sound";

			}
			task.execute(chatMessage.getLocalFileName(),mediaType,chatMessage.getMsgID());
		}
	}

	/**
	 * 30 ms later recomputes the footer as (height - lineHeight) / 2, reapplies the header and
	 * jumps to the end, so the last message can sit at the middle.
	 */
	private void resetTailBlankHeight(){
		mList.postDelayed(new Runnable() {
			@Override
			public void run() {
				lp2.height = (mList.getHeight()-lineHeight)/2;
				ll1.setLayoutParams(lp);
				ll2.setLayoutParams(lp2);
				mList.setSelection(mList.getBottom());
			}
		}, 30);
	}

	/**
	 * 播放消息语音
	 * 
	 * @param cm 要播放的消息
	 */
	private void playMessage(final ChatMessage cm) {
		// First play of a downloaded voice message (state 5) marks it read (6) and sends the
		// ReadMsg ack. Any current playback stops before the new file plays, and the list
		// refreshes 100 ms later.
		cm.setPlayFlag(true);
		if (cm.getState() == 5) {
			AppLogs.PrintLog("zhaopei", "error 5");
			cm.setState(6); // 修改消息状态
			getChatMessageDao().updataMessageState(cm.getMsgID(), 6);
			 String body =  ChatMessageManager.createMessageAckJson(cm, loginUserid);
			 ChatMessageManager.sendAckMessage("ReadMsg", body, friendId);
		}

		stopPlayMessage();

		if (cm != null && !StringUtil.stringEmpty(cm.getLocalFileName())) {
			mSoundManager.playSoundByInternal(cm.getLocalFileName());
		}

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		}, 100);
	}

	/**
	 * 停止播放消息语音
	 */
	public void stopPlayMessage() {
		mSoundManager.stopSoundByInternal();
	}


	/**
	 * Formats whole seconds for the recording timer: 7 gives 0:07, 42 gives 0:42, and 60 or more
	 * is capped at 1:00.
	 */
	public String getSoundTime(long duration) {
		String time = "";
		if (duration < 10) {
			time = "0:0" + duration;
		} else if (duration < 60) {
			time = "0:" + duration;
		}else{
			time = "1:00";
		}
		return time;
	}

	/**
	 * Click handler for the title buttons, call toggles, panel switches, send and call.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftButton:
				waveCircleBall_tip0.clearAnimation();
				waveCircleBall_tip0.setVisibility(View.GONE);
				this.finish();
				break;
			case R.id.giftICO:
				Intent intentxx = new Intent(NewChatActivity.this, GiftShopActivity.class);
				intentxx.putExtra("userId", friendId);
				intentxx.putExtra("index",1);
				startActivity(intentxx);
				gift_tips.setVisibility(View.GONE);
				break;
			case R.id.rightImage:
				showRightMoreOperate();
				break;
			case R.id.btn_speakon:
				// The toggle state picks speaker or earpiece.
				if(btn_speakon.isChecked()) {
					setSpeakOn(true);
				} else {
					setSpeakOn(false);
				}
				break;
			case R.id.btn_mute:
				if(btn_mute.isChecked()){
					WeihuaInterface.setMicMute(true);
				}else{
					WeihuaInterface.setMicMute(false);
				}
				break;
			case R.id.backButton:
				//切换语音输入面板
				switchToAudioInputPanel();
				break;
			// The send button converts emoji spans back to text and sends it as long text (type
			// 7), then clears the field.
			case R.id.sendButton:
				// 发送输入框中的文本
				sendMessage(ParseEmojiMsgUtil.convertToMsg(mEditText.getText()), 7, "", 0);
				mEditText.getText().clear();
				break;
			case R.id.btn_function:
				// In match chat mode the function panel opens only after the reveal or for an old
				// friend; otherwise a toast gives the unlock minutes.
				if (fromMatch&& UserConstants.getchatMode()) {
					//显示过真心话大冒险或是老朋友时才能打开功能面板
					if(isShowTruthHear || isOldFriend){
						waveCircleBall_tip.clearAnimation();
						waveCircleBall_tip.setVisibility(View.GONE);
						waveCircleBall_tip0.clearAnimation();
						waveCircleBall_tip0.setVisibility(View.GONE);
						// 切换到功能面板
						switchToMoreFunctionPanel(true);
					}else{
						MyToastUtil.getInstance().showToastOnCenter("通话"+callTimeUnlock()+"分钟后再试");
					}
				} else {
					waveCircleBall_tip.clearAnimation();
					waveCircleBall_tip.setVisibility(View.GONE);
					waveCircleBall_tip0.clearAnimation();
					waveCircleBall_tip0.setVisibility(View.GONE);
					// 切换到功能面板
					switchToMoreFunctionPanel(true);
				}
				break;
			case R.id.btn_call:
				// Call button while idle: hides hints, blocks the button for 1 s, places the call
				// and clears the flicker flag for non-mutual contacts; during a call it only
				// toasts.
				if(StringUtil.stringEmpty(curCallingMsgId)){
					waveCircleBall_tip.clearAnimation();
					waveCircleBall_tip.setVisibility(View.GONE);
					waveCircleBall_tip0.clearAnimation();
					waveCircleBall_tip0.setVisibility(View.GONE);
					btn_call.setEnabled(false);
					btn_call.postDelayed(new Runnable() {
						@Override
						public void run() {
							btn_call.setEnabled(true);
						}
					}, 1000);
					callOut();
					if (relationShip != 1 && !fromMatch) {
						callRightDao.updateIfFlicked(friendId, 0);
					} //更新闪光
				}else{
					Toast.makeText(this,"正在通话中",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.waveViewCircle:
				AppLogs.PrintLog("zhaopei", "点击能量球关系");
				// A ball tap shows the mutual-follow hint; the flag flips each time.
				if(wavwCircleTextSwich){
					waveCircleBall_tip.setVisibility(View.VISIBLE);
					waveCircleBall_tip.setText("互相关注后才能呼叫对方");
					waveCircleBallTipInitAnimation();
					if(wavwCircleTextSwich){
						wavwCircleTextSwich = false;
					}else{
						wavwCircleTextSwich = true;
					}
				}else{
					waveCircleBall_tip.setVisibility(View.VISIBLE);
					waveCircleBall_tip.setText("互相关注后才能呼叫对方");
					waveCircleBallTipInitAnimation();
					if(wavwCircleTextSwich){
						wavwCircleTextSwich = false;
					}else{
						wavwCircleTextSwich = true;
					}
				}
				break;
			default:
				break;
		}
	}

	//获取好友详细信息
	private void getUserInfoDetail() {
		// Requests the friend's details as task 3, passing the friend id and the two location
		// values in index order 1 then 0.
		Double[] doubles = ApplicationBase.getLocation();
		GetUserInfoDetailAsynctask getUserInfoAsynctask = new GetUserInfoDetailAsynctask(this, 3);
		getUserInfoAsynctask.execute(new String[] { String.valueOf(friendId),
				String.valueOf(doubles[1]), String.valueOf(doubles[0]) });
	}

	/**
	 * 补球和亲密度动画
	 */
	private void showGiftFromResume() {
		// Plays friendliness gained while away, sent gifts first, and zeroes each sum.
		if(StringUtil.stringNotEmpty(friendId)){
			AppLogs.PrintAiliaoLog("======nums====="+ friendly);
			if (friendly > 0) {
				friendlyAnim(friendly);
				friendly = 0;
			}
			if (receiveFriendly > 0) {
				friendlyAnim(receiveFriendly);
				receiveFriendly = 0;

			}
		}
	}
	
	/**
	 * Shows a +N badge and then adds N to the friend's friendliness. DecimalFormat ".0" keeps one
	 * decimal and no leading zero, so 2.5 gives +2.5, 3 gives +3.0 and 0.5 gives +.5. The badge
	 * colour follows the current friendliness band.
	 */
	public void friendlyAnim(final float nums){
		DecimalFormat decimalFormat=new DecimalFormat(".0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
		String p=decimalFormat.format(nums);//format 返回的是字符串
		tv_add_friendly.setText("+"+p);
		tv_add_friendly.setVisibility(View.VISIBLE);
		if(Double.parseDouble(friendInfo.getFriendly()) > 100 && Double.parseDouble(friendInfo.getFriendly()) < 1000 ){
			tv_add_friendly.setTextColor(getResources().getColor(R.color.friendly_color_100));
		}else if(Double.parseDouble(friendInfo.getFriendly()) > 1000){
			tv_add_friendly.setTextColor(getResources().getColor(R.color.redTxt));
		}else{
			tv_add_friendly.setTextColor(getResources().getColor(R.color.white));
		}
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				tv_add_friendly.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				tv_add_friendly.setVisibility(View.GONE);
				// On animation end the new value is the old string plus nums as a float: "10.0"
				// plus 2.5 gives 12.5, which updates the title and friendInfo and recolours the
				// title by band.
				tv_title_friendly.setText(Function.getResourcesString(R.string.chating_friendly_text, String.valueOf((Float.parseFloat(friendInfo.getFriendly())+nums))));
				friendInfo.setFriendly(String.valueOf((Float.parseFloat(friendInfo.getFriendly())+nums)));
				if(Double.parseDouble(friendInfo.getFriendly()) > 100 && Double.parseDouble(friendInfo.getFriendly()) < 1000){
					SpannableStringBuilder builder = new SpannableStringBuilder(tv_title_friendly.getText().toString());
					ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.friendly_color_100));       
					builder.setSpan(Span, 4 , tv_title_friendly.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_title_friendly.setText(builder);
				}else if(Double.parseDouble(friendInfo.getFriendly()) > 1000){
					SpannableStringBuilder builder = new SpannableStringBuilder(tv_title_friendly.getText().toString());
					ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.redTxt));        
					builder.setSpan(Span, 4 , tv_title_friendly.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_title_friendly.setText(builder);
				}else{
					tv_title_friendly.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
		tv_add_friendly.startAnimation(anim);
	}
	
	/**
	 * 发送验证消息的请求
	 *
	 * @param userid
	 */
	private void inviteAuth(String userid) {
		// Asks the server to invite this user to verify the avatar; the request carries the user
		// id and a pwd field built from MD5 hashes of it, and a toast confirms errno 0. cancelable
		// keeps the request so onDestroy can cancel it.
		RequestParams params = new RequestParams("http://user.app.example/invite_avatar_verify.php");
		HttpNet.setXutilsParmes(params);
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("pwd", MyCrpty.MD5(MyCrpty.MD5(userid) + "PWD_SALT_PLACEHOLDER"));
		cancelable = x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if (StringUtil.stringNotEmpty(result)) {
					JSONObject object = OperateJson.ReadJsonString(result, false);
					if (object != null) {
						int code = object.optInt("errno");
						if (code == 0) {
							MyToast.SystemToast(NewChatActivity.this, "邀请成功", 0);
						}
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				HttpNet.setXutilsErrorHttpcode(ex);
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	
	private static String localFileNameOf(String msgId) {
		// Keeps only the last path segment of the id for the file name: "a/b/c" gives c.
		return new File(String.valueOf(msgId)).getName();
	}

	/**
	 * Incoming message from any sender. It may sound or vibrate first; then a message from the
	 * friend shown resets unread, refreshes distance and lists, plays a gift, redraws the call
	 * right, downloads voice or sends the read ack, is appended and scrolled to.
	 */
	@Override
	public void onMessage(final ChatMessage chatMessage) {
		//接受到消息就关闭请求超时动画
		waveCircleBall_tip0.clearAnimation();
		waveCircleBall_tip0.setVisibility(View.GONE);
		boolean isScreenOn = pm.isScreenOn();
		UserSet m_userSet = DB_UserSet.getUserInfoSet(ApplicationBase.userLoginInfo.getUserid());// 用户信息设置的类
		if (m_userSet == null) {
			m_userSet = new UserSet();
		}
		// Alerts only when the screen is on and the app is in front.
		if(isScreenOn && IICallService.iffront != 0){
			// The message sound plays only for the friend shown, with system sound setting 0 and
			// no engine call engaged; vibration needs the shake setting 1 and set2VibratorMode.
			if (m_userSet.m_system_sound == 0 && friendId.equals(chatMessage.getFromUserid())&& !Constants.m_pjSipHelper.isEngagedInCall()) {
				MyRing.mediaStart(this, R.raw.new_message, false);
			}
			if (m_userSet.m_shake == 1) {

				if (m_playCallVibrator == null) {

					m_playCallVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

				}


				if (m_playCallVibrator != null) {

					if (SharePreferenceHelp.getInstance(ApplicationBase.ctx).getBooleanValue("set2VibratorMode", false)) {

						m_playCallVibrator.vibrate(new long[] { 0, 1000 }, -1);

					}


				}

			}
		}

		// Messages from anyone else only get the alert above.
		if (friendId.equals(chatMessage.getFromUserid())) {
			
			getRecentMessageDao().updateNewNum(friendId, 0);
			
			if(distance == null){
				distance = "0.0";
			}
			getRecentMessageDao().updateDistance(friendId,distance.replace(">","").replace("<","").replaceAll("km",""));
			Intent intent2 = new Intent("yueliao.weiling.msg.refresh.chat.list");
    		sendBroadcast(intent2);
    		
    		Intent countIntent = new Intent("yueliao.weiling.msg.refresh.chatmessage.count");
		    sendBroadcast(countIntent);
			
			if(chatMessage.getCommType() == 6){
				// An unplayed gift plays only when this activity is on top; it is marked played at
				// once so doGiftAniCheck skips it.
				if(chatMessage.getLocalFileName().equals("unplay") && isTopActivity()){//礼物未播放 并且直接顶层
					chatMessage.setLocalFileName("played");
					mChatMessageDao.updataMessagepath(chatMessage.getMsgID(),"played");
					Gift gift = GiftPaser.paserToGift(chatMessage.getBody());
					// The gift's friendliness is animated now or summed into receiveFriendly while
					// paused.
					float receiveNum = Float.parseFloat(gift.getFriendly());
					if(receiveNum > 0){
						if(m_chatting){
							friendlyAnim(receiveNum);
							receiveFriendly = 0;
						}
						else{
							receiveFriendly += receiveNum;
						}
					}
					BoardCastManager.sendPlayGiftAnimationBroadcast(gift.getImage(),chatMessage.getFileLength()+"",2);
					
				}
			}
			// Non-call messages can change the call right, so the ball is redrawn for non-mutual
			// contacts.
			if(chatMessage.getCommType() != 3){
				if(relationShip != 1 && !fromMatch){
					callRight = callRightDao.getCallRight(friendId);
					AppLogs.PrintLog("zhaopei", "收到消息后的callRight:" + callRight);
					showWaveCicleByCallRight();
				}
			}
			
			// Voice: state 11 while downloading, then 5 with the local path, or 4 on failure; the
			// file is saved as AUDIO_PATH/<id>.amr.
			if (chatMessage.getCommType() == 2 ) {
						// 下载文件消息
				String downlaodUrl = HttpInterfaceUri.downChatImage(chatMessage.getBody());// 下载语音或者图片至本地的地址
				chatMessage.setState(11);
				getChatMessageDao().updataMessageState(chatMessage.getMsgID(), 11);
				FileDownloader fd = new FileDownloader(downlaodUrl, new FileDownloader.DownloaderCallback() {
					@Override
					public void downloadFailed(int errorCode) {
						chatMessage.setState(4);
						getChatMessageDao().updataMessageState(chatMessage.getMsgID(), 4);
						mAdapter.notifyDataSetChanged();
					}
					@Override
					public void downloading(int progress) {
					}
					@Override
					public void downloadComplete(String filePath) {
						chatMessage.setState(5);
						chatMessage.setLocalFileName(filePath);
						getChatMessageDao().updataMessageState(chatMessage.getMsgID(), 5, filePath);
						mAdapter.notifyDataSetChanged();
					}
				}, true);
				if (chatMessage.getCommType() == 2) {
					fd.setSavePath(FileManager.AUDIO_PATH + "/" + localFileNameOf(chatMessage.getMsgID()) + ".amr");// 文件本地保存的地址
				}
				if (chatMessage.getCommType() == 10) {
					fd.setSavePath(FileManager.AUDIO_PATH + "/" + localFileNameOf(chatMessage.getMsgID()) + ".mp4");// 文件本地保存的地址
				}
				fd.downFile();
			} else {
				// Other messages from this friend, except private image (9) and video (10), are
				// acked as read and stored as 6 at once.
				if(chatMessage.getFromUserid().equals(friendId) && chatMessage.getCommType() != 9 && chatMessage.getCommType() != 10){
					// 当消息来自好友并且类型不是9、10时才发送readack
					String jsonStr = ChatMessageManager.createMessageAckJson(chatMessage, loginUserid);
					ChatMessageManager.sendAckMessage("ReadMsg", jsonStr, friendId);
					AppLogs.PrintLog("zhaopei", "error 6");
					chatMessage.setState(6);
					getChatMessageDao().updataMessageState(chatMessage.getMsgID(), 6);
				}
			}
			mAdapter.getData().add(chatMessage);
			mAdapter.notifyDataSetChanged();
			
			//小花表情
			if(chatMessage.getCommType() == 5){
				scollListToTail(true);
	           	mList.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mAdapter.getData().get(mAdapter.getData().size()-1).isShowDate()){
		            	setFlowerLocation(screenWidth/2.0F, (float) (middleListHeight+ AppTool.dip2px(NewChatActivity.this, 15)/2));
					}else{
						setFlowerLocation(screenWidth/2.0F, (float) (middleListHeight));
					}
					curFlowerAnimationMsgId = chatMessage.getMsgID();
					curFlowerAnimationing = true;
					mAdapter.notifyDataSetChanged();
				}
	        }, 100);
			}else{
				scollListToTail(false);
			}
			
			// Also broadcasts a refresh for this friend's row.
			Intent intent = new Intent("yueliao.weiling.msg.refresh.chat.list.by.userid");
			intent.putExtra("userid",friendId);
    		sendBroadcast(intent);
			
			if(chatMessage.getCommType() == 9){
				// Private images are preloaded through ImageLoader.
				String path = HttpInterfaceUri.downChatImage(chatMessage.getBody());
				ImageLoader.getInstance().loadImage(path,userRoundOptions,null);
			}
		}

		
	}
	/**
	 * Applies a receipt: state -1 is ignored; otherwise the first listed message with the same id
	 * takes the state and the list refreshes.
	 */
	@Override
	public void onMessageStatus(final String fromUserid, final String toUserid,final String msgID, final int ack, final int state) {
		super.onMessageStatus(fromUserid, toUserid, msgID, ack, state);
		if( mAdapter.getData() == null || state == -1 )
			return;
		for(ChatMessage cm : mAdapter.getData()){
			if(StringUtil.stringEmpty(cm.getMsgID()))
				continue;
			if (cm.getMsgID().equals(msgID)) {
				AppLogs.PrintLog("zhaopei", "error 1");
				cm.setState(state);
				mAdapter.notifyDataSetChanged();
				AppLogs.PrintLog("zhaopei", "getMessgeContact()实验终点");
				break;
			}
		}
	}
	/**
	 * Read receipt from the friend: the matching message gets ack 1 and the time; a video also
	 * becomes state 6 in memory and the DAO.
	 */
	@Override
	public void onReadMessage(final String msgID) {
		if (mAdapter.getData() == null)
			return;
		for (ChatMessage cm : mAdapter.getData()) {
			if (StringUtil.stringEmpty(cm.getMsgID()))
				continue;
			if (cm.getMsgID().equals(msgID)) {
				if(cm.getCommType() == 10) {
					cm.setState(6);
					mChatMessageDao.updataMessageState(cm.getMsgID(), 6);
				}
				cm.setAck(1);
				cm.setAckTime(System.currentTimeMillis());
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> data) {// 任务开始前执行的方法

	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> data) {// 执行耗时操作

	}

	/**
	 * Results of async tasks by id: 3 details, 2 blacklist, 1 report, 9 voice unlock, 10 truth
	 * question; 11 is left empty.
	 */
	@Override
	public void doAfterAscTask(final int taskID, Map<String, Object> data) { // 执行完耗时操作后的操作

		if (taskID == 3) {
			
			// Details replace friendInfo and distance, update the stored distance and refresh
			// title, friendliness colour, call control, avatar and the adapter's friend style.
			UserInfo info = (UserInfo) data.get("userInfo");
			if (info != null) {
				friendInfo = info;
				distance = info.getDistance();
				if(distance == null){
					distance = "0.0";
				}
				AppLogs.PrintLog("zhaopei", "distance:"+distance);
				getRecentMessageDao().updateDistance(friendId,distance.replace(">","").replace("<","").replaceAll("km",""));
				Intent intent = new Intent("yueliao.weiling.msg.refresh.chat.list");
	    		sendBroadcast(intent);
				if(StringUtil.stringNotEmpty(friendInfo.getFriendly())){
					tv_title_friendly.setText(Function.getResourcesString(R.string.chating_friendly_text, friendInfo.getFriendly()));
					if(Double.parseDouble(friendInfo.getFriendly()) > 100 && Double.parseDouble(friendInfo.getFriendly()) < 1000){
						SpannableStringBuilder builder = new SpannableStringBuilder(tv_title_friendly.getText().toString());
						ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.friendly_color_100));       
						builder.setSpan(Span, 4 , tv_title_friendly.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_title_friendly.setText(builder);
					}else if(Double.parseDouble(friendInfo.getFriendly()) > 1000){
						SpannableStringBuilder builder = new SpannableStringBuilder(tv_title_friendly.getText().toString());
						ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.redTxt));        
						builder.setSpan(Span, 4 , tv_title_friendly.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_title_friendly.setText(builder);
					}else{
						tv_title_friendly.setTextColor(getResources().getColor(R.color.white));
					}
				}
				friendShowName = info.getNickname();
				if(fromMatch){
					if(UserConstants.getchatMode() && !isShowTruthHear && !isOldFriend)
						tv_title1.setText("有缘人");
					else
						tv_title1.setText(friendShowName);
				}else
					tv_title1.setText(friendShowName);
				tv_title2.setText(distance);

				relationShip = StringUtil.cInt(friendInfo.getAllow_call());
				AppLogs.PrintLog("zhaopei", "friendInfo.getGoldcoin():"+ StringUtil.cInt(friendInfo.getGoldcoin()));
				if (relationShip == 1 || fromMatch) {
					waveCircleBall_tip.setVisibility(View.GONE);
					 waveCircleBall_tip0.clearAnimation();
					 waveCircleBall_tip0.setVisibility(View.GONE);
					btn_call.setVisibility(View.VISIBLE);
					waveViewCircle.setVisibility(View.GONE);
				} else {
					showWaveCicleByCallRight();
				}
				
				setUserImage();
				mAdapter.setFriendInfo(friendInfo);//设置好友信息
				mAdapter.setOtherMsgStyle(friendInfo.getMsg_style());//设置对方消息样式
				mAdapter.notifyDataSetChanged();

			}
		} 
		else if (taskID == 2) {
			// A successful blacklist stores the user with the current time and closes the screen.
			boolean suc = (Boolean) data.get("suc");
			if (suc) {
				biz.addBlackUser(friendId, dateFormat.format(new Date()));
				MyToast.SystemToast(this, "拉黑成功", 0);
				finish();
			}
		}else if(taskID == 1){
			// Report errno 0 confirms; 103 shows the server's content text.
			String reportResult = (String) data.get("result");
			
			try {
				if (!StringUtil.stringEmpty(reportResult)) {
					JSONObject jsonRoot = OperateJson.ReadJsonString(reportResult, false);
					if (jsonRoot != null && jsonRoot.has("errno")) {
						int	errno = jsonRoot.getInt("errno");
						if(errno == 0){
							MyToast.SystemToast(this, "举报成功", 0);
						}else if(errno == 103){
							if(jsonRoot.has("content")){
								MyToast.SystemToast(this, jsonRoot.getString("content"), 0);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if(taskID == 9){
			// Unlock errno 0 stores an unlocked config ("true", "1"), reloads it and clears the
			// adapter's locked set; 619 opens the recharge prompt; other codes toast.
			toast1.dismiss();
			int errno = (Integer) data.get("errno");
			if (errno == 0) {// 解锁成功: 记下, 对方的语音都能听了
				UserConfigDao.getInstance(loginUserid).addUserMsgUnlockConfig(friendId, "true", "1");
				userMsgConfig = new UserConfigBiz().checkUserUnlockConfig(friendId);
				mAdapter.needLockMessage.clear();
				mAdapter.notifyDataSetChanged();
			} else if (errno == 619) {
				Intent alertIntent = new Intent(NewChatActivity.this, AlertDialogActivity.class);
				alertIntent.putExtra("from", "newChat");
				alertIntent.putExtra("title", "金币余额不足");
				alertIntent.putExtra("content", "无法解锁秘密语音，请充值金币");
				alertIntent.putExtra("ok_text", "去充值");
				alertIntent.putExtra("cancel_text", "取消");
				startActivity(alertIntent);
			} else {
				MyToastUtil.getInstance().showToastOnButtom("解锁失败，请稍后再试");
			}
		}else if(taskID == 11){
			
		}else if(taskID == 10){
			// Question errno 0 sends the raw question JSON as a truth message (11); 619 prompts
			// recharge; other errors show the server content.
			reqQuestionResult = false;
			String question = (String) data.get("result");
			QuestionMessageEntity entity = new ParseServerInfo().parseQuestion(question);
			if(entity.getErrno() == 0){
				sendMessage(question,11,"",0);
			}else if(entity.getErrno() == 619){
				Intent alertIntent = new Intent(NewChatActivity.this,AlertDialogActivity.class);
        		alertIntent.putExtra("from", "newChat");
        		alertIntent.putExtra("title", "金币余额不足");
        		alertIntent.putExtra("content", "无法发起私密话，请充值金币");
        		alertIntent.putExtra("ok_text", "去充值");
        		alertIntent.putExtra("cancel_text", "取消");
        		startActivity(alertIntent);
			}else{
				MyToastUtil.getInstance().showToastOnButtom(entity.getContent());
			}
		}
	}

	public void moveItemToMiddle(final LinearLayout linearlayout, final ChatMessage item) {
		// Scrolls a tapped item's centre to the list middle in 300 ms, 30 ms later: an item
		// spanning 900 to 1100 px with a 600 px middle scrolls by 400 px.
		final int listMiddleHeight = middleListHeight;
		final int itemMiddleHeight = linearlayout.getTop() + (linearlayout.getBottom() - linearlayout.getTop()) / 2;

		if (listMiddleHeight != linearlayout.getBottom() - linearlayout.getHeight() / 2)
			mList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mList.smoothScrollBy(itemMiddleHeight - listMiddleHeight, 300);
                }
            }, 30);

	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> reqParam) {
	}

	/**
	 * Scrolls by half a line for each end position and a full line for each position between them.
	 * Each step's height is lineHeight or minLineHeight, chosen by whether the message at that
	 * step shows a date. For example, itemcount 2 with lineHeight 120 gives 60 + 120 + 60
	 * = 240 px.
	 */
	public void moveItemToMiddle2(final int startPosition, final int itemcount) {

		mList.postDelayed( new Runnable() {
            public void run() {
                int distant = 0;

                // Positions are adapter data indexes from startPosition to startPosition +
                // itemcount inclusive.
                for (int k = startPosition; k <= (startPosition + itemcount); k++) {
                    ChatMessage cm = mAdapter.getData().get(k);
                    if (k == startPosition || k == (startPosition + itemcount)) {
                        if (cm.isShowDate())
                            distant += lineHeight / 2;
                        else
                            distant += minLineHeight / 2;
                    } else {
                        if (cm.isShowDate())
                            distant += lineHeight;
                        else
                            distant += minLineHeight;
                    }
                }
                mList.smoothScrollBy(distant, 300);

            }
        }, 100);

	}

	@Override
	public void doUIAction(int actionID, Map data) {
		// Adapter actions; the ids match the UI_CALLBACK constants.
		if (actionID == 8) { // 长按删除/重发消息
			int position = (Integer) data.get("position");
			ChatMessage cm = mAdapter.getData().get(position);
			showItemLongClickDialog(cm);
		} else if (actionID == 9) {
			// 点击阅后即焚图片

			UserReceivePrivateImage recImage = friendInfo.getReceive_private_image();
			// Opening a private image needs friendliness at or above the receive_private_image
			// threshold; below it the send-gift prompt opens.
			if (recImage != null && Float.parseFloat(friendInfo.getFriendly()) < Float.parseFloat(recImage.getStatus())) {

				Intent intent = new Intent(this, AlertDialogActivity.class);
				intent.putExtra("from", "newChat_buyvip");
				intent.putExtra("title", "温馨提示");
				intent.putExtra("content", recImage.getContent());
				intent.putExtra("ok_text", "送礼物");
				intent.putExtra("userid", friendId);
				intent.putExtra("cancel_text", "取消");
				startActivity(intent);
			} else {
				final ChatMessage item = (ChatMessage) data.get("item");

				// The first open sets ack 1 in memory and the DAO.
				if (item.getAck() == 0) {
					item.setAck(1);
					ChatMessageDao mChatMessageDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
					mChatMessageDao.updataMessageack(item.getMsgID(), 1);
					mAdapter.notifyDataSetChanged();
				}

				String imageUri = HttpInterfaceUri.downChatImage(item.getBody());
				private_image.setVisibility(View.VISIBLE);
				private_image_black_bg.setVisibility(View.VISIBLE);
				// The overlay stays while the finger is down; dispatchTouchEvent hides it on
				// release.
				private_image_pressed = true;


				ImageLoader.getInstance().loadImage(imageUri, userRoundOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						private_image_progress.setVisibility(View.VISIBLE);
						Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(NewChatActivity.this, R.anim.wait_animation);
						private_image_progress.startAnimation(hyperspaceJumpAnimation);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						private_image_progress.setVisibility(View.GONE);
						private_image_progress.clearAnimation();
						private_image.setImageResource(R.drawable.ms_common_def_header);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						private_image_progress.setVisibility(View.GONE);
						private_image_progress.clearAnimation();
						private_image.setImageBitmap(arg2);

						// The destroy countdown starts once per message id after the image loads;
						// privateMessageMap holds it until the thread removes itself.
						if (privateMessageMap.get(item.getMsgID()) == null) {
							PrivateMessageDestroyThread privateMessageDestroyThread = new PrivateMessageDestroyThread(
									item.getMsgID());
							privateMessageDestroyThread.start();
							privateMessageMap.put(item.getMsgID(), privateMessageDestroyThread);
						}

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						private_image_progress.setVisibility(View.GONE);
						private_image_progress.clearAnimation();
						private_image.setImageResource(R.drawable.ms_common_def_header);

					}
				});


			}

		} else if (actionID == 6) { // 重发
			ChatMessage chatMessage = (ChatMessage) data.get("chatMessage");
			reSendOperate(chatMessage);
		} else if (actionID == 1) { // 单击消息气泡

			LinearLayout linearlayout = (LinearLayout) data.get("linearlayout");

			final ChatMessage item = (ChatMessage) data.get("item");

			// Taps centre the bubble except for images, video and long text.
			if (item.getCommType() != 1 && item.getCommType() != 10 && item.getCommType() != 7)
				moveItemToMiddle(linearlayout, item);

			if (item.getCommType() == 1) { // 单击图片

				if (StringUtil.stringEmpty(item.getBody()) && StringUtil.stringEmpty(item.getLocalFileName())) {
					// 跳过
				} else {
					Intent intent = new Intent(this, PhotosActivity.class);

					// Image gallery: every image message in order becomes a page, with local files
					// as "file:/" plus path and others as the download URL. For [text, image A,
					// voice, image B], tapping B gives pages A and B, page index 1, and m_ord 1
					// and 3.
					int curretPage = -1;
					UserPhotos photos = new UserPhotos();
					DragUserAlbumInfo albumInfo = null;
					ArrayList<DragUserAlbumInfo> albumInfos = new ArrayList<DragUserAlbumInfo>();

					int realOrder = 0;
					String path = "";

					for (int i = 0; i < mAdapter.getData().size(); i++) {
						if (mAdapter.getData().get(i).getCommType() == 1) {
							if (item.getMsgID() != null && mAdapter.getData().get(i).getMsgID() != null && item.getMsgID().equals(mAdapter.getData().get(i).getMsgID())) {
								curretPage = realOrder;
							}
							albumInfo = new DragUserAlbumInfo();
							if (StringUtil.stringEmpty(mAdapter.getData().get(i).getLocalFileName())) {
								path = HttpInterfaceUri.downChatImage(mAdapter.getData().get(i).getBody());
							} else {
								path = "file:/" + mAdapter.getData().get(i).getLocalFileName();
							}
							albumInfo.m_icoNetWorkUrl = path;
							albumInfo.m_id = 0;
							albumInfo.m_imageNetWorkUrl = path;
							albumInfo.m_myPraiseCount = 0;
							albumInfo.m_myTreadCount = 0;
							albumInfo.m_ord = i;
							albumInfo.m_praiseCount = 0;
							albumInfo.status = "1";
							albumInfos.add(albumInfo);
							realOrder++;
						}
					}

					photos.setAlbumInfos(albumInfos);
					intent.putExtra("userPhotos", photos);
					intent.putExtra("userid", friendId);
					intent.putExtra("userNickname", friendInfo.getNickname());
					intent.putExtra("curretPage", curretPage);
					intent.putExtra("isFromHead", false);
					intent.putExtra("isFromPhotos", false);
					intent.putExtra("fromMessageList",true);
					startActivity(intent);
				}

			} else if (item.getCommType() == 10) {
				// 单击播放视频

				UserReceiveVideo recVideo = friendInfo.getReceive_video();
				// Watching a video needs friendliness at or above receive_video; received videos
				// play from their URL and sent ones play the local file.
				if (recVideo != null && Float.parseFloat(friendInfo.getFriendly()) < Float.parseFloat(recVideo.getStatus())) {
					Intent intent = new Intent(this, AlertDialogActivity.class);
					intent.putExtra("from", "newChat_buyvip");
					intent.putExtra("title", "温馨提示");
					intent.putExtra("content", recVideo.getContent());
					intent.putExtra("userid", friendId);
					intent.putExtra("ok_text", "送礼物");
					intent.putExtra("cancel_text", "取消");
					startActivity(intent);
				} else if (item.getFromUserid().equals(friendId)) {
					ActivityJumper.jumpToPlayVideoActiviy(this, HttpInterfaceUri.downChatImage(item.getBody()), item.getMsgID());
				} else {
					ActivityJumper.jumpToPlayVideoActiviy(this, item.getLocalFileName(), item.getMsgID());
				}
			} else if (item.getCommType() == 5) { // 重新播动画
				// A flower replays only when no flower animation runs.
				if (!curFlowerAnimationing) {
					AppLogs.PrintLog("chatdebug", "开始重播送花动画!");
					if (item.isShowDate()) {
						AppLogs.PrintLog("chatdebugx", "item.isShowDate()");
						setFlowerLocation(screenWidth / 2.0f, (float) (middleListHeight + AppTool.dip2px(this, 15.0f) / 2));
					} else {
						setFlowerLocation(screenWidth / 2.0f, (float) middleListHeight);
					}

					curFlowerAnimationMsgId = item.getMsgID();
					curFlowerAnimationing = true;

					mAdapter.notifyDataSetChanged();
				}
			} else if (item.getCommType() == 3) { // 一键去电

				// Tapping a call record redials when no call is tracked, like the call button.
				if (StringUtil.stringEmpty(curCallingMsgId)) {
					waveCircleBall_tip.clearAnimation();
					waveCircleBall_tip.setVisibility(View.GONE);

					waveCircleBall_tip0.clearAnimation();
					waveCircleBall_tip0.setVisibility(View.GONE);

					callOut();

					if (relationShip == 1 || fromMatch) {

					} else {
						callRightDao.updateIfFlicked(friendId, 0);
					}

				} else {
					Toast.makeText(this, "正在通话中", Toast.LENGTH_SHORT).show();
				}
			} else if (item.getCommType() == 6) { // 点击了礼物消息

				// Gift details open as type 3 with the count for received gifts and as type 2 for
				// sent ones.
				if (item.getFromUserid().equals(friendId)) { // 收到的礼物
					Gift gift = GiftPaser.paserToGift(item.getBody());

					Intent intent = new Intent(this, GiftDetailActivity.class);
					intent.putExtra("gift", gift);
					intent.putExtra("type", 3);
					intent.putExtra("receiver_id", friendId);
					intent.putExtra("gift_total", (int) item.getFileLength());
					startActivity(intent);
				} else {
					Gift gift = GiftPaser.paserToGift(item.getBody());

					Intent intent = new Intent(this, GiftDetailActivity.class);
					intent.putExtra("gift", gift);
					intent.putExtra("type", 2);
					intent.putExtra("receiver_id", friendId);
					startActivity(intent);
				}

			}
		} else if (actionID == 2) { // 送花

			// One flower send per call message: the same sendFlowerCallMsgId is ignored the second
			// time. The count is stored on the call message and sent as the body of a type 5
			// message.
			synchronized (sendFlowerLock) {
				String sendFlowerCallMsgId = (String) data.get("sendFlowerCallMsgId");

				if (lastSendFlowerMsgId.equals(sendFlowerCallMsgId))
					return;
				lastSendFlowerMsgId = sendFlowerCallMsgId;

				String filename = "";
				int flowerNumber = (Integer) data.get("flowerNumber");

				startMusic(39);

				mAdapter.getChatMessageByMsgId(sendFlowerCallMsgId).setFlowerNumber(flowerNumber);

				mChatMessageDao.updataMessageFlowersNumber(sendFlowerCallMsgId, flowerNumber);

				mAdapter.notifyDataSetChanged();

				sendMessage(flowerNumber + "", 5, filename, 0l);
			}

		} else if (actionID == 3) { // 点击了送花
			startMusic(38);
		} else if (actionID == 7) { // 收到鲜花动画需要播放

			synchronized (START_FALL_FLOWER_ANIMATION_LOCK) {
				// Falling flowers play at most once per 1.5 s across instances, since the time and
				// lock are static.
				if (System.currentTimeMillis() - LAST_START_FALL_FLOWER_ANIMATION_TIME > 1500) {
					int num = (Integer) data.get("num");

					doFallFlower(num);

					LAST_START_FALL_FLOWER_ANIMATION_TIME = System.currentTimeMillis();
				} else {
					AppLogs.PrintLog("chatdebug", "阻止重复送花动画一次");
				}
			}

		} else if (actionID == 12) {// 点击了选项
			ChatMessage item = (ChatMessage) data.get("item");
			int answer = (Integer) data.get("answer");

			// Answer option: the question text in the body is replaced by 问：question\n答：answer,
			// where \n stays a backslash-n escape inside the JSON text, and "answer" is replaced
			// by "null". The answer is also reported, the question recorded as answered and the
			// map saved as JSON.
			QuestionMessageEntity messageEntity = new ParseServerInfo().parseQuestion(item.getBody());

			String answerString = item
					.getBody()
					.replace(
							messageEntity.getQuestion().getQcontent(),
							"问：" + messageEntity.getQuestion().getQcontent() + "\\n"
									+ "答：" + messageEntity.getAnswer().get(answer).getAcontent())
									.replace("answer", "null");
			getTruthQuestionAnswer(messageEntity.getQaid(), messageEntity.getAnswer().get(answer).getAid());
			UserConstants.questionAsAnswer.put(messageEntity.getQaid(), true);
			sendMessage(answerString, 11, "", 0l);
			AppData.setStringData("questionAnswer", new Gson().toJson(UserConstants.questionAsAnswer));
		}
	}

	private void closePrivateImageView() {
		// Hides the black background at once and hides the image when the closing animation ends.
		private_image_black_bg.setVisibility(View.GONE);

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_scale_rotate_privateimage);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				private_image_progress.setVisibility(View.GONE);
				private_image_progress.clearAnimation();
				private_image.setVisibility(View.GONE);
				private_image_black_bg.setVisibility(View.GONE);

			}
		});
		private_image.setAnimation(anim);
	}

	/** 按花的数量选择花的颜色并播放下落动画 */
	private void doFallFlower(int number) {
		// Colour by count: below 3 orange, 3 or 4 red, 5 or more gold.
		AppLogs.PrintLog("chatdebug", "doFallFlower()");
		if (number < 3) {
			flower0.setImageResource(R.drawable.ms_lt_rose_orange);
			fallFlowers0(true);
		} else if (number == 3 || number == 4) {
			flower0.setImageResource(R.drawable.ms_lt_rose_red);
			fallFlowers0(true);
		} else {
			flower0.setImageResource(R.drawable.ms_lt_rose_gold);
			fallFlowers0(true);
		}
	}

	/**
	 * Starts the fall 400 ms later and hides the flower at the end. With refreshListview the
	 * current flower message id is cleared and curFlowerAnimationing stays true another 1000 ms,
	 * so a replay tap waits that long.
	 */
	public void fallFlowers0(final boolean refreshListview) {
		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.fall_follows0);

		flower0.postDelayed(new Runnable() {
            @Override
            public void run() {
                flower0.startAnimation(anim);
            }
        }, 400);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				flower0.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				flower0.setVisibility(View.INVISIBLE);
				if (refreshListview) {
					curFlowerAnimationMsgId = "";
					flower0.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            curFlowerAnimationing = false;
                        }
                    }, 1000);
					mAdapter.notifyDataSetChanged();

				}
				flower0.clearAnimation();
			}
		});
	}

	private void reSendOperate(ChatMessage misinfo) {
		// Resending needs a network; the message goes back to state 0 and through
		// sendMsgByChatMessage as a resend, which rewrites its state instead of adding a row.
		if (NetState.CheckNetConnection()) {
			misinfo.setState(0);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			sendMsgByChatMessage(misinfo, true);
		} else {
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
		}
	}
    /**
     * Title menu: invite to verify (only when the avatar is not verified), details, clear history,
     * report and blacklist; in match chat mode details and invite wait for the reveal or an old
     * friend.
     */
    private void showRightMoreOperate() {
        ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>(6);
        longMenuList.clear();
        DialogsMenuItemInfo gminfo2 = new DialogsMenuItemInfo(4, "查看资料");
        DialogsMenuItemInfo gminfo3 = new DialogsMenuItemInfo(7, "清空聊天记录");
        DialogsMenuItemInfo gminfo4 = new DialogsMenuItemInfo(5, "举报");
        DialogsMenuItemInfo gminfo5 = new DialogsMenuItemInfo(6, "拉黑");
        if (friendInfo != null && !friendInfo.getAvatar_verify().equals("1")) {
            DialogsMenuItemInfo gminfo6 = new DialogsMenuItemInfo(8, "邀请对方认证");
            longMenuList.add(gminfo6);
        }
        longMenuList.add(gminfo2);
        longMenuList.add(gminfo3);
        longMenuList.add(gminfo4);
        longMenuList.add(gminfo5);
        CustomizeDialogMenu gmlist = new CustomizeDialogMenu(NewChatActivity.this);
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.setItems(longMenuList, false);

        gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
            @Override
            public void CallBack(int MenuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
                switch (MenuId) {

                    case 4:
                        //查看资料
                        if (fromMatch && UserConstants.getchatMode()) {
                            if (isShowTruthHear || isOldFriend) {
                                Intent i = new Intent(NewChatActivity.this, UserInfoDetailActivity.class);
                                i.putExtra("userid", friendId);
                                startActivity(i);
                                thisDiaLogs.dismiss();
                            } else {
                                MyToastUtil.getInstance().showToastOnCenter("通话超过" + callTimeUnlock() + "分钟才能查看资料");
                            }
                        } else {
                            Intent i = new Intent(NewChatActivity.this, UserInfoDetailActivity.class);
                            i.putExtra("userid", friendId);
                            startActivity(i);
                            thisDiaLogs.dismiss();
                        }
                        break;
                    case 7:
                        //清空聊天记录
                        clearAllList();
                        thisDiaLogs.dismiss();
                        break;
                    case 5:
                        //举报此人
                        YouMengTools.setUMeng(36);
                        showReportDialog();
                        thisDiaLogs.dismiss();
                        break;
                    case 6:
                        //拉黑
                        YouMengTools.setUMeng(37);
                        showSecondHintDialog();
                        thisDiaLogs.dismiss();
                        break;

                    case 8:
                        //邀请对方认证
                        if (fromMatch && UserConstants.getchatMode()) {
                            if (isShowTruthHear || isOldFriend) {
                                thisDiaLogs.dismiss();
                                inviteAuth(friendId);
                            } else {
                                MyToastUtil.getInstance().showToastOnCenter("通话超过" + callTimeUnlock() + "分钟才能邀请认证");
                            }
                        } else {
                            thisDiaLogs.dismiss();
                            inviteAuth(friendId);
                        }

                        break;
                }
            }
        });
        gmlist.show();
    }

    /**
     * 显示举报 Dialog
     */
    public void showReportDialog() {

        // Report reasons 1 to 5 become reportType and open the report description screen for this
        // friend; without a network only a toast shows.
        CustomizeDialogMenu customizeHeadpicMenu = new CustomizeDialogMenu(NewChatActivity.this);
        List<DialogsMenuItemInfo> items = new ArrayList<DialogsMenuItemInfo>();
        DialogsMenuItemInfo dialogsMenuItemInfo1 = new DialogsMenuItemInfo(1, "恶意骚扰");
        DialogsMenuItemInfo dialogsMenuItemInfo2 = new DialogsMenuItemInfo(2, "色情信息");
        DialogsMenuItemInfo dialogsMenuItemInfo3 = new DialogsMenuItemInfo(3, "性别不符");
        DialogsMenuItemInfo dialogsMenuItemInfo4 = new DialogsMenuItemInfo(4, "垃圾广告");
        DialogsMenuItemInfo dialogsMenuItemInfo5 = new DialogsMenuItemInfo(5, "盗用他人资料");
        items.add(dialogsMenuItemInfo1);
        items.add(dialogsMenuItemInfo2);
        items.add(dialogsMenuItemInfo3);
        items.add(dialogsMenuItemInfo4);
        items.add(dialogsMenuItemInfo5);
        customizeHeadpicMenu.setItems(items, false);
        customizeHeadpicMenu.setTitle("选择举报的原因");
        customizeHeadpicMenu.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {

            @Override
            public void CallBack(int menuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
                Intent intent = new Intent(NewChatActivity.this, ReportPhotosDescAcivity.class);
                if (NetState.CheckNetConnection() == false) {
                    MyToast.SystemToast(NewChatActivity.this, "网络异常，请检查网络", 1);
                } else {
                    switch (menuId) {
                        case 1:
                            reportType = 1;
                            intent.putExtra("userid", friendId);
                            intent.putExtra("reportType", reportType);
                            startActivity(intent);
                            break;

                        case 2:
                            reportType = 2;
                            intent.putExtra("userid", friendId);
                            intent.putExtra("reportType", reportType);
                            startActivity(intent);
                            break;

                        case 3:
                            reportType = 3;
                            intent.putExtra("userid", friendId);
                            intent.putExtra("reportType", reportType);
                            startActivity(intent);
                            break;

                        case 4:
                            reportType = 4;
                            intent.putExtra("userid", friendId);
                            intent.putExtra("reportType", reportType);
                            startActivity(intent);
                            break;
                        case 5:
                            reportType = 5;
                            intent.putExtra("userid", friendId);
                            intent.putExtra("reportType", reportType);
                            startActivity(intent);
                            break;

                    }

                }
            }
        });

        customizeHeadpicMenu.show();
    }

    public void clearAllList() {
        // With no call tracked, deletes every message with this friend, clears the recent preview
        // and the list. During a call the call message survives: the DAO deletes every other id,
        // and in the list a connected call (removedTarget set) leaves it empty because the message
        // is held aside, otherwise only the last item stays.
        if (curCallingMsgId.equals("")) {// 不需要保留移动标记位置上的消息
            if (mChatMessageDao != null) {
                mChatMessageDao.delAllMessage(friendId);
            }
            getRecentMessageDao().delContent(friendId);
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();
            Intent i = new Intent("yueliao.weiling.msg.refresh.chat.list");
            sendBroadcast(i);
        } else {
            // 需留一条消息。所以删除指定消息时局部刷新
            if (removedTarget != null) {
                mAdapter.getData().clear();
                mAdapter.notifyDataSetChanged();
            } else {
                ChatMessage cm = mAdapter.getData().get(mAdapter.getData().size() - 1);
                mAdapter.getData().clear();
                mAdapter.getData().add(cm);
                mAdapter.notifyDataSetChanged();
            }
            mChatMessageDao.delNotThisMsgId(curCallingMsgId);

        }
    }

    /**
     * 显示拉黑确认 Dialog
     */
    public void showSecondHintDialog() {
        // Confirm runs DelFriendAsynctask for this friend; cancel does nothing.
        final CustomizeDialogs dialoge = new CustomizeDialogs(NewChatActivity.this);
        dialoge.setTitle("确定要拉黑TA吗?");
        dialoge.setMessage("拉黑后你将不再收到对方的消息和呼叫，且在好友列表互相看不到对方");
        dialoge.setCancelable(true);
        dialoge.setButtonText("确认", "取消", null);
        dialoge.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {

            @Override
            public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
                if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
                    new DelFriendAsynctask(NewChatActivity.this).execute(friendId);
                } else if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {

                }
            }
        });
        dialoge.show();
    }

    @Override
    protected void onDestroy() {
        // Releases call and playback resources, unregisters the receiver, resets static state
        // (instance, fromNotify, call id), saves the draft and clears the list; a matched callee
        // starts matching again.
        super.onDestroy();
        WeihuaInterface.setMessageCallback(null);
        MyWakeLockManager.getInstance().releaseProximityWakeLock();
        MyWakeLockManager.getInstance().setDistanceListener(null);
        unRegisterHearset();
        setSpeakOn(true);
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        if (cancelable != null) {
            cancelable.cancel();
            cancelable = null;
        }
        unregisterReceiver(broadcastReceiver);
        newChatActivity = null;
        fromNotify = false;
        curCallingMsgId = "";
        NotifyUtil.cancelNotify(261);
        mAdapter.destroyBitmap();
        // The draft is saved before the list is cleared, because an empty draft makes saveDraft
        // rebuild the recent entry from the list.
        saveDraft();
        mAdapter.getData().clear();
        if (fromMatch && isCalled) {
            new StartMatchingAsyncTask(NewChatActivity.this).execute("1", "1");
        }
    }

    private void saveDraft() {
        UserBehaviorDao userBehaviorDao = new UserBehaviorDao(DBManager.getInstant().getUserDb(loginUserid),this);
        UserBehavior userBehavior = new UserBehavior();
        userBehavior.setToUserId(friendId);
        // Input way is 1 when the text panel is visible and 0 otherwise; a non-empty draft becomes
        // the recent preview and an empty one restores the last message.
        userBehavior.setInputWay(mEditTextPanel.getVisibility() == View.VISIBLE ? 1 : 0);
        userBehavior.setDraft(mEditText.getText().toString());
        userBehaviorDao.update(userBehavior);
        if(! StringUtil.stringEmpty(mEditText.getText().toString()) ){
            addCaogaoToRcent(mEditText.getText().toString());
        }else{
            backRcentMessage();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes, in order, the video recorder, then an open panel, then the screen.
                // Volume keys stop the ring and vibration; volume up returns false without the
                // default handling, and volume down falls into it.
                Fragment smallVideoRecorderFragment = getSmallVideoRecorderFragment();
                if (smallVideoRecorderFragment != null && smallVideoRecorderFragment.isAdded()) {
                    removeSmallVideoRecorderFragment();
                } else if (mRootView.isAutoViewShowing()) {
                    resetEditPanel();
                } else {
                    finish();
                    result = true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                stopPlay();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                stopPlay();
                // falls through to the default key handling
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void finish() {
        // During a call, leaving asks first: the ok slot (keep chatting) dismisses, and the cancel
        // slot ends the call, through waitToFinish for an unanswered incoming call (state 12) or
        // hang-up plus waitToFinish3(16) otherwise, then stops playback and closes. Without a call
        // it stops playback and closes.
        if (!curCallingMsgId.equals("")) {
            final CustomizeDialogs dialoge = new CustomizeDialogs(NewChatActivity.this);
            dialoge.setTitle("通话正在进行");
            dialoge.setMessage("退出将会导致当前通话结束,确定要退出吗?");
            dialoge.setCancelable(true);
            dialoge.setButtonText("再聊聊", "结束并返回", null);
            dialoge.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
                @Override
                public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
                    if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
                        dialoge.dismiss();
                    } else if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {
                        if (mAdapter.getChatMessageByMsgId(curCallingMsgId) != null
                                && mAdapter.getChatMessageByMsgId(curCallingMsgId).getState() == 12) {
                            waitToFinish();
                            if (fromMatch) {
                                BoardCastManager.userMatchTipsBroad("");
                                resetFromMatch();
                            }
                        } else {
                            WeihuaInterface.endCall();
                            waitToFinish3(16);
                            if (fromMatch) {
                                BoardCastManager.userMatchTipsBroad("");
                            }
                        }
                        stopPlayMessage();
                        m_playing = false;
                        WeihuaInterface.setMicMute(false);
                        stopPlay();
                        MyWakeLockManager.getInstance().releaseProximityWakeLock();
                        NewChatActivity.super.finish();


                    }
                }
            });
            dialoge.show();
        } else {
            stopPlayMessage();
            m_playing = false;
            stopPlay();
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Camera results (1, 4) and album picks (2, 5) go to the
        // cropper with request 3 or 6; crop results decode the temp file, save it, collapse the
        // panel and, 250 ms later, send it as an image (3) or private image (6).
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 1) {
                try {
                    startPhotoZoom(Uri.fromFile(new File(mCamerHeaderPath)), 3);
                } catch (Exception e) {

                }
            } else if (requestCode == 4) {
                try {
                    startPhotoZoom(Uri.fromFile(new File(mCamerHeaderPath)), 6);
                } catch (Exception e) {

                }
            } else if (requestCode == 3 || requestCode == 6) {
                if (data == null) {
                    return;
                }
                try {
                    Uri uri = Uri.fromFile(new File(mCamerHeaderPathTemp));
                    if (uri != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(mCamerHeaderPathTemp);
                        // The cropped image is written at JPEG quality 100 to a new file named by
                        // the current ms.
                        final String path = FileManager.IMAGE_PATH + "/" + System.currentTimeMillis() + ".jpg";
                        File imageDirPath = new File(FileManager.IMAGE_PATH);
                        if (!imageDirPath.exists()) {
                            imageDirPath.mkdirs();
                        }
                        FileOutputStream b;
                        try {
                            b = new FileOutputStream(path);

                            if (b != null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
                            }
                        } catch (FileNotFoundException e) {

                        }
                        if (!StringUtil.stringEmpty(path)) {
                            startButtonAnim2();
                            startfaceDownAnim();
                            photoPanelSwich=false;
                            mList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (requestCode == 3) {
                                        sendImageMessage(path, new File(path).length());
                                    }
                                    if(requestCode == 6){
                                        sendPrivateImageMessage(path, new File(path).length());
                                    }
                                }
                            }, 250);
                        }
                    }
                } catch (Exception e) {

                }
            } else if (requestCode == 2) {
                try {
                    if (data != null) {
                        Uri select = data.getData();
                        startPhotoZoom(select, 3);
                    }
                } catch (Exception e) {
                }
            }
            else if(requestCode == 5){
                try {
                    if (data != null) {
                        Uri select = data.getData();
                        startPhotoZoom(select, 6);
                    }
                } catch (Exception e) {
                }
            }
        }

    }


    private void sendImageMessage(String fileName, long fileLength) {
        sendMessage("", 1, fileName, fileLength);
    }
    private void sendPrivateImageMessage(String fileName, long fileLength) {
        sendMessage("", 9, fileName, fileLength);
    }


    public void startPhotoZoom(Uri uri, int requestType) {
        // Opens the in-app cropper on uri with a square output of the user header size, quality 85
        // and a send button label; the result goes to the temp path and comes back under
        // requestType.
        int size = ApplicationBase.getUserHeaderBigSize();
        try {
            Intent intent = new Intent(NewChatActivity.this, CropPhoto.class);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", false);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
            intent.putExtra("scale", false);
            intent.putExtra("return-data", false);
            intent.putExtra("quality", 85);
            intent.putExtra("confirmBtnText", "发送");
            intent.putExtra("output", Uri.fromFile(new File(mCamerHeaderPathTemp)));
            startActivityForResult(intent, requestType);
        } catch (ActivityNotFoundException e) {
        }
    }



    /**
     * Rotates the function button back and keeps the end frame.
     */
    public void startButtonAnim2() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim2);
        btn_function.startAnimation(anim);
        anim.setFillAfter(true);
        isclick=false;
    }


    /**
     * Posts three what-2 messages 10 ms apart, with time 0, 1 and 2, from a background thread;
     * animHandler acts only on the last.
     */
    public void startfaceDownAnim() {
        new Thread() {
            @Override
            public void run() {
                // 分三次发送下移动画消息
                for (int i = 0; i < 3; i++) {
                    Message message = new Message();
                    message.what = 2;
                    Bundle bd = new Bundle();
                    bd.putInt("increase", AppTool.dip2px(NewChatActivity.this, 31.0F));
                    bd.putInt("time", i);
                    message.setData(bd);
                    animHandler.sendMessage(message);
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }.start();
    }

    /**
     * Collapses the photo panel when it is open.
     */
    public void hiddenPhotoAndQface() {
        if (photoPanelSwich) {
            startButtonAnim2();
            startfaceDownAnim();
            photoPanelSwich = false;
        }
    }

    public void setFlowerLocation(Float x0, Float y0) {
        // flower0, 83 dp, is centred on (x0, y0); flowers 1 to 5, 74 dp, are centred on points
        // from AppTool.getViewLocation at 90, 162, 234, 306 and 378 degrees, 72 degrees apart.
        int r = AppTool.dip2px(this, 74.0F) / 2;
        ((AbsoluteLayout.LayoutParams) flower0.getLayoutParams()).x = x0.intValue() - AppTool.dip2px(this, 83.0F) / 2;
        ((AbsoluteLayout.LayoutParams) flower0.getLayoutParams()).y = y0.intValue() - AppTool.dip2px(this, 83.0F) / 2;
        // 以中心点为圆心，按72度间隔排列其余五朵花
        for (int i = 0; i < 5; i++) {
            Float[] followLocation = AppTool.getViewLocation(x0, y0, i * 72 + 90);
            if (i == 0) {
                ((AbsoluteLayout.LayoutParams) flower1.getLayoutParams()).x = followLocation[0].intValue() - r;
                ((AbsoluteLayout.LayoutParams) flower1.getLayoutParams()).y = followLocation[1].intValue() - r;
            } else if (i == 1) {
                ((AbsoluteLayout.LayoutParams) flower2.getLayoutParams()).x = followLocation[0].intValue() - r;
                ((AbsoluteLayout.LayoutParams) flower2.getLayoutParams()).y = followLocation[1].intValue() - r;
            } else if (i == 2) {
                ((AbsoluteLayout.LayoutParams) flower3.getLayoutParams()).x = followLocation[0].intValue() - r;
                ((AbsoluteLayout.LayoutParams) flower3.getLayoutParams()).y = followLocation[1].intValue() - r;
            } else if (i == 3) {
                ((AbsoluteLayout.LayoutParams) flower4.getLayoutParams()).x = followLocation[0].intValue() - r;
                ((AbsoluteLayout.LayoutParams) flower4.getLayoutParams()).y = followLocation[1].intValue() - r;
            } else if (i == 4) {
                ((AbsoluteLayout.LayoutParams) flower5.getLayoutParams()).x = followLocation[0].intValue() - r;
                ((AbsoluteLayout.LayoutParams) flower5.getLayoutParams()).y = followLocation[1].intValue() - r;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Auto tail scroll pauses while the list moves; a finger scroll also closes the panels.
        mCanListScrollToTail = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

        if (SCROLL_STATE_TOUCH_SCROLL== scrollState) {
            resetEditPanel();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Closes keyboard and panels. The listeners are removed while unchecking because the unchecked
     * branch of onCheckedChanged would reopen the keyboard.
     */
    private void resetEditPanel() {

        if (talking) {
            switchToAudioInputPanel();
        }

        mRootView.hideAutoView();

        mExpressCheckBox.setOnCheckedChangeListener(null);
        mPlusCheckBox.setOnCheckedChangeListener(null);

        mExpressCheckBox.setChecked(false);
        mPlusCheckBox.setChecked(false);

        mExpressCheckBox.setOnCheckedChangeListener(this);
        mPlusCheckBox.setOnCheckedChangeListener(this);

        InputMethodUtil.hideInputMethod(this, mEditText);

    }

    public void showMsgUnlockDialog(final String userid) {
        final CustomizeDialogs dialoge = new CustomizeDialogs(this);
        dialoge.setTitle("解锁");
        // The text comes from msg_desc with a built-in default. Unlock runs MsgUnlockAsyncTask and
        // shows a loading indicator that task 9 dismisses.
        dialoge.setMessage(AppData.getStringData("msg_desc", "对方发来一条秘密语音，需要5金币解锁才能收听"));
        dialoge.setCancelable(true);
        dialoge.setButtonText("解锁", "取消", null);
        dialoge.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
            @Override
            public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
                if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {
                    dialoge.dismiss();
                } else if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
                    new MsgUnlockAsyncTask(NewChatActivity.this).execute(userid);
                    toast1 = new CustomizecLoadingProgress(NewChatActivity.this);
                    toast1.setSmallLayout();
                    toast1.showLoading();
                }
            }
        });
        dialoge.show();
    }

    // 功能面板回调
    @Override
    public void onFunctionItemClicked(int position, Map<String, Object> item) {
        // Function panel items: 0 gift, 1 call, 2 private photo, 3 video, 4 free truth, 5 paid
        // truth, 6 image, 7 big expressions.
        Intent intent;

        switch (position) {
            case 0://礼物
                gift_tips.setVisibility(View.GONE);
                Intent intentxx = new Intent(this, GiftShopActivity.class);
                intentxx.putExtra("userId", friendId);
                intentxx.putExtra("index", 1);
                startActivity(intentxx);
                break;
            case 1://通话
                // Calls from the panel need no call tracked and switch to the audio panel first,
                // then follow the call button path.
                if (!StringUtil.stringEmpty(curCallingMsgId)) {
                    Toast.makeText(this, "正在通话中", Toast.LENGTH_SHORT).show();
                    return;
                }

                switchToAudioInputPanel();

                waveCircleBall_tip.clearAnimation();
                waveCircleBall_tip.setVisibility(View.GONE);
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);


                btn_call.setEnabled(false);
                btn_call.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        btn_call.setEnabled(true);
                    }
                }, 1000);

                callOut();
                if (relationShip != 1 && !fromMatch) {
                    callRightDao.updateIfFlicked(friendId, 0);
                }
                break;
            case 2://私密照片
                openPrivateOperOption();
                break;
            case 3://小视频
                // Video needs friendliness at or above send_video; otherwise the send-gift prompt
                // opens.
                UserSendVideo urp2 = friendInfo.getSend_video();
                if (urp2 != null && (Float.parseFloat(friendInfo.getFriendly()) < Float.parseFloat(urp2.getStatus()))) {
                    Intent intent2 = new Intent(this,
                            AlertDialogActivity.class);
                    intent2.putExtra("from", "newChat_buyvip");
                    intent2.putExtra("title", "温馨提示");
                    intent2.putExtra("content", urp2.getContent());
                    intent2.putExtra("ok_text", "送礼物");
                    intent2.putExtra("userid", friendId);
                    intent2.putExtra("cancel_text", "取消");
                    startActivity(intent2);
                    return;
                }
                showSmallVideoRecorderFragment();


                resetEditPanel();

                // A panel item's new badge is dismissed the first time that item is used.
                if (AppData.getBooleanData("small_video_new_show", true)) {
                    AppData.setBooleanData("small_video_new_show", false);
                    if (mCurrentFunctionPanelFragment != null && mCurrentFunctionPanelFragment instanceof FunctionPanelFragment) {
                        ((FunctionPanelFragment) mCurrentFunctionPanelFragment).dismissSmallVideoNew(position, item);
                    }
                }
                break;
            case 4://免费真心话
                // Free truth questions start only when no request is pending.
                if (!reqQuestionResult) {
                    getTruthQuestion("free", friendId);
                    if (AppData.getBooleanData("small_truth_new_show", true)) {
                        AppData.setBooleanData("small_truth_new_show", false);
                        if (mCurrentFunctionPanelFragment != null && mCurrentFunctionPanelFragment instanceof FunctionPanelFragment) {
                            ((FunctionPanelFragment) mCurrentFunctionPanelFragment).dismissSmallVideoNew(position, item);
                        }
                    }
                }
                break;
            case 5://付费真心话
                // Paid truth: until firstQuestion is set only a notice about the 5-coin cost
                // opens; after that a request starts unless one is pending.
                if (!AppData.getBooleanData("firstQuestion", false)) {
                    intent = new Intent(this,
                            AlertDialogActivity.class);
                    intent.putExtra("from", "newChat_question");
                    intent.putExtra("title", "温馨提示");
                    intent.putExtra("content", "每发起一次私密真心话需要消耗5金币");
                    intent.putExtra("ok_text", "确定");
                    intent.putExtra("cancel_text", "");
                    startActivity(intent);
                } else {
                    if (reqQuestionResult) {
                        break;
                    }
                    getTruthQuestion("charge", friendId);
                }
                if (AppData.getBooleanData("small_private_truth_new_show", true)) {
                    AppData.setBooleanData("small_private_truth_new_show", false);
                    if (mCurrentFunctionPanelFragment != null && mCurrentFunctionPanelFragment instanceof FunctionPanelFragment) {
                        ((FunctionPanelFragment) mCurrentFunctionPanelFragment).dismissSmallVideoNew(position, item);
                    }
                }
                break;
            case 6://普通图片
                openImageMenu();
                break;
            case 7://表情
                // Big expressions: the popup opens and the text panel slides up and hides; the
                // popup's dismiss listener slides it back.
                showBigExpressPopWindow();

                mEditTextPanel.clearAnimation();
                SimpleAnimationUtils.startAnimation(this, mEditTextPanel, R.anim.slide_up_up, false, true, new SimpleAnimationUtils.SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mEditTextPanel.setVisibility(View.GONE);
                        scollListToTail(true);
                    }
                });

                break;
        }
    }

    private void showSmallVideoRecorderFragment() {

        // Shows the recorder under its class-name tag, reusing an existing instance; the back key
        // and getSmallVideoRecorderFragment find it by that tag.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment fragment = getSmallVideoRecorderFragment();
        if (fragment == null) {
            fragment = SmallVideoRecorderFragment.newInstance();
        }
        ft.replace(R.id.videoRecorderContainer, fragment, SmallVideoRecorderFragment.class.getName());
        // 提交修改
        ft.commitAllowingStateLoss();

    }

    private void removeSmallVideoRecorderFragment() {

        Fragment fragment = getSmallVideoRecorderFragment();
        if (fragment != null) {

            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

    }

    private Fragment getSmallVideoRecorderFragment() {

        return mFragmentManager.findFragmentByTag(SmallVideoRecorderFragment.class.getName());

    }

    public void openCamera() { // 打开照相机
        // The camera needs friendliness at or above send_image. Until showedsendpicdialog is set
        // the picture notice opens instead; then the camera writes to mCamerHeaderPath with
        // request 1.
        UserSendImage urp2 = friendInfo.getSend_image();
        if (urp2 != null && (Float.parseFloat(friendInfo.getFriendly()) < Float.parseFloat(urp2.getStatus()))) {
            Intent intent2 = new Intent(this,
                    AlertDialogActivity.class);
            intent2.putExtra("from", "newChat_buyvip");
            intent2.putExtra("title", "温馨提示");
            intent2.putExtra("content", urp2.getContent());
            intent2.putExtra("userid", friendId);
            intent2.putExtra("ok_text", "送礼物");
            intent2.putExtra("cancel_text", "取消");
            startActivity(intent2);
            return;
        }
        if (!SharePreferenceHelp.getInstance(this).getBooleanValue("showedsendpicdialog", false)) {// 还没有弹出过
            Intent intent = new Intent(NewChatActivity.this,
                    PictureDialogActivity.class);
            intent.putExtra("from", "NewChatActivity");
            intent.putExtra("opentype", "2");
            startActivity(intent);
        } else {
            Intent intent2 = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(mCamerHeaderPath)));//传递路径
            startActivityForResult(intent2,
                    1);
        }
    }

    public void openPrivateCamera() { // 打开私密照片的拍照
        // Private camera, request 4; its checks live in openPrivateOperOption.
        Intent intent2 = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(mCamerHeaderPath)));
        startActivityForResult(intent2, 4);
    }

    public void openPrivateOperOption() {
        // Private photos need friendliness at or above send_private_image, then the same one-time
        // notice before the source menu.
        UserSendPrivateImage urp2 = friendInfo.getSend_private_image();
        if (urp2 != null && Float.parseFloat(friendInfo.getFriendly()) < Float.parseFloat(urp2.getStatus())) {
            Intent intent2 = new Intent(this, AlertDialogActivity.class);
            intent2.putExtra("from", "newChat_buyvip");
            intent2.putExtra("title", "温馨提示");
            intent2.putExtra("content", urp2.getContent());
            intent2.putExtra("userid", friendId);
            intent2.putExtra("ok_text", "送礼物");
            intent2.putExtra("cancel_text", "取消");
            startActivity(intent2);
            return;
        }
        if (!SharePreferenceHelp.getInstance(this).getBooleanValue("showedsendpicdialog", false)) {// 还没有弹出过
            Intent intent = new Intent(NewChatActivity.this, PictureDialogActivity.class);
            intent.putExtra("from", "NewChatActivity_private");
            startActivity(intent);
        } else {
            openPrivateImageMenu();
        }
    }

    private void openPrivateImageMenu() {
        // Menu 0 picks from the album (request 5), 1 takes a photo (request 4).
        ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>(4);
        longMenuList.add(new DialogsMenuItemInfo(0, "本地图片"));
        longMenuList.add(new DialogsMenuItemInfo(1, "手机拍摄"));
        CustomizeDialogMenu gmlist = new CustomizeDialogMenu(this);
        gmlist.setTitle("发送私照");
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.setItems(longMenuList);
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
            @Override
            public void CallBack(int MenuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
                switch (MenuId) {
                    case 0:
                        openPrivateAlblum();
                        break;
                    case 1:
                        openPrivateCamera();
                        break;
                }
            }
        });
        gmlist.show();

    }

    private void openImageMenu() {
        // Menu 0 album, 1 camera, each with its own checks.
        ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>(4);
        longMenuList.add(new DialogsMenuItemInfo(0, "本地图片"));
        longMenuList.add(new DialogsMenuItemInfo(1, "手机拍摄"));
        CustomizeDialogMenu gmlist = new CustomizeDialogMenu(this);
        gmlist.setTitle("发送图片");
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.setItems(longMenuList);
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
            @Override
            public void CallBack(int MenuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
                switch (MenuId) {
                    case 0:
                        openAlblum();
                        break;
                    case 1:
                        openCamera();
                        break;
                }
            }
        });
        gmlist.show();

    }

    public void openPrivateAlblum() { // 打开私密相册
        // Private album pick, request 5.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getResources()
                .getString(R.string.public_user_head_set_photo)), 5);
    }

    public void openAlblum() { // 打开相册
        // Album pick with the same threshold and notice as openCamera, request 2.
        UserSendImage urp2 = friendInfo.getSend_image();
        if (urp2 != null && Float.parseFloat(friendInfo.getFriendly()) < Float.parseFloat(urp2.getStatus())) {
            Intent intent2 = new Intent(this, AlertDialogActivity.class);
            intent2.putExtra("from", "newChat_buyvip");
            intent2.putExtra("title", "温馨提示");
            intent2.putExtra("content", urp2.getContent());
            intent2.putExtra("userid", friendId);
            intent2.putExtra("ok_text", "送礼物");
            intent2.putExtra("cancel_text", "取消");
            startActivity(intent2);
            return;
        }
        if (!SharePreferenceHelp.getInstance(this).getBooleanValue("showedsendpicdialog", false)) {// 还没有弹出过
            Intent intent = new Intent(NewChatActivity.this, PictureDialogActivity.class);
            intent.putExtra("from", "NewChatActivity");
            intent.putExtra("opentype", "1");
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.public_user_head_set_photo)), 2);
        }
    }


    private void showBigExpressPopWindow() {

        if (mBigExpressPopWindow == null) {

            mBigExpressPopWindow = new BigExpressPopWindow(this);

            mBigExpressPopWindow.setOnBigExpressClickListener(this);
            mBigExpressPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                    mEditTextPanel.setVisibility(View.VISIBLE);

                    SimpleAnimationUtils.startAnimation(NewChatActivity.this, mEditTextPanel, R.anim.slide_up_in, true, true, new SimpleAnimationUtils.SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mEditTextPanel.clearAnimation();
                            scollListToTail(true);
                        }
                    });

                }
            });

        }

        mBigExpressPopWindow.show(mRootView);
    }

    private void dismissBigExpressPopWindow() {

        if (mBigExpressPopWindow != null) {
            mBigExpressPopWindow.dismiss();
        }
    }

    private void showToast(final Toast toast, final int second) {
        // Re-shows the toast once a second for the given number of seconds on a worker thread,
        // then cancels it.
        new Thread(new Runnable() {
            int tempSecond = 0;

            public void run() {
                while (tempSecond < second) {
                    toast.show();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    tempSecond++;
                }
                toast.cancel();
            }
        }).start();
    }

    @Override
    public void onExpressItemClicked(int expressType, FaceListInfo faceInfo) {
        // Ids starting with DE delete the last face before the cursor; others insert the face text
        // at the cursor, and internal emoji of type 1 go in as image spans.
        if (faceInfo != null) {
            if (faceInfo.FaceId.startsWith("DE")) {
                FaceUtil.removeEditTextFaceString(mEditText, true, null);
            } else {
                String msgText = FaceUtil.getFaceFormatData(faceInfo.FaceId);
                if (expressType == 1) {
                    List<String> emojiStrs = Arrays.asList(getResources().getStringArray(R.array.internal_emoji_strings));
                    if (emojiStrs.contains(faceInfo.FaceId)) {
                        SpannableString emojiStr = EmojiParser.addFace(NewChatActivity.this, FaceUtil.GetFace(faceInfo.FaceId, FaceUtil.FaceType.WXFace), msgText);
                        mEditText.getText().insert(mEditText.getSelectionStart(), emojiStr);
                        return;
                    }
                }
                mEditText.getText().insert(mEditText.getSelectionStart(), msgText);
            }
        }
    }

    /**
     * Burn-after-reading countdown for one private image: 10 one-second steps, each broadcasting a
     * list refresh, then state 6 in the DAO, the fire broadcast that closes the image and acks it,
     * and removal from privateMessageMap. An interrupt ends the countdown early but still fires.
     */
    public class PrivateMessageDestroyThread extends Thread {

        private String msgId = "";

        /**
         * Public and counted down from 10 once per second.
         */
        public int second = 10;

        public PrivateMessageDestroyThread(String msgId) {
            super();
            this.msgId = msgId;
        }

        public void run() {
            try {
                while (second > 0) {
                    Thread.sleep(1000);
                    second--;
                    BoardCastManager.send_ACTION_REFRESH_NEWCHAT_LIST_Broadcast();
                }
            } catch (InterruptedException e) {
            }

            ChatMessageDao mChatMessageDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx)
                    .getStringValue("userid"));
            mChatMessageDao.updataMessageState(msgId, 6);

            Intent intent = new Intent("yueliao.weiling.intent.action.ACTION_FIRE_MESSAGE");
            intent.putExtra("msgId", msgId);
            BoardCastManager.send_ACTION_FIRE_MESSAGE_Broadcast(intent);
            // Removal lets a later open of the same message start a new countdown.
            privateMessageMap.remove(msgId);
        }

    }


    public UserInfo getFriendInfo() {
        return friendInfo;
    }

    public boolean isTalking() {
        return talking;
    }

    public boolean isShowTruthHear() {
        return isShowTruthHear;
    }

    public boolean isFromMatch() {
        return fromMatch;
    }

    /**
     * 通话解锁时间
     *
     * @return 时间单位：分钟（向上取整）
     */
    private int callTimeUnlock() {
        // Unlock seconds as whole minutes rounded up: 90 s gives 2, 0 gives 0.
        if (UserConstants.getUnlockTime().doubleValue() != 0) {
            return (int) Math.ceil(UserConstants.getUnlockTime().doubleValue() / 60);
        } else {
            return 0;
        }
    }

    /**
     * Rewrites this friend's recent entry from the newest message that is not a gift hint (8): a
     * sent message shows 0 when delivered (2), 1 when acked and 3 otherwise; a received one -1; a
     * call message keeps its state. An empty list deletes the entry.
     */
    private void backRcentMessage() {
        if (mAdapter.getData().size() > 0) {
            for (int i = mAdapter.getData().size() - 1; i >= 0; i--) {
                ChatMessage chatMessage = mAdapter.getData().get(i);
                if (chatMessage == null) {
                    continue;
                }
                if (chatMessage.getCommType() == 8) {
                    continue;
                }

                if (distance == null) {
                    distance = "0.0";
                }

                RecentMessage recentMessage = new RecentMessage();
                recentMessage.setMsgID(chatMessage.getMsgID());
                recentMessage.setMessage(chatMessage.getBody());
                recentMessage.setUserid(friendId);
                recentMessage.setNewNum(0);
                recentMessage.setDistance(StringUtil.cDouble(distance.replace(">", "").replace("<", "").replaceAll("km", "")));
                recentMessage.setCreateTime(chatMessage.getCreateTime());
                recentMessage.setCommType(chatMessage.getCommType());

                if (chatMessage.getCommType() != 3) {

                    if (chatMessage.getMsgSendType().equals("send")) {
                        if (chatMessage.getState() == 2) {
                            recentMessage.setState(0);
                        } else if (chatMessage.getState() == 4) {
                            recentMessage.setState(3);
                        } else {
                            recentMessage.setState(3);
                        }
                    } else {
                        recentMessage.setState(-1);
                    }

                    if (chatMessage.getAck() == 1 && chatMessage.getMsgSendType().equals("send")) {
                        recentMessage.setState(1);
                    }

                } else {
                    recentMessage.setState(chatMessage.getState());
                }

                getRecentMessageDao().save(recentMessage);
                break;
            }

        } else {
            getRecentMessageDao().delete(friendId);
        }

        Intent intent2 = new Intent("yueliao.weiling.msg.refresh.chat.list");
        sendBroadcast(intent2);
    }



    @Override
    public void onBigExpressClicked(FaceListInfo info) {
        // Big expressions go out as a text message (0) holding the face code.
        if (info != null) {
            sendMessage(FaceUtil.getFaceFormatData(info.FaceId), 0, "", 0);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Plus and express boxes exclude each other: checking one shows its panel and silently
        // unchecks the other, while unchecking reopens the keyboard. Either way the list scrolls
        // to the end.
        switch (buttonView.getId()) {
            case R.id.plusCheckBox:
                if (isChecked) {
                    mRootView.showAutoView(); // 显示功能面板
                    switchFunctionPanelFragment(FunctionPanelFragment.class);
                    mExpressCheckBox.setOnCheckedChangeListener(null);
                    mExpressCheckBox.setChecked(false);
                    mExpressCheckBox.setOnCheckedChangeListener(this);
                    InputMethodUtil.hideInputMethod(this, mEditText);
                } else {
                    InputMethodUtil.showInputMethod(this, mEditText);
                }
                scollListToTail(true);
                break;

            case R.id.expressCheckBox:
                if (isChecked) {
                    mRootView.showAutoView(); // 显示表情面板
                    switchFunctionPanelFragment(ExpressPanelFragment.class);
                    mPlusCheckBox.setOnCheckedChangeListener(null);
                    mPlusCheckBox.setChecked(false);
                    mPlusCheckBox.setOnCheckedChangeListener(this);
                    InputMethodUtil.hideInputMethod(this, mEditText);
                } else {
                    InputMethodUtil.showInputMethod(this, mEditText);
                }
                scollListToTail(true);
                break;
        }
    }

    /**
     * 小视频录制完成的回调
     */
    @Override
    public void onRecordComplete(final String path) {
        // Finished recordings are sent as video with length 0.
        sendVideoMessage(path, 0);
    }


    public void hanlerRemoteDownloadVideoComplete(String msgId, String filePath) {
        // A finished remote video download marks the listed message 5 with its path and writes the
        // DAO even when the message is not listed.
        ChatMessage item = mAdapter.getChatMessageByMsgId(msgId);
        if (item != null) {
            item.setState(5);
            item.setLocalFileName(filePath);
        }
        // 更新数据库
        ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx)
                .getStringValue("userid")).updataMessageState(msgId, 5, filePath);
    }

    /**
     * 获取真心话问题
     */
    private void getTruthQuestion(String type, String touid) {
        // Marks a request pending and fetches a free or charge question for this friend; the task
        // 10 branch of doAfterAscTask clears the flag.
        this.reqQuestionResult = true;
        new GetQuestionAsyncTask(this).execute(new String[]{type, touid});
    }

    /**
     * 获取回答结果
     */
    private void getTruthQuestionAnswer(String questionId, String answerId) {
        // Reports the chosen answer for a truth question.
        new GetAnswerAsyncTask(this).execute(new String[]{questionId, answerId});
    }


    /**
     * 设置是否送礼标志位
     */
    public void sendGiftSuccess(boolean sendSuccess) {
        // Turns the per-minute billing in tick 1 on or off.
        this.isSendGiftSuccess = sendSuccess;
    }

    public boolean getIsOldFriend() {
        return isOldFriend;
    }
}
