package com.obdario.chat.activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.adapter.NewChatListAdapter;
import com.obdario.chat.dao.CallRightDao;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.chat.manager.ChatMessageManager;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.common.activity.AlertDialogActivity;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.util.ImageUtils;
import com.obdario.common.util.MyRing;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.WaveViewCircle;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.MyRingAudio;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.weihua.interfaces.WeihuaInterface;
import com.weihua.tools.SharePreferenceHelp;
import java.util.Timer;
import java.util.TimerTask;

import yueliao.weiling.R;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, IAscTaskCallBack,ILayoutCallback,AbsListView.OnScrollListener,FunctionPanelFragment.OnFunctionItemClickedListener,ExpressPanelFragment.OnExpressItemClickedListener,BigExpressPopWindow.OnBigExpressClickListener,CompoundButton.OnCheckedChangeListener, SmallVideoRecorderFragment.OnRecordCompleteListener{

	private ImageButton btn_record;
	/**
	 * 显示消息的ListView
	 */
	private ListView mList;
	/**
	 * 对方用户id
	 */
	public String friendId="";
	private Button btn_call;
	public NewChatListAdapter mAdapter;
	private ChatMessageDao mChatMessageDao;
	/**
	 * 用户信息
	 */
	private UserInfo friendInfo=null;

	private TimerTask timerTaskCall;
	private Timer delayTimerCall;

	/**
	 * True from detecting an incoming call until its delayed UI setup has run.
	 */
	private boolean incomeCallUIdelay=false;
	private int relationShip=0;
	private Vibrator m_playCallVibrator = null;//播放呼叫来电对方等待等我回应震动
	public boolean isCalled = false;

	private RelativeLayout incomeCallingBoxShadow;
	private RelativeLayout incomeCallingBox;

	private RelativeLayout callUserHead;
	private ImageView callUserHeadBelowAnimation;
	private ImageView root_box;
	private  WaveViewCircle waveViewCircle;
	private TextView waveCircleBall_tip ;
	private TextView waveCircleBall_tip0;
	/**
	 * Static, so it is shared by every instance. Empty means no call is in progress, and the
	 * intent path checks this before switching conversations.
	 */
	public static String curCallingMsgId="";
	private CallRightDao callRightDao;
	private PowerManager.WakeLock wakeLock;
	private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.ms_common_def_header)
    .showImageOnFail(R.drawable.ms_common_def_header)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .imageScaleType(ImageScaleType.EXACTLY)
    .build();
	private int callRight = 0;
	private Bitmap bm = null;
	/**
	 * 照片面板是否开启
	 */
	private boolean photoPanelSwich= false;
	
	private boolean wavwCircleTextSwich= true;
	private ChatMessage removedTarget;
	private boolean fromMatch = false;
	private boolean isOldFriend = false;
	
	/**
	 * An incoming call is recognised only when both called_callid and called_userid are non-empty.
	 * Otherwise the intent is either an outgoing call ("callout") or a plain open of a
	 * conversation.
	 */
	public void getIntentValues() {
		Intent intent= getIntent();
		String callid = intent.getStringExtra("called_callid");
		String userid = intent.getStringExtra("called_userid");//来电方userid
		fromMatch = intent.getBooleanExtra("fromMatch",false);
		// This reads friendId before any initUI below, so isOldFriend reflects the conversation
		// already open.
		RecentMessage rmsg = this.getRecentMessageDao().findRecentMessageByUserid(friendId);
		if(rmsg != null){
			isOldFriend = true;
		}
		if(!StringUtil.stringEmpty(callid) && !StringUtil.stringEmpty(userid)){
			MyRingAudio.instance().imMessagePlayStop();
			incomeCallUIdelay = true;
			isCalled =true;
			waveCircleBall_tip0.clearAnimation();
	    	waveCircleBall_tip0.setVisibility(View.GONE);
	    	showWindow();
			AppLogs.PrintLog("chatcall", "来电");
			// The draft of the current conversation is saved before initUI switches to the caller.
			if(!userid.equals(friendId)){
				saveDraft();
				initUI(userid);
			}
			removedTarget = null;
			// For a match in chat mode, the 250 ms buzz and ring are skipped when the "mute"
			// preference is set. The called UI follows 1000 ms later.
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
	    	
	    	if(intent.getBooleanExtra("callout", false)){
	    		showWindow();
	    		AppLogs.PrintLog("chatcall", "fromMatch:" +fromMatch);
	    		String _userid = intent.getStringExtra("userid");
				UserBiz _userBiz = new UserBiz();
				UserInfo _userInfo = _userBiz.selectUserInfo(_userid);
				// Only the match path replaces friendInfo with the locally stored user. Its
				// blurred avatar becomes the background, and the blurred ms_call_bg is used if
				// loading fails.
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
	    		// callOut runs 500 ms later, after the window and views have been set up.
	    		mList.postDelayed(new Runnable(){
		    		public void run(){
		    			waveCircleBall_tip0.clearAnimation();
		    	    	waveCircleBall_tip0.setVisibility(View.GONE);
		    			callOut();
		    		}
		    	}, 500);
	    	}else{
	    		String _userid = intent.getStringExtra("userid");
	    		getRecentMessageDao().updateNewNum(_userid, 0);
				resetTopNewMessageConut();
	    		// The conversation is switched only when the user differs and no call is in
	    		// progress.
	    		if(!_userid.equals(friendId)){
	    			if(StringUtil.stringEmpty(curCallingMsgId)){
		    			initUI(_userid);
	    			}
	    		}
	    	}
		}
	}
	
	/**
	 * Match path. No incoming-call box is shown; the call is answered through answerOrHandUp and
	 * btn_call becomes an end-call button. The ring started by playVoice is stopped at the end of
	 * the same runnable.
	 */
	private void showCalledNew(final String userid){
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
		// UI changes wait 500 ms, while the message is stored and broadcast at once.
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
	 * Regular incoming call: it shows the answer box with a looping frame animation and keeps
	 * ringing until the call is answered or the timeout fires.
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
	 * Both references are nulled, so calling this twice does nothing the second time.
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
	 * The timeout is armed only when a message with curCallingMsgId is in the adapter and has a
	 * recipient. Outgoing calls (recipient is friendId) get 67000 ms and incoming calls get 60000
	 * ms. The task runs on the Timer thread, so it only posts what 11 or 12 to mHandler2 and never
	 * touches views. State is read when the task fires, not when it is scheduled.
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
		if(!StringUtil.stringEmpty(curCallingMsgId)&&cm != null&& cm.getToUserid() != null){
			if(cm.getToUserid().equals(friendId)){
				delayTimerCall.schedule(timerTaskCall, 67000);
			}else{
				delayTimerCall.schedule(timerTaskCall, 60000);
			}
		}
	}
	
	
	/**
	 * callRight 0 means not loaded yet. A DAO result of -1 means no record, so the count of
	 * non-call messages with this user is used and stored only when above zero. Calling needs
	 * callRight of 2 or more, mutual follow, or fromMatch; with 1 earlier message, callRight is 1
	 * and the call is blocked unless relationShip is 1.
	 */
	private void callOut() {
		if(friendInfo == null){
			MyToast.SystemToast(this,"呼叫失败,请检查网络", 0); 
			return;
		}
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
				// friendly and make_call status are compared as floats, and parseFloat throws on
				// non-numeric text. With friendly "3.5" and status "5", the gift dialog opens and
				// the method returns before any call message is created.
				if (!StringUtil.stringEmpty(friendInfo.getFriendly())) {
					String frienddly = friendInfo.getFriendly();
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
			// Only a successful start switches the UI and records a state-13 message; on failure
			// nothing is stored.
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
							// The button stays disabled for 1000 ms so repeated taps cannot issue
							// several endCall requests.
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
				// After a non-match call to a non-mutual user, the stored right is reset to 0, so
				// the next call needs the right rebuilt.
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
				
			}else{
				MyToast.SystemToast(this,"呼叫失败,请检查网络", 0); 
			}
		}
	}

	/**
	 * Stores a draft as a recent entry with an empty msgID and state 4. friendInfo must be
	 * non-null here.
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
	 * The pattern waits 700 ms, vibrates 1000 ms, waits 700 ms, vibrates 1000 ms, and repeat index
	 * 0 loops it until stopVibrator. In vibrate mode both blocks run, and the second vibrate
	 * replaces the first. Only normal mode also rings, looped through the speaker. Exceptions from
	 * the vibrator are ignored.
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

	/**
	 * Wakes the screen and shows the activity over the lock screen. acquire(5000) releases the
	 * wake lock by itself after 5 seconds, and wakeLock must be set before this runs.
	 */
	private void showWindow() {
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		wakeLock.acquire(5000);
	}
	
}
