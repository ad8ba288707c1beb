package com.obdario.chat.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.adapter.NewChatListAdapter;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.MyRing;
import com.obdario.common.util.NotifyUtil;
import com.obdario.common.util.SimpleAnimationUtils;
import com.obdario.common.view.AutoHeightLayout.AutoHeightLayout;
import com.obdario.common.view.WaveViewCircle;
import com.obdario.common.view.WaveViewSquare2;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.MyToastUtil;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.util.DateTimeUtil;
import com.sjb.manager.MessageSoundManager;
import com.weihua.interfaces.WeihuaInterface;
import com.weihua.tools.SharePreferenceHelp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import yueliao.weiling.R;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, IAscTaskCallBack,
		ILayoutCallback, AbsListView.OnScrollListener, FunctionPanelFragment.OnFunctionItemClickedListener, ExpressPanelFragment.OnExpressItemClickedListener, BigExpressPopWindow.OnBigExpressClickListener, CompoundButton.OnCheckedChangeListener, SmallVideoRecorderFragment.OnRecordCompleteListener{

	public static NewChatActivity newChatActivity = null;
	
	private ListView mList;
	public NewChatListAdapter mAdapter;
	
	private ChatMessageDao mChatMessageDao;
	
	private MessageSoundManager mSoundManager = new MessageSoundManager();

	
	public String friendId = "";
	
	public static String curCallingMsgId = "";
	
	private RelativeLayout rl_bottom_layout;
	private ImageButton btn_record;
	private Button btn_record_move;
	private Button btn_call;
	private WaveViewSquare2 waveViewSquare2;
	
	private WaveViewCircle waveViewCircle;
	private PowerManager.WakeLock wakeLock;
	private ImageView fall_head;
	private TextView waveCircleBall_tip;
	private TextView waveCircleBall_tip0;
	
	private TextView timeShower;
	private ToggleButton btn_speakon,btn_mute;
	private DateTimeUtil dateTimeUtil;
	
	private AutoHeightLayout mRootView;
	
	
	private Timer timer = null;
	private TimerTask task = null;
	private Animation inAnimation = null;
	private ChatMessage removedTarget;
	private int relationShip = 0;
	private boolean talking = false;
	private boolean fromMatch = false;
	private boolean isOldFriend = false;
	private boolean isShowTruthHear = false;
	/**
	 * Ends a call and puts the chat screen back into idle mode. The state passed in is written to
	 * the call message. Steps that read curCallingMsgId or the call timer text must run before
	 * those are cleared further down.
	 */
	public void waitToFinish3(int state) {
		
		waveCircleBall_tip0.clearAnimation();
		waveCircleBall_tip0.setVisibility(View.GONE);
		
		// Stops call timeout checking first, so a timeout cannot end a call that is already being
		// torn down.
		quiteCheckCalltimeoutTask();
		
		WeihuaInterface.stopVoice();
		MyRing.stop(NewChatActivity.this);
		setSpeakOn(true);
		talking = false;
		
		AppLogs.PrintLog("chatdev", "waitToFinish3()");
		AppLogs.PrintLog("chatdev", "state:"+state);
		// Cancels the head drop without its listener, so onAnimationEnd cannot put the head
		// picture onto the record button after the call has ended.
		Animation an = fall_head.getAnimation();
		if(an!=null) {
			AppLogs.PrintLog("chatdev", "an is null"+(an==null));
			an.setAnimationListener(null);
			an.cancel();
		}
		fall_head.clearAnimation();
		fall_head.setVisibility(View.GONE);
		
		btn_call.setOnClickListener(this);
		if (removedTarget != null) {
			// Reads the elapsed-time text now. The delayed runnable below blanks it 500 ms later.
			mChatMessageDao.updataMessageBody(curCallingMsgId, timeShower.getText().toString());
			removedTarget.setBody(timeShower.getText().toString());
		}
		
		btn_call.setText("");
		btn_call.setBackgroundResource(R.drawable.call_button_bg);
		btn_record.setImageResource(R.drawable.chat_record_bg);
		btn_record.setOnTouchListener(onTouchListenerx);
		btn_record.setOnClickListener(null);
		// A cancelled Timer cannot be scheduled again, so setCallTime builds a new one for each
		// call.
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
		
		
		
		if (fromMatch && UserConstants.getchatMode()) {
			if(isShowTruthHear||isOldFriend){
				if (removedTarget != null) {
					// Rewrites the stored state and duration only while the stored message is
					// still in state 14. Any other stored state is kept.
					if (mChatMessageDao.getChatMessageByMsgID(curCallingMsgId).getState() == 14) {
						mChatMessageDao.updataMessageState(curCallingMsgId, state, (System.currentTimeMillis() - removedTarget.getCreateTime())/1000);
					}
					// Duration is in whole seconds, for example 95400 ms after creation gives 95.
					// It must be computed before setCreateTime moves createTime to now.
					removedTarget.setFileLength((System.currentTimeMillis() - removedTarget.getCreateTime())/1000);
					removedTarget.setState(state);
					removedTarget.setCreateTime(System.currentTimeMillis());
					// The call message was taken out of the list during the call. It is added back
					// at the end, and the stored row is moved to the end to match.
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
		
		// Cleared only after every DAO and adapter lookup above has used it. An empty id means no
		// call is in progress.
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
		
		// Only these end states play the closing sound.
		if (state == 17 || state == 18 || state == 13|| state == 20) {
			startMusic(32);
		}
		
		
		
		Intent intent2 = new Intent("yueliao.weiling.msg.refresh.chat.list");
		// In match mode the userid extra is sent only when neither isShowTruthHear nor isOldFriend
		// is set.
		if (fromMatch && UserConstants.getchatMode()) {
			if(isShowTruthHear||isOldFriend){
				
			}else{
				intent2.putExtra("userid", friendId);
			}
		}
		sendBroadcast(intent2);
		
		
		if (fromMatch && UserConstants.getchatMode()&&removedTarget!=null) {
			if(isShowTruthHear){
				// A gift tip follows only calls of 60 seconds or more. The id is the login user id
				// plus the current millis, so two tips in the same millisecond would share an id.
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
		// Releasing a lock that is not held throws, so it is checked first.
		if(wakeLock.isHeld()){
			wakeLock.release();
		}
		
		NotifyUtil.cancelNotify(123456789);
		
		// Resets the speaker and mute toggles and the mic so the next call starts unmuted.
		btn_speakon.setChecked(false);
		btn_mute.setChecked(false);
		WeihuaInterface.setMicMute(false);
	}

	
	public void answerOrHandUp(final int m) {
		
		WeihuaInterface.answerCall(m);
	}

	/**
	 * Returns null until newChatActivity has been assigned.
	 */
	public static NewChatActivity getIntance() {
		return newChatActivity;
	}
	
	/**
	 * Ticks once per second, starting at once, and posts the elapsed-time text. If a tick throws,
	 * the timer cancels itself.
	 */
	public void setCallTime(){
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
		 AnimationSet set = new AnimationSet(false);
		 // Drop distance is half the root height minus 47dp plus 30dp. For example, a 1600 px root
		 // with 94 px and 60 px gives 766 px.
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
				// The call may have ended during the 600 ms fall, so the picture and click handler
				// are applied only while talking.
				if (talking) {
					if ((BitmapDrawable)fall_head.getDrawable() != null) {
						btn_record.setImageBitmap(((BitmapDrawable)fall_head.getDrawable()).getBitmap());
					}
					btn_record.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (fromMatch && UserConstants.getchatMode()) {
								// In match mode the menu opens only when isShowTruthHear or
								// isOldFriend is set. Otherwise a toast gives the talk time
								// needed.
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
					// The quick-send tip shows once per install. The preference flag is cleared
					// before showing it, and it is never shown for match calls.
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
	public void remoteResetMatch(String msg) {
		if (fromMatch) {
			BoardCastManager.userMatchTipsBroad(msg);
			resetFromMatch();
		}
	}
	// Sizes the recording wave panel and slides it in
	private void showRecordAnimation() {
		// Panel height is half the list height plus 108dp, and the bottom layout is 48dp taller
		// than that. For example, a 1000 px list with 108dp at 216 px gives 716.
		float height = mList.getHeight()/2f+DensityUtil.dip2px(this, 108);
		int heightTemp = (int) height;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rl_bottom_layout.getLayoutParams();
		params.height = heightTemp+DensityUtil.dip2px(this, 48);
		rl_bottom_layout.setLayoutParams(params);
		
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)waveViewSquare2.getLayoutParams();
		params1.height = heightTemp;
		waveViewSquare2.setLayoutParams(params1);
		
		// Progress is a percentage leaving 30dp at the top. With 716 px and 30dp at 60 px, this
		// gives about 91.6.
		float progress = (height-DensityUtil.dip2px(this, 30))*100/height;
		waveViewSquare2.setProgress(height, progress);
		
		int []location = new int[2];
		btn_record.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		// Positions the moving button from the record button's screen position, 10 px left and 40
		// px up.
		AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, x-10, y-40);
		
		btn_record_move.setLayoutParams(params2);

		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// inAnimation must already be loaded when this runs, 100 ms later.
				inAnimation.setDuration(300);
				rl_bottom_layout.setVisibility(View.VISIBLE);
				rl_bottom_layout.startAnimation(inAnimation);
			}
		}, 100);
		mSoundManager.startRecord();
	}
	private void endCall() {
		// The button is disabled for one second to ignore repeat taps while the call ends.
		btn_call.setEnabled(false);
		btn_call.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				btn_call.setEnabled(true);				
			}
		}, 1000)	;
		
		WeihuaInterface.endCall();
		waitToFinish2();
		
		// A match call also broadcasts an empty match tip and leaves match mode.
		if (fromMatch) {
			BoardCastManager.userMatchTipsBroad("");
			resetFromMatch();
		}		
	}
	private void sendSoundMessage(String localFileName,long cost) {
		sendMessage("", 2,localFileName,cost);
	}
	
	private void sendVideoMessage(String localFileName,long cost) {
		sendMessage("", 10,localFileName,cost);
	}
	
	private void saveSendOutVideoPic(Bitmap bit,String msgId) {
		// Scales to exactly 500x375 px without keeping the aspect ratio.
		Bitmap bitmap = Bitmap.createScaledBitmap(bit,
				500, 375, false);

		String local_file = FileManager.AUDIO_PATH + "/";
		// The file name ends in .bmp, but the data is written as JPEG at quality 100. Write errors
		// are ignored, so a failure leaves no notice.
		File file = new File(local_file,msgId + "localSmallVideo.bmp");

		try {
			FileOutputStream output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.flush();
			output.close();
		} catch (Exception e) {
		}

	}
}
