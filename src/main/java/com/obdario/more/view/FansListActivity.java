/*
 * Shows a pull-to-refresh list of fans, first filled from the local cache and then paged in from a
 * background task, and lets the user play each fan's voice signature in place. Refresh and paging
 * results arrive in doAfterAscTask, which replaces or extends listNear, the list the adapter draws
 * from. Sound playback goes through one path: an adapter callback starts a download or a local
 * lookup, and mHandler on the main thread receives the file path and plays it. MessageSoundManager
 * track events come back as handler messages that toggle the adapter's playing flag. The proximity
 * wake lock and headset receiver are taken while audio plays and released when it stops, on finish
 * or on destroy.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshBase;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshListView;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.util.MyRingAudio;
import com.obdario.model.net.FileDownloader;
import com.obdario.more.adapter.FansListAdapter;
import com.obdario.more.asynctask.GetFansListAsynctask;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.user.biz.UserBiz;
import com.obdario.view.BaseActivity;
import com.sjb.manager.MessageSoundManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 关注我的列表页面
 */
public class FansListActivity extends BaseActivity implements IAscTaskCallBack, View.OnClickListener {

    /**
     * Task id that doAfterAscTask matches; other ids fall through to the default branch and are
     * ignored.
     */
    public static final int  ASYNCTASK_TYPE_GET_FANS_LIST = 1;
    private Button           rightButton                  = null;
    private Button           leftButton;
    private TextView         titleTextView;
    private PullToRefreshListView  plv_nearby_user_list;
    private ListView         mListView;
    private FansListAdapter  fansListAdapter;
    /**
     * Backing list handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private LinkedList<UserBaseInfo> listNear             = new LinkedList<UserBaseInfo>();
    private List<UserBaseInfo>       cacheList            = new ArrayList<UserBaseInfo>();
    /**
     * Paging cursor sent with each request: 0 means a full refresh, and each non-empty result
     * moves it forward by 20 (0, 20, 40, ...).
     */
    private int              offset                       = 0;
    private int              limit                        = 20;

