/*
 * Routes intents from the SIP layer through onReceive on a lazily created singleton. The intents
 * are incoming SIP messages, send-status reports for outgoing messages, and network-state changes.
 * An incoming payload is Base64-decoded, cut down to its outer JSON object, checked against stored
 * MsgIDs by checkMessageID, and then dispatched on its "cmd" field. A chat message is stored,
 * summarized by saveRecentMessage, passed to the registered MessageEventHandlers, and may raise or
 * update notification 100002. A status report maps the SIP response code onto stored message
 * states in both the chat and recent-message tables.
 */
package com.obdario.common.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.obdario.ad.dao.AdInfoDao;
import com.obdario.ad.entity.AdInfo;
import com.obdario.chat.activity.ChatActivity;
import com.obdario.chat.activity.NewChatActivity;
import com.obdario.chat.dao.CallRightDao;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.chat.manager.ChatMessageManager;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.dao.MessageDao;
import com.obdario.common.db.DBManager;
import com.obdario.common.json.ParseJsonData;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.ImageUtils;
import com.obdario.common.util.NotifyUtil;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.match.activity.BoySearchingActivity;
import com.obdario.match.entity.MatchedGirl;
import com.obdario.model.database.DB_UserSet;
import com.obdario.model.entity.UserSet;
import com.obdario.model.service.IICallService;
import com.obdario.more.util.NewMessageUtil;
import com.obdario.user.dao.FriendDao;
import com.obdario.user.model.UserInfo;
import com.obdario.view.activity.MainTabActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.weihua.contants.Constants;
import com.weihua.interfaces.WeihuaInterface;
import com.weihua.tools.Base64;
import com.weihua.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

/**
 * 广播接收器
 *
 */
public class PushMessageReceiver {

	/**
	 * The DAOs are bound to the user id read from shared preferences in the constructor, so they
	 * keep pointing at that user's tables for the life of this instance.
	 */
	private RecentMessageDao mRecentMessageDao;
	private ChatMessageDao mChatMessageDao;
	/**
	 * Settings used for the do-not-disturb checks, the sound and vibrate flags and the preview
	 * mode; updateUserSet replaces them without touching the DAOs.
	 */
	private UserSet mUserSet;
	/**
	 * Holds the last notification defaults computed; the avatar-load callback reads it when the
	 * image arrives, so it applies whatever value is current at that moment.
	 */
	private int notificationType = Notification.DEFAULT_SOUND;
	/**
	 * Image-loader options for sender avatars: cached in memory and on disk, with the default
	 * header drawable shown on failure.
	 */
	private DisplayImageOptions userRoundOptions;
	/**
	 * Listeners for push events; in this class only onMessage and onReadMessage are invoked.
	 */
	public interface MessageEventHandler {
		public void onNotify(String title, String content);
		public void onNetChange(boolean isconnect);
		public void onMessage(ChatMessage msg);
		public void onReadMessage(java.lang.String msgid);
		public void onMessageStatus(java.lang.String weihuaSipCallId, java.lang.String weihuaSipTo, java.lang.String weihuaSipBody, int weihuaSipStatusCode, int weihuaMsgStatus);
	}
	
	/**
	 * Registered handlers; chat messages are delivered from the last entry to the first, read
	 * receipts in list order.
	 */
	public static ArrayList<MessageEventHandler> mehList = new ArrayList<MessageEventHandler>();
	public static PushMessageReceiver mPushMessageReceiver;
	
	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized PushMessageReceiver getInstance(){
		if(mPushMessageReceiver==null){
			mPushMessageReceiver = new PushMessageReceiver();
		}
		return mPushMessageReceiver;
	}

	/**
	 * Falls back to a default UserSet when no settings row exists for the logged-in user, so
	 * mUserSet is not null after construction.
	 */
	private PushMessageReceiver(){
		String loginUserid=SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid");
		UserSet us = DB_UserSet.getUserInfoSet(loginUserid);
		if(us==null){
			us = new UserSet();
		}
		mUserSet = us;
		mRecentMessageDao = RecentMessageDao.getInstance(loginUserid);
		mChatMessageDao = ChatMessageDao.getInstance(loginUserid);
		userRoundOptions = new DisplayImageOptions.Builder()  
		.showImageOnFail(R.drawable.ms_common_def_header)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示  
		.build();//构建完成 
	}
	 
