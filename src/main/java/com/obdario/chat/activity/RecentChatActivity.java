/*
 * Shows the signed-in user's recent conversations in a list read from RecentMessageDao, with
 * optional header rows for a do-not-disturb notice and a web ad banner. onCreate reads the user
 * id, opens the per-user DAOs, loads the list, builds the views and starts the ad request.
 * loadData refills the shared mItemList, and noticeAdapter then redraws it and toggles the empty
 * placeholder; chat events and the registered broadcasts re-run that pair. The async-task callback
 * fills in missing user profiles and the server ad. Tapping a row marks it read and opens a chat
 * screen, and a long press offers deleting one or all conversations.
 */
package com.obdario.chat.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obdario.chat.adapter.RecentMessageAdapter;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.chat.manager.ChatMessageManager;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.json.ParseJsonData;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.YouMengTools;
import com.obdario.model.database.DB_UserSet;
import com.obdario.model.entity.UserSet;
import com.obdario.model.net.NetState;
import com.obdario.nearby.asynctask.GetAdInfoAsynctask;
import com.obdario.nearby.asynctask.GetUserInfoDetailAsynctask;
import com.obdario.nearby.entity.AdInfo;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;
import com.obdario.view.activity.SetNotDisturbActivity;
import com.weihua.tools.SharePreferenceHelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 最近消息列表
 */
public class RecentChatActivity extends ChatBaseActivity implements IAscTaskCallBack,View.OnClickListener {
	private ListView mListView;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	// 数据
	private LinkedList<RecentMessage> mItemList = new LinkedList<RecentMessage>();
	/**
	 * Adapter built over mItemList itself, so every change to that list must be followed by
	 * noticeAdapter for the ListView to show it.
	 */
	RecentMessageAdapter mRecentMessageAdapter;
	/**
	 * Last parsed ad, set from the cached setting in getAdInfo or from the server result in
	 * doAfterAscTask; onClick reads its URL and id.
	 */
	private AdInfo adInfo = null;
    private WebView webView_ad;
	/**
	 * headerView1 is the do-not-disturb row and headerView2 the ad banner holding webView_ad; both
	 * are ListView headers, not adapter rows.
	 */
	private View headerView1,headerView2;
    private ChatMessageDao mChatMessageDao = null;
    private RecentMessageDao mRecentMessageDao = null;
    private RelativeLayout rl_empty_layout; // 空layout
	/**
	 * Copy of loginUserid used as the sender id when building read-acknowledgement JSON.
	 */
	private String myUserid = "";
	private Handler mHandler = new Handler();
	/**
	 * Task ids that doAfterAscTask compares against to tell an ad result from a user-profile
	 * result.
	 */
	public static final int ASYNCTASK_TYPE_GET_AD_INFO = 2;//获取广告位信息
	public static final int ASYNC_GET_USER_INFO_DETAIL = 3;
	private SharePreferenceHelp sHelp = SharePreferenceHelp
			.getInstance(ApplicationBase.ctx);
	private UserSet m_userSet = null;
	/**
	 * True when the stored setting has Not_Disturb_Start_Boolean equal to 1; it decides whether
	 * headerView1 is shown and is updated by the disturb broadcast.
	 */
	boolean isOpen = false;
	String loginUserid = "";
	
