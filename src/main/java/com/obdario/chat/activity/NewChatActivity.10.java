package com.obdario.chat.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.adapter.NewChatListAdapter;
import com.obdario.chat.asynctask.UploadFileAsyncTask;
import com.obdario.chat.dao.CallRightDao;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.chat.manager.ChatMessageManager;
import com.obdario.chat.services.MessageFileUploadService;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.StringUtil;
import com.obdario.common.util.ThumbnailUtil;
import com.obdario.common.util.emoji.ParseEmojiMsgUtil;
import com.obdario.common.view.WaveViewCircle;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.MyToastUtil;
import com.obdario.model.net.HttpNet;
import com.obdario.nearby.asynctask.GetUserInfoDetailAsynctask;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.sjb.manager.MessageSoundManager;
import com.weihua.interfaces.WeihuaInterface;
import com.weihua.parseJson.OperateJson;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, IAscTaskCallBack, ILayoutCallback, AbsListView.OnScrollListener, FunctionPanelFragment.OnFunctionItemClickedListener, ExpressPanelFragment.OnExpressItemClickedListener, BigExpressPopWindow.OnBigExpressClickListener, CompoundButton.OnCheckedChangeListener, SmallVideoRecorderFragment.OnRecordCompleteListener {

	private ListView 	mList;
	public static int screenWidth = 0;
	public NewChatListAdapter mAdapter;					//聊天消息列表适配器

	private EditText 	 mEditText;

	private ImageButton  btn_function;
	private MessageSoundManager mSoundManager = new MessageSoundManager();			//声音播放管理器
	private ChatMessageDao	mChatMessageDao;			//消息数据层
	public String friendId = "";
	private String distance = "0km";
	private Button btn_call;
	private TimerTask task = null;
	private int relationShip = 0;
	private CallRightDao callRightDao;
	private boolean wavwCircleTextSwich = true;
	private boolean         fromMatch = false;
	private ToggleButton            btn_mute;
	private ToggleButton            btn_speakon;
	private boolean mCanListScrollToTail = true;
	public static String curCallingMsgId = "";
	public static String curFlowerAnimationMsgId = "";
	public static boolean curFlowerAnimationing = false;
	public static int middleListHeight = 0;
	public static int lineHeight = 0;
	private AbsListView.LayoutParams lp;
	private AbsListView.LayoutParams lp2;
	private LinearLayout ll1;
	private LinearLayout ll2;
	TextView gift_tips ;

	private float friendly = 0;
	private float receiveFriendly = 0;

	private boolean isOldFriend = false;

	private TextView waveCircleBall_tip0;

	private TextView waveCircleBall_tip;

	private WaveViewCircle waveViewCircle;

	private long lastSendFlowerMessageTime = 0l;//上一次发送花的时间

	/** 是否显示过 真心话大冒险 */
	private boolean isShowTruthHear = false;

	/**
	 * 发送消息
	 * @param body 消息内容
	 * @param commType 消息类型
	 * @param fileName 本地文件路径
	 * @param fileLength 文件长度
	 */
	public void sendMessage(String body, int commType, String fileName, long fileLength) {
		String nickName = "";
		if (ApplicationBase.userInfo != null){
			nickName = ApplicationBase.userInfo.getNickname();
		}
		// With no logged-in user id, nothing is created or sent.
		if (!StringUtil.stringEmpty(loginUserid)) {
			// The id is the user id followed by the millisecond clock, so "42" at 1234 ms gives
			// "421234". Two messages built in the same millisecond share an id.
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
				// The video thumbnail is saved before sending so the list can show it.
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
		// When mCanListScrollToTail is false, no automatic scrolling happens.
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
						// Scroll distance is two 145dp blocks plus one lineHeight per earlier
						// message. At 2 px/dp, lineHeight 100 and 5 messages, that is 580 + 400 =
						// 980 px over 1500 ms.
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
		// Flower sends are throttled: a send within 2500 ms of the last accepted one is dropped,
		// inclusive. Only accepted sends reset the clock. Sends at 0, 2000 and 2600 ms keep 0 and
		// 2600. This also applies when isRes is true.
		if (chatMessage.getCommType() == 5) {
			//发花时限制频率，两次发花间隔不少于2.5s
			if(System.currentTimeMillis() - lastSendFlowerMessageTime<=2500){
				AppLogs.PrintLog("zhaopei", "阻止重复送花一次");
				return ;
			}
			lastSendFlowerMessageTime = System.currentTimeMillis();
		}
		// A new message (isRes false) is appended to the list and inserted into the database. A
		// resend only rewrites its state row.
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
							// The last item is the message just added. If it carries a date
							// header, the flower start point drops by half of 15dp.
							if(((ChatMessage) mAdapter.getData().get(mAdapter.getData().size()-1)).isShowDate()){
								setFlowerLocation(screenWidth/2.0f, (float) (middleListHeight+AppTool.dip2px(NewChatActivity.this, 15)/2));
							}else{
								setFlowerLocation(screenWidth/2.0f, (float) middleListHeight);
							}
							// These are set after the scroll so the adapter starts the flower
							// animation on this message only.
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
		recentMessage.setMsgID(chatMessage.getMsgID());
		recentMessage.setMessage(chatMessage.getBody());
		recentMessage.setUserid(friendId);
		recentMessage.setNewNum(0);
		//强行为null的判断
		if(distance == null){
			distance = "0.0";
		}
		// Comparison signs and the km suffix are stripped before parsing, so ">1.5km" becomes 1.5.
		recentMessage.setDistance(StringUtil.cDouble(distance.replace(">", "").replace("<", "").replaceAll("km", "")));
		recentMessage.setCreateTime(chatMessage.getCreateTime());
		recentMessage.setCommType(chatMessage.getCommType());
		getRecentMessageDao().save(recentMessage);

		//刷新最近会话列表
		Intent intent = new Intent("yueliao.weiling.msg.refresh.chat.list");
		sendBroadcast(intent);

		AppLogs.PrintLog("zhaopei", "发出去的消息类型:"+chatMessage.getCommType());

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
							if (info.ServerStatusCode==200) {
								JSONObject doess = OperateJson.ReadJsonString(info.ServerCallBackInfo, false);
								if (doess != null) {
									int errno = Integer.parseInt(OperateJson.getString(doess, "errno"));
									if (errno == 0) {
										AppLogs.PrintLog("zhaopei", "消息已上传成功");
										// If "mid" is absent, the message body is sent as an empty
										// string.
										String mid = "";
										try {
											mid = doess.getString("mid");
										} catch (JSONException e) {
										}
										chatMessage.setBody(mid);
										chatMessage.setPace("100");
										chatMessage.setState(1);//设置上传成功状态
										// "Image" is the fallback label, so any uploaded type
										// without its own branch is announced as Image.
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
										// State 4 with pace "0" marks a failed upload. It is
										// written to the database so the failure survives a
										// reload.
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
			// Only types 1 and 2 get a media type; every other upload passes an empty string.
			String mediaType = "";
			if(chatMessage.getCommType() == 1){
				mediaType = "image";
			}else if(chatMessage.getCommType() == 2){
				mediaType = "sound";

			}
			task.execute(chatMessage.getLocalFileName(),mediaType,chatMessage.getMsgID());
		}
	}

	private void resetTailBlankHeight(){
		mList.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The trailing spacer is half of the list height minus one line, so the last line
				// can rest mid-list. A 1000 px list with lineHeight 100 gives 450 px.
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
		cm.setPlayFlag(true);
		// An unread voice message (state 5) moves to 6 and sends one ReadMsg ack. Playing it again
		// does not ack twice.
		if (cm.getState() == 5) {
			AppLogs.PrintLog("zhaopei", "error 5");
			cm.setState(6); // 修改消息状态
			getChatMessageDao().updataMessageState(cm.getMsgID(), 6);
			 String body =  ChatMessageManager.createMessageAckJson(cm, loginUserid);
			 ChatMessageManager.sendAckMessage("ReadMsg", body, friendId);
		}

		// Any sound already playing is stopped first, so only one message plays at a time.
		stopPlayMessage();

		if (cm != null && !StringUtil.stringEmpty(cm.getLocalFileName())) {
			mSoundManager.playSoundByInternal(cm.getLocalFileName());
		}

		// The list is refreshed after the play flag is set, so the adapter draws the playing
		// state.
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
	 * Formats seconds as m:ss. 7 gives "0:07", 42 gives "0:42", and anything from 60 up is shown
	 * as "1:00".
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
			case R.id.sendButton:
				// 发送输入框中的文本
				sendMessage(ParseEmojiMsgUtil.convertToMsg(mEditText.getText()), 7, "", 0);
				mEditText.getText().clear();
				break;
			case R.id.btn_function:
				// In match chat mode the panel stays locked until truth-or-dare has been shown or
				// the friend is an old friend.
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
				// An empty curCallingMsgId means no call is in progress. The button is disabled
				// for one second so a double tap cannot start two calls.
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
					// The flicker flag is cleared only when relationShip is not 1 and the chat did
					// not come from a match.
					if (relationShip != 1 && !fromMatch) {
						callRightDao.updateIfFlicked(friendId, 0);
					} //更新闪光
				}else{
					Toast.makeText(this,"正在通话中",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.waveViewCircle:
				AppLogs.PrintLog("zhaopei", "点击能量球关系");
				// Each tap shows the same tip and flips wavwCircleTextSwich.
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
		// Index 1 is passed before index 0; the task receives them in that order after the friend
		// id.
		Double[] doubles = ApplicationBase.getLocation();
		GetUserInfoDetailAsynctask getUserInfoAsynctask = new GetUserInfoDetailAsynctask(this, 3);
		getUserInfoAsynctask.execute(new String[] { String.valueOf(friendId),
				String.valueOf(doubles[1]), String.valueOf(doubles[0]) });
	}

	/**
	 * 补球和亲密度动画
	 */
	private void showGiftFromResume() {
		if(StringUtil.stringNotEmpty(friendId)){
			AppLogs.PrintAiliaoLog("======nums====="+ friendly);
			// Each value is animated once and then zeroed, so a later resume does not replay it.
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
}
