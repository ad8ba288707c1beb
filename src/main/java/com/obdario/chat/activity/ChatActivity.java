/*
 * Runs a one-to-one chat screen. It loads the stored conversation with one peer from the per-user
 * message DAO, shows it in a list through ChatMessageAdapter, and sends text, face, image and
 * voice messages. Each outgoing message is added to the list, stored and copied into the
 * recent-message table, and a broadcast announces it. Text then goes out directly, while image and
 * voice files are uploaded first and sent once the server returns an id. Incoming messages,
 * delivery statuses and recorder or player events arrive on other callbacks and are handed to the
 * MyHandler main-thread handler. onDestroy clears the message callback, the broadcast receiver,
 * the distance listener and the sound resources that onCreate and onResume set up.
 */
package com.obdario.chat.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdario.callclient.biz.CallBiz;
import com.obdario.chat.adapter.ChatMessageAdapter;
import com.obdario.chat.asynctask.UploadFileAsyncTask;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.chat.manager.ChatMessageManager;
import com.obdario.chat.view.ChatingDownViewControl;
import com.obdario.chat.view.FaceListControl;
import com.obdario.chat.view.KeyboardLinearLayout;
import com.obdario.chat.view.MsgListView;
import com.obdario.chat.view.RefreshLoadProcessBar;
import com.obdario.chat.view.face.FaceUtil;
import com.obdario.chat.view.gif.FaceListInfo;
import com.obdario.chat.view.viewflow.MyViewFlowsType;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.receiver.PushMessageReceiver;
import com.obdario.common.util.FileDownloader;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.Function;
import com.obdario.common.util.StringUtil;
import com.obdario.control.crop.CropPhoto;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.NetState;
import com.obdario.nearby.asynctask.DelFriendAsynctask;
import com.obdario.nearby.asynctask.GetUserInfoDetailAsynctask;
import com.obdario.nearby.asynctask.ReportAsynctask;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;
import com.sjb.manager.MessageSoundManager;
import com.weihua.interfaces.RecevierMessageInterface;
import com.weihua.interfaces.WeihuaInterface;
import com.weihua.parseJson.OperateJson;
import com.weihua.tools.Base64;
import com.calmevik.weihua.sua.MyAudioMng;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

/**
 * Implements IAscTaskCallBack so that the delete-friend, report and profile-lookup tasks started
 * here report back through doAfterAscTask, which dispatches on the task id.
 */
