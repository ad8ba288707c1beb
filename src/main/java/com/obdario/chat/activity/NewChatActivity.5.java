package com.obdario.chat.activity;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.adapter.NewChatListAdapter;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.GiftPaser;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.Gift;
import com.obdario.chat.manager.ChatMessageManager;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.receiver.PushMessageReceiver;
import com.obdario.common.util.InputMethodUtil;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.WaveViewCircle;
import com.obdario.common.view.WaveViewSquare2;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.weihua.interfaces.WeihuaInterface;
import java.util.ArrayList;

import yueliao.weiling.R;

/**
 * @ClassName NewChatActivity
 * @Description 聊天
 */
public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener,IAscTaskCallBack, ILayoutCallback, AbsListView.OnScrollListener,FunctionPanelFragment.OnFunctionItemClickedListener,
ExpressPanelFragment.OnExpressItemClickedListener,BigExpressPopWindow.OnBigExpressClickListener, CompoundButton.OnCheckedChangeListener,SmallVideoRecorderFragment.OnRecordCompleteListener {
	public String friendId = "";
	
	public static String curCallingMsgId = "";
    
	private boolean m_chatting = false;
	
	public NewChatListAdapter mAdapter;
	
	/** 录音中是否显示取消发送*/
	private boolean showFlag = false;
	
	/** 发送状态 true：正常  false：取消*/
	private boolean sendFlag = true; 

	private FragmentManager mFragmentManager;
	private Fragment mCurrentFunctionPanelFragment;
	
	/**UI控件渲染*/
    private LinearLayout bottomBox;
    private ToggleButton btn_speakon;
    private EditText mEditText;
    private CheckBox mPlusCheckBox;
    private Button btn_call;
    private View mCallTimeLayout; //通话中时间布局
    private View mEditTextPanel;
    
    private RelativeLayout rl_bottom_layout;
    private TextView tv_record_time,tv_record_hint,waveCircleBall_tip,waveCircleBall_tip0;
    private WaveViewCircle waveViewCircle;
    
    private WaveViewSquare2 waveViewSquare2;
    
    private Button btn_record_move;
    private Animation inAnimation;
    
    private int relationShip = 0;
    
    private LinearLayout private_image_black_bg; // 阅后即焚 黑色透明背景
    private ImageView private_image;// 阅后即焚 圆圈
    private ImageView private_image_progress;// 阅后即焚 小菊花
    
    public static boolean private_image_pressed = false;// 阅后即焚 图片是否被点击
    
    private boolean talking = false;
    
    private ChatMessageDao mChatMessageDao;// 聊天消息Dao
    
    private RecentMessageDao mRecentMessageDao;
    
    /** 头部最新消息 */
    private TextView newMeaasgeCount = null;
    
    private boolean fromMatch = false;
    
    String goldcoin = "";	
	
	/**
	 * 隐藏文本输入区以展示语音输入区
	 */
	private void switchToAudioInputPanel(){
		// The call time bar is shown only while a call is in progress.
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
		mCallTimeLayout.setVisibility(View.GONE);

		mEditTextPanel.setVisibility(View.VISIBLE);
		bottomBox.setVisibility(View.GONE);
		if(openChildPanel){
			if(mEditText.getText().length()>0){
				// With text already typed, the keyboard is shown after a 200 ms delay. Otherwise
				// checking the plus box opens the child panel through its checked-change listener.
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
	 * Fragments are looked up by class name as their tag. A panel shown before is attached again,
	 * not created again. The current panel is detached, not removed.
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
		// Runs the commit at once, so the new panel is attached before it is recorded as current.
		mFragmentManager.executePendingTransactions();

		mCurrentFunctionPanelFragment = fagment;
	}

	//更新界面新消息数
	public void resetTopNewMessageConut() {
		int num = mRecentMessageDao.getAllCountOutSideCurUser(friendId);
		// Counts above 9 use a different badge background. The badge is hidden when the count is 0
		// or less.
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
		boolean isTop = false;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// Reads the top activity of the most recent task and matches it by substring of the class
		// name.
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
		if(cm!=null){
			ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>(4);
			// Only messages of type 7 get the copy item. Delete is always offered.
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
						// The message is removed from the database and from the adapter list, then
						// the recent-message entry is updated.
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
	
	public void resetRelationFromOut(int relationShip){
		AppLogs.PrintLog("chatlog", "当前关系:" + relationShip);
		NewChatActivity.this.relationShip = relationShip;
		AppLogs.PrintLog("chatlog", "fromMatch:"+fromMatch);
		// Relation 1, or arriving from a match, shows the call button directly and hides the
		// distance hint views.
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
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so upload events arrive only while the chat
		// is in the foreground.
		uploadReceiver.register(this);
		m_chatting = true;
		WeihuaInterface.setMessageCallback(interface1);
		// Opening the chat clears the unread count for this friend in both the message table and
		// the recent list.
		mChatMessageDao.clearNewCount(friendId);
		mRecentMessageDao.updateNewNum(friendId, 0);
		// The gift animation check runs only when curCallingMsgId is empty. When it is not empty,
		// the speaker state below is reapplied from the toggle.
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
		AppLogs.PrintLog("chatlog", "doReadCheck()");
		if(mAdapter.getData().size()>0)
		{
			boolean needRefresh =  false;
			for(int i=0; i<mAdapter.getData().size(); i++)
			{
				ChatMessage cm = (ChatMessage) mAdapter.getData().get(i);
				AppLogs.PrintLog("chatlog", "cm.getCommType()" + cm.getCommType());
				AppLogs.PrintLog("chatlog", "cm.getState()" + cm.getState());
				AppLogs.PrintLog("chatlog", "cm.getMsgSendType()" + cm.getMsgSendType());
				// A read receipt goes out only for received messages that are not already in state
				// 6 and whose type is not 2, 10, 3 or 9. The state is then set to 6 in memory and
				// in the database, so a repeated check never sends a second receipt.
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
				// Received messages of type 2 or 10 in state 11 are moved back to state 0. They
				// send no receipt.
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
				// Sent messages (other than type 3) still in state 0 are moved to state 4.
				if(cm.getCommType()!=3 &&
						cm.getState()==0 &&
						cm.getMsgSendType().equals("send")){
					getChatMessageDao().updataMessageState(cm.getMsgID(), 4);
					cm.setState(4);
					needRefresh=true;
				}
			}
			// The adapter is refreshed once after the loop, and only if some state changed.
			if(needRefresh)
				mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 播放最近一条未播放的礼物动画，并把更早的礼物消息标为已播放
	 */
	public synchronized void doGiftAniCheck()
	{
		if(mAdapter.getData().size()>0)
		{
			// Walks from the newest message backwards, so the newest gift marked "unplay" is the
			// only one animated. Its flag is set to "played" in memory and in the database before
			// the broadcast, so a later check will not replay it.
			for(int i=mAdapter.getData().size()-1; i>=0; i--)
			{   
				ChatMessage cm = (ChatMessage) mAdapter.getData().get(i);
				AppLogs.PrintLog("chatlog", "是否播放:" + cm.getLocalFileName());
				if(cm.getCommType()==6 &&
						cm.getLocalFileName().equals("unplay")){
					cm.setLocalFileName("played");
					mChatMessageDao.updataMessagepath(cm.getMsgID(), "played");
					Gift gift = GiftPaser.paserToGift(cm.getBody());
					AppLogs.PrintLog("chatlog", "礼物1:" + gift.getName());
					BoardCastManager.sendPlayGiftAnimationBroadcast(gift.getImage(), cm.getFileLength() + "", 2);
					// Every older gift message is marked "played" without animating, whatever its
					// current flag. The break below then ends the scan, so each check sends at
					// most one animation broadcast.
					for(int k = i - 1; k >= 0; k--){
						ChatMessage cm2 = (ChatMessage) mAdapter.getData().get(k);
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

	private void initAnimationView(){
		tv_record_time = (TextView)findViewById(R.id.tv_record_time);
		tv_record_hint = (TextView)findViewById(R.id.tv_record_hint);
		rl_bottom_layout = (RelativeLayout)findViewById(R.id.rl_bottom_layout);
		
		waveViewCircle = (WaveViewCircle)findViewById(R.id.waveViewCircle);
		waveViewCircle.setProgress(10);
		
		waveViewSquare2 = (WaveViewSquare2)findViewById(R.id.waveViewSquare2);
		
		inAnimation = AnimationUtils.loadAnimation(this, R.anim.from_buttom_tomiddle);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			AppLogs.PrintLog("chatlog", "根容器按下");
		} else if(event.getAction() == android.view.MotionEvent.ACTION_UP) {
			// Any finger release on the screen hides the burn-after-reading overlay. The pressed
			// flag is static, so it is shared with other code.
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
				
				// Centres the floating record button under the finger, shifted up and left by
				// fixed offsets. For example, with event Y 300 and a button height of 80, y = 300
				// - 40 - 40 = 220. If the hint's window Y is 230, then 230 > 225 and the send is
				// cancelled.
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
		super.onPause();
		uploadReceiver.unregister(this);
		m_chatting = false;	
	}
}