	/**
	 * Passed as the single string argument of the ad request.
	 */
	private Integer nearAdflag = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_recent_message_layout);
		rl_empty_layout = (RelativeLayout) findViewById(R.id.rl_empty_layout);
	    // Status bar tinting is turned off and setHeadHeight instead makes the header taller by
	    // the status bar height, so the header content is not drawn under the bar.
	    setRootViewFitsSystemWindows(false);

        getSystemBarTintManager().setStatusBarTintEnabled(false);
	    setHeadHeight();
		loginUserid = SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid");
		myUserid = loginUserid;
		// The DAOs are only created when a user id is stored; with an empty id they stay null,
		// which loadData and the blacklist branches check before use.
		if(!StringUtil.stringEmpty(loginUserid)){
	    mChatMessageDao = ChatMessageDao.getInstance(loginUserid);
		mRecentMessageDao = RecentMessageDao.getInstance(loginUserid);
		}
		// A missing settings row is replaced by a default UserSet, and isOpen then stays false.
		m_userSet = DB_UserSet.getUserInfoSet(loginUserid);
		if (m_userSet == null) {
			m_userSet = new UserSet();
		} else if (m_userSet.Not_Disturb_Start_Boolean == 1) {
			isOpen = true;
		}
		// Order matters: loadData fills mItemList before initView builds the adapter over it, and
		// initView creates mListView and headerView2, which the ad handling needs.
		loadData();
	    initView();
	    getAdInfoFromServer();
	    
	    IntentFilter filter = new IntentFilter();
		filter.addAction("yueliao.weiling.msg.refresh.chat.list");
		filter.addAction("yueliao.weiling.friend.black.action");
		filter.addAction("yueliao.weiling.friend.black.recover.action");
		filter.addAction("yueliao.weiling.user.info.refresh.action");
		filter.addAction("yueliao.weiling.setting.disturb.action");
		
		// Registered here and unregistered in onDestroy, so these actions refresh the list for the
		// activity's whole lifetime, not only while it is visible.
		registerReceiver(mReceiver, filter);
		
	}

	private void setHeadHeight(){
        View view = findViewById(R.id.layout_header);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = params.height;
        // For example a 48-pixel header with a 24-pixel status bar becomes 72 pixels; when the
        // manager reports no status bar the height is unchanged.
        params.height = height + (getSystemBarTintManager().isStatusBarAvailable() ? getStatusBarHeight(this) : 0);
        view.setLayoutParams(params);
    }
	/**
	 * 消息免打扰
	 */
	private void initNotDisturb(){
		if (isOpen){
			// Removing before adding keeps the header from being added twice when the setting is
			// switched on repeatedly.
			mListView.removeHeaderView(headerView1);
			mListView.addHeaderView(headerView1);
		}
	}
	/**
	 * 从服务器获取广告
	 * 
	 * */
	private void getAdInfoFromServer(){
		GetAdInfoAsynctask mGetAdInfo = new GetAdInfoAsynctask( this);
		mGetAdInfo.execute(new String[] { String.valueOf(nearAdflag)});
	}

	/**
	 * Shows the banner right away from the ad cached in settings under chatAdInfo, before the
	 * server answers; it is shown only when the ad id differs from the id saved as chat_ad_id when
	 * the user closed a banner, and the URL is not empty.
	 */
	private void getAdInfo() {
		ParseServerInfo parseServerInfo = new ParseServerInfo();
		adInfo = parseServerInfo.parseAdInfo(ApplicationBase.settings
				.getString("chatAdInfo", null));
		if (adInfo != null) {
				if (!sHelp.getStringValue("chat_ad_id").equals(adInfo.getAid())) {
							if(!StringUtil.stringEmpty(adInfo.getUrl())){
								initAdData();
								loadWebView(adInfo.getUrl());
								noticeAdapter();
						}
				}
		}
	}
	private void initAdData(){
		if(adInfo != null && !StringUtil.stringEmpty(adInfo.getUrl())){
			mListView.removeHeaderView(headerView2);
			// Added as non-selectable so the banner row does not act as a list item; the preceding
			// remove prevents a duplicate header.
			mListView.addHeaderView(headerView2, null, false);
		}
	}
  
	//*****************************************************************************************
	/*                                       初始化视图                                         
	*******************************************************************************************/
	private void initView() {
		mListView = (ListView) findViewById(R.id.plv_datalist);
		headerView2 = LayoutInflater.from(RecentChatActivity.this).inflate(R.layout.nearby_ad_headview, null);
        webView_ad = (WebView)headerView2.findViewById(R.id.webView_ad);
        //消息免打扰
        headerView1 = LayoutInflater.from(RecentChatActivity.this).inflate(R.layout.nearby_set_notdisturb_headview, null);
        /***********初始化ListView**********/
		mListView.setDivider(null);// 不显示分割线
		mListView.setFadingEdgeLength(0);// 无渐变边
		mListView.setFooterDividersEnabled(true);// 显示FootViewDivider
		mListView.setSelector(R.drawable.more_item_selector);
		mListView.setCacheColorHint(0);// 滚动缓存背景色透明
		mRecentMessageAdapter = new RecentMessageAdapter(this, mItemList);
		// The notice header is added before setAdapter, and getAdInfo may add the ad header after
		// it.
		if (isOpen) {
			mListView.addHeaderView(headerView1);
		}
		getAdInfo();
		mListView.setAdapter(mRecentMessageAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecentMessage rm = (RecentMessage) parent.getItemAtPosition(position);
				// Unread messages are fetched first, then the new-message counts in both tables
				// and in the row object are reset to zero.
				LinkedList<ChatMessage> list = mChatMessageDao.getNewChatMessageByUserid(rm.getUserid());
				mChatMessageDao.clearNewCount(rm.getUserid());
				mRecentMessageDao.updateNewNum(rm.getUserid(), 0);
				rm.setNewNum(0);
				// Distances below 0.01 are shown as 0.01km, e.g. 0.004 becomes "0.01km" while 2.5
				// stays "2.5km".
				String distance = (rm.getDistance() < 0.01 ? 0.01:rm.getDistance()) + "km";
				// Ids contained in UserConstants.secretaryID open ChatActivity; every other
				// conversation opens NewChatActivity with the same three extras.
				if (rm.getUserid() != null && UserConstants.secretaryID.contains(rm.getUserid())) {
					Intent intent = new Intent();
					intent.setClass(RecentChatActivity.this, ChatActivity.class);
					intent.putExtra("userid", rm.getUserid());
					intent.putExtra("friendShowName", rm.getShowName());
					intent.putExtra("distance", distance);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(RecentChatActivity.this, NewChatActivity.class);
					intent.putExtra("userid", rm.getUserid());
					intent.putExtra("friendShowName", rm.getShowName());
					intent.putExtra("distance", distance);
					startActivity(intent);
				}
				
				noticeAdapter();
				if (list != null) {
					for (ChatMessage cm : list) {
						// A ReadMsg acknowledgement is sent to the other user for each fetched
						// message except those with commType 2, 9 or 10.
						if (cm.getCommType() != 2 && cm.getCommType() != 10
								&& cm.getCommType() != 9) {
							String jsonStr = ChatMessageManager
									.createMessageAckJson(cm, myUserid);
							ChatMessageManager.sendAckMessage("ReadMsg",
									jsonStr, rm.getUserid());
						}
					}
				}
				// Lets other screens listening for this action recompute their unread counts.
				sendBroadcast(new Intent("yueliao.weiling.msg.refresh.chatmessage.count"));
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {/** 长按删除当前对话 */
				RecentMessage rm = (RecentMessage) parent
						.getItemAtPosition(position);
				showDialog(rm, position);
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 消息对话框
	 * @param recentMessage
	 * @param position
	 */
	public void showDialog(RecentMessage recentMessage,int position) {
		if (recentMessage != null) {
				// Menu id 0 deletes the pressed conversation and id 1 deletes all of them; the
				// record and position travel with the dialog in its tags.
				ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>(4);
				longMenuList.add(new DialogsMenuItemInfo(0, "删除该消息"));
				longMenuList.add(new DialogsMenuItemInfo(1, "清空消息列表"));
				CustomizeDialogMenu gmlist = new CustomizeDialogMenu(this);
				gmlist.setTitle(recentMessage.getShowName());
				gmlist.setCanceledOnTouchOutside(true);
				gmlist.setItems(longMenuList);
				gmlist.setTag(recentMessage);
				gmlist.setTag2(position);
				gmlist.setCanceledOnTouchOutside(true);
				gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack(){
						@Override
						public void CallBack(int MenuId,CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
							int potition = (Integer) thisDiaLogs.getTag2();
								RecentMessage rm = (RecentMessage) thisDiaLogs.getTag();
							switch (MenuId) {
								// Deletes both the summary row and the stored messages for that
								// user, then removes the object from mItemList by equality.
								case 0:
									/** 删除当前消息 */
									mRecentMessageDao.delete(rm.getUserid());
				                    mChatMessageDao.delAllMessage(rm.getUserid());
				                    mItemList.remove(rm);
                            		noticeAdapter();
                            		sendBroadcast(new Intent("yueliao.weiling.msg.refresh.chatmessage.count"));
				                    break;
								case 1:
									/** 清空消息列表 */
									List<RecentMessage> temp = new ArrayList<RecentMessage>();
									// The loop runs over a copy because mItemList is modified
									// inside it; removing from the list being iterated would throw
									// ConcurrentModificationException.
									temp.addAll(mItemList);
									for(RecentMessage rmx:temp){
										mRecentMessageDao.delete(rmx.getUserid());
				                   		mChatMessageDao.delAllMessage(rmx.getUserid());
				                   		mItemList.remove(rmx);
									}
									noticeAdapter();
									temp.clear();
									sendBroadcast(new Intent("yueliao.weiling.msg.refresh.chatmessage.count")); 
									break;
								default:
									break;
							}

				}
			});
			gmlist.show();
		}
	}
	
	/**
	 * Rebuilds mItemList from the DAO and enriches each row: for commType 3 rows the state of the
	 * ChatMessage with the same message id is copied when it is 12 through 18, and for 16 its body
	 * also replaces the preview text. Rows with no locally stored UserInfo start a profile request
	 * tagged ASYNC_GET_USER_INFO_DETAIL.
	 */
	private void loadData() {
		// With no signed-in user the DAO is null and the list keeps its current content.
		if(mRecentMessageDao!=null){
		LinkedList<RecentMessage> temp = mRecentMessageDao.getRecentMessageList();
		if (temp != null) {
			AppLogs.PrintLog("wangwu", "最近消息列表数目:"+temp.size());
			// Cleared and refilled in place because the adapter holds this same list object.
			mItemList.clear();
			mItemList.addAll(temp);
			if (mItemList != null && mItemList.size() > 0) {
				for (int i = 0; i < temp.size(); i++) {
					RecentMessage message = temp.get(i);
					AppLogs.PrintLog("wangwu", message.getShowName()+":"+message.getDistance());
					if (message.getCommType() == 3) {
						ChatMessage cm = ChatMessageDao.getInstance(loginUserid).getMessageByMsgId(message.getMsgID());
						if (cm == null) {
						} else if (cm.getState() == 12) {
							message.setState(12);
						} else if (cm.getState() == 13) {
							message.setState(13);
						}  else if (cm.getState() == 14) {
							message.setState(14);
						} else if (cm.getState() == 15) {
							message.setState(15);
						} else if (cm.getState() == 16) {
							message.setState(16);
							message.setMessage(cm.getBody());
						} else if (cm.getState() == 17) {
							message.setState(17);
						} else if (cm.getState() == 18) {
							message.setState(18);
						}
					}
					// The local user table is tried first; every load starts one request for each
					// row still missing a profile.
					UserInfo info = new UserBiz().selectUserInfo(message.getUserid());
					if (info==null) {
						getUserInfoDetail(message.getUserid());
					} else {
						message.setUserInfo(info);
					}
				}
			} else {
				// Only ever shows the placeholder; hiding it is left to noticeAdapter, which is
				// why callers run the two together.
				rl_empty_layout.setVisibility(View.VISIBLE);
			}
		} else {
			rl_empty_layout.setVisibility(View.VISIBLE); 
		}
	}
	}
	
	/**
	 * Picks the placeholder's visibility from the list size and redraws; after the last
	 * conversation is deleted the size is 0 and the placeholder becomes visible.
	 */
	public void noticeAdapter() {
		if (mItemList != null && mItemList.size() > 0) {
			rl_empty_layout.setVisibility(View.GONE);
		} else {
			rl_empty_layout.setVisibility(View.VISIBLE);
		}
		mRecentMessageAdapter.notifyDataSetChanged();
	}
	@Override
	public void onMessage(ChatMessage chatMessage) {
		super.onMessage(chatMessage);
		// The base class handles the message first; the reload then runs 200 ms later on the
		// Handler created with the activity on the main thread, so loadData may touch views.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadData();
				noticeAdapter();
		}
		}, 200);
	}

	@Override
	public void onMessageStatus(String fromUserid, String toUserid, String msgID,
			int status, int msgState) {
		super.onMessageStatus(fromUserid, toUserid, msgID, status, msgState);
		// Same delayed reload as onMessage, after a delivery-status change.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadData();
				noticeAdapter();
		}
		}, 200);
	}

	@Override
	public void onReadMessage(String msgID) {
		super.onReadMessage(msgID);
		// Same delayed reload as onMessage, after a read notice.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
				noticeAdapter();
		}
		}, 200);
	}
	/**
	 * UI界面的实时更新广播接收器
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An empty userid extra reloads everything; a non-empty one deletes that conversation
			// from both tables and from the list.
			if ("yueliao.weiling.msg.refresh.chat.list".equals(intent.getAction())){
				String friendid = intent.getStringExtra("userid");
				if(StringUtil.stringEmpty(friendid)){
					loadData();
					noticeAdapter();
				}else{
					mRecentMessageDao.delete(friendid);
                    mChatMessageDao.delAllMessage(friendid);
					if (mItemList != null && mItemList.size()>0) {
						for (int i=0; i<mItemList.size(); i++) {
							if (friendid.equals(mItemList.get(i).getUserid())) {
								mItemList.remove(mItemList.get(i));
							}
						}
						noticeAdapter();
					}
				}
			} else if ("yueliao.weiling.msg.refresh.chat.list.by.userid".equals(intent.getAction())){
				String userid = intent.getStringExtra("userid");
			}else if ("yueliao.weiling.friend.black.action".equals(intent.getAction())) {
				String userid = intent.getStringExtra("userid");
				// The blacklist actions set that user's row flag to 1 when blocked or 0 when
				// restored, then reload; nothing happens when no user is signed in.
				if (mRecentMessageDao != null) {
					mRecentMessageDao.updateFlag(userid,1);
					loadData();
					noticeAdapter();
				}
			} else if ("yueliao.weiling.friend.black.recover.action".equals(intent.getAction())) {
				String userid = intent.getStringExtra("userid");
				if (mRecentMessageDao != null) {
					mRecentMessageDao.updateFlag(userid,0);
					loadData();
					noticeAdapter();
				}
			} else if ("yueliao.weiling.user.info.refresh.action".equals(intent.getAction())) {
				String userid = intent.getStringExtra("userid");
				String avatar = intent.getStringExtra("avatar");
				String nickname = intent.getStringExtra("nickname");
				String distance = intent.getStringExtra("distance");
				// A non-empty distance is written to the recent-message row before the reload
				// reads it back.
				if (!StringUtil.stringEmpty(distance)) {
					mRecentMessageDao.updateDistance(userid,distance);
				}
				if (mRecentMessageDao != null) {
					loadData();
					noticeAdapter();
				}
			} else if ("yueliao.weiling.setting.disturb.action"
								.equals(intent.getAction())) {
							// An isopen of 1 adds the notice header and then re-adds the ad
							// header, so the banner ends up below the notice; any other value
							// removes the notice.
							int isopen = intent.getIntExtra("isopen", 0);
							if (isopen == 1) {
								isOpen = true;
								initNotDisturb();
								initAdData();
							} else {
								isOpen = false;
								mListView.removeHeaderView(headerView1);
							}
							noticeAdapter();
			}
		}
	};
	
	 @Override
	 protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mReceiver);
	 }
	
	 
	/**
	 * Sends the friend id followed by the location values at index 1 and index 0, all as strings.
	 */
	private void getUserInfoDetail(String friendId){
		Double[] doubles = ApplicationBase.getLocation();
		GetUserInfoDetailAsynctask getUserInfoDetail = new GetUserInfoDetailAsynctask(RecentChatActivity.this,ASYNC_GET_USER_INFO_DETAIL);
		getUserInfoDetail.execute(new String[] { friendId, String.valueOf(doubles[1]), String.valueOf(doubles[0])});
	}

	/**
	 * Only doAfterAscTask does work; the other task hooks are empty.
	 */
	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> data) {
		
	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> data) {
		
	}

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		// Saves the fetched profile locally so later loads find it, then attaches it to every row
		// with the same user id.
		if(taskID==ASYNC_GET_USER_INFO_DETAIL){
			UserInfo info = (UserInfo) data.get("userInfo");
			if (info != null) {
				new UserBiz().insertUserInfo(info);
				for(int i=0;i<mItemList.size();i++){
					RecentMessage message = mItemList.get(i);
 					if(message.getUserid().equals(info.getUserid())){
 						mItemList.get(i).setUserInfo(info);
 					}
				}
				noticeAdapter();
			}
		} else if (taskID==ASYNCTASK_TYPE_GET_AD_INFO){
			// The ad arrives under the adInfo key; an empty ad id removes the banner, otherwise
			// the same closed-id and URL checks as getAdInfo decide whether it is shown.
			adInfo = (AdInfo) data.get("adInfo");
			if (adInfo != null) {
				if(StringUtil.stringEmpty(adInfo.getAid())){
					mListView.removeHeaderView(headerView2);
					noticeAdapter();
				}else{
					if (!sHelp.getStringValue("chat_ad_id").equals(adInfo.getAid())) {
						if(!StringUtil.stringEmpty(adInfo.getUrl())){
							initAdData();
							loadWebView(adInfo.getUrl());
							noticeAdapter();
					   }
			    	}
				}
			}
		}
	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean is = false;
		switch (keyCode) {
		// Back sends the user to the home screen instead of finishing this activity; all other
		// keys go to the base class.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			is = true;
			break;
		default:
			is = super.onKeyDown(keyCode, event);
		}
		return is;
	}

	@Override
	public void onClick(View v) {
		Uri uri;
		Intent intent;
		switch (v.getId()) {
		// Opens the ad URL in an external viewer through ACTION_VIEW.
		case R.id.webView_ad://进入到网页
			YouMengTools.setUMeng(11);
			uri = Uri.parse(adInfo.getUrl());
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		// Removing the banner and saving its id makes both getAdInfo and the server result skip
		// this ad until one with a different id arrives.
		case R.id.iv_close_ad_tip: //关闭广告条
				YouMengTools.setUMeng(12);
				mListView.removeHeaderView(headerView2);
				sHelp.setStringValue("chat_ad_id", adInfo.getAid());
				break;
		case R.id.rl_set_nodisturb:
			intent = new Intent(RecentChatActivity.this,SetNotDisturbActivity.class);
			// Settings are read again from the database just before the editor opens, so it gets
			// the current values.
			m_userSet = DB_UserSet.getUserInfoSet(ApplicationBase.userInfo.getUserid());
			intent.putExtra("userSet", m_userSet);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	   
    /**
     * 加载页面url
     * */
    public void loadWebView(String url) {
        // 加载需要显示的网页
    	webView_ad.loadUrl(url);
    	// 设置Web视图
    	webView_ad.setFocusable(true);
    	// JavaScript and file access are enabled for the banner page and zoom is disabled.
    	WebSettings setting = webView_ad.getSettings();
    	setting.setJavaScriptEnabled(true);
    	setting.setAllowFileAccess(true);
    	setting.setSupportZoom(false);
    	// 设置缓存模式
    	if (NetState.CheckNetConnection()) {
    		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
    	} else {
    		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    	}
    	setting.setAllowFileAccess(true);
    	// 开启Application Cache功能
    	setting.setAppCacheEnabled(true);
    	webView_ad.setWebViewClient(new WebViewClient() {
    		@Override
    		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    			if (webView_ad != null) {
    				// On a load error the banner is replaced with an empty page.
    				webView_ad.loadData("<html><head><body></body></head></html>", "text/html", "utf-8");
    			}
    			
    		}
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			// Since logicProcessUrl always returns true, every link is handed to it and this
    			// method returns true, so the WebView never navigates by itself.
    			if (!logicProcessUrl(url)) {
    				if (webView_ad != null) {
    					webView_ad.loadUrl(url);
        				webView_ad.requestFocus();
    				} else {
    					return false;
    				}
    			}
    			return true;
    		}

    	});
    }
	
	  /**
     * 添加url 处理逻辑，返回true后表示由 应用程序自行处理
     * 
     * @param url
     */
    private boolean logicProcessUrl(String url) {
        // The URL is passed to ParseJsonData.parseWebViewTag with this activity, and true is
        // always returned so the caller treats it as handled.
        boolean b = true;
        ParseJsonData.parseWebViewTag(url, this);
        return b;
    }

    
}