public class ChatActivity extends ChatBaseActivity implements View.OnClickListener,
		IAscTaskCallBack {
	/**
	 * Set in onCreate and cleared in onDestroy. getIntance therefore returns null when no chat
	 * screen exists, and it returns the most recently created screen if more than one is created.
	 */
	private static ChatActivity chatActivity = null;
	/**
	 * The camera writes its photo to this path, and the crop screen reads it from here.
	 */
	private String mCamerHeaderPath = null;
	/**
	 * The crop screen writes its output here, and the PHOTORESOULT branch of onActivityResult
	 * decodes it from here.
	 */
	private String mCamerHeaderPathTemp = null;
	/**
	 * Shared by doAfterAscTask to record a blacklisted user and to store a fetched friend profile.
	 */
	private UserBiz biz = new UserBiz();
	/**
	 * Formats the time stamp stored with a blacklist entry.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static ChatActivity getIntance() {
		return chatActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_message_layout);
		// Opening the chat clears the pending push notification.
		PushMessageReceiver.getInstance().clearNotification();

		// Proximity switching for voice playback: holding the phone near the face turns the
		// speaker off, and moving it away turns the speaker back on. The listener stays registered
		// until onDestroy sets it to null.
		MyWakeLockManager.getInstance().setDistanceListener(
				new MyWakeLockManager.DistanceListener() {

					@Override
					public void onNear() {
						MyAudioMng.setSpeakerOn(false);
					}

					@Override
					public void onFar() {
						MyAudioMng.setSpeakerOn(true);
					}
				});

		chatActivity = this;

		// Only the exact string "0.0km" is replaced, so the title shows "0.01km" instead of zero;
		// other zero forms such as "0km" pass through unchanged.
		distance = getIntent().getStringExtra("distance");
		if ("0.0km".equals(distance)) {
			distance = "0.01km";
		}
		// If the intent carries no userid, friendId keeps its field default "8000".
		String tempId = getIntent().getStringExtra("userid");
		if (!StringUtil.stringEmpty(tempId)) {
			friendId = tempId;
		}
		chattingFlag = true;

		// The display name is chosen in this order: the nickname from the local profile, then the
		// username, then the name passed in the intent. With no local profile, getUserInfoDetail
		// fetches one, and doAfterAscTask later overwrites the title.
		friendShowName = getIntent().getStringExtra("friendShowName");
		if (!StringUtil.stringEmpty(friendId)) {
			UserBiz userbiz = new UserBiz();
			friendInfo = userbiz.selectUserInfo(friendId);
			if (friendInfo != null
					&& !StringUtil.stringEmpty(friendInfo.getNickname())) {
				friendShowName = friendInfo.getNickname();
			} else if (friendInfo != null
					&& !StringUtil.stringEmpty(friendInfo.getUsername())) {
				friendShowName = friendInfo.getUsername();
			}
			
			if (friendInfo == null) {
				getUserInfoDetail();
			}
		}
		// loginUserid is the inherited login field. Sending does nothing while it is empty.
		myUserid = loginUserid;

		if (!StringUtil.stringEmpty(loginUserid)) {
			// The DAOs are created only for a logged-in user. Without them, the initial page is
			// empty and read marking in onResume is skipped.
			mChatMessageDao = ChatMessageDao.getInstance(loginUserid);
			mRecentMessageDao = RecentMessageDao.getInstance(loginUserid);
			// This value bounds pull-to-refresh: onRefresh loads more only while the first shown
			// row's id is greater than it.
			mMsgRowID = mChatMessageDao.getMessageByMsgMinId(friendId,
					friendId);
		}

		// initView must run before initListener and before the adapter is attached, because both
		// look up the views it binds.
		initSoundPool();
		initView();
		initListener();

		mMessageList = new LinkedList<ChatMessage>();
		mChatMessageAdapter = new ChatMessageAdapter(this, mMessageList,
				friendId);
		if (mListView != null) {
			mListView.setAdapter(mChatMessageAdapter);
		}
		mChatMessageAdapter.setAdapterCallBackListener(mAdapterCallBack);
		if (mChatMessageDao != null) {
			// The first page starts at offset 0 and holds at most 10 rows. Later pages in
			// onRefresh use the current list size as the offset, so after 10 rows the next request
			// starts at 10.
			LinkedList<ChatMessage> list = mChatMessageDao.getMessageArray(
					friendId, friendId, 0, 10);
			mMessageList.addAll(list);
			// Scrolls to the end so the newest message is visible.
			mListView.setSelection(mMessageList.size());
		}

		// Slide-in and slide-out animations for the hint banner in showAnimation.
		inAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_top);
		outAnimation = AnimationUtils.loadAnimation(this,
				R.anim.out_from_buttom);

		// The hint appears only when at least 3 received messages are loaded, the friend profile
		// is known, the friend is not marked followed ("1"), and the friend is not in
		// UserConstants.secretaryID.
		if (friendMessageCount() >= 3 && friendInfo != null
				&& !"1".equals(friendInfo.getIsfollowed()) && !UserConstants.secretaryID.contains(friendId)) {
			String msg = getResources().getString(R.string.chat_show_msg1);
			showAnimation(msg);
		}

		// Configures the sound manager and attaches soundCallBack before any recording can start,
		// so that recorder timing and results reach this screen.
		mSoundManager.setPlayModel(mSoundModel);
		mSoundManager.m_messageSoundListener = soundCallBack;

		// Both paths use the same file name "temp.jpg", in different folders.
		mCamerHeaderPath = FileManager.IMAGE_PATH + "/temp.jpg";
		mCamerHeaderPathTemp = FileManager.TEMP_PATH + "/temp.jpg";
		
		// Registers the profile-refresh receiver, which is unregistered in onDestroy.
		registerMyReceiver();
	}
	
	/**
	 * Counts messages whose send type is "receiver" among those loaded into the list, and stops at
	 * 3. The result is therefore 0 to 3; with 5 received messages loaded it returns 3. Messages
	 * not yet paged in are not counted.
	 */
	private int friendMessageCount() {
		int i = 0;
		if (mMessageList != null && mMessageList.size() > 0) {
			for (ChatMessage tempMsg : mMessageList) {
				if ("receiver".equals(tempMsg.getMsgSendType())) {
					i++;
					if (i >= 3) {
						break;
					} 
				}
			}
		}
		return i;
	}

	/**
	 * View references filled by initView. Fields that are not read elsewhere in this class are
	 * only touched there.
	 */
	private TextView tv_title1, tv_title2, tv_recording_time;
	private RelativeLayout rl_chat_tools1, rl_chat_tools2;
	private ImageView callImage;
	private Button 
			btn_send, btn_under_expression2,
			btn_record_voice, btn_record_voice2, btn_indicator1, btn_indicator2;
	private ProgressBar pb_starting_img;
	private RefreshLoadProcessBar rlp_progress_bar;
	private MsgListView mListView;
	private ImageView iv_recording;
	private LinearLayout ll_recording_layout, ll_chat_footer_funcation,
			ll_chat_footer_expression;
	private ChatingDownViewControl cdvc_facelist1, cdvc_facelist2;
	private EditText et_input_text;
	private KeyboardLinearLayout kll_rootlayout;
	/**
	 * The in-memory conversation, kept in the same order as the list. New messages go at the end
	 * and older pages go at the front.
	 */
	private LinkedList<ChatMessage> mMessageList;
	private ChatMessageAdapter mChatMessageAdapter;
	private ChatMessageDao mChatMessageDao;
	private RecentMessageDao mRecentMessageDao;
	private LinearLayout ll_show_msg_layout;
	private TextView tv_show_msg;

	private void initSoundPool() {
		// A pool of up to 5 streams on the music stream. Only the msg_send_ok sound is loaded.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundMap = new HashMap<Integer, Integer>();
		soundMap.put(R.raw.msg_send_ok, soundPool.load(this,
				R.raw.msg_send_ok, 1));
	}

	/**
	 * These are static, so each new chat screen replaces the pool and map of the previous one.
	 * soundMap maps the raw resource id to the id returned by SoundPool.load.
	 */
	static private SoundPool soundPool;
	static private Map<Integer, Integer> soundMap;

	@Override
	protected void onResume() {
		// Registers interface1 in onResume so that delivery statuses reach this screen. It is
		// cleared only in onDestroy.
		WeihuaInterface.setMessageCallback(interface1);
		// 设置成已读
		if (mRecentMessageDao != null && mChatMessageDao != null) {
			// Marks the conversation read by zeroing its unread counters, then broadcasts so the
			// chat list and the unread badge refresh.
			mChatMessageDao.clearNewCount(friendId);
			mRecentMessageDao.updateNewNum(friendId, 0);
			Intent intent2 = new Intent(
					"yueliao.weiling.msg.refresh.chat.list");
			sendBroadcast(intent2);
			sendBroadcast(new Intent(
					"yueliao.weiling.msg.refresh.chatmessage.count"));
		}
		super.onResume();
	}

	/**
	 * Unloads every loaded sound, empties the map and releases the pool. It returns early if
	 * either static field is null.
	 */
	public void unloadSoundPool() {
		if (soundMap == null || soundPool == null) {
			return;
		}
		for (Map.Entry<Integer, Integer> entry : soundMap.entrySet()) {
			if (entry == null)
				continue;
			soundPool.unload(entry.getValue());
		}
		soundMap.clear();
		soundPool.release();
	}

	/**
	 * A camera result (PHOTOHRAPH) and a gallery result (SELECT_PICTURE) both go to
	 * startPhotoZoom, and that crop returns as PHOTORESOULT.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTORESOULT = 3;// 结果
	public static final int PREVIEW_MYINFO_REQUEST_CODE = 10007;
	private static final int REQUEST_CODE_CAMERA = 10001;
	private static final int REQUEST_CODE_IMAGE = 10002;
	private static final int REQUEST_CODE_CROP = 10006;

	public static final int SELECT_PICTURE = 2;

	/**
	 * Binds the views and sets the title to the display name and distance. A chat with an id in
	 * UserConstants.secretaryID hides the call button and shows the second toolbar,
	 * rl_chat_tools2, instead of the first.
	 */
	private void initView() {

		callImage = (ImageView) findViewById(R.id.callImage);
		tv_title1 = (TextView) findViewById(R.id.tv_title1);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title1.setText(friendShowName);
		tv_title2.setText(distance);
		tv_title2.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ms_top_location_icon, 0, 0, 0);
		
		ll_show_msg_layout = (LinearLayout) findViewById(R.id.ll_show_msg_layout);
		tv_show_msg = (TextView) findViewById(R.id.tv_show_msg);

		kll_rootlayout = (KeyboardLinearLayout) findViewById(R.id.kll_rootlayout);

		btn_record_voice = (Button) findViewById(R.id.btn_record_voice);
		btn_record_voice2 = (Button) findViewById(R.id.btn_record_voice2);
		rlp_progress_bar = (RefreshLoadProcessBar) findViewById(R.id.rlp_progress_bar);
		// Stays hidden until a pull-to-refresh calls setProgressBarShow(1).
		rlp_progress_bar.setVisibility(View.GONE);
		tv_recording_time = (TextView) findViewById(R.id.tv_recording_time);
		pb_starting_img = (ProgressBar) findViewById(R.id.pb_starting_img);
		mListView = (MsgListView) findViewById(R.id.lv_message_list);
		// Removes the list divider and turns off the animation cache, the drawing cache and the
		// cache colour hint on the message list.
		mListView.setDivider(null);
		mListView.setAnimationCacheEnabled(false);
		mListView.setDrawingCacheEnabled(false);
		mListView.setCacheColorHint(0);
		
		ll_recording_layout = (LinearLayout) findViewById(R.id.ll_recording_layout);
		iv_recording = (ImageView) findViewById(R.id.iv_recording);

		ll_chat_footer_funcation = (LinearLayout) findViewById(R.id.ll_chat_footer_funcation);
		ll_chat_footer_expression = (LinearLayout) findViewById(R.id.ll_chat_footer_expression);

		cdvc_facelist1 = (ChatingDownViewControl) findViewById(R.id.cdvc_facelist1);
		cdvc_facelist2 = (ChatingDownViewControl) findViewById(R.id.cdvc_facelist2);
		// The first face panel holds static faces and the second holds GIF faces. initListener
		// connects both to mIFaceCallBack, which tells them apart by the flow type.
		cdvc_facelist1.bindLinearLayout(MyViewFlowsType.DefaultFace2);
		cdvc_facelist2.bindLinearLayout(MyViewFlowsType.DefaultGifFace2);
		btn_indicator1 = (Button) findViewById(R.id.btn_indicator1);
		btn_indicator2 = (Button) findViewById(R.id.btn_indicator2);
		rl_chat_tools1 = (RelativeLayout) findViewById(R.id.rl_chat_tools1);
		rl_chat_tools2 = (RelativeLayout) findViewById(R.id.rl_chat_tools2);
		et_input_text = (EditText) findViewById(R.id.et_input_text);
		btn_send = (Button) findViewById(R.id.btn_send);

		btn_under_expression2 = (Button) findViewById(R.id.btn_under_expression2);
		if (UserConstants.secretaryID.contains(friendId)) {
			callImage.setVisibility(View.GONE);
			rl_chat_tools1.setVisibility(View.GONE);
			rl_chat_tools2.setVisibility(View.VISIBLE);
		} else {
			rl_chat_tools1.setVisibility(View.VISIBLE);
			rl_chat_tools2.setVisibility(View.GONE);
		}
	}

	/**
	 * On ACTION_DOWN the keyboard is hidden when the focused view is an EditText and the touch is
	 * outside it, unless the touch lands on the send button, so a tap on send does not first
	 * dismiss the keyboard. Other actions go to the window and then to onTouchEvent, the same
	 * route the default dispatch takes for non-down events.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			View btn_send = findViewById(R.id.btn_send);
			if (isShouldHideInput(v, ev) && !isSendButton(btn_send, ev)) {
				System.out.println("========dispatchTouchEvent");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			} else if (UserConstants.secretaryID.contains(friendId) && !isShouldHideInput(v, ev)
					&& et_input_text.getVisibility() != View.VISIBLE) {
					if (ll_chat_footer_funcation.getVisibility() == View.VISIBLE && !isFuncationArea(ll_chat_footer_funcation, ev)) {
						ll_chat_footer_funcation.setVisibility(View.GONE);
					}
					if (ll_chat_footer_expression.getVisibility() == View.VISIBLE && !isFuncationArea(ll_chat_footer_expression, ev)) {
						ll_chat_footer_expression.setVisibility(View.GONE);
					}
			}

			return super.dispatchTouchEvent(ev);
		}
		return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
	}

	/**
	 * Returns true only when v is an EditText and the touch falls outside its on-window rectangle.
	 * Edges count as outside. Example: an input at left 20 and top 1000, sized 600 by 80, keeps
	 * the keyboard for a touch at (300, 1040), because that point is inside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses the same rectangle hit test as the send button check.
	 */
	private boolean isFuncationArea(View v, MotionEvent event) {
		return isSendButton(v, event);
	}

	/**
	 * Returns true when the event's x and y fall strictly inside v's window rectangle. A null view
	 * returns false.
	 */
	private boolean isSendButton(View v, MotionEvent event) {
		if (v != null) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	// 光标位置
	private int editStart;
	/**
	 * editStart and editEnd hold the cursor selection captured in afterTextChanged. The trimming
	 * loop moves both back by one for each character it deletes.
	 */
	private int editEnd;
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_input_text.getSelectionStart();
			editEnd = et_input_text.getSelectionEnd();
			// The watcher removes itself before editing s so that the deletions below do not call
			// it again, and it re-adds itself at the end.
			et_input_text.removeTextChangedListener(mTextWatcher);

			// An empty input shows the expression button in place of the send button. Any text
			// swaps them the other way.
			if (s == null || s.length() <= 0) {
				btn_under_expression2.setVisibility(View.VISIBLE);
				btn_send.setVisibility(View.GONE);
			} else {
				if (btn_send.getVisibility() != View.VISIBLE) {
					btn_send.setVisibility(View.VISIBLE);
				}
				if (btn_under_expression2.getVisibility() != View.GONE) {
					btn_under_expression2.setVisibility(View.GONE);
				}
			}
			// 删除超出限制的字
			while (calculateLength(s.toString()) > 400/* 400是限制的长度 */) {
				// Each pass deletes the one character just before the cursor until the GB18030
				// byte length is at most 400. Example: typing a two-byte character that takes the
				// text to 402 bytes removes that character in one pass, leaving 400.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			et_input_text.setSelection(editStart);
			et_input_text.addTextChangedListener(mTextWatcher);
		}

	};

	/**
	 * A static face is sent as its own message at once, except in a secretary chat, where its code
	 * is inserted at the cursor of the input. A GIF face is always sent at once.
	 */
	private FaceListControl.IFaceCallBack mIFaceCallBack = new FaceListControl.IFaceCallBack() {

		@Override
		public void EventActivated(MyViewFlowsType flowsType, Object Info) {

			switch (flowsType) {
			case DefaultFace2: {
				FaceListInfo faceInfo = (FaceListInfo) Info;
				if (faceInfo != null) {
					if (!UserConstants.secretaryID.contains(friendId)) {
						String msgText = FaceUtil.getFaceFormatData(faceInfo.FaceId);
						sendMessageText(msgText);
					} else {
						et_input_text
								.getEditableText()
								.insert(et_input_text.getSelectionStart(),
										FaceUtil.getFaceFormatData(faceInfo.FaceId));
					}
				}
				break;
			}
			case DefaultGifFace2: {
				FaceListInfo faceInfo = (FaceListInfo) Info;
				if (faceInfo != null) {
					String msgText = FaceUtil.getFaceFormatData(faceInfo.FaceId);
					sendMessageText(msgText);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Connects the input, the face panels, the record buttons and the list to their handlers.
	 * Every view must already be bound by initView.
	 */
	private void initListener() {

		et_input_text.addTextChangedListener(mTextWatcher);
		et_input_text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the input closes both panels. Returning false lets the EditText still
				// take focus and place the cursor.
				ll_chat_footer_funcation.setVisibility(View.GONE);
				ll_chat_footer_expression.setVisibility(View.GONE);
				return false;
			}
		});
		cdvc_facelist1.SetViewCallBackListener(mIFaceCallBack);
		cdvc_facelist2.SetViewCallBackListener(mIFaceCallBack);
		// Hold to record. ACTION_DOWN starts recording unless it comes within 500 ms of the
		// previous release, and ACTION_UP always stops recording and stamps the time. Example: a
		// release at 10000 ms followed by a press at 10300 ms does not start a new recording.
		// Returning true consumes the touch. Each button has its own timer.
		btn_record_voice.setOnTouchListener(new View.OnTouchListener() {

			private long startTime = 0L;

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					if (System.currentTimeMillis() - startTime >= 500) {
						setRecordOperate(true);
					}
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					startTime = System.currentTimeMillis();
					setRecordOperate(false);
				}
				return true;
			}

		});

		btn_record_voice2.setOnTouchListener(new View.OnTouchListener() {
			private long startTime = 0L;

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					if (System.currentTimeMillis() - startTime >= 500) {
						setRecordOperate(true);
					}
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					startTime = System.currentTimeMillis();
					setRecordOperate(false);
				}
				return true;
			}

		});

		kll_rootlayout
				.setOnkbdStateListener(new KeyboardLinearLayout.onKybdsChangeListener() {
					@Override
					public void onKeyBoardStateChange(int state) {
					}
				});
		// Pull-to-refresh loads older rows. It re-reads the row-id bound, and only when the first
		// shown row is newer than that bound it shows the bar, waits 300 ms, reads the next 10
		// rows at offset list size and prepends them. An empty list returns at once, so the first
		// page has to come from onCreate.
		mListView.setOnListViewListener(new MsgListView.OnListViewListener() {
			@Override
			public void onRefresh() {
				if (mMessageList == null || mMessageList.size() == 0) {
					return;
				}
				mMsgRowID = mChatMessageDao.getMessageByMsgMinId(friendId,
						friendId);
				if (mMessageList.get(0).get_ID() > mMsgRowID) {
					setProgressBarShow(1);
					MyHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LinkedList<ChatMessage> list = mChatMessageDao
									.getMessageArray(friendId, friendId,
											mMessageList.size(), 10);
							setProgressBarShow(0);
							addData(list);
						}
					}, 300);
				}
			}
		});

		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (v.getId()) {
				case R.id.lv_message_list:
					break;
				}
				// Returning false leaves scrolling and item clicks to the list itself.
				return false;
			}
		});

	}

	/**
	 * Counts length as the number of GB18030 bytes: ASCII characters count 1 and common Chinese
	 * characters count 2, so "ab中" counts 4. Null or empty input counts 0, and so does an encoding
	 * failure, which leaves the 400 limit unenforced.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		try {
			if (c != null && c.length() != 0) {
				len = c.toString().getBytes("GB18030").length;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return (long) len;
	}

	/**
	 * An index of 0 hides the bar after a 200 ms delay. Any other value shows it at once.
	 */
	void setProgressBarShow(int index) {
		if (index == 0) {
			MyHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					rlp_progress_bar.setVisibility(View.GONE);
				}
			}, 200);
		} else {
			rlp_progress_bar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Prepends an older page and tries to keep the reader near the row that was previously on top.
	 * Transcript mode is turned off first so the refresh does not jump to the bottom.
	 */
	private void addData(LinkedList<ChatMessage> list) {
		if (mMessageList == null || list == null || list.size() <= 0) {
			return;
		}
		int tempPostion = mMessageList.size();
		mMessageList.addAll(0, list);

		if (mChatMessageAdapter != null) {
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			mChatMessageAdapter.notifyDataSetChanged();

			// Example: with 10 rows shown and 10 loaded, the size becomes 20, selection = 20 - 10
			// - 1 = 9, and position 8 is selected. With only 1 row loaded, selection is 0 and the
			// position is not changed.
			int selection = mMessageList.size() - tempPostion - 1;
			if (selection > 0) {
				mListView.setSelection(selection - 1);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightImage: {
			showRightMoreOperate();
		}
			break;
		// A call is allowed when the friend is marked followed ("1") or at least 3 received
		// messages are loaded. Otherwise a hint banner explains why it is not available.
		case R.id.callImage:
			if (friendInfo != null && "1".equals(friendInfo.getIsfollowed())) {
				UserInfo userInfo = new UserInfo();
				userInfo.setUserid(friendId);
				CallBiz.startCalling(
				userInfo);
			} else if (friendMessageCount() >= 3) {
				UserInfo userInfo = new UserInfo();
				userInfo.setUserid(friendId);
				CallBiz.startCalling(
				userInfo);
			} else {
				String msgStr = getResources().getString(R.string.chat_show_msg2);
				showAnimation(msgStr);
			}
			break;
		// Toggles the function panel. Opening it closes the expression panel so that only one
		// panel shows at a time.
		case R.id.btn_under_add:
		case R.id.btn_under_add2:
			if (ll_chat_footer_funcation.getVisibility() == View.GONE) {
				ll_chat_footer_funcation.setVisibility(View.VISIBLE);

				ll_chat_footer_expression.setVisibility(View.GONE);
			} else {
				ll_chat_footer_funcation.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_under_expression:
		case R.id.btn_under_expression2: {

			// Hides the keyboard. Opening the expression panel also shows the text input and swaps
			// the mode buttons, so faces can be picked in text mode, and it closes the function
			// panel.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			if (ll_chat_footer_expression.getVisibility() == View.GONE) {
				et_input_text.setVisibility(View.VISIBLE);
				ll_chat_footer_expression.setVisibility(View.VISIBLE);

				ll_chat_footer_funcation.setVisibility(View.GONE);

				btn_record_voice2.setVisibility(View.GONE);
				findViewById(R.id.btn_text_model).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_audio_model).setVisibility(View.GONE);
			} else {
				ll_chat_footer_expression.setVisibility(View.GONE);
			}
		}
			break;
		case R.id.btn_send:
			System.out.println("========btn_send");
			sendMessageText();
			break;
		// btn_audio_model shows the text input and btn_text_model, and hides itself and the second
		// record button. btn_text_model does the reverse.
		case R.id.btn_audio_model:
			findViewById(R.id.btn_text_model).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_audio_model).setVisibility(View.GONE);
			findViewById(R.id.et_input_text).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_record_voice2).setVisibility(View.GONE);
			break;
		case R.id.btn_text_model:
			findViewById(R.id.btn_text_model).setVisibility(View.GONE);
			findViewById(R.id.btn_audio_model).setVisibility(View.VISIBLE);
			findViewById(R.id.et_input_text).setVisibility(View.GONE);
			findViewById(R.id.btn_record_voice2).setVisibility(View.VISIBLE);
			break;
		case R.id.btn_under_photo:
			// The gallery pick returns as SELECT_PICTURE, and its Uri is passed on to cropping.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, getResources()
					.getString(R.string.public_user_head_set_photo)),
					SELECT_PICTURE);
			break;
		case R.id.btn_under_shooting:
			intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The camera writes the full-size photo to mCamerHeaderPath. The PHOTOHRAPH result
			// then crops that file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(mCamerHeaderPath)));
			startActivityForResult(intent, PHOTOHRAPH);
			break;
		// Shows one face panel and hides the other. The selected tab gets the grey background and
		// darker text.
		case R.id.btn_indicator1: {
			cdvc_facelist1.setVisibility(View.VISIBLE);
			cdvc_facelist2.setVisibility(View.GONE);
			btn_indicator1.setBackgroundColor(Color.parseColor("#e6e6e6"));
			btn_indicator1.setTextColor(Color.parseColor("#737373"));
			btn_indicator2.setBackgroundColor(Color.parseColor("#ffffff"));
			btn_indicator2.setTextColor(Color.parseColor("#888888"));
		}
			break;
		case R.id.btn_indicator2: {
			cdvc_facelist1.setVisibility(View.GONE);
			cdvc_facelist2.setVisibility(View.VISIBLE);
			btn_indicator1.setBackgroundColor(Color.parseColor("#ffffff"));
			btn_indicator1.setTextColor(Color.parseColor("#888888"));
			btn_indicator2.setBackgroundColor(Color.parseColor("#e6e6e6"));
			btn_indicator2.setTextColor(Color.parseColor("#737373"));
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Converts the editor content with FaceUtil.GetExplainedOut, sends it as text and clears the
	 * input. sendMessage ignores an empty body, so an empty editor sends nothing but the input is
	 * still cleared.
	 */
	private synchronized void sendMessageText() {
		sendMessage(
				FaceUtil.GetExplainedOut(et_input_text
						.getText()), 0, "", 0);
		et_input_text.setText("");
		m_qqemo_nums = 0;
	}

	/**
	 * Sends a ready-made face code without touching the input.
	 */
	private synchronized void sendMessageText(String msgText) {
		sendMessage(msgText, 0, "", 0);
		m_qqemo_nums = 0;
	}

	/**
	 * commType 1 is an image and 2 is a voice message. The body stays empty, and the local file
	 * travels in fileName.
	 */
	private void sendImageMessage(String fileName, long fileLength) {
		sendMessage("", 1, fileName, fileLength);
		m_qqemo_nums = 0;
	}

	private void sendSoundMessage(String fileName, long fileLength) {
		sendMessage("", 2, fileName, fileLength);
		m_qqemo_nums = 0;
	}

	/**
	 * Builds one outgoing message with state 0 and type "send". The id is the user id followed by
	 * the current milliseconds, so user "12" at 1000 ms gives "121000". Nothing happens while
	 * myUserid is empty, and text messages also need a non-empty body.
	 */
	void sendMessage(String body, int commType, String fileName, long fileLength) {
		String showName = "";
		if (ApplicationBase.userInfo != null) {
			showName = ApplicationBase.userInfo.getNickname();
		}

		if (!StringUtil.stringEmpty(myUserid)) {
			String msgID = myUserid + String.valueOf(System.currentTimeMillis());
			if (commType == 0) {
				if (!StringUtil.stringEmpty(body)) {
					ChatMessage chatMessage = ChatMessageManager.createMessage(
							myUserid, friendId, showName, msgID, body,
							commType, fileName, fileLength, 0, "send");
					sendMsgByChatMessage(chatMessage, false);
				}
			} else {
				ChatMessage chatMessage = ChatMessageManager.createMessage(
						myUserid, friendId, showName, msgID, body, commType,
						fileName, fileLength, 0, "send");
				sendMsgByChatMessage(chatMessage, false);
			}
		}
	}

	/**
	 * isres false means a new message: it is appended, scrolled to and stored. isres true means a
	 * resend: the message is already in the list and only its stored state changes. In both cases
	 * the recent-message row is overwritten with this message, its unread count is set to 0, and a
	 * broadcast refreshes the chat list.
	 */
	public void sendMsgByChatMessage(final ChatMessage chatMessage, boolean isres) {
		// 保存在消息列表中
		if (!isres) {
			if (mMessageList != null && chatMessage != null) {
				mMessageList.addLast(chatMessage);
				mChatMessageAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getBottom());
			}
			mChatMessageDao.add(chatMessage);
		} else {
			mChatMessageDao.updataMessageState(chatMessage.getMsgID(),
					chatMessage.getState());
		}
		RecentMessage recentMessage = new RecentMessage();
		recentMessage.setMsgID(chatMessage.getMsgID());
		recentMessage.setMessage(chatMessage.getBody());
		recentMessage.setUserid(friendId);
		recentMessage.setNewNum(0);
		recentMessage.setCreateTime(chatMessage.getCreateTime());
		recentMessage.setCommType(chatMessage.getCommType());
		mRecentMessageDao.save(recentMessage);
		Intent intent = new Intent("yueliao.weiling.msg.refresh.chat.list");
		sendBroadcast(intent);

		// Text is sent immediately. Images and voice are sent only after the upload below returns
		// a server id.
		if (chatMessage.getCommType() == 0) {
			ChatMessageManager.sendMessage(
					"Text",
					ChatMessageManager.createMessageTextJson(chatMessage,
							"Text"), friendId);
		}

		if (chatMessage.getCommType() != 0) {
			// Uploads the local file, labelled "sound" for commType 2 and "image" otherwise,
			// together with the message id. Event 1 carries the HTTP result.
			UploadFileAsyncTask task = new UploadFileAsyncTask(
					new FastCallBack() {
						@Override
						public void callback(int eventModel, Object ob,
								Object ob2, Object ob3) {
						}

						@Override
						public void callback(int eventModel, Object ob) {
							switch (eventModel) {
							case 1:
								HttpNet.RequestCallBackInfo info = (HttpNet.RequestCallBackInfo) ob;
								// HTTP 200 with errno 0 replaces the body with the server's "mid",
								// sets progress to "100" and state 1, sends the message, and
								// stores state 1. Another errno sets state 4 only in memory. Any
								// other HTTP code sets progress "0" and state 4 and stores it.
								if (info.ServerStatusCode == 200) {
									JSONObject doess = OperateJson
											.ReadJsonString(
													info.ServerCallBackInfo,
													false);
									if (doess != null) {
										int errno = Integer
												.parseInt(OperateJson.getString(
														doess, "errno"));
										if (errno == 0) {
											String mid = "";
											try {
												mid = doess.getString("mid");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											chatMessage.setBody(mid);
											chatMessage.setPace("100");
											chatMessage.setState(1);

											// The message type label defaults to "Image" and
											// becomes "Sound" for commType 2.
											String messageType = "Image";
											if (chatMessage.getCommType() == 1) {
												messageType = "Image";
											} else if (chatMessage
													.getCommType() == 2) {
												messageType = "Sound";
											}
											ChatMessageManager
													.sendMessage(
															messageType,
															ChatMessageManager
																	.createMessageTextJson(
																			chatMessage,
																			messageType),
															friendId);

											if (mChatMessageDao != null) {
												mChatMessageDao
														.updataMessageState(
																chatMessage
																		.getMsgID(),
																1);
											}
										} else {
											chatMessage.setState(4);
										}
									}
								} else {
									chatMessage.setPace("0");
									chatMessage.setState(4);
									if (mChatMessageDao != null) {
										mChatMessageDao.updataMessageState(
												chatMessage.getMsgID(), 4);
									}
								}
								mChatMessageAdapter.notifyDataSetChanged();
								break;
							default:
								break;
							}
						}
					});
			task.execute(chatMessage.getLocalFileName(),
					chatMessage.getCommType() == 2 ? "sound" : "image",
					chatMessage.getMsgID());
		}

	}

	void setSoftInputHide(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * On press, external storage must be mounted. The method then shows the recording overlay,
	 * hides the timer until the first tick, starts the level animation after 100 ms, and stops any
	 * running recording before starting a new one. On release it hides the overlay and stops the
	 * animation and the recording. The recording's result comes back through
	 * soundCallBack.RecordEventActivated.
	 */
	void setRecordOperate(boolean isPressDown) {
		if (isPressDown) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				ll_recording_layout.setVisibility(View.VISIBLE);

				btn_record_voice
						.setBackgroundResource(R.drawable.chating_sound_down_layout_press);
				if (MyHandler != null) {
					MyHandler.sendMessage(MyHandler.obtainMessage(
							MSG_SHOW_SOUND_CHENG, "LOADING"));
				}

				btn_record_voice.setText(Function
						.getResourcesString(R.string.chating_recording_text4));
				btn_record_voice.setTextColor(0xff88a98b);
				MyHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setSoundingImg();

					}
				}, 100);

				if (mSoundManager != null) {
					mSoundManager.stopRecord();
				}
				if (mSoundManager != null) {
					mSoundManager.startRecord();
				}
			} else {
				showShortToast(R.string.chating_media_error_nocard);
			}
		} else {
			ll_recording_layout.setVisibility(View.GONE);
			btn_record_voice
					.setBackgroundResource(R.drawable.chating_sound_down_layout_nomal);
			btn_record_voice.setText(Function
					.getResourcesString(R.string.chating_recording_text5));
			btn_record_voice.setTextColor(Color.parseColor("#565656"));
			stopRecording();
			if (mSoundManager != null) {
				mSoundManager.stopRecord();
			}
		}
	}

	private AnimationDrawable mFrameAnimationRecoreing = null;
	private AnimationDrawable mFrameAnimationSoundState = null;

	/**
	 * Caches iv_recording's background, which must be an AnimationDrawable for the cast to work,
	 * and starts it.
	 */
	private void setSoundingImg() {
		if (mFrameAnimationSoundState == null) {
			mFrameAnimationSoundState = ((AnimationDrawable) iv_recording
					.getBackground());
		}
		mFrameAnimationSoundState.start();
	}

	/**
	 * Stops the level animation only if it exists and is running.
	 */
	private void stopRecording() {
		if (mFrameAnimationSoundState != null
				&& mFrameAnimationSoundState.isRunning()) {
			mFrameAnimationSoundState.stop();
		}
	}

	private Animation inAnimation = null;
	private Animation outAnimation = null;
	/**
	 * Guards showAnimation: while a banner is still showing, further requests are dropped.
	 */
	private boolean animationEnded = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 is Activity.RESULT_CANCELED, so a cancelled camera, gallery or crop
		// screen does nothing.
		if (resultCode == 0) {
			return;
		}

		// Exceptions in each branch are swallowed. A failed crop or decode therefore ends silently
		// without sending anything.
		if (requestCode == PHOTOHRAPH) {
			try {
				startPhotoZoom(Uri.fromFile(new File(mCamerHeaderPath)));
			} catch (Exception ex) {

			}

		} else if (requestCode == PHOTORESOULT) {
			if (data != null) {
				try {
					// Decodes the cropped file, writes it again as a quality-100 JPEG named after
					// the current milliseconds under IMAGE_PATH, and sends that file as an image
					// with its byte length.
					Uri uri = Uri.fromFile(new File(mCamerHeaderPathTemp));
					if (uri == null) {
						return;
					}
					Bitmap locationPhoto = BitmapFactory
							.decodeFile(mCamerHeaderPathTemp);

					String path = FileManager.IMAGE_PATH + "/"
							+ System.currentTimeMillis() + ".jpg";
					File hold = new File(FileManager.CONTACT_SYSTEM_HAEDPIC_PATH);
					if (!hold.exists()) {
						hold.mkdirs();
					}
					FileOutputStream outputStream = null;
					try {
						outputStream = new FileOutputStream(path);
						if (outputStream != null) {
							// 可以把流中的内容 直接写入到文件中
							locationPhoto.compress(Bitmap.CompressFormat.JPEG,
									100, outputStream);
							outputStream.close();
						}
					} catch (FileNotFoundException e) {
					}

					if (path != null) {
						sendImageMessage(path, new File(path).length());
					}
				} catch (Exception ex) {

				}
			}

		} else if (requestCode == SELECT_PICTURE) {
			if (data != null) {
				try {
					startPhotoZoom(data.getData());
				} catch (Exception ex) {

				}
			}
		}
		// Checked on its own after the chain above, so returning from the profile preview
		// refreshes the adapter.
		if (requestCode == PREVIEW_MYINFO_REQUEST_CODE) {
			if (mChatMessageAdapter != null) {
				mChatMessageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Message codes handled by MyHandler. The recorder callbacks post MSG_SHOW_SOUND_TIME,
	 * MSG_SEND_SOUND_FILE, MSG_SOUND_SHORT_FAILE, MSG_ADD_SOUND_UPLOAD and
	 * MSG_SHOW15_SOUND_TIMEOUT. The player posts MSG_PLAY_SOUND_REFRESH and
	 * MSG_PLAY_MESSAGE_SOUND_OPERATE, and interface1 posts MSG_PLAY_MESSAGE_STATUS.
	 */
	private final static int MSG_SHOW_SOUND_TIME = 6;// 显示读秒
	private final static int MSG_SOUND_SHORT_FAILE = 8;// 录音过短或失败
	private final static int MSG_SEND_SOUND_FILE = 12;

	private final static int MSG_SHOW_SOUND_CHENG = 14;// 显示录音进度

	private final static int MSG_ADD_SOUND_UPLOAD = 15;// 增加录音个数提示
	private final static int MSG_SHOW15_SOUND_TIMEOUT = 16;// 录音时长已到
	private final static int MSG_PLAY_MESSAGE_STATUS = 24;
	private final static int MSG_PLAY_MESSAGE_SOUND_OPERATE = 25;
	private final static int MSG_PLAY_SOUND_REFRESH = 26;

	/**
	 * Reset to 0 after every send.
	 */
	int m_qqemo_nums = 0;
	/**
	 * Row-id bound for pull-to-refresh. It stays -1 without a login.
	 */
	int mMsgRowID = -1;
	/**
	 * The latest recorder timer in milliseconds, written by RecordTimerChange and read by
	 * RecordEventActivated to reject short recordings.
	 */
	private long totalTime;
	private String distance = "0km";
	/**
	 * Set to true only when the user plays a voice message still in state 5. It lets the
	 * finished-playback handler move on to the next unplayed voice message.
	 */
	private boolean autoPlay = false; //自动连播放

	public String friendId = "8000";
	private String friendShowName = "";
	private String myUserid = "";
	private UserInfo friendInfo = null;

	/**
	 * True from onCreate until onDestroy.
	 */
	public boolean chattingFlag = false;

	/**
	 * Play state 1 means playback started: it marks the screen as playing, takes the proximity
	 * wake lock and refreshes the list. States 2 and -1 release the wake lock and post the
	 * finished-playback message with the state in arg1. States 0 and 4 are ignored.
	 */
	MessageSoundManager.iMessageSoundCallBack soundCallBack = new MessageSoundManager.iMessageSoundCallBack() {
		@Override
		public void TrackEventActivated(MessageSoundManager.MessageSoundTrack track, int playState) {
			switch (playState) {
			case 0:
				break;
			case 1:
				m_playing = true;

				MyWakeLockManager.getInstance().acquireProximityWakeLock();
				if (MyHandler != null) {
					MyHandler.sendEmptyMessage(MSG_PLAY_SOUND_REFRESH);
				}
				break;
			case 2:
			case -1: {
				Message msg = new Message();
				msg.what = MSG_PLAY_MESSAGE_SOUND_OPERATE;
				msg.arg1 = playState;

				MyWakeLockManager.getInstance().releaseProximityWakeLock();
				if (MyHandler != null) {
					MyHandler.sendMessage(msg);
				}
			}
				break;
			case 4:
				break;
			}

		}

		// A successful recording longer than 1000 ms is posted for sending with its path and
		// duration. A shorter or failed one posts MSG_SOUND_SHORT_FAILE. Example: releasing at 800
		// ms leaves totalTime 800, so the toast shows instead.
		@Override
		public void RecordEventActivated(MessageSoundManager.MessageSoundRecord record,
				boolean recordSuccess) {
			mThisSoundRecord = record;
			if (recordSuccess) {
				long sountTime = totalTime;
				if (sountTime > 1000) {
					Object[] dataObj = { mThisSoundRecord.getSoundPath(),
							Long.valueOf(sountTime), };
					if (MyHandler != null) {
						MyHandler.sendMessage(MyHandler.obtainMessage(
								MSG_SEND_SOUND_FILE, dataObj));
						MyHandler.sendMessage(MyHandler.obtainMessage(
								MSG_SHOW_SOUND_CHENG, "LOADING"));
					}
				} else {
					Message msg = new Message();
					msg.what = MSG_SOUND_SHORT_FAILE;
					if (MyHandler != null) {
						MyHandler.sendMessage(msg);
					}
				}
			} else {
				Message msg = new Message();
				msg.what = MSG_SOUND_SHORT_FAILE;
				msg.obj = Function
						.getResourcesString(R.string.chating_recording_text2);
				if (MyHandler != null) {
					MyHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void TrackTimerChange(MessageSoundManager.MessageSoundTrack track, long timer,
				float volume) {
		}

		// Converts the timer to whole seconds for display. From 52 to 59 seconds it posts
		// MSG_ADD_SOUND_UPLOAD. At exactly 60 seconds it posts the timeout, which ends the
		// recording through setRecordOperate(false). Example: a timer of 60400 ms gives 60.
		@Override
		public void RecordTimerChange(MessageSoundManager.MessageSoundRecord record, long timer,
				float volume) {
			totalTime = timer;
			int time = (int) (timer / 1000);
			if (MyHandler != null) {
				Message msg = MyHandler.obtainMessage();
				msg.what = MSG_SHOW_SOUND_TIME;
				msg.obj = getSoundTime(time);
				MyHandler.sendMessage(msg);

				if (time != 1) {
					if (time >= 52 && time < 60) {
						MyHandler.sendMessage(MyHandler.obtainMessage(
								MSG_ADD_SOUND_UPLOAD, Integer.valueOf(time)));
					} else if (time == 60) {
						MyHandler.sendMessage(MyHandler.obtainMessage(
								MSG_SHOW15_SOUND_TIMEOUT, Boolean.valueOf(false)));
					}
				}
			}
			int aa = time % 10;
		}
	};

	/**
	 * Passed to setPlayModel in onCreate.
	 */
	boolean mSoundModel = true;
	private MessageSoundManager.MessageSoundRecord mThisSoundRecord = null;
	private MessageSoundManager mSoundManager = new MessageSoundManager();

	/**
	 * Built while the activity is constructed on the main thread, so every handleMessage below
	 * runs on the UI thread. That makes it the place where callbacks from other sources touch
	 * views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first time tick hides the starting spinner and shows the formatted time.
			case MSG_SHOW_SOUND_TIME: {
				String times = (String) msg.obj;
				if (times != null) {
					pb_starting_img.setVisibility(View.GONE);
					tv_recording_time.setText(times);
					tv_recording_time.setVisibility(View.VISIBLE);
				}
			}
				break;
			// The toast text is always chating_recording_text0, whatever string msg.obj carries.
			case MSG_SOUND_SHORT_FAILE: {
				showShortToast(R.string.chating_recording_text0);
			}
				break;
			// obj[0] is the recording path and obj[1] is its duration in milliseconds. The
			// duration is what a voice message stores as its file length.
			case MSG_SEND_SOUND_FILE: {
				Object[] obj;
				if (msg.obj != null) {
					obj = (Object[]) msg.obj;
					sendSoundMessage(obj[0].toString(),
							((Long) obj[1]).longValue());
				}
			}
				break;
			// "LOADING" hides the timer text, and any other string shows it.
			case MSG_SHOW_SOUND_CHENG: {
				String order = (String) msg.obj;
				if (order != null) {
					if ("LOADING".equals(order)) {
						if (tv_recording_time != null) {
							tv_recording_time.setVisibility(View.GONE);
						}
					} else {
						if (tv_recording_time != null) {
							tv_recording_time.setVisibility(View.VISIBLE);
						}
					}
				}
			}
				break;
			case MSG_ADD_SOUND_UPLOAD:
				break;
			case MSG_SHOW15_SOUND_TIMEOUT:
				setRecordOperate(false);
				break;
			case MSG_PLAY_SOUND_REFRESH: {
				if (mChatMessageAdapter != null) {
					mChatMessageAdapter.notifyDataSetChanged();
				}
			}
				break;
			case MSG_PLAY_MESSAGE_STATUS: {
				// Resolves the message id against the store. Only stored messages have their
				// status applied through onMessageStatus.
				String msgID = msg.getData().getString("msgID");
				int status = msg.getData().getInt("status");
				int msgState = msg.getData().getInt("msgState");
				ChatMessage cm = mChatMessageDao
						.getChatMessageByMsgID(msgID);
				if (cm != null) {
					onMessageStatus(cm.getFromUserid(), cm.getToUserid(),
							msgID, status, msgState);
				}
			}
				break;
			case MSG_PLAY_MESSAGE_SOUND_OPERATE: {
				// Playback ended or failed, so the play flag is cleared on the item at the
				// adapter's play position if that position is inside the list.
				m_playing = false;

				int playPos = mChatMessageAdapter.getPlayPosition();
				ChatMessage temp = (playPos >= 0 && playPos < mMessageList.size())
						? mMessageList.get(playPos) : null;
				if (temp != null) {
					temp.setPlayFlag(false);
				}

				// 自动播放下一条未读语音
				if (autoPlay && mChatMessageAdapter.getPlayPosition() >= 0) {
					// With autoPlay on, the loop scans forward for the next message in state 5,
					// marks it, moves the play position to it and plays it 100 ms later through
					// callback 16. Example: if index 3 finishes, index 4 is text and index 5 is an
					// unplayed voice message, index 5 plays next.
					for (int i = mChatMessageAdapter.getPlayPosition() + 1; i < mMessageList.size(); i++) {
						ChatMessage cm = mMessageList.get(i);
						if (cm.getState() == 5) {
							cm.setPlayFlag(true);
							mChatMessageAdapter.setPlayPosition(i);
							final int p = i;
							MyHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									mAdapterCallBack.callback(
											16, p);
								}
							}, 100);
							break;
						}
					}
				}
				// Runs before the posted auto-play task, so the stop is applied first and the next
				// item then starts.
				if (mChatMessageAdapter != null) {
					mChatMessageAdapter.setSoundPlayoutItemStop();
				}
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Formats whole seconds as minutes and seconds, capped at one minute: 7 gives "0:07", 42 gives
	 * "0:42", and anything from 60 up gives "1:00".
	 */
	public String getSoundTime(long time) {
		String stringTime = "";
		if (time < 10) {
			stringTime = "0:0" + time;
		} else if (time < 60) {
			stringTime = "0:" + time;
		} else {
			stringTime = "1:00";
		}
		return stringTime;
	}

	/**
	 * Events from the adapter: 15 opens the long-press menu, 16 plays the voice message at a
	 * position, and 17 stops it. ob is the Integer position.
	 */
	FastCallBack mAdapterCallBack = new FastCallBack() {
		@Override
		public void callback(int eventModel, Object ob, Object ob2, Object ob3) {

		}

		@Override
		public void callback(int eventModel, Object ob) {

			switch (eventModel) {
			case 15: {
				showDialogMsgOnLongClick(((Integer) ob).intValue());
			}
				break;
			case 16: {
				if (mChatMessageAdapter == null || mSoundManager == null) {
					break;
				}
				ChatMessage chatMessage = (ChatMessage) mChatMessageAdapter
						.getItem(((Integer) ob).intValue());
				chatMessage.setPlayFlag(true);
				// Playing an unplayed voice message (state 5) for the first time sets state 6,
				// stores it, sends a "ReadMsg" acknowledgement and turns autoPlay on. Replaying a
				// message leaves autoPlay off.
				if (chatMessage.getState() == 5) {
					chatMessage.setState(6);
					getChatMessageDao().updataMessageState(
							chatMessage.getMsgID(),
							6);
					
					String jsonStr = ChatMessageManager.createMessageAckJson(
							chatMessage, myUserid);
					ChatMessageManager.sendAckMessage(
							"ReadMsg", jsonStr, friendId);
					
					autoPlay = true;
				} else {
					autoPlay = false;
				}
				// Stops any current sound before starting the new one. Playback starts only when
				// the message has a local file.
				mSoundManager.stopSoundByInternal();
				if (chatMessage != null
						&& !StringUtil.stringEmpty(chatMessage
								.getLocalFileName())) {
					mSoundManager.playSoundByInternal(chatMessage
							.getLocalFileName());
				}
				MyHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mChatMessageAdapter.notifyDataSetChanged();
					}
				}, 100);

			}

				break;
			case 17: {
				// Acts only while something is playing. It clears the item's flag, stops the sound
				// and turns off auto-play.
				if (!(mSoundManager == null || m_playing == false)) {
					ChatMessage chatMessage = (ChatMessage) mChatMessageAdapter
							.getItem(((Integer) ob).intValue());
					chatMessage.setPlayFlag(false);
					mSoundManager.stopSoundByInternal();
					mChatMessageAdapter.notifyDataSetChanged();
					m_playing = false;
					autoPlay = false;
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The last chosen report reason, from 1 to 5.
	 */
	int reportType = 0;

	public boolean m_playing = false;

	/**
	 * Task ids matched in doAfterAscTask. ASYNC_GET_USER_INFO_DETAIL is passed explicitly to the
	 * profile task in getUserInfoDetail.
	 */
	public static final int ASYNC_REPORT_USER = 1;
	public static final int ASYNC_DEL_USER = 2;
	public static final int ASYNC_GET_USER_INFO_DETAIL = 3;

	/**
	 * Requests a square 320 by 320 crop from the system crop action with the data returned inline,
	 * under REQUEST_CODE_CROP.
	 */
	public void startPhotoZoom4System(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP);

	}

	/**
	 * Opens the app's own crop screen for a square of the configured header size at quality 65.
	 * The result is written to mCamerHeaderPathTemp and returns as PHOTORESOULT. If no activity
	 * can handle the intent, the exception is swallowed.
	 */
	public void startPhotoZoom(Uri uri) {
		int size = ApplicationBase.getUserHeaderBigSize();
		try {
			Intent intent = new Intent(this, CropPhoto.class);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", false);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("scale", false);
			intent.putExtra("return-data", false);
			intent.putExtra("quality", 65);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(mCamerHeaderPathTemp)));
			startActivityForResult(intent, PHOTORESOULT);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Builds the overflow menu: 8 views the profile and 7 clears the history. Chats outside
	 * UserConstants.secretaryID also get 6 for blacklisting and 5 for reporting. Each chosen item
	 * closes the menu.
	 */
	private void showRightMoreOperate() {
		ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>(
				6);
		longMenuList.clear();
		DialogsMenuItemInfo info0 = new DialogsMenuItemInfo(
				8, "查看资料");
		DialogsMenuItemInfo info = new DialogsMenuItemInfo(
				7, "清空聊天记录");
		longMenuList.add(info0);
		longMenuList.add(info);
		if (!UserConstants.secretaryID.contains(friendId)) {
			DialogsMenuItemInfo info1 = new DialogsMenuItemInfo(
					6, "拉黑");
			DialogsMenuItemInfo info2 = new DialogsMenuItemInfo(
					5, "举报");
			longMenuList.add(info1);
			longMenuList.add(info2);
		}
		CustomizeDialogMenu gmlist = new CustomizeDialogMenu(this);
		gmlist.setCanceledOnTouchOutside(true);
		gmlist.setItems(longMenuList, false);
		gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
			@Override
			public void CallBack(int MenuId, CustomizeDialogMenu thisDiaLogs,
					Object tag1, Object tag2) {
				switch (MenuId) {
				case 5: {
					showReportDialog();
					thisDiaLogs.dismiss();
				}
					break;
				case 6: {
					showSecondHintDialog();
					thisDiaLogs.dismiss();
				}
					break;
				case 7: {
					clearAllList();
					thisDiaLogs.dismiss();
				}
					break;
				case 8: {
					Intent intent = new Intent(ChatActivity.this,
							UserInfoDetailActivity.class);
					intent.putExtra("userid", friendId);
					startActivity(intent);
					thisDiaLogs.dismiss();
				}
				default:
					break;
				}
			}
		});
		gmlist.show();
	}

	/**
	 * 黑名单第二次提示
	 */
	public void showSecondHintDialog() {
		// Confirmation before blacklisting. Confirming starts DelFriendAsynctask for the friend,
		// and its result is handled as ASYNC_DEL_USER in doAfterAscTask.
		CustomizeDialogs dialoge = new CustomizeDialogs(this);
		dialoge.setTitle("确定要拉黑TA吗?");
		dialoge.setMessage("拉黑后你将不再收到对方的消息和呼叫，"
				+ "且在好友列表互相看不到对方");
		dialoge.setCancelable(true);
		dialoge.setButtonText("确认", "取消", null);
		dialoge.setButtonProperty(
				CustomzieHelp.DialogType.ok_cancel,
				new CustomizeDialogs.IDialogsCallBack() {
					@Override
					public void EventActivated(
							CustomzieHelp.DialogPick pickType,
							CustomizeDialogs thisDialogs, Object Tag1,
							Object Tag2) {
						if (pickType
								.equals(CustomzieHelp.DialogPick.ok)) {
							new DelFriendAsynctask(
									ChatActivity.this)
									.execute(friendId);
						} else if (pickType
								.equals(CustomzieHelp.DialogPick.cancel)) {
						}
					}
				});
		dialoge.show();
	}

	/**
	 * 举报
	 */
	public void showReportDialog() {
		// Offers five reasons whose menu ids 1 to 5 are sent unchanged as the report type, with an
		// empty third argument. The server reply is handled as ASYNC_REPORT_USER.
		CustomizeDialogMenu customizeHeadpicMenu = new CustomizeDialogMenu(this);
		List<DialogsMenuItemInfo> items = new ArrayList<DialogsMenuItemInfo>();
		DialogsMenuItemInfo dialogsMenuItemInfo1 = new DialogsMenuItemInfo(1,
				"恶意骚扰");
		DialogsMenuItemInfo dialogsMenuItemInfo2 = new DialogsMenuItemInfo(2,
				"色情信息");
		DialogsMenuItemInfo dialogsMenuItemInfo3 = new DialogsMenuItemInfo(3,
				"性别不符");
		DialogsMenuItemInfo dialogsMenuItemInfo4 = new DialogsMenuItemInfo(4,
				"垃圾广告");
		DialogsMenuItemInfo dialogsMenuItemInfo5 = new DialogsMenuItemInfo(5,
				"盗用他人资料");
		items.add(dialogsMenuItemInfo1);
		items.add(dialogsMenuItemInfo2);
		items.add(dialogsMenuItemInfo3);
		items.add(dialogsMenuItemInfo4);
		items.add(dialogsMenuItemInfo5);

		customizeHeadpicMenu.setItems(items, false);
		customizeHeadpicMenu.setTitle("选择举报的原因");
		customizeHeadpicMenu.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
			@Override
			public void CallBack(int menuId,
					CustomizeDialogMenu thisDiaLogs, Object tag1,
					Object tag2) {
				switch (menuId) {
				case 1: // 恶意骚扰
				{
					reportType = 1;
					new ReportAsynctask(ChatActivity.this)
							.execute(friendId, String.valueOf(reportType), "");
				}
					break;
				case 2: // 色情信息
				{
					reportType = 2;
					new ReportAsynctask(ChatActivity.this)
							.execute(friendId, String.valueOf(reportType), "");
				}
					break;
				case 3: // 性别不符
				{
					reportType = 3;
					new ReportAsynctask(ChatActivity.this)
							.execute(friendId, String.valueOf(reportType), "");
				}
					break;
				case 4: // 垃圾广告
				{
					reportType = 4;
					new ReportAsynctask(ChatActivity.this)
							.execute(friendId, String.valueOf(reportType), "");
				}
					break;
				case 5: // 盗用他人资料
				{
					reportType = 5;
					new ReportAsynctask(ChatActivity.this)
							.execute(friendId, String.valueOf(reportType), "");
				}
				default:
					break;
				}
			}
		});
		customizeHeadpicMenu.show();
	}

	/**
	 * Deletes the stored conversation if the DAO exists, clears the recent-message content,
	 * empties the list and broadcasts a chat-list refresh.
	 */
	public void clearAllList() {
		if (mChatMessageDao != null) {
			mChatMessageDao.delAllMessage(friendId);
		}
		mRecentMessageDao.clearContent(friendId);
		mMessageList.clear();
		mChatMessageAdapter.notifyDataSetChanged();
		Intent intent = new Intent("yueliao.weiling.msg.refresh.chat.list");
		sendBroadcast(intent);
	}

	/**
	 * Builds the long-press menu. A failed (state 4) sent message gets a resend item with id 0;
	 * any other message gets copy with id 1. Delete, id 3, is always added. The message is carried
	 * as the dialog tag and read back in the callback.
	 */
	public void showDialogMsgOnLongClick(int postion) {
		if (mChatMessageAdapter != null) {
			final ChatMessage MsgInfo = (ChatMessage) mChatMessageAdapter
					.getItem(postion);
			if (MsgInfo == null) {
				return;
			}

			ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>(
					4);

			if (MsgInfo.getState() == 4
					&& "send"
							.equals(MsgInfo.getMsgSendType())) {
				longMenuList.add(new DialogsMenuItemInfo(
						0, Function
								.getResourcesString(R.string.chating_dialog_menu_resend)));
			} else {
				longMenuList.add(new DialogsMenuItemInfo(1,
						Function.getResourcesString(R.string.chating_dialog_menu_copy)));
			}
			longMenuList.add(new DialogsMenuItemInfo(3,
					Function.getResourcesString(
							R.string.chating_dialog_menu_del)));
			CustomizeDialogMenu gmlist = new CustomizeDialogMenu(this);
			gmlist.setCanceledOnTouchOutside(true);
			gmlist.setItems(longMenuList);
			gmlist.setTag(MsgInfo);
			gmlist.setTag2(postion);
			gmlist.setCanceledOnTouchOutside(true);
			gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
				@Override
				public void CallBack(int MenuId,
						CustomizeDialogMenu thisDiaLogs, Object tag1,
						Object tag2) {
					ChatMessage msgInfo = (ChatMessage) thisDiaLogs.getTag();
					switch (MenuId) {
					case 0: {
						reSendOperate(msgInfo);
						break;
					}
					case 1: {
						ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						if (msgInfo != null && msgInfo.getBody() != null) {
							clipBoard.setText(msgInfo.getBody());
						}
						break;
					}
					case 3: {
						delMsg(msgInfo);
						break;
					}
					case 4: {
						thisDiaLogs.dismiss();
						break;
					}
					default:
						break;
					}
				}
			});
			gmlist.show();
		}
	}

	/**
	 * Deletes the message from the store by id and removes it from the visible list.
	 */
	private void delMsg(ChatMessage msgInfo) {
		if (msgInfo == null || mChatMessageDao == null) {
			return;
		}
		mChatMessageDao.delMessage(msgInfo.getMsgID());
		mMessageList.remove(msgInfo);
		mChatMessageAdapter.notifyDataSetChanged();
	}

	private void reSendOperate(ChatMessage misinfo) {
		// Does nothing without a network connection. Otherwise it resets the state to 0, refreshes
		// the list and sends again through the resend path, which updates the stored state instead
		// of adding a new row.
		if (!NetState.CheckNetConnection(true)) {
			return;
		}
		misinfo.setState(0);
		if (mChatMessageAdapter != null) {
			mChatMessageAdapter.notifyDataSetChanged();
		}
		sendMsgByChatMessage(misinfo, true);
	}

	/**
	 * Receives delivery reports. The body is decoded with Base64.decodeStr and parsed as JSON, and
	 * only the "ClientMsg" command is handled. The result is posted to MyHandler because views may
	 * only be touched there.
	 */
	public RecevierMessageInterface interface1 = new RecevierMessageInterface() {

		@Override
		public void getMessgeContact(String fromUserid, String toUserid,
				String msgBody, int statusCode, int extra) {
			String body = msgBody;
			int status = statusCode;
			String messageStr = Base64.decodeStr(body, 2);
			JSONObject jsonRoot;
			try {
				if (!StringUtil.stringEmpty(messageStr)) {
					jsonRoot = new JSONObject(messageStr);
					String cmd = jsonRoot.getString("cmd");
					if ("ClientMsg".equals(cmd)) {
						String msgID = jsonRoot.getString("MsgID");
						int msgState = -1;
						// Status 100, 200 or 202 means delivered, state 2.
						if (status == 100 || status == 200 || status == 202) {
							AppLogs.PrintLog("chatlog", "消息已送达");
							msgState = 2; // 2,成功发送
						} else if (status == 408) { // 超时
							// A timeout (408) marks the message failed (4) only if it is not
							// already stored in state 2 or 3. Otherwise msgState stays -1, and
							// onMessageStatus ignores it.
							ChatMessage cm = mChatMessageDao
									.getMessageByMsgId(msgID);
							if (cm != null
									&& cm.getState() != 2
									&& cm.getState() != 3) {
								msgState = 4;
							}
						} else if (status >= 300) {
							// Any other status of 300 or more counts as failed, except 607, which
							// counts as delivered. Example: 486 gives 4 and 607 gives 2.
							if (status == 607) {
								msgState = 2;
							} else {
								msgState = 4;
							}
						} else {
							// Statuses below 300 that are not listed above, such as 180, also
							// count as failed.
							msgState = 4;
						}
						Message message = new Message();
						message.what = MSG_PLAY_MESSAGE_STATUS;
						Bundle bu = new Bundle();
						bu.putString("msgID", msgID);
						bu.putInt("status", status);
						bu.putInt("msgState", msgState);
						message.setData(bu);
						MyHandler.sendMessage(message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onMessage(ChatMessage chatMessage) {
		super.onMessage(chatMessage);
		// Only messages from the open conversation are handled here.
		if (friendId.equals(chatMessage.getFromUserid())) {
			if (chatMessage.getCommType() == 2) { // 语音
				//下载
				String downlaodUrl = HttpInterfaceUri.downChatImage(chatMessage.getBody());
				// A voice message is stored as state 11 while it downloads. It becomes 5 with its
				// local path once the download completes, or 4 if it fails.
				chatMessage.setState(11);
				getChatMessageDao().updataMessageState(
						chatMessage.getMsgID(),
						11);
				FileDownloader fd;
				 fd = new FileDownloader(downlaodUrl,
						 new FileDownloader.DownloaderCallback() {
							@Override
							public void downloading(int progress) {
								
							}
							@Override
							public void downloadFailed(int errorCode) {
								chatMessage
										.setState(4);
								getChatMessageDao().updataMessageState(
										chatMessage.getMsgID(),
										4);
								mChatMessageAdapter.notifyDataSetChanged();
							}
							@Override
							public void downloadComplete(String filePath) {
								System.out.println("=========filePath="+filePath);
								Log.d("chatlog", "dfg 1");
								chatMessage.setState(5);
								chatMessage.setLocalFileName(filePath);
								getChatMessageDao().updataMessageState(
										chatMessage.getMsgID(),
										5,
										filePath);
								mChatMessageAdapter.notifyDataSetChanged();
							}
						}, true);
				// The file is named after the message id. If the resolved path lies outside
				// AUDIO_PATH, for example because the id contains "../", the download is skipped
				// and the message is marked 4.
				String savePath = FileManager.AUDIO_PATH + "/"
						+ chatMessage.getMsgID() + ".amr";
				if (isInsideFolder(FileManager.AUDIO_PATH, savePath)) {
					fd.setSavePath(savePath);
					fd.downFile();
				} else {
					chatMessage.setState(4);
					getChatMessageDao().updataMessageState(
							chatMessage.getMsgID(),
							4);
				}
			} else {
				// A non-voice message is acknowledged at once with "ReadMsg" and stored as state
				// 6, because it arrives while the chat is open.
				String jsonStr = ChatMessageManager.createMessageAckJson(
						chatMessage, myUserid);
				ChatMessageManager.sendAckMessage(
						"ReadMsg", jsonStr, friendId);
				chatMessage.setState(6);
				getChatMessageDao().updataMessageState(
						chatMessage.getMsgID(),
						6);
			}
			mMessageList.addLast(chatMessage);
			mChatMessageAdapter.notifyDataSetChanged();
			mListView.setSelection(mMessageList.size() - 1);

			// Asks the chat list to refresh only this user's row.
			Intent intent = new Intent("yueliao.weiling.msg.refresh.chat.list.by.userid");
			intent.putExtra("userid", friendId);
			sendBroadcast(intent);
		}
	}

	/**
	 * Compares canonical paths. The base gets a trailing separator so that a sibling folder does
	 * not match: "/a/audio2/x" is not inside "/a/audio". Example: "/a/audio/../img/x.amr" resolves
	 * to "/a/img/x.amr", which gives false. An IOException also gives false.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onMessageStatus(String fromUserid, String toUserid,
			String msgID, int status, int msgState) {
		super.onMessageStatus(fromUserid, toUserid, msgID, status, msgState);
		// A msgState of -1 is ignored. The probe holds only the message id, so finding a match
		// depends on how ChatMessage.equals compares messages.
		if (mMessageList != null && msgState != -1) {
			ChatMessage cm = new ChatMessage();
			cm.setMsgID(msgID);
			int index = mMessageList.indexOf(cm);
			if (index != -1 && mMessageList.get(index) != null) {
				mMessageList.get(index).setState(msgState);

				mChatMessageAdapter.notifyDataSetChanged();
			}
		}
	}

	// 已到达对方了
	@Override
	public void onReadMessage(String msgID) {
		// Marks the matching list item as acknowledged with the current time. The list is
		// refreshed even when no item matches.
		super.onReadMessage(msgID);
		if (mMessageList != null) {
			ChatMessage cm = new ChatMessage();
			cm.setMsgID(msgID);
			int index = mMessageList.indexOf(cm);
			if (index != -1) {
				ChatMessage cm1 = mMessageList.get(index);
				cm1.setAck(1);
				cm1.setAckTime(System.currentTimeMillis());
			}
			mChatMessageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {

		// Runs the cleanup in this order: it drops the message callback, stops playback, releases
		// the sound pool and the proximity wake lock, removes the distance listener, clears the
		// static instance and the flag, and unregisters the receiver registered in onCreate.
		WeihuaInterface.setMessageCallback(null);
		if (mSoundManager != null) {
			mSoundManager.stopSoundByInternal();
		}
		unloadSoundPool();

		MyWakeLockManager.getInstance().releaseProximityWakeLock();
		MyWakeLockManager.getInstance().setDistanceListener(null);

		chattingFlag = false;
		chatActivity = null;

		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> data) {

	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> data) {

	}

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		// A successful blacklist stores the friend with the current time stamp, shows a toast and
		// closes the chat.
		if (taskID == ASYNC_DEL_USER) { // 加入黑名单
			boolean suc = (Boolean) data.get("suc");
			if (suc) {
				biz.addBlackUser(friendId, dateFormat.format(new Date()));
				MyToast.SystemToast(ChatActivity.this, "拉黑成功", Toast.LENGTH_SHORT);
				ChatActivity.this.finish();
			}
		} else if (taskID == ASYNC_REPORT_USER) { // 举报
			// errno 0 shows a success toast, and errno 103 shows the server's "content" text. Any
			// other errno, or a reply without "errno", shows nothing.
			String reportResult = (String) data.get("result");
			try {
				if (!StringUtil.stringEmpty(reportResult)) {
					JSONObject jsonRoot = OperateJson.ReadJsonString(
							reportResult, false);
					if (jsonRoot != null && jsonRoot.has("errno")) {
						int errno = jsonRoot.getInt("errno");
						if (errno == 0) {
							MyToast.SystemToast(ChatActivity.this, "举报成功",
									Toast.LENGTH_SHORT);
						} else if (errno == 103) {
							if (jsonRoot.has("content")) {
								MyToast.SystemToast(ChatActivity.this,
										jsonRoot.getString("content"),
										Toast.LENGTH_SHORT);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (taskID == ASYNC_GET_USER_INFO_DETAIL) {
			// A fetched profile is broadcast to other screens and stored locally, and it updates
			// the distance, the display name and the title. The friendInfo field is not assigned
			// here.
			UserInfo info = (UserInfo) data.get("userInfo");
			if (info != null) {
				BoardCastManager.sendUserInfoRefreshAction(this, info);
				
				distance = info.getDistance();
				biz.insertUserInfo(info);
				friendShowName = info.getNickname();
				tv_title1.setText(friendShowName);
				tv_title2.setText(distance);
				
				// Only in a secretary chat whose fetched profile says online is "0": a local
				// received message from "8000", already in state 6, is stored and appended to the
				// chat.
				if (UserConstants.secretaryID.contains(friendId)
						&& "0".equals(info.getOnline())) {
					//不在线处理
					ChatMessageDao cmd = getChatMessageDao();
					// The message id uses the same user-id-plus-milliseconds scheme as
					// sendMessage. Because the message is stored, it appears again when the chat
					// is reopened.
					ChatMessage cm = new ChatMessage();
					cm.setCommType(0);
					cm.setState(6);
					cm.setCreateTime(System.currentTimeMillis());
					cm.setMsgID(loginUserid + String.valueOf(System.currentTimeMillis()));
					cm.setMsgSendType("receiver");
					cm.setFileLength(0L);
					cm.setFromUserid("8000");
					cm.setToUserid(loginUserid);
					cm.setBody("<tag url=\"obdario://xiaomishu_offline\">小秘书当前不在线</tag>");
					
					cmd.add(cm);
					mMessageList.addLast(cm);
					mChatMessageAdapter.notifyDataSetChanged();
					mListView.setSelection(mMessageList.size() - 1);
				}
			}
		}
	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {

	}

	/**
	 * Sends the friend id followed by element 1 and then element 0 of
	 * ApplicationBase.getLocation() to the profile task. The task reports back under
	 * ASYNC_GET_USER_INFO_DETAIL.
	 */
	private void getUserInfoDetail() {
		Double [] doubles = ApplicationBase.getLocation();
		new GetUserInfoDetailAsynctask(this, ASYNC_GET_USER_INFO_DETAIL).execute(String.valueOf(friendId), String.valueOf(doubles[1]), String.valueOf(doubles[0]));
	}
	
	/**
	 * Listens only for the profile-refresh action.
	 */
	private void registerMyReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("yueliao.weiling.user.info.refresh.action");

		registerReceiver(mReceiver, filter);
	}

	/**
	 * On a refresh for the current friend, the receiver reloads the profile from the local store
	 * and gives it to the adapter. The local variable shadows the field, so the activity's
	 * friendInfo is left unchanged.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("yueliao.weiling.user.info.refresh.action".equals(intent.getAction())) {
				String userid = intent.getStringExtra("userid");
				if (mChatMessageAdapter != null && friendId.equals(userid)) { //刷新当前聊天对方的Userinfo
				UserInfo friendInfo = new UserBiz().selectUserInfo(friendId);
				mChatMessageAdapter.setFriendInfo(friendInfo);
				mChatMessageAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Shows the banner 500 ms after the call, then starts the slide-out 4000 ms after the slide-in
	 * starts. When the slide-out ends, the banner is hidden and animationEnded is set again, so
	 * requests made in between are dropped.
	 */
	private void showAnimation(String msgStr) {
		if (animationEnded) {
			animationEnded = false;
			tv_show_msg.setText(msgStr);
			MyHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ll_show_msg_layout.setVisibility(View.VISIBLE);
					ll_show_msg_layout.startAnimation(inAnimation);

					MyHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							outAnimation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									ll_show_msg_layout.setVisibility(View.GONE);
									animationEnded = true;
								}
							});

							ll_show_msg_layout.startAnimation(outAnimation);
						}
					}, 4000);
				}
			}, 500);
		}
	}
}
