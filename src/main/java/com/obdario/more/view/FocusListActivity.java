/*
 * Shows the list of users the current user follows in a pull-to-refresh list. On each resume the
 * list is filled from the local database, and the server fetch started in onCreate (or by pulling
 * down) replaces it. Async task results arrive in doAfterAscTask, keyed by task ID. That method
 * merges pages into listNear, saves them to the database, and updates the title count and
 * ApplicationBase.userInfo's following count. Taps on a voice signature come from the adapter
 * through the FastCallBack and lead to a download or a local path lookup. Download and playback
 * events then come back as messages on mHandler, which flips the adapter's play flag and starts or
 * stops audio.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.manager.MyWakeLockManager.DistanceListener;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshBase;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshBase.Mode;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshListView;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.util.MyRingAudio;
import com.obdario.model.net.FileDownloader;
import com.obdario.more.adapter.FocusListAdapter;
import com.obdario.more.asynctask.GetFocusListAsynctask;
import com.obdario.nearby.asynctask.CancelFocusAsynctask;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.user.biz.UserBiz;
import com.obdario.view.BaseActivity;
import com.sjb.manager.MessageSoundManager;
import com.sjb.manager.MessageSoundManager.MessageSoundRecord;
import com.sjb.manager.MessageSoundManager.MessageSoundTrack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

public class FocusListActivity extends BaseActivity implements IAscTaskCallBack,OnClickListener{
	private Button leftButton,rightButton = null;
	private TextView titleTextView;
	private RelativeLayout navBar;
	private ListView mListView;
	private PullToRefreshListView plv_nearby_user_list;
	private FocusListAdapter focusListAdapter;
	/**
	 * Shared with focusListAdapter as its backing list. It is only changed in place and then
	 * followed by notifyDataSetChanged, so replacing the object would leave the adapter showing a
	 * stale list.
	 */
	private LinkedList<UserBaseInfo> listNear = new LinkedList<UserBaseInfo>();
	private List<UserBaseInfo> cacheList = new ArrayList<UserBaseInfo>();
	/**
	 * Formats both the pull-to-refresh "last updated" label and the dateline stored when a user is
	 * unfollowed.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	UserBiz biz=new UserBiz();
	/**
	 * When 0, the next non-empty server result replaces listNear; any other value makes it append.
	 * Each non-empty result adds 20, and only a pull-down resets it to 0.
	 */
	private int offset = 0;
	/**
	 * First entry of the cached list. doAfterAscTask puts it back at index 0 after each server
	 * page, because that page overwrites listNear.
	 */
	UserBaseInfo baseInfo =null;
	/**
	 * The user whose unfollow request is in flight. Only one is tracked, so a second unfollow
	 * started before the first result arrives overwrites it.
	 */
	private UserBaseInfo delBaseInfo =null;
	/**
	 * The user whose voice signature is being fetched or played; message 2023 writes the resolved
	 * local path into it.
	 */
	UserBaseInfo ubi =null;
	
	/**
	 * 获取关注列表
	 */
	public static final int ASYNCTASK_TYPE_GET_FOCUS_LIST = 1;
	/**
	 * doAfterAscTask branches on these two IDs; any other ID only refreshes the label, the pull
	 * state and the title.
	 */
	public static final int ASYNC_CANCEL_FOCUS_USER = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fouse_fans);
		// The sound callback is attached before any playback can start, so that track start,
		// finish and error events reach mHandler.
		manager.m_messageSoundListener = soundCallBack;
		getFocusListInfo();
		initView();
		MyWakeLockManager.getInstance().setDistanceListener(new DistanceListener() {

			@Override
			public void onNear() {
				// Near the ear: the speaker is turned off.
				setSpeakOn(false);
			}

			@Override
			public void onFar() {
				// Away from the ear: the speaker is used unless a headset is detected.
				if(!MyRingAudio.instance().checkHeadset()){
					setSpeakOn(true);
				}else{
					setSpeakOn(false);
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so any rows loaded from the server are replaced by
		// the database copy when the cache is non-empty.
		getCacheUserInfo();
		
	}
	
	@Override
	protected void onDestroy() {
		// Releases the wake lock and clears the proximity listener installed in onCreate.
		MyWakeLockManager.getInstance().releaseProximityWakeLock();
		MyWakeLockManager.getInstance().setDistanceListener(null);
		unRegisterHearset();
		super.onDestroy();
	}
	
	private void initView(){

		leftButton = (Button)findViewById(R.id.leftButton);
		rightButton = (Button)findViewById(R.id.rightButton);
		rightButton.setVisibility(View.GONE);
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		leftButton.setText(""); 
		leftButton.setBackgroundResource(R.drawable.selector_return_icon);
		// The count stays 0 until the cache or the server fills the list.
		titleTextView.setText("关注(0)");
		navBar = (RelativeLayout)findViewById(R.id.navBar);
		navBar.setPadding(DensityUtil.dip2px(ApplicationBase.ctx,5), 0, DensityUtil.dip2px(ApplicationBase.ctx,12), 0);
		
		LayoutParams params = (LayoutParams) leftButton.getLayoutParams();
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		leftButton.setLayoutParams(params);
		
		plv_nearby_user_list = (PullToRefreshListView) findViewById(R.id.plv_nearby_user_list);
		mListView = plv_nearby_user_list.getRefreshableView();
		plv_nearby_user_list.setShowIndicator(false);
		// Only pull-down is enabled, so the empty pull-up and last-item handlers below never load
		// more pages.
		plv_nearby_user_list.setMode(Mode.PULL_FROM_START);
		plv_nearby_user_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting offset makes the result replace the list instead of appending to it.
				offset = 0;
				getFocusListInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		plv_nearby_user_list.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
					
			}
		
		});
		focusListAdapter = new FocusListAdapter(this, listNear,back);
		mListView.setAdapter(focusListAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stopping goes through message 25 on mHandler, so the adapter flag reset and
				// stopPlayAudio happen in one place.
				stopSound();
				UserBaseInfo userBaseInfo = (UserBaseInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(FocusListActivity.this,
						UserInfoDetailActivity.class);
				intent.putExtra("userid", userBaseInfo.getUserid());
				intent.putExtra("userInfo",userBaseInfo);
				startMyActivity(intent);
				
			}
		});
		
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				stopSound();
				UserBaseInfo userBaseInfo = (UserBaseInfo) parent.getItemAtPosition(position);
				// A user whose id is "8000" gets no unfollow menu; returning true still consumes
				// the long press, so no click follows.
				if(!"8000".equals(userBaseInfo.getUserid())){
					showDialog(userBaseInfo, position);
				}
				
				return true;
			}
		
		});
		
		
		mListView.setCacheColorHint(0);
		mListView.setFadingEdgeLength(0);
		mListView.setBackgroundColor(Color.TRANSPARENT); 
		mListView.setDivider(null);
	}
	
	/**
	 * 弹窗显示
	 * @param userBaseInfo
	 * @param position
	 */
	private void showDialog(UserBaseInfo userBaseInfo, int position)
	{

		if(  userBaseInfo != null )
		{
			ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>(4);
			longMenuList.add(new DialogsMenuItemInfo(0,"取消关注"));
			CustomizeDialogMenu gmlist = new CustomizeDialogMenu(this);
			gmlist.setTitle(userBaseInfo.getNickname());
			gmlist.setCanceledOnTouchOutside(true);
			gmlist.setItems(longMenuList);
			gmlist.setTag(userBaseInfo);
			gmlist.setTag2(position);
			gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {

				@Override
				public void CallBack(int MenuId, CustomizeDialogMenu ThisDiaLogs, Object Tag1, Object Tag2) {
					
					UserBaseInfo userBaseInfo = (UserBaseInfo) ThisDiaLogs.getTag();
					
					switch (MenuId) {
					case 0://取消关注
						// Saved before the task starts, because the result handler reads it to
						// know which row to remove.
						delBaseInfo = userBaseInfo;
						CancelFocusAsynctask task = new CancelFocusAsynctask(FocusListActivity.this);
						task.execute(new String[]{String.valueOf(userBaseInfo.getUserid())});
						break;
					default:
						break;
					}
				}
			});
			gmlist.show();
		}
	
	}
	
	private void getFocusListInfo(){
		GetFocusListAsynctask task = new GetFocusListAsynctask(this);
		task.execute();
	}
	
	private void getCacheUserInfo()
	{
		cacheList =biz.getFansList("2");
		if(cacheList !=null && cacheList.size()>0){
			// Kept so later server pages can put this entry back at the head.
			baseInfo =cacheList.get(0);
			listNear.clear();
			listNear.addAll(cacheList);
			focusListAdapter.notifyDataSetChanged();
			titleTextView.setText("关注("+listNear.size()+")");
			// Stores one fewer than the number of cached rows; for example, 5 cached rows give
			// "4".
			ApplicationBase.userInfo.setFollowing((cacheList.size()-1)+"");
		}
	}
	
	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> data) {
	
	}
	@Override
	public void doInAscTask(int taskID, Map<String, Object> data) {
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		if(taskID ==ASYNCTASK_TYPE_GET_FOCUS_LIST){
			List<UserBaseInfo> temp = new ArrayList<UserBaseInfo>();
			temp =(ArrayList<UserBaseInfo>)data.get("list");
			// A null or empty list leaves listNear, offset and the counter unchanged and sets suc
			// to 1 instead of 2.
			if(temp !=null && temp.size()>0){
				if (0 == offset) {  // 第一页数据
					if (temp != null && temp.size() > 0) {	// 刷新数据
						listNear.clear();
						listNear.addAll(temp);
					}
					
				}else {  // 加载更多
					if (temp != null) 
						for (UserBaseInfo fansInfo : temp) {
							listNear.addLast(fansInfo);
						}
				}
				offset += 20;
				addFansDataToDB(temp);
				// Counted before baseInfo is added back. For example, 12 fetched rows store "12",
				// then the head entry makes 13 rows and the title reads "关注(13)".
				ApplicationBase.userInfo.setFollowing(listNear.size()+"");
				if (baseInfo != null)
					listNear.add(0, baseInfo);
				focusListAdapter.notifyDataSetChanged();
				PullToRefreshListView.suc=2;
			}else{
				PullToRefreshListView.suc=1;
			}
		}else if(taskID ==ASYNC_CANCEL_FOCUS_USER){
			boolean suc =(Boolean)data.get("suc");
			if(suc){
				// Removes by object equality with the entry recorded in showDialog.
				listNear.remove(delBaseInfo);
				focusListAdapter.notifyDataSetChanged();
				// A status of "1" becomes "3" and any other non-empty status becomes "0"; both are
				// saved with the current time. A null or empty status skips the database update.
				if(!StringUtil.stringEmpty(delBaseInfo.getIsfollowed())){
					if(delBaseInfo.getIsfollowed().equals("1")){
						delBaseInfo.setIsfollowed("3");
						biz.insertOrUpdateFriend(delBaseInfo.getUserid(), "3",mDateFormat.format(new Date()));
					}else{
						delBaseInfo.setIsfollowed("0");
						biz.insertOrUpdateFriend(delBaseInfo.getUserid(), "0",mDateFormat.format(new Date()));
					}
				}
				// Parses the stored count and subtracts one, so "12" becomes "11".
				ApplicationBase.userInfo.setFollowing(Integer.parseInt(ApplicationBase.userInfo.getFollowing())-1+"");
				MyToast.SystemToast(FocusListActivity.this, "成功取消关注", 0);
			}
			
		}
		
		// Runs for every task result, including failed or empty ones, so the refresh spinner
		// always stops.
		setListViewLastUpdateTime();
		plv_nearby_user_list.onRefreshComplete();
		titleTextView.setText("关注("+listNear.size()+")");
		
	}
	
	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {
		
		
	}
	
	private void addFansDataToDB(List<UserBaseInfo> tempData ){
		for (int i = 0; i < tempData.size(); i++) {
			UserBaseInfo userBaseInfo=tempData.get(i);
			// Each fetched user is written twice: once as a friend row with its follow status and
			// dateline, and once as a full user object.
			biz.insertOrUpdateFriend(userBaseInfo.getUserid(), userBaseInfo.getIsfollowed() ,userBaseInfo.getDateline());
			biz.changeObject(userBaseInfo);
		}
	}
	
	/**
	 * 设置刷新列表的刷新时间
	 */
	private void setListViewLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());

		plv_nearby_user_list.getLoadingLayoutProxy().setLastUpdatedLabel(text);
	}

	/**
	 * 转换时间戳为 MM-dd HH:mm
	 */
	private String formatDateTime(long time) {
		// A timestamp of 0 gives an empty label instead of a formatted time.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	
	@Override
	public void onClick(View v) {
		
		// Any click stops a playing signature before the button's own action runs.
		if(focusListAdapter.isplay){
			stopSound();
			focusListAdapter.isplay=false;
		}
		switch (v.getId()) {
			
			case R.id.leftButton:
				finish();
				break;
	
			default:
				break;
		}
		
	}
	
	private MessageSoundManager manager = new MessageSoundManager();
	/**
	 * Message codes: 25 means playback stopped, 26 means playback started, 2023 carries a ready
	 * local path and 2024 means the download failed. The same handler is also given to
	 * FileDownloader in DownMusic.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 25:
				focusListAdapter.isplay =false;
				focusListAdapter.notifyDataSetChanged();
				stopPlayAudio();
				break;
			case 26:
				focusListAdapter.isplay =true;
				focusListAdapter.notifyDataSetChanged();
				break;
			case 2023:// 下载完毕
				String path =  (String)msg.obj;
				// The path is stored on ubi even when it is empty; playback only starts for a
				// non-empty path.
				ubi.setSignsound(path);
				if(!StringUtil.stringEmpty(path)){
						playAudio(path);
						focusListAdapter.isplay =true;
						focusListAdapter.notifyDataSetChanged();
				}
				break;
			case 2024:// 下载失败
				MyToast.SystemToast(FocusListActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG);
				break;

			}
		}
		
	};
	
	FastCallBack back = new FastCallBack() {
		@Override
		public void callback(int eventModel, Object ob) {
			
		}

		@Override
		public void callback(int eventModel, Object ob, Object ob2, Object ob3) {
			// Event 100 selects the row and fetches then plays its signature; event 101 selects
			// the row and stops playback.
			if (eventModel == 100) {
				ubi =	(UserBaseInfo)ob;
				int position =	(Integer)ob2;
				
				focusListAdapter.selectIndex=position;
				focusListAdapter.notifyDataSetChanged();
				DownMusic(ubi.getSignsound(), mHandler);

			} else if (eventModel == 101) {
				ubi =	(UserBaseInfo)ob;
				int position =	(Integer)ob2;
				focusListAdapter.selectIndex=position;
				focusListAdapter.isplay =false;
				focusListAdapter.notifyDataSetChanged();
				stopPlayAudio();
			}
		}
	};
	 @Override
	public void finish() {
		super.finish();
		// Playback is stopped after the finish call, so audio does not continue after the screen
		// closes.
		stopPlayAudio();
	}
	 
	 private void stopSound(){
			Message msg = new Message();
			msg.what = 25;
			mHandler.sendMessage(msg);
		}
	 
	MessageSoundManager.iMessageSoundCallBack soundCallBack = new MessageSoundManager.iMessageSoundCallBack() {

		@Override
		public void RecordEventActivated(MessageSoundRecord thisSoundRecord, boolean SaveSuccess) {
			
		}

		@Override
		public void RecordTimerChange(MessageSoundRecord thisSoundRecord, long Timer, float Volume) {

			
		}

		@Override
		public void TrackEventActivated(MessageSoundTrack thisSoundTrack,int EventType) {
			// An error (-1) or the normal end of playback (2) both become stop message 25; a start
			// (1) becomes message 26.
			if(EventType == -1 || EventType == 2){// 错误 正常播放完毕
				Message msg = new Message();
				msg.what = 25;
				msg.arg1=EventType;
				if(mHandler!=null)
				mHandler.sendMessage(msg);
			}else if(EventType == 1){// 开始播放
				Message msg = new Message();
				msg.what = 26;
				mHandler.sendMessage(msg);
			}
		}
		
		@Override
		public void TrackTimerChange(MessageSoundTrack thisSoundTrack,
				long Timer, float Volume) {
			
			
		}

	};
	/**
	 * 停止音乐
	 */
	public void stopPlayAudio(){
		manager.stopSoundByInternal();
		manager.setPlayModel(false);
		MyWakeLockManager.getInstance().releaseProximityWakeLock();
		unRegisterHearset();

	}
	/**
	 * 播放
	 * @param path
	 */
	public void playAudio(String path){
		
			// Play mode is set before playback starts; the wake lock and the receiver are acquired
			// after it.
			manager.setPlayModel(true);
			manager.playSoundByInternal(path);
		MyWakeLockManager.getInstance().acquireProximityWakeLock();
		registerHeadsetPlugReceiver();
		checkSHowPlayToast();
	}
	
	public void DownMusic(String url, Handler m_handler) {
		String fileName = MediaManager.getFileNameNotExt(url);
		String UserImagePath = FileManager.AUDIO_PATH +"/"+ fileName;
		// A URL without an http prefix is treated as already downloaded. 2023 is posted at once
		// with the computed path under AUDIO_PATH, not with the URL itself.
		if(!url.startsWith("http")){
			Message msg = Message.obtain();
			msg.what =2023;
			msg.obj = UserImagePath;
			m_handler.sendMessage(msg);
		}else{		
		// For http URLs the file is saved to the same computed path, and the result is reported to
		// m_handler.
		FileDownloader fd= new FileDownloader(url, m_handler);
		fd.setDownFileUrl(url);
		fd.setSavePath(UserImagePath);
		fd.downFile();
		}
	}

}