    private SimpleDateFormat         mDateFormat          = new SimpleDateFormat("MM-dd HH:mm");
    UserBiz             biz                  = new UserBiz();
    /**
     * First entry of the cached fan list, put back at the head of the list after each full
     * refresh.
     */
    UserBaseInfo        baseInfo             = null;
    /**
     * User whose sound row was last tapped; handler message 2023 writes the resolved path into it,
     * so it must be set before DownMusic runs.
     */
    UserBaseInfo        ubi                  = null;
    private MessageSoundManager manager = new MessageSoundManager();
    private RelativeLayout      root_box;
    private RelativeLayout      navBar;
    private RelativeLayout      rl_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fouse_fans);
        // The listener is attached before any playback can start, so track events always reach
        // mHandler.
        manager.m_messageSoundListener = soundCallBack;
        listNear.clear();
        // initView must run before getCacheUserInfo, which uses fansListAdapter and titleTextView
        // and would throw if they were still null.
        initView();
        getCacheUserInfo();
        // The network load starts with offset 0, so its result replaces the cached rows shown a
        // moment earlier.
        getFansListInfo();
        
        // While audio plays, the proximity sensor switches output: near the ear goes to the
        // earpiece, away from it goes to the loudspeaker unless a headset is plugged in.
        MyWakeLockManager.getInstance().setDistanceListener(new MyWakeLockManager.DistanceListener() {

			@Override
			public void onNear() {
				setSpeakOn(false);
			}

			@Override
			public void onFar() {
				if (!MyRingAudio.instance().checkHeadset()) {
					setSpeakOn(true);
				} else {
					setSpeakOn(false);
				}
			}
		});
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
		super.finish();
		// Playback is stopped after super.finish, which also releases the wake lock and the
		// headset receiver that playAudio took.
		stopPlayAudio();
	}

    private void initView() {
        leftButton = (Button) findViewById(R.id.leftButton);
        rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setVisibility(View.GONE);

        root_box = (RelativeLayout) findViewById(R.id.root_box);

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        leftButton.setText("");
        leftButton.setBackgroundResource(R.drawable.selector_return_icon);
        navBar = (RelativeLayout) findViewById(R.id.navBar);
        // Padding of 5dp on the left and 12dp on the right is converted to pixels for the screen
        // density.
        navBar.setPadding(DensityUtil.dip2px(ApplicationBase.ctx, 5), 0, DensityUtil.dip2px(ApplicationBase.ctx, 12), 0);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
        param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        leftButton.setLayoutParams(param);
        // At this point cacheList is still the empty field value, so the title reads 粉丝(0) until
        // cache or network data replaces it.
        titleTextView.setText("粉丝(" + cacheList.size() + ")");// 默认读取缓存标题

        plv_nearby_user_list = (PullToRefreshListView) findViewById(R.id.plv_nearby_user_list);
        mListView = plv_nearby_user_list.getRefreshableView();
        plv_nearby_user_list.setShowIndicator(false);
        plv_nearby_user_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @SuppressWarnings({ "rawtypes", "unchecked" })
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting offset makes doAfterAscTask treat the result as a refresh that clears
                // the list rather than a page to append.
                offset = 0;

                getFansListInfo();
            }

            @SuppressWarnings({ "rawtypes", "unchecked" })
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pull-up keeps the current offset, so it requests the next page of up to limit
                // (20) rows.
                getFansListInfo();
            }
        });
        plv_nearby_user_list.setMode(PullToRefreshBase.Mode.BOTH);

        plv_nearby_user_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void onLastItemVisible() {

            }
        });

        fansListAdapter = new FansListAdapter(this, listNear, back);
        mListView.setAdapter(fansListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any voice signature that is playing is stopped before leaving for the detail
                // screen.
                stopSound();
                Intent intent = null;
                UserBaseInfo tmpObj = (UserBaseInfo) parent.getItemAtPosition(position);
                intent = new Intent(FansListActivity.this, UserInfoDetailActivity.class);
                intent.putExtra("userid", tmpObj.getUserid());
                intent.putExtra("userInfo", tmpObj);
                // Both the id and the whole row object are passed, so the detail screen receives
                // the fan as listed.
                startMyActivity(intent);

            }
        });
        mListView.setCacheColorHint(0);
        mListView.setFadingEdgeLength(0);
        mListView.setBackgroundColor(Color.TRANSPARENT);
        mListView.setDivider(null);
    }

    // 读取粉丝列表
    private void getFansListInfo() {
        GetFansListAsynctask getFansListAsynctask = new GetFansListAsynctask(this);
        // Offset and limit are sent as strings; the result comes back on the main thread through
        // doAfterAscTask.
        getFansListAsynctask.execute(String.valueOf(offset), String.valueOf(limit));
    }

    private void getCacheUserInfo() {
        // When the cache returns null or nothing, the list, baseInfo and title keep their current
        // values.
        cacheList = biz.getFansList("3");
        if (cacheList != null && cacheList.size() > 0) {
            baseInfo = cacheList.get(0);
            listNear.clear();
            listNear.addAll(cacheList);
            fansListAdapter.notifyDataSetChanged();
            // The title adds one to the followers count; Integer.parseInt throws
            // NumberFormatException if that value is not a decimal integer.
            titleTextView.setText("粉丝(" + (Integer.parseInt(ApplicationBase.userInfo.getFollowers())+1) + ")");// 默认读取缓存标题，加上自己
        }
    }

    @Override
    public void dobeforeAscTask(int taskID, Map<String, Object> data) {

    }

    @Override
    public void doInAscTask(int taskID, Map<String, Object> data) {

    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void doAfterAscTask(int taskID, Map<String, Object> data) {

        switch (taskID) {
            case ASYNCTASK_TYPE_GET_FANS_LIST:
                List<UserBaseInfo> tempData = new ArrayList<UserBaseInfo>();
                ArrayList<UserBaseInfo> list = (ArrayList<UserBaseInfo>) data.get("list");
                // An empty or null page leaves the list and offset unchanged, so a later pull-up
                // asks for the same page again.
                if (list != null && list.size() > 0) {
                    if (offset == 0) {// 下拉刷新
                        if (list != null && list.size() > 0) {
                            listNear.clear();
                            listNear.addAll(list);
                        }
                        // After a refresh replaces the list, the first cached entry is put back at
                        // the head, when the cache had one.
                        if (baseInfo != null)
                            listNear.add(0, baseInfo);

                    } else {// 底部翻页
                        if (list != null) {
                            for (UserBaseInfo m : list) {
                                // Pages are appended at the tail in server order, after the rows
                                // already shown.
                                listNear.addLast(m);
                            }
                        }

                    }
                    // The offset moves by a fixed 20 regardless of how many rows came back; for
                    // example, a page of 7 rows still moves it from 20 to 40.
                    offset += 20;
                    fansListAdapter.notifyDataSetChanged();
                    // A static flag on the list view is set to 2 when rows arrived and to 1 when
                    // none did.
                    PullToRefreshListView.suc = 2;

                } else {
                    PullToRefreshListView.suc = 1;
                }

                // Ends the pull animation in both cases, whether or not data arrived.
                plv_nearby_user_list.onRefreshComplete();
                titleTextView.setText("粉丝(" + (Integer.parseInt(ApplicationBase.userInfo.getFollowers())+1) + ")");// 默认读取缓存标题，加上自己

            default:
                break;
        }
    }

    @Override
    public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {

    }


    private void addFansDataToDB(List<UserBaseInfo> tempData) {
        // Each fan is written to the local fans table with its follow state and dateline, then its
        // profile object is stored.
        for (int i = 0; i < tempData.size(); i++) {
            UserBaseInfo ubi = tempData.get(i);
            biz.insertOrUpdateFans(ubi.getUserid(), ubi.getIsfollowed(), ubi.getDateline());
            biz.changeObject(ubi);
        }
    }

    /**
     * 设置列表最后刷新时间：
     * 
     */
    @SuppressWarnings({ "rawtypes", "unchecked", "unused" })
    private void setListViewLastUpdateTime() {
        String label = formatDateTime(System.currentTimeMillis());
        // Puts the current time, as month-day hour:minute, on the pull header as its last-updated
        // label.
        plv_nearby_user_list.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    private String formatDateTime(long time) {
        // A time of 0 yields an empty label instead of a formatted epoch.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    @Override
    public void onClick(View v) {
        // Any click first stops a playing voice and clears the adapter's playing flag, so the play
        // icons reset.
        if(fansListAdapter.isplay){
     	   stopSound();
        	fansListAdapter.isplay=false;
        }
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Created on the activity's main thread, so every message is handled there and can touch the
     * adapter and views.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
             
                // Message 25 ends playback: it clears the playing flag, redraws the rows and
                // releases the audio resources.
                case 25:
                	fansListAdapter.isplay=false;
                	fansListAdapter.notifyDataSetChanged();
                		stopPlayAudio();
                  break;
                // Message 26 marks playback as started, so the selected row shows its playing
                // state.
                case 26:
                	fansListAdapter.isplay=true;
                	fansListAdapter.notifyDataSetChanged();
                	break;
                case 2023:
                	// Message 2023 carries a local audio file path; the path is saved on ubi and
                	// played only if it is not empty.
                	String tempstring=(String)msg.obj;
             		ubi.setSignsound(tempstring);
            		if (!StringUtil.stringEmpty(tempstring)) {
     							playAudio(tempstring);  
            			fansListAdapter.isplay=true;
            			fansListAdapter.notifyDataSetChanged(); 
            			
            			}
            		break;
                case 2024:
                	// Message 2024 shows a network error toast; the list and playback state are
                	// left as they are.
                	MyToast.SystemToast(FansListActivity.this, "网络异常，请检查网络", 1);
                	 break;
            }
        }
    };
    
    private void stopSound(){
    	// Stopping goes through the handler rather than a direct call, so it always runs on the
    	// main thread after messages already queued.
    	Message msg=new Message();
    	msg.what=25;
    	mHandler.sendMessage(msg);				
}

    FastCallBack back                         = new FastCallBack() {

                                                  @Override
                                                  public void callback(int eventModel, Object ob, Object ob2, Object ob3) {
                                                   
                                                	  // Event 100 selects the tapped row (index in ob2),
                                                	  // redraws it and fetches the fan's voice file, which
                                                	  // then plays through message 2023.
                                                	  if(eventModel==100){
                                                		  ubi=(UserBaseInfo)ob;
                                                		  fansListAdapter.selectIndex=(Integer) ob2;
                                                		  fansListAdapter.notifyDataSetChanged();
                                                		  DownMusic(ubi.getSignsound(), mHandler);
                                                	  }else if(eventModel==101){
                                                		  // Event 101 selects the row but stops playback at
                                                		  // once and clears the playing flag.
                                                		  ubi=(UserBaseInfo)ob;
                                                		  fansListAdapter.selectIndex=(Integer) ob2;
                                                		  fansListAdapter.isplay=false;
                                                		  fansListAdapter.notifyDataSetChanged();
                                                		  stopPlayAudio();
                                                	  }
                                                  }

                                                @Override
                                                public void callback(
                                                		int eventModel,
                                                		Object ob) {
                                                	
                                                }
                                              };

    MessageSoundManager.iMessageSoundCallBack        soundCallBack     = new MessageSoundManager.iMessageSoundCallBack() {

                                                                              @Override
                                                                              public void TrackEventActivated(MessageSoundManager.MessageSoundTrack track, int nEvent) {
                                                                                 
                                                                            	  // Track events -1 and 2 become message 25 and event
                                                                            	  // 1 becomes message 26; other event values are
                                                                            	  // ignored.
                                                                            	  if(nEvent==-1||nEvent==2){
                                                                                   		Message msg=new Message();
                                                                                   		msg.what=25;
                                                                                   		msg.arg1=nEvent;
                                                                                   		if(mHandler!=null)
                                                                                   		mHandler.sendMessage(msg);				
                                                                                   }else if(nEvent==1){
                                                                                  		Message msg=new Message();
                                                                                   		msg.what=26;
                                                                                   		mHandler.sendMessage(msg);				  
                                                                                  }
                                                                              }

                                                                              @Override
                                                                              public void TrackTimerChange(MessageSoundManager.MessageSoundTrack track, long nElapsed, float nPercent) {
                                                                                  

                                                                              }

                                                                              @Override
                                                                              public void RecordEventActivated(MessageSoundManager.MessageSoundRecord record, boolean nEvent) {
                                                                                 
                                                                              }

                                                                              @Override
                                                                              public void RecordTimerChange(MessageSoundManager.MessageSoundRecord record, long nElapsed, float nPowerDb) {
                                                                                }
                                                                          };




    	/**
		 * 停止播放
		 * 
		 */
		public void stopPlayAudio() {
			// Each step undoes one step of playAudio: sound, play mode, proximity wake lock, then
			// the headset receiver.
			manager.stopSoundByInternal();
			manager.setPlayModel(false);
			MyWakeLockManager.getInstance().releaseProximityWakeLock();
			unRegisterHearset();
		}
		
		/**
		 * 播放
		 * 
		 * @param videourl
		 */
		public void playAudio(String videourl) {
			manager.setPlayModel(true);
			manager.playSoundByInternal(videourl);
			// The proximity wake lock lets the distance listener set in onCreate switch the output
			// while the clip plays.
			MyWakeLockManager.getInstance().acquireProximityWakeLock();
			registerHeadsetPlugReceiver();
			checkSHowPlayToast();
		}
	
    /**
     * 下载音频
     * 
     * @param url  路径
     * @param m_handler 回调Handler
     */
    public void DownMusic(String url, Handler m_handler) {

        // The local target is the audio folder plus the name MediaManager derives from the url, so
        // the same url always maps to the same file.
        String fileName = MediaManager.getFileNameNotExt(url);
        String UserImagePath = FileManager.AUDIO_PATH + "/" + fileName;

        // A url without an http prefix is not downloaded; the derived local path is posted as
        // message 2023 right away.
        if(!url.startsWith("http")){
        	Message temp=Message.obtain();
        	temp.what=2023;
        	temp.obj=UserImagePath;
        	m_handler.sendMessage(temp);
        }else{
        // Remote files are downloaded to that path, and the downloader is handed the same handler
        // for its result messages.
        FileDownloader fd = new FileDownloader(url, m_handler);
        fd.setDownFileUrl(url);
        fd.setSavePath(UserImagePath);
        fd.downFile();
        }
    }
    
    @Override
	protected void onDestroy() {
	  // Clears the distance listener so the wake-lock manager no longer calls into this destroyed
	  // activity.
	  MyWakeLockManager.getInstance().releaseProximityWakeLock();
	  MyWakeLockManager.getInstance().setDistanceListener(null);
	  unRegisterHearset();
      super.onDestroy();
	}
}
