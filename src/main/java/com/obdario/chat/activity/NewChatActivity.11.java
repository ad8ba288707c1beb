package com.obdario.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.adapter.NewChatListAdapter;
import com.obdario.chat.dao.CallRightDao;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.GiftPaser;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.Gift;
import com.obdario.chat.manager.ChatMessageManager;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.common.activity.AlertDialogActivity;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.FileDownloader;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.Function;
import com.obdario.common.util.MyRing;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.WaveViewCircle;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.MyToastUtil;
import com.obdario.model.database.DB_UserSet;
import com.obdario.model.entity.QuestionMessageEntity;
import com.obdario.model.entity.UserSet;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.service.IICallService;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.weihua.contants.Constants;
import com.weihua.http.MyCrpty;
import com.weihua.parseJson.OperateJson;
import com.weihua.tools.SharePreferenceHelp;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yueliao.weiling.R;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener , IAscTaskCallBack, ILayoutCallback, AbsListView.OnScrollListener,FunctionPanelFragment.OnFunctionItemClickedListener, ExpressPanelFragment.OnExpressItemClickedListener, BigExpressPopWindow.OnBigExpressClickListener, CompoundButton.OnCheckedChangeListener, SmallVideoRecorderFragment.OnRecordCompleteListener {

	public static int screenWidth = 0;//获取屏幕宽度
	public static String  curFlowerAnimationMsgId = "";
	public static boolean curFlowerAnimationing = false;//正在放送小花
	public static int middleListHeight = 0;
	
	// 触摸控件相关
	private ListView mList;
	private Button btn_call;			// 通话按钮
	private TextView waveCircleBall_tip, waveCircleBall_tip0;// 电波球提示 ， 电波球动画
	private WaveViewCircle waveViewCircle;// 电波球
	private PowerManager pm;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private TextView tv_title_friendly;//聊天界面的友好度
	private TextView tv_title1;//title 昵称
	private TextView tv_title2;//title 距离
	private TextView tv_add_friendly;//聊天界面加友好度动画
	private ChatMessageDao mChatMessageDao;
	private UserBiz biz = new UserBiz();
	public NewChatListAdapter mAdapter;
	public String friendId = "";
	private int callRight = 0;
	private boolean m_chatting = false;// true 代表正在 在聊天
	private String distance = "0km";//获取距离
	private String friendShowName = "";
	private UserInfo friendInfo = null;
	private int relationShip = 0;
	private Vibrator m_playCallVibrator = null;
	private DisplayImageOptions userRoundOptions;{
        userRoundOptions =  new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ms_common_def_header)
        .showImageOnFail(R.drawable.ms_common_def_header)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY).build();
	}
	
	private CallRightDao callRightDao;
	private boolean fromMatch = false;

	private org.xutils.common.Callback.Cancelable cancelable = null;
	private float receiveFriendly = 0;//增加的友好度
	
	private boolean isOldFriend = false;
	//是否已经请求过 问题结果
	private boolean reqQuestionResult = false;
	
	private boolean isShowTruthHear = false;
	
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
		return new File(String.valueOf(msgId)).getName();
	}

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
		if(isScreenOn && IICallService.iffront != 0){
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
				if(chatMessage.getLocalFileName().equals("unplay") && isTopActivity()){//礼物未播放 并且直接顶层
					chatMessage.setLocalFileName("played");
					mChatMessageDao.updataMessagepath(chatMessage.getMsgID(),"played");
					Gift gift = GiftPaser.paserToGift(chatMessage.getBody());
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
			if(chatMessage.getCommType() != 3){
				if(relationShip != 1 && !fromMatch){
					callRight = callRightDao.getCallRight(friendId);
					AppLogs.PrintLog("zhaopei", "收到消息后的callRight:" + callRight);
					showWaveCicleByCallRight();
				}
			}
			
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
			
			Intent intent = new Intent("yueliao.weiling.msg.refresh.chat.list.by.userid");
			intent.putExtra("userid",friendId);
    		sendBroadcast(intent);
			
			if(chatMessage.getCommType() == 9){
				String path = HttpInterfaceUri.downChatImage(chatMessage.getBody());
				ImageLoader.getInstance().loadImage(path,userRoundOptions,null);
			}
		}

		
	}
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

	@Override
	public void doAfterAscTask(final int taskID, Map<String, Object> data) { // 执行完耗时操作后的操作

		if (taskID == 3) {
			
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
			boolean suc = (Boolean) data.get("suc");
			if (suc) {
				biz.addBlackUser(friendId, dateFormat.format(new Date()));
				MyToast.SystemToast(this, "拉黑成功", 0);
				finish();
			}
		}else if(taskID == 1){
			String reportResult = (String) data.get("result");
			
			try {
				if (!StringUtil.stringEmpty(reportResult)) {
					JSONObject jsonRoot = OperateJson.ReadJsonString(reportResult, false);
					if (jsonRoot.has("errno")) {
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
			
		}else if(taskID == 11){
			
		}else if(taskID == 10){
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

}
