package com.obdario.chat.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.obdario.chat.manager.ChatMessageManager;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.common.activity.AlertDialogActivity;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.util.MyRing;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.util.DateTimeUtil;
import com.weihua.interfaces.WeihuaInterface;
import com.weihua.tools.SharePreferenceHelp;

import java.io.File;
import java.util.Timer;

import yueliao.weiling.R;

public class NewChatActivity extends ChatBaseActivity implements
		View.OnClickListener, IAscTaskCallBack,
		ILayoutCallback, AbsListView.OnScrollListener,
		FunctionPanelFragment.OnFunctionItemClickedListener, ExpressPanelFragment.OnExpressItemClickedListener,
        BigExpressPopWindow.OnBigExpressClickListener,
		CompoundButton.OnCheckedChangeListener, SmallVideoRecorderFragment.OnRecordCompleteListener {

	private Button btn_call;
	private ImageView private_image;
	private ListView mList;
	public String friendId = "";
	private ToggleButton btn_speakon;
	private ToggleButton btn_mute;

	public static String curCallingMsgId = "";
	private TextView timeShower;

    public NewChatListAdapter mAdapter;
	private ChatMessageDao mChatMessageDao;
	private RelativeLayout callUserHead;
	private ChatMessage removedTarget;
	private boolean m_chatting = false;
	private boolean incomeCallUIdelay = false;
	private Timer timer = null;
	private boolean backCallingView = false;
	private boolean talking = false;// 是否正在通话

	private String mCamerHeaderPath = null;
	private boolean photoPanelSwich = false; // 表情图片面板显示开关false为可缩进
	// 是否是匹配聊天
	private boolean fromMatch = false;
	private float friendly = 0;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			AppLogs.PrintLog("action = " + arg1.getAction());
			if (arg1.getAction().equals(
					"yueliao.weiling.calling.state.acaion")) {
				// A missing extra yields 0, which matches no case, so nothing happens.
				int callState = arg1.getIntExtra(
						"calling_state", 0);
				AppLogs.PrintLog("收到通话状态：" + callState);
				switch (callState) {
				case 7://响铃
					WeihuaInterface.playVoice(R.raw.ringback);
					ChatMessage cmx = mAdapter
							.getChatMessageByMsgId(curCallingMsgId);
					if (cmx != null) {
						cmx.setState(20);
						mAdapter.notifyDataSetChanged();
					}
					break;
				case 3://TA不在线
					waitToFinish3(19);
					if (fromMatch) {
						BoardCastManager.userMatchTipsBroad("对方不在线");
						resetFromMatch();
					}
					break;
				case 8:// 对方未接
				    // Unlike the other failure states, this one acts only when a call message id
				    // is set.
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
				case 619://金币余额不足
					waitToFinish3(18);
					// Deletes the newest list entry from the database first, while its id can
					// still be read, then from the adapter, so both stay in step.
					final ChatMessage cm2 = (ChatMessage) mAdapter.getData().get(mAdapter.getData().size()-1);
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
				case 9://建立连接
					quiteCheckCalltimeoutTask();
					MyRing.stop(NewChatActivity.this);
					/** 建立连接后清除上次拒接时间*/
					SharePreferenceHelp.getInstance(
							ApplicationBase.ctx).setLongValue(
							SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid")
									+ "lastRefuseCallTime",
							0L);
					talking = true;
					
					AppLogs.PrintLog("devlog", "开始动画");
					// The panel is collapsed only when open, and the flag is cleared so a later
					// connect does not animate again.
					if(photoPanelSwich) {
						startButtonAnim2();// 动画效果
						startfaceDownAnim();
						photoPanelSwich = false;
					}
					MyWakeLockManager.getInstance().acquireProximityWakeLock();
					// Speaker is forced on only for a match chat with chat mode set; every other
					// connected call sets it off explicitly.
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
					// Caller side (the call message was sent by the logged-in user): vibrate 250
					// ms, rebind btn_call to hang up, and hide the head at once. Callee side hides
					// it after 300 ms instead.
					if (removedTarget != null && removedTarget.getFromUserid().equals(loginUserid)) {
						Vibrator mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
						mVibrator.vibrate(250L);
						btn_call.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								if(arg0.getId() == R.id.btn_call) {
									// Disabled for 1000 ms so repeated taps cannot fire endCall
									// and waitToFinish3 twice.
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
						mAdapter.getData().remove(removedTarget);
						mAdapter.notifyDataSetChanged();
						callUserHead.postDelayed(new Runnable() {
							@Override
							public void run() {
								fallHeadPic();// 隐藏
							}
						}, 300L);
					}
					// The stored row and the in-memory object both move to state 14, so they
					// agree.
					if(!StringUtil.stringEmpty(curCallingMsgId))
					mChatMessageDao.updataMessageState(
							curCallingMsgId,
							14);
					if (removedTarget != null)
					removedTarget.setState(14);
					break;
				case 10:// 通话正常结束
					// Both normal and abnormal endings zero the shared call-second counter.
					DateTimeUtil.m_CallSecondTimes = 0L;
					sendGiftSuccess(false);
					if(!StringUtil.stringEmpty(curCallingMsgId)) {
					    WeihuaInterface.stopVoice();
					    // Who sent the call message decides the ending: the sender gets
					    // waitToFinish3(16); the receiver gets waitToFinish2, delayed 600 ms when
					    // incomeCallUIdelay is set.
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
				case 11://通话异常结束
                    backCallingView = false;
					DateTimeUtil.m_CallSecondTimes = 0L;
				    // On abnormal end, the match tip is sent only on the side that did not send
				    // the call message.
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
				// Network state defaults to 5 when the extra is missing and is boxed to Integer
				// for sendMessage.
				sendMessage(2,
						Integer.valueOf(arg1.getIntExtra("calling_net_state",
								5)));
			} else if (arg1.getAction().equals(
					"yueliao.weiling.calling.time.out.state.acaion")) {
				// 主叫无应答或对方未接，通话结束
				callTimeOut();
				waitToFinish3(17);
				// The timer may never have been created, so it is cancelled only when present.
				if (timer != null)
					timer.cancel();
				if(fromMatch) {
                	BoardCastManager.userMatchTipsBroad("呼叫已超时");
        			resetFromMatch();
                }
			} else if (arg1.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = arg1.getStringExtra("reason");
				// Only the "homekey" reason marks that the user left the call view; other reasons
				// are ignored.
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
				// Appended only when no friend is set (empty friendId) or the message is addressed
				// to this friend.
				if(message != null && (StringUtil.stringEmpty(friendId) || friendId.equals(message.getToUserid()))) {
					mAdapter.getData().add(message);
					mAdapter.notifyDataSetChanged();
					scollListToTail(false);
				}
			} else if ("yueliao.weiling.intent.action.OPEN_ALBLUM_ON_NEWCHAT".equals(arg1.getAction())) {
				Intent intent3 = new Intent(Intent.ACTION_PICK);
				intent3.setType("image/*");
				// Request code 2 (album) and 1 (camera) tell the two results apart in
				// onActivityResult.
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
				// Points are animated at once only while m_chatting; otherwise they add up in the
				// field. Animating sets the field to 0, so an earlier accumulated amount is
				// dropped rather than added to this animation.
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
				String msgId = arg1.getStringExtra("msgId");
				ChatMessage cm = mAdapter.getChatMessageByMsgId(msgId);
				// A destroyed message moves to state 6, a "ReadMsg" ack goes to friendId, and an
				// open private image is closed.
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
				
				// This local friendly hides the field of the same name; the value arrives as a
				// string, is parsed as a float, and is shown only when it targets the open friend.
				String friendly = arg1.getStringExtra("friendly");
				String userid = arg1.getStringExtra("userid");
				if(friendId.equals(userid)) {
					friendlyAnim(Float.parseFloat(friendly));
				}
			}
		}
	};
}