	/**
	 * Resets NewMessageUtil's message map before cancelling id 100002, the single notification id
	 * used for chat notifications here.
	 */
	public void clearNotification() {
		NewMessageUtil newMessageUtil = new NewMessageUtil();
		newMessageUtil.setMessageMap();
		NotifyUtil.cancelNotify(100002);
	}
	
	public void updateUserSet(UserSet us) {
		this.mUserSet = us;
	}

	/**
	 * Handles only the three action strings tested below; any other action falls through and does
	 * nothing.
	 */
	public void onReceive(Context context, Intent intent) {
	
		//网络变化
		if("yueliao.weiling.call.net.state.action".equals(intent.getAction())){
			String netState=intent.getStringExtra("netState");
			
			return;
		}
		//消息通知
		if("yueliao.weiling.sip.message.action".equals(intent.getAction())){
			// 收到sip消息
			String sipMessage = intent.getStringExtra("sipMessage");
			String from = intent.getStringExtra("from");
			String to = intent.getStringExtra("to");
			String time = intent.getStringExtra("time");
			String fromUserid = null;
			String fromDistance = null;
			// After decoding, only the text from the first '{' to the last '}' is kept, which
			// drops anything around the JSON object; if there is no '{', indexOf gives -1 and
			// substring throws, which the JSONException handler does not catch.
			sipMessage = Base64.decodeStr(sipMessage, 2);
			sipMessage = sipMessage.substring(sipMessage.indexOf("{"), sipMessage.lastIndexOf("}") + 1);
			AppLogs.PrintLog("pushlog", "收到消息:from="+from+"  to="+to+" Msg="+sipMessage);

			ChatMessage chatMessage = null;
			// Becomes true only for a ClientMsg that is not for the chat screen currently open, or
			// when the screen is off or the app is in the background.
			boolean messageShowFlag = false;
			try {
				JSONObject jsonObj = new JSONObject(sipMessage);
				boolean isOffline = false;
				// An offline-delivered message is still stored and dispatched; the flag only stops
				// the final notification from being posted.
				int is_offline = jsonObj.optInt("is_offline");
				if(is_offline == 1) {
					isOffline = true;
				}
				if(jsonObj.has("cmd")){
					String cmd = jsonObj.getString("cmd");
					// A MsgID that has been seen before makes the whole handler return at once, so
					// a redelivered message is not stored, dispatched or notified twice.
					if(jsonObj.has("MsgID")) {
						String msgId =jsonObj.getString("MsgID");
						if(checkMessageID(msgId)) {
							return ;
						} 
					}
					
					if("ClientMsg".equals(cmd)){

						chatMessage = ChatMessageManager.parseMessage(sipMessage, from);
						// The time extra is in seconds; for example "12" becomes 12000 ms.
						chatMessage.setCreateTime(Long.parseLong(time) * 1000);
						// 判断是否是语音消息，如果是的话，语音增加数+1
						if(chatMessage.getCommType() == 2) {
							CallRightDao callRightDao = new CallRightDao(
									DBManager.getInstant().getUserDb(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid")), ApplicationBase.ctx);
							callRightDao.increaseCallRight(from);
						}
						 
						fromUserid = chatMessage.getFromUserid();
						fromDistance = chatMessage.getDistance();
						messageShowFlag = true;

						// If the sender's chat is open in ChatActivity, text types 0 and 7 get
						// state 6 and no notification; state 6 also makes saveRecentMessage store
						// an unread count of 0.
						if(ChatActivity.getIntance()!=null &&ChatActivity.getIntance().friendId!=null
								&& ChatActivity.getIntance().friendId.equals(chatMessage.getFromUserid())){
							//在当前聊天页面的消息，会直接显示，所以此处的messageShowFlag=false
							if(chatMessage.getCommType() == 0 || chatMessage.getCommType() == 7) {
								chatMessage.setState(6);// 不对消息做处理
							}
							messageShowFlag = false;
						}else if(NewChatActivity.getIntance()!=null &&NewChatActivity.getIntance().friendId!=null &&
								NewChatActivity.getIntance().friendId.equals(chatMessage.getFromUserid())){
							//在当前聊天页面的消息，会直接显示，所以此处的messageShowFlag=false
							if(chatMessage.getCommType() == 0 || chatMessage.getCommType() == 11 || chatMessage.getCommType() == 7 || chatMessage.getCommType() == 9 || chatMessage.getCommType() == 5) {
								// The same case for NewChatActivity marks types 0, 11, 7, 9 and 5
								// with state 5 instead.
								chatMessage.setState(5);
							}
							messageShowFlag = false;
						}

						// This overrides the open-chat case: with the screen off or iffront at 0,
						// the message still raises a notification.
						if(ChatActivity.getIntance()!=null || NewChatActivity.getIntance()!=null){
							PowerManager pm = (PowerManager) ApplicationBase.ctx.getSystemService(Context.POWER_SERVICE);
							if (!pm.isScreenOn()||IICallService.iffront==0) {
								messageShowFlag = true; //黑屏或程序在后台，弹出通知栏提示
							}
						}
						// The message is stored before the recent summary is written, so the
						// unread count that saveRecentMessage reads can include this message.
						mChatMessageDao.add(chatMessage);
						if(chatMessage.getCommType() != 8) {
							saveRecentMessage(chatMessage,true);
						}
						//系统消息提示
						ChatMessage TipMessage = null;
						// Tip content is stored as a separate type-8 message with state 6 and ack
						// 0, using the tip as its body; its id is the user id followed by the
						// current milliseconds.
						if(!StringUtil.stringEmpty(chatMessage.getTipContent())) {
							TipMessage = (ChatMessage) chatMessage.clone();
							TipMessage.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid")+String.valueOf(System.currentTimeMillis()));
							TipMessage.setCommType(8);
							TipMessage.setState(6);
							TipMessage.setAck(0);
							TipMessage.setBody(TipMessage.getTipContent());
							mChatMessageDao.add(TipMessage);
						}
						// Each handler gets the chat message first and then the tip, if there is
						// one.
						if (mehList != null && mehList.size() > 0 && chatMessage != null) {
							for(int index=mehList.size()-1 ;index>=0;index--){
								MessageEventHandler meh=mehList.get(index);
								meh.onMessage(chatMessage);
								if(TipMessage != null) {
									meh.onMessage(TipMessage);
								}
								
							}
							
						}
						// Type-8 messages do not trigger the unread-count refresh broadcast or the
						// top-counter reset.
						if(chatMessage.getCommType() != 8) {
							Intent chatMessageIntent = new Intent("yueliao.weiling.msg.refresh.chatmessage.count");
							ApplicationBase.ctx.sendBroadcast(chatMessageIntent);
							if(NewChatActivity.newChatActivity != null) {
								NewChatActivity.newChatActivity.resetTopNewMessageConut();
							}
						}
					}else if("ReadMsg".equals(cmd)){
						// A read receipt sets ack 1 on the chat row and state 1 on the recent row
						// for ReadID, then tells each handler.
						String msgID=jsonObj.getString("ReadID");
						mChatMessageDao.updataMessageack(msgID, 1);
						boolean relust = mRecentMessageDao.updateState(msgID, 1);
						System.out.println("relust="+relust);
						if (mehList != null && mehList.size() > 0) {
							for (MessageEventHandler meh:mehList) {
								meh.onReadMessage(msgID);
							}
							
						}
					}else if("avatar_verify".equals(cmd)){
						// These command types re-broadcast the raw JSON on one shared action, and
						// receivers tell them apart by event_tag (2, 18, 20 and 19 below).
						Intent tempIntent = new Intent("yueliao.weiling.IICallService.nofince");
						tempIntent.putExtra("event_tag", 2);
						tempIntent.putExtra("sipMessage", sipMessage);
						ApplicationBase.ctx.sendBroadcast(tempIntent);
					}else if("follower".equals(cmd)){
						Intent tempIntent = new Intent("yueliao.weiling.IICallService.nofince");
						tempIntent.putExtra("event_tag", 18);
						tempIntent.putExtra("sipMessage", sipMessage);
						ApplicationBase.ctx.sendBroadcast(tempIntent);

					}else if("userlevel".equals(cmd)){
						Intent tempIntent = new Intent("yueliao.weiling.IICallService.nofince");
						tempIntent.putExtra("event_tag", 20);
						tempIntent.putExtra("sipMessage", sipMessage);
						ApplicationBase.ctx.sendBroadcast(tempIntent);
					} 
					else if("ad_fullscreen".equals(cmd))
					{
						JSONObject data = jsonObj.getJSONObject("data");
						String adid = data.getString("adid");
						
						// Only the ad id is recorded, with failtime "0".
						AdInfo adInfo = new AdInfo();
						adInfo.setId(adid);
						adInfo.setFailtime("0");
						AdInfoDao adInfoDao = new AdInfoDao(
								DBManager.getInstant().getUserDb(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid")), ApplicationBase.ctx);
						adInfoDao.addAdInfo(adInfo);
					}
					else if("everydayreward".equals(cmd)){
						Intent tempIntent = new Intent("yueliao.weiling.IICallService.nofince");
						tempIntent.putExtra("event_tag", 19);
						tempIntent.putExtra("sipMessage", sipMessage);
						ApplicationBase.ctx.sendBroadcast(tempIntent);
					}else if ("upgrade".equals(cmd)) {
						new ParseJsonData().parseUpgrageJson(sipMessage);
					}else if ("finish_task".equals(cmd)) {
						new ParseJsonData().parseFinishTask(sipMessage);
					}else if ("new_tips".equals(cmd)) {
						new ParseJsonData().paseNewTips(sipMessage);
					}else if ("friendly".equals(cmd)) {
						new ParseJsonData().parserEndCallMessage(sipMessage);
					}else if("trueheart".equals(cmd)){
						// Only errno 0 is handled, and nothing is done while
						// NewChatActivity.curCallingMsgId is non-empty. Every data field except
						// signsound is read with getString, so a missing field throws a
						// JSONException, which is caught below before any activity starts.
						int errno = jsonObj.getInt("errno");
						if(errno == 0) {
							//屏蔽异常数据
							if(!StringUtil.stringEmpty(NewChatActivity.curCallingMsgId)) {
								return;
							} 
							JSONObject data = jsonObj.getJSONObject("data");
							AppLogs.PrintLog("pushlog", "收到匹配消息:"+data.toString());
							MatchedGirl matchedGirl = new MatchedGirl();
							matchedGirl.setAge(data.getString("age"));
							if(data.has("signsound")) {
								matchedGirl.setSignsound(data.getString("signsound"));
							}
							matchedGirl.setAssess(data.getString("assess"));
							matchedGirl.setAvatar(data.getString("avatar"));
							matchedGirl.setCalltype(data.getString("calltype"));
							matchedGirl.setDistance(data.getString("distance"));
							matchedGirl.setVip_level(data.getString("vip_level"));
							matchedGirl.setFlower(data.getString("flower"));
							matchedGirl.setGender(data.getString("gender"));
							matchedGirl.setGoldcoin(data.getString("goldcoin"));
							matchedGirl.setIscalled(data.getString("iscalled"));
							matchedGirl.setIsfollowed(data.getString("isfollowed"));
							matchedGirl.setMatchid(data.getString("matchid"));
							matchedGirl.setStar_level(data.getString("star_level"));
							matchedGirl.setNickname(data.getString("nickname"));
							matchedGirl.setUserid(data.getString("userid"));
							matchedGirl.setAvatar_verify(data.getString("avatar_verify"));
							
							Intent intentx = new Intent(ApplicationBase.ctx, BoySearchingActivity.class);
							// NEW_TASK is set because the activity is started from the application
							// context rather than from an activity.
							intentx.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intentx.putExtra("matchedGirl", matchedGirl);
							ApplicationBase.ctx.startActivity(intentx);
						}
					}else if("voice_adapter_clear".equals(cmd)){
						String voiceAdapter = jsonObj.getJSONObject("data").toString();
						if(!StringUtil.stringEmpty(voiceAdapter)) {
							// Clearing stores an empty string under the same key that
							// voice_adapter fills, then both commands re-apply the setting through
							// WeihuaInterface.
							SharePreferenceHelp.getInstance(context).setStringValue("voice_adapter_new", "");
							WeihuaInterface.setVoiceAdapter();
						}
					}else if("voice_adapter".equals(cmd)){
						String voiceAdapter = jsonObj.getJSONObject("data").toString();
						if(!StringUtil.stringEmpty(voiceAdapter)) {
							SharePreferenceHelp.getInstance(context).setStringValue("voice_adapter_new", voiceAdapter);
							WeihuaInterface.setVoiceAdapter();
						}
					}
				}


				// With do-not-disturb enabled, mode 1 silences every sender. Mode 0 lets through
				// only senders whose relationship from FriendDao is 1 or 2.
				boolean notDisturbFlag=false;
				if(mUserSet.Not_Disturb_Start_Boolean==1){
					if(mUserSet.m_not_disturb_all==1){
						notDisturbFlag=true;//全部免打扰
					}else if(mUserSet.m_not_disturb_all==0){//只接收关注用户的消息
                        int rl = FriendDao.getInstance(ApplicationBase.userInfo.getUserid()).selectUserRelationShip(fromUserid);
						if((rl==1 || rl ==2))
                        {
                            notDisturbFlag=false;//正在关注用户，非免打扰
                        }
						else
                        {
                            notDisturbFlag=true;//没有关注用户，全部免打扰
                        }
					}
				}else{
					notDisturbFlag=false;//没勾选新消息免打扰
				}
				
				// A type-8 chat message is kept from notifying whatever the settings say.
				if(chatMessage!=null && chatMessage.getCommType() == 8) {
					notDisturbFlag = true;//屏蔽系统消息提示
				}

				// Every path that does not notify clears the notification instead; for example, a
				// ReadMsg leaves chatMessage null and so cancels id 100002.
				if (chatMessage != null && messageShowFlag && mUserSet.m_receive_message==1 &&  !notDisturbFlag ) {
					RecentMessage rm=mRecentMessageDao.findRecentMessageByUserid(chatMessage.getFromUserid());
					NewMessageUtil newMessageUtil = new NewMessageUtil();
					// When the map has exactly one entry, a tap opens that sender's chat:
					// secretary ids go to ChatActivity and others to NewChatActivity. With more
					// than one entry, the tap opens MainTabActivity with newMessage set.
					Map<String,Integer> map = newMessageUtil.mapParseGson(chatMessage.getFromUserid());
					int messageNum = newMessageUtil.parseMap(map);
					Intent clickToIntent = null;
					if(map.size() == 1) {
						if(UserConstants.secretaryID.contains(fromUserid)) {
							clickToIntent = new Intent(ApplicationBase.ctx, ChatActivity.class);
							clickToIntent.putExtra("userid", fromUserid);
							clickToIntent.putExtra("distance", fromDistance);
							clickToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |   
						            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
						} else {
							clickToIntent = new Intent(ApplicationBase.ctx, NewChatActivity.class);
							clickToIntent.putExtra("userid", fromUserid);
							clickToIntent.putExtra("distance", fromDistance);
							clickToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |   
						            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
						}
					} else {
						clickToIntent = new Intent(ApplicationBase.ctx, MainTabActivity.class);
						clickToIntent.putExtra("newMessage", true);       
						clickToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					}
					
					String title="约聊";
					String content = "";
					// The text depends on commType; for secretary ids, transfer strips the tag
					// markup from the body. A type with no branch here, such as 11, leaves the
					// content empty.
					if(chatMessage.getCommType()==0 || chatMessage.getCommType()==7){
						if(UserConstants.secretaryID.contains(fromUserid)) {
							content=ApplicationBase.getSoftHelpName()+"发来"+transfer(chatMessage.getBody());
						} else {
							content=chatMessage.getShowName()+"发来"+chatMessage.getBody();
						}
					}else if(chatMessage.getCommType()==1){
						content=chatMessage.getShowName()+"发来一张[图片]";
					}else if(chatMessage.getCommType()==10){
						content=chatMessage.getShowName()+"发来一段[小视频]";
					} else if(chatMessage.getCommType()==2){
						content=chatMessage.getShowName()+"发来一条[语音]";
					} else if(chatMessage.getCommType()==10){
						content=chatMessage.getShowName()+"发来一条[小视频]";
					} else if(chatMessage.getCommType()==9){
						
						content=chatMessage.getShowName()+"发来一张[私照]";
					} else if(chatMessage.getCommType()==3){
						
						content="[通话]";
					}else if(chatMessage.getCommType()==5){
						//鲜花消息
						content=chatMessage.getShowName()+"送来[鲜花]";
					}else if(chatMessage.getCommType()==6){
						//礼物
						content=chatMessage.getShowName()+"发来一个[礼物]";
					}
					if(rm!=null){
						title="约聊";
					}
					
					// System sound 0 adds sound and shake 1 adds vibrate, with both combined by
					// OR. For example, sound 1 and shake 0 gives 0, so no default sound or
					// vibration is set.
					int tempNotificationType = 0;
					if(mUserSet.m_receive_message==1){
						if (mUserSet.m_system_sound== 0 ) {
							tempNotificationType = Notification.DEFAULT_SOUND;
						}
						if (mUserSet.m_shake== 1) {
							tempNotificationType = Notification.DEFAULT_VIBRATE;
						}
						if (mUserSet.m_system_sound==0 && mUserSet.m_shake== 1) {
							tempNotificationType = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
						}
					}
					if(tempNotificationType!=notificationType){
						notificationType=tempNotificationType;
					}
					// During an active call, the result is replaced by vibrate only.
					if(Constants.m_pjSipHelper.isEngagedInCall()){
						notificationType=Notification.DEFAULT_VIBRATE;
					}
					 
					// Request code 0 with FLAG_UPDATE_CURRENT makes these notifications share one
					// PendingIntent, whose extras are replaced by the latest target.
					PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationBase.ctx, 0,   
					            clickToIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
					final NotificationCompat.Builder mBuilder = NotifyUtil.showNotifyCompat(R.drawable.ms_logo80, 100002, title, content, messageNum, pendingIntent, notificationType);
					// Preview mode 1 shows the sender and body. The avatar callback builds and
					// posts id 100002 on its own, without the throttle and offline check applied
					// further down.
					if(mUserSet.m_receive_message_nomessage == 1) {
						if(rm != null && rm.getUserInfo()!=null) {
							UserInfo userInfo = rm.getUserInfo();
							if(!StringUtil.stringEmpty(userInfo.getAvatar())) {
								ImageLoader.getInstance().loadImage(userInfo.getAvatar(), userRoundOptions,new ImageLoadingListener(){

									@Override
									public void onLoadingCancelled(String arg0, View arg1) {
										
										
									}

									@Override
									public void onLoadingComplete(String arg0, View arg1,Bitmap bitmap) {
										if(bitmap != null && mBuilder != null) {
											mBuilder.setLargeIcon(ImageUtils.getRoundedCornerBitmap(bitmap, AppTool.dip2px(ApplicationBase.ctx, 3)));
											Notification mNotification = mBuilder.build();
											mNotification.defaults = notificationType;
											mNotification.icon = R.drawable.ms_logo40;
											NotifyUtil.getNotificationManager(ApplicationBase.ctx).notify(100002, mNotification); 
										}
										
									}

									@Override
									public void onLoadingFailed(String arg0,
											View arg1, FailReason arg2) {
										
										
									}

									@Override
									public void onLoadingStarted(String arg0, View arg1) {
										
										
									}});
							}
						}
						mBuilder.setContentTitle(title);
						mBuilder.setContentText(content);
						mBuilder.setContentInfo("");
					}else if(mUserSet.m_receive_message_nomessage == 0) {
						title = "约聊";
						mBuilder.setLargeIcon(BitmapFactory.decodeResource(ApplicationBase.ctx.getResources(), R.drawable.obdario_icon));
						content = "收到"+String.valueOf(messageNum)+"条约聊消息";
						mBuilder.setContentTitle(title);
						mBuilder.setContentText(content);
						mBuilder.setContentInfo("");
					}

					Notification mNotification = mBuilder.build(); 
					mNotification.defaults = notificationType;
					mNotification.icon = R.drawable.ms_logo40;
					// The integer division means a gap of 3999 ms gives 3, which is not greater
					// than 3, so about 4000 ms must pass between posts. An offline message neither
					// posts nor updates the timestamp.
					if(lastMessageNotyfyTime == 0 || ((System.currentTimeMillis() - lastMessageNotyfyTime)/1000 > 3)) {
						if(!isOffline){
							lastMessageNotyfyTime = System.currentTimeMillis();
							NotifyUtil.getNotificationManager(ApplicationBase.ctx).notify(100002, mNotification); 
						}
					}
				} else {
					clearNotification();
				}
			} catch (JSONException e1) {
				AppLogs.PrintException(e1);
			}
			return;
		}
		if("yueliao.weiling.send.sip.message.state.action".equals(intent.getAction())){
			String call_id=intent.getStringExtra("call_id");
			String to=intent.getStringExtra("to");
			String body=intent.getStringExtra("body");
			// A missing status gives -1, which falls to the final else branch and marks the
			// message failed.
			int status=intent.getIntExtra("status", -1);
			
			AppLogs.PrintLog("pushlog", "status:"+status);
			String messageStr = Base64.decodeStr(body,2);
			
			try {
				if(!StringUtil.stringEmpty(messageStr)){
					JSONObject jsonRoot=new JSONObject(messageStr);
					String cmd=jsonRoot.getString("cmd");
					if("ClientMsg".equals(cmd)){
						String msgID=jsonRoot.getString("MsgID");
						// statusCode is first the value written to the chat table, then it is
						// reassigned to the value passed to the recent table. Success writes 2 and
						// then 0. A 408 writes 4 and then 3, but only when the stored state is not
						// already 2 or 3; otherwise 0 remains.
						int statusCode = 0;
						if(status == 200 || status == 100 || status == 202) {
							AppLogs.PrintLog("pushlog", "消息已送达");
							statusCode = 2;
							mChatMessageDao.updataMessageState(msgID, statusCode);
							statusCode = 0;
						}else if(status==408){
							ChatMessage cm=mChatMessageDao.getMessageByMsgId(msgID);
							if(cm!=null && (cm.getState()!=2 && cm.getState()!=3)){
								statusCode = 4;//超时的消息，属于失败。
								mChatMessageDao.updataMessageState(msgID, statusCode);
								statusCode = 3;
							}
						}else if(status>=300){
							// Status 607 is treated as delivered (chat state 2, recent state 0).
							if(status == 607) {
								statusCode = 0;
								mChatMessageDao.updataMessageState(msgID, 2);
							} 
							else if(status == 608) {
								statusCode = 4;
								mChatMessageDao.updataMessageState(msgID, statusCode);
								statusCode = 3;
								ChatMessage cm=mChatMessageDao.getChatMessageByMsgID(msgID);
								if(cm != null) {
								// The tip swaps the from and to users so that it appears as a
								// received type-8 message with state 6 in the open
								// NewChatActivity.
								ChatMessage TipMessage = (ChatMessage) cm.clone();
								TipMessage.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid")+String.valueOf(System.currentTimeMillis()));
								TipMessage.setCommType(8);
								TipMessage.setState(6);
								String originalFromUserid = TipMessage.getFromUserid();
								TipMessage.setFromUserid(TipMessage.getToUserid());
								TipMessage.setToUserid(originalFromUserid);
								TipMessage.setMsgSendType("receiver");
								TipMessage.setAck(0);
								TipMessage.setBody("对方版本过低，不支持此功能");
								mChatMessageDao.add(TipMessage);
								if(NewChatActivity.newChatActivity != null) {
									NewChatActivity.newChatActivity.onMessage(TipMessage);
								}
								}
							} 
							else {
								//消息异常处理
								statusCode = 4;
								mChatMessageDao.updataMessageState(msgID, statusCode);
								statusCode = 3;
							}
						}else{
							//其他情况状态默认为发送失败
							statusCode = 4;
							mChatMessageDao.updataMessageState(msgID, statusCode);
							statusCode = 3;
						}
						// The recent row is updated only when the message exists in the chat
						// table.
						ChatMessage cm=null;
						if(mChatMessageDao!=null){
							cm=mChatMessageDao.getChatMessageByMsgID(msgID);
						}
						if(cm!=null){
							mRecentMessageDao.updateState(msgID, statusCode);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			return;
		}
		
	}
	
	/**
	 * Static and shared by all instances; 0 means no notification has been posted yet.
	 */
	private static long lastMessageNotyfyTime = 0;
	
	/**
	 * Builds one summary row per sender with state -1. The unread count is read from the chat
	 * table unless countFlag is false or the message has state 6. The distance is computed from
	 * the message coordinates to the current location, where index 0 is latitude and index 1 is
	 * longitude.
	 */
	private  void saveRecentMessage(ChatMessage chatMessage,boolean countFlag){
        RecentMessage recentMessage = new RecentMessage();
        recentMessage.setMsgID(chatMessage.getMsgID());
        recentMessage.setMessage(chatMessage.getBody());
        recentMessage.setUserid(chatMessage.getFromUserid());
        recentMessage.setState(-1);
        recentMessage.setShowName(chatMessage.getShowName());
        if (countFlag && chatMessage.getState()!=6) {
        	int newNum = mChatMessageDao.getNewCountByUserid(chatMessage.getFromUserid());
        	recentMessage.setNewNum(newNum);
		}else{
			recentMessage.setNewNum(0);
		}
		recentMessage.setCreateTime(chatMessage.getCreateTime());
		recentMessage.setCommType(chatMessage.getCommType());
		double lat1 = chatMessage.getLat();
		double lng1 = chatMessage.getLon();
		double lat2 = ApplicationBase.getLocation()[0];
		double lng2 = ApplicationBase.getLocation()[1];
		double distance = ChatMessageManager.getDistance(lat1, lng1, lat2, lng2);
		recentMessage.setDistance(distance);
		mRecentMessageDao.save(recentMessage);
	}
	
	/**
	 * Returns true for an id already stored and otherwise stores it and returns false. An empty id
	 * returns false and is not stored, so messages without a MsgID are not deduplicated.
	 */
	private  boolean checkMessageID(String msgId) {
		boolean isExist = false;
		MessageDao db_message= MessageDao.getInstance(SharePreferenceHelp.getInstance(
				ApplicationBase.ctx).getStringValue("userid"));
		if(!StringUtil.stringEmpty(msgId)) {
			if(db_message.getMessageId(msgId)) {
				isExist = true;
			} else {
				db_message.setMessageId(msgId);
			}
		} 
		
		return isExist;
	}
	/**
	 * Replaces every <tag...>inner</tag> span with its inner text; the non-greedy groups keep
	 * adjacent tags apart, so "a<tag x=1>b</tag>c" becomes "abc". The input must be non-null for
	 * the matcher.
	 */
	public static String transfer(String input) {
        String result=input;
        String regex = "<tag(.*?)>(.*?)</tag>";
        Pattern pt = Pattern.compile(regex);
        Matcher mc = pt.matcher(input);
        List<String> target=new ArrayList<String>();
        List<String> center=new ArrayList<String>();
        while(mc.find())
        {
            target.add(mc.group(0)); //完整的匹配
            center.add(mc.group(2)); //内容的匹配
        }
       for(int j=0;j<target.size();j++){
           result=result.replace(target.get(j), center.get(j));
        }
       return result;
    }
	
}
