/*
 * Shows the detail screen for one blog post handed over in the launching intent: a square image
 * pager, the author's profile line, heat, comment and gift counters, an optional voice clip, and a
 * paged list of guests. onCreate reads the intent, builds the views, then fires a detail request
 * and a guest-list request. Their callbacks refresh m_entity, the counters and m_data_guest. UI
 * updates from background callbacks go through MyHandler message codes 0–3, which also drive
 * downloading and playing the voice clip. A private receiver listens for comment-count and gift
 * broadcasts and re-fetches the detail and the first guest page.
 */
package com.obdario.dynamic.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obdario.chat.activity.GiftShopActivity;
import com.obdario.common.Globals;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.XScrollView;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshListView;
import com.obdario.control.BounceListView;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.tools.YouMengTools;
import com.obdario.dynamic.adapter.DynamicGuestListAdapter;
import com.obdario.dynamic.adapter.MultiImagePagerAdapter;
import com.obdario.dynamic.entity.BlogEntity;
import com.obdario.dynamic.entity.BlogImageEntity;
import com.obdario.dynamic.entity.CommentsInfo;
import com.obdario.model.constant.IntentManager;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.model.entity.UserAlbumInfo;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.more.entity.VipImage;
import com.obdario.more.view.photo.MyViewPager;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.user.model.UserPhotos;
import com.obdario.view.BaseActivity;
import com.obdario.view.ViewConfig;
import com.obdario.view.custom.scrollview.MyScrollViewForPath;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sjb.manager.MessageSoundManager;
import com.weihua.http.NetState;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yueliao.weiling.R;

/**
 * The activity is its own ViewPager page listener, which keeps the picture counter in sync. It is
 * also the scroll callback of the content XScrollView, which fades the title bar in as the content
 * scrolls.
 */
@SuppressWarnings("deprecation")
public class Dynamic_Details_Activity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, MyScrollViewForPath.ScrollChangeCallback {

	private RelativeLayout rl_mainview;
	private MyViewPager pager;
	private BlogEntity m_entity;
	/**
	 * "hot" makes updateBlogListValue write into DynamicActivity.blogList; any other value writes
	 * into DynamicActivity.newBlogList.
	 */
	private String m_type = "";
	/**
	 * Index of this post inside whichever shared list m_type selects; updateBlogListValue replaces
	 * the element at this index.
	 */
	private int m_postion = 0;
	private MultiImagePagerAdapter pagerAdapter;
	private UserPhotos photos = null;
	/**
	 * Zero-based index of the page shown in the pager; the label shows it plus one, next to
	 * m_Total_Num.
	 */
	private int m_Current_Num = 0;
	private int m_Total_Num = 0;
	private UserAlbumInfo m_selectItemTemp;
	private TextView tv_current_page, tv_hot;
	private ImageView img_header, img_verify, img_vip, img_play;
	private TextView tv_comments = null, tv_gift = null;
	private LinearLayout layout_hot;
	/**
	 * Set when a next-page request is scheduled from the touch listener and cleared in
	 * setLoadingGone, so that repeated ACTION_MOVE events do not queue duplicate requests.
	 */
	private boolean isLoadingData = false;
	
	/**
	 * Raw JSON of the first guest page cached under this blog id. setSofaText reads its "content"
	 * field, and setLoadingGone checks it for a "userid" key to decide whether the list is empty.
	 */
	private String m_guest_list_oldString;
	private TextView tv_age, tv_time, tv_nickname, tv_recordView, tv_dynamic_guestlist;
	private RelativeLayout rl_sex;
	private String userid;// 用户ID
	private BounceListView lv_guestList;
	private LinkedList<CommentsInfo> m_data_guest;
	private DynamicGuestListAdapter m_adapter_guest;
	private String m_synamic_id, m_hot, comments , gifts;
	/**
	 * Count of non-empty guest pages received from the server; getGuestListData sends m_page_nums
	 * * 20 as the offset, and a ssid of 1 resets it to 0.
	 */
	private int m_page_nums;// 贵宾厅的列表页数
	int lastItem;//listview滑动到的最后的条号
	private String m_audio_url, m_audio_path;
	/**
	 * Clip length parsed from the entity's soundtime; getAudioTime formats it as minutes and
	 * seconds, and the progress bar divides elapsed seconds by it.
	 */
	private long m_audio_len;
	private LinearLayout layout_dynamic_guestlist;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Handles of the guest-list, detail and audio-download requests, kept so onDestroy can cancel
	 * any that are still running.
	 */
	private org.xutils.common.Callback.Cancelable cancelable = null,cancelable_detail = null,cancelable_audio = null;

	/**
	 * Mirrors whether loadingLayout is currently attached as a footer of lv_guestList, so
	 * addFootView neither adds it twice nor removes it when absent.
	 */
	private boolean hasFoot = false, m_playing = false;
	private MessageSoundManager m_soundManager = null;
	private boolean m_soundModel = true;
	private LinearLayout loadingLayout;//添加更过数据时在底部动态添加该布局
	private Map<String, VipImage> vipImgMap = null;
	private DisplayImageOptions userRoundOptions = null, userRoundOptions2 = null;
	private RelativeLayout layout_blog_send_gift = null, layout_blog_share = null, layout_blog_comment = null;
	private FrameLayout center_layout;
	private XScrollView m_XScrollView;
	private SeekBar play_voice_recorder_pbar;

	private PullToRefreshListView lv_PullList;
	private View headerView;

	/**
	 * Receives playback progress and state events from m_soundManager and turns them into
	 * progress-bar updates and MyHandler messages; the two record callbacks are left empty.
	 */
	MessageSoundManager.iMessageSoundCallBack soundCallBack = new MessageSoundManager.iMessageSoundCallBack() {

		@Override
		public void RecordTimerChange(MessageSoundManager.MessageSoundRecord sound, long timer, float amplitude) {
		}

		@Override
		public void TrackTimerChange(MessageSoundManager.MessageSoundTrack sound, long timer, float amplitude) {
			if (play_voice_recorder_pbar != null && m_audio_len > 0) {
				// The callback's timer is divided by 1000 before scaling, with integer arithmetic
				// throughout. For example, timer 3500 with m_audio_len 10 gives 3500/1000 = 3,
				// then 300/10 = 30 percent.
				play_voice_recorder_pbar.setProgress((int)(timer / 1000 * 100 / m_audio_len));
			}
		}

		@Override
		public void TrackEventActivated(MessageSoundManager.MessageSoundTrack sound, int event) {
			// Events -1 and 2 send message 2 with false, which restores the play icon and hides
			// the bar. Event 1 sends message 2 with true; other event values are ignored.
			if (event == -1 || event == 2) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = false;
				MyHandler.sendMessage(msg);
			} else if (event == 1) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = true;
				MyHandler.sendMessage(msg);
			}
		}

		@Override
		public void RecordEventActivated(MessageSoundManager.MessageSoundRecord sound, boolean pcmrecording) {
		}
	};
	@SuppressLint("HandlerLeak")
	Handler MyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://下载音频
				getAudioFile();
				break;
			case 1://解析完贵宾厅后刷新列表
				// msg.obj carries the number of guests parsed; a positive count switches from the
				// empty placeholder back to the list.
				if(msg.obj!=null){
					int len=(Integer)msg.obj;
					if(len>0){
						setSofaText("", 0, 0);
					}
				}
				if (m_adapter_guest != null) {
					m_adapter_guest.resetData(m_data_guest);
				}
				break;
			case 2://控制音频播放的时候UI显示动画效果及停止时复还原
				// Codes 2 and 3 need a Boolean in obj; a message without one is dropped.
				if(msg.obj==null){
					return;
				}
				if (img_play != null) {
					Boolean play = (Boolean) msg.obj;
					if (play) {
						img_play.setBackgroundResource(R.drawable.ms_dynamic_voice_suspend);
						play_voice_recorder_pbar.setProgress(100);
						play_voice_recorder_pbar.setVisibility(View.VISIBLE);
					} else {
						img_play.setBackgroundResource(R.drawable.ms_dynamic_voice_play);
						// Hiding the bar 150 ms later lets the icon change show before the
						// progress bar resets to 0 and disappears.
						MyHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								play_voice_recorder_pbar.setProgress(0);
								play_voice_recorder_pbar.setVisibility(View.GONE);
							}
						}, 150);
					}
				}
				break;
			case 3:
				if(msg.obj==null){
					return;
				}
				Boolean play = (Boolean) msg.obj;
				// With a cached file path, playback starts at once. Without one, m_playing is set
				// back to false and the file is downloaded. getAudioFile's success callback then
				// starts playback itself if the saved "dy_play_control" flag is on.
				if (play) {
					if (!StringUtil.stringEmpty(m_audio_path)) {
						m_playing = true;
						playVoice(m_audio_path);
					} else {
						m_playing = false;
						getAudioFile();
					}
				} else {
					stopPlayAudio();
				}
				break;
			}
		}
	};
	
	/**
	 * 界面按钮的点击事件监听类
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_play:
				// Flips between play and stop. The new state is stored under "dy_play_control" so
				// that setData and getAudioFile start playback on their own the next time a post
				// is opened or its clip finishes downloading.
				m_playing = m_playing ? false : true;// 播放/停止
				AppData.setBooleanData("dy_play_control", m_playing);
				// Message 2 switches the icon first, then message 3 plays or stops the audio; both
				// are queued in that order on the same handler.
				MyHandler.sendMessage(MyHandler.obtainMessage(2, m_playing));// 播放动画
				MyHandler.sendMessage(MyHandler.obtainMessage(3, m_playing));// 播放音频
				break;
			case R.id.iv_icon_image:
				Intent intent = new Intent(Dynamic_Details_Activity.this, UserInfoDetailActivity.class);
				intent.putExtra("userid", userid);
				startMyActivity(intent);
				break;
			case R.id.layout_blog_send_gift://送礼物的按钮的点击监听
				// Opening the gift shop without a connection is refused with a toast; the intent
				// is never built.
				if (!NetState.checkNetConnection()) {
					MyToast.SystemToast(Dynamic_Details_Activity.this, "网络异常，请检查网络", 1);
					break;
				}
				Intent giftIntent = new Intent(Dynamic_Details_Activity.this, GiftShopActivity.class);
				giftIntent.putExtra("userId", userid);
				giftIntent.putExtra("blogId", m_synamic_id);
				startActivity(giftIntent);
				break;
			case R.id.layout_blog_share://分享的按钮的点击按钮
				Intent shareIntent = new Intent(Dynamic_Details_Activity.this, BlogShareView.class);
				shareIntent.putExtra("blogEntity",m_entity.getShare());
				startActivity(shareIntent);
				break;
			case R.id.layout_blog_comment://评论的点击事件监听
				Intent hotIntent = new Intent(Dynamic_Details_Activity.this, Dynamic_CommentsList.class);
		    	hotIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	hotIntent.putExtra("dy_id", m_synamic_id);
		    	hotIntent.putExtra("dy_comments", comments);
		    	hotIntent.putExtra("dy_uid", userid);
		    	startActivity(hotIntent);
				break;
			}
		}
	};

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_detail_new);
		// When the status bar can be tinted, the title bar is padded down by the status-bar height
		// so that its content is not drawn under it.
		findViewById(R.id.title_layout).setPadding(0, getSystemBarTintManager().isStatusBarAvailable() ? getStatusBarHeight(this) : 0, 0, 0);
		setRootViewFitsSystemWindows(false);
		getSystemBarTintManager().setStatusBarTintResource(0);
		// setHeadHeight must run before the content can scroll, because it sets m_title_layout and
		// m_title_drawable, which onScrollChange reads.
		setHeadHeight();
		// getIntentValues must precede initView and setData. setUserInfo needs m_entity, comments,
		// gifts and m_hot, and setData needs photos and m_audio_path.
		getIntentValues();
		initView();
		setData();
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("yueliao.weiling.dynamic.details.action");
		intentFilter.addAction("yueliao.weiling.seng.blog.gift.action");
		// From API 33 a receiver for app-defined actions is registered with RECEIVER_NOT_EXPORTED,
		// so only broadcasts from this app reach it; older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myBroadcastReceiver, intentFilter);
		}
	}
	
	@TargetApi(19)
	private void setHeadHeight() {
		// The title layout and its background drawable are stored in fields for onScrollChange.
		// The drawable starts at alpha 0, so the bar is transparent until the content scrolls.
		m_title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ViewGroup.LayoutParams para = m_title_layout.getLayoutParams();
			// The title bar grows by a fixed pixel amount chosen by screen height: 40 below a
			// height of 1080, otherwise 75.
			if (ApplicationBase.screen_height < 1080) {
				para.height += 40;
			} else {
				para.height += 75;
			}
			para.width = ViewGroup.LayoutParams.MATCH_PARENT;
			m_title_layout.setLayoutParams(para);
			m_title_drawable = getResources().getDrawable(R.drawable.ms_data_top_bg);
			m_title_drawable.setAlpha(0);
		} else {
			// Below KitKat the status-bar tint is switched off, and the placeholder view
			// statusBarTintView is sized to the status-bar height, or 0 when none is available.
			setRootViewFitsSystemWindows(false);
			getSystemBarTintManager().setStatusBarTintEnabled(false);
			View statusBarTintView = findViewById(R.id.statusBarTintView);
			ViewGroup.LayoutParams para = statusBarTintView.getLayoutParams();
			para.height = getSystemBarTintManager().isStatusBarAvailable() ? getStatusBarHeight(this) : 0;
			statusBarTintView.setLayoutParams(para);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	public void getIntentValues() {
		Intent intent = getIntent();
		// The "entity" extra is required; m_entity.getId() on the next lines is called without a
		// null check.
		m_entity = (BlogEntity) intent.getSerializableExtra("entity");
		m_postion = intent.getIntExtra("position", 0);
		m_type = intent.getStringExtra("type");
		m_synamic_id = m_entity.getId();
		photos = new UserPhotos();
	    setPicData(0);
		String s_time = m_entity.getSoundtime();
		// An empty soundtime leaves m_audio_len at 0, which hides the audio-length label in
		// setUserInfo. A non-numeric value makes Long.parseLong throw NumberFormatException.
		if (StringUtil.stringNotEmpty(s_time)) {
			m_audio_len = Long.parseLong(s_time);
		}
		m_audio_url = m_entity.getSound();
		m_hot=m_entity.getHot();
		comments=m_entity.getComments();
		userid=m_entity.getUserid();
		gifts = m_entity.getGifts ();
		// The local path of a previously downloaded clip is looked up by blog id. An empty result
		// makes setData start a download through message 0.
		m_audio_path = AppData.get_dynamic_AudioPath(m_synamic_id);
		m_soundManager = new MessageSoundManager();
		m_soundManager.setPlayModel(m_soundModel);
		m_soundManager.m_messageSoundListener = soundCallBack;
	}

	@SuppressWarnings("unused")
	private void setPicData(int index) {
		List<BlogImageEntity> url_list = m_entity.getPictures();
		if (url_list == null) {
			return;
		}
		int size = url_list.size();
		// m_Total_Num counts every picture entry, including ones skipped below for an empty large
		// URL; the "n/total" label uses this count.
		m_Total_Num = size;
		if (m_Total_Num > 0) {
			String pic_Big = "", pic_Small = "";
			ArrayList<DragUserAlbumInfo> albumInfos = new ArrayList<DragUserAlbumInfo>();
			for (int i = 0; i < size; i++) {
				pic_Big = url_list.get(i).getLarge();
				pic_Small = url_list.get(i).getThumb();
				if (StringUtil.stringNotEmpty(pic_Big)) {
					DragUserAlbumInfo albumInfo = new DragUserAlbumInfo();
					albumInfo.m_imageNetWorkUrl = pic_Big;
					albumInfo.m_icoNetWorkUrl = pic_Small;
					albumInfos.add(albumInfo);
				}
			}
			photos.setAlbumInfos(albumInfos);
		}

	}

	private void initView() {
		// setScrollEnableWhenChildAdded(false) is passed to the scroll view, and the activity
		// registers itself as its scroll callback for the title fade.
		m_XScrollView = (XScrollView)findViewById(R.id.sl_content);
		m_XScrollView.setScrollEnableWhenChildAdded(false);
		m_XScrollView.setScrollChangeCallback(this);
		rl_mainview = (RelativeLayout) findViewById(R.id.rl_mainview);
		pager = (MyViewPager) findViewById(R.id.pager);
		tv_current_page = (TextView) findViewById(R.id.tv_photo_num);
		
		//加载热力值信息
		layout_hot = (LinearLayout) findViewById(R.id.layout_hot);
		tv_hot = (TextView) findViewById(R.id.tv_dynamic_hot);
		
		//加载语音信息
		tv_recordView = (TextView) findViewById(R.id.tv_audio_len);
		img_play = (ImageView) findViewById(R.id.img_play);
		img_play.setOnClickListener(clickListener);

		rl_sex = (RelativeLayout) findViewById(R.id.ll_user_sex);
		tv_age = (TextView) findViewById(R.id.tv_user_age);
		tv_time = (TextView) findViewById(R.id.tv_last_logintime);
		tv_nickname = (TextView) findViewById(R.id.user_name);
		findViewById(R.id.tv_delete).setVisibility(View.GONE);
		
		img_header = (ImageView) findViewById(R.id.iv_icon_image);
		img_header.setOnClickListener(clickListener);
		img_verify = (ImageView) findViewById(R.id.yourself_photo_point);
		img_vip = (ImageView) findViewById(R.id.user_vip);
		
		play_voice_recorder_pbar = (SeekBar)findViewById(R.id.play_voice_recorder_pbar);

		layout_blog_send_gift = (RelativeLayout) findViewById(R.id.layout_blog_send_gift);
		layout_blog_share = (RelativeLayout) findViewById(R.id.layout_blog_share);
		layout_blog_comment = (RelativeLayout) findViewById(R.id.layout_blog_comment);
		tv_comments = (TextView) findViewById(R.id.tv_comments);
		tv_gift = (TextView) findViewById(R.id.tv_blog_gift);
		layout_blog_send_gift.setOnClickListener(clickListener);
		layout_blog_share.setOnClickListener(clickListener);
		layout_blog_comment.setOnClickListener(clickListener);
		
		// The VIP level-to-image map is parsed before setUserInfo runs, because the VIP badge
		// lookup reads vipImgMap.
		vipImgMap = new ParseServerInfo().parseVipImageMap();
		userRoundOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square).showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(ApplicationBase.ctx, 7.0F))).build();
		userRoundOptions2 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		setUserInfo();
		layout_dynamic_guestlist = (LinearLayout) findViewById(R.id.layout_dynamic_guestlist);
		tv_dynamic_guestlist = (TextView) findViewById(R.id.tv_dynamic_guestlist);
		lv_guestList = (BounceListView) findViewById(R.id.lv_message_list);
	    // The footer is attached before setAdapter. Before API 19 a ListView accepts footers only
	    // before its adapter is set, and removing it later relies on it having been added.
	    addFootView(0);
		m_data_guest = new LinkedList<CommentsInfo>();
		m_adapter_guest = new DynamicGuestListAdapter(this, m_data_guest, callBack);
		lv_guestList.setAdapter(m_adapter_guest);
		lv_guestList.setCacheColorHint(0);
		lv_guestList.setFadingEdgeLength(0);
		lv_guestList.setBackgroundColor(0);
		lv_guestList.setDivider(null);
	
		center_layout = (FrameLayout) findViewById(R.id.center_layout);
	    ViewGroup.LayoutParams para = center_layout.getLayoutParams();
	    // The pager container's height is set to the screen width, which makes the picture area
	    // square.
	    para.height = ViewConfig.screenWidth;
	    para.width = ViewGroup.LayoutParams.MATCH_PARENT;
	    center_layout.setLayoutParams(para);
	    
	    lv_guestList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//计算最后一页的条号
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
		
	    lv_guestList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//当显示最后一条时候并且有数据请求时加载添加显示菊花动画数据
				if (event.getAction() == MotionEvent.ACTION_MOVE && lv_guestList != null
						&& lv_guestList.getLastVisiblePosition() == lv_guestList.getCount() - lv_guestList.getFooterViewsCount()-1 && !isLoadingData) {
					isLoadingData = true;
					addFootView(0);
					lv_guestList.postDelayed(new Runnable() {
						@Override
						public void run() {
							getGuestListData(m_synamic_id, 0);
					   }}, 300);
				}
				return true;
			}
		});
	    
		// The detail request and the guest request run independently; either callback may arrive
		// first, and each touches only its own fields before refreshing views.
		getDetailData(m_synamic_id, 1);
		initGuestData();
	}

	private void addFootView(int type) {
		// Type 0 builds the spinner footer on first use and attaches it once; if addFooterView
		// throws, hasFoot is reset to false so a later call can try again.
		if (type == 0) {//添加Footview
	        if(loadingLayout==null){
	        	loadingLayout=new LinearLayout(this);
	        	RelativeLayout ReLoadingLayout=(RelativeLayout)View.inflate(this, R.layout.control_loading_processbar, null);
	        	loadingLayout.addView(ReLoadingLayout, new RelativeLayout.LayoutParams(
	                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		        loadingLayout.setGravity(Gravity.CENTER);
	        }
	        try {
	        	if (!hasFoot) {
		        	if (lv_guestList != null && loadingLayout != null) {
		        		lv_guestList.addFooterView(loadingLayout, null, false);
		        	}
		        	hasFoot = true;
	        	}
	        } catch (Exception exception) {
	        	hasFoot = false;
	        	exception.printStackTrace();
	        }		
		} else if (type == 1) {//移除Footview
			// Type 1 detaches the footer. If removal throws while one footer is still counted,
			// hasFoot is set back to true so the state matches the list.
			if (lv_guestList != null && loadingLayout != null) {
				try {
					if (hasFoot) {
				        lv_guestList.removeFooterView(loadingLayout);  
					    hasFoot=false;
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					if (lv_guestList.getFooterViewsCount()==1) {
					    hasFoot=true;
					}
				}
			}
		}
	}
	//贵宾厅无数据时的显示设置
	private void setSofaText(String content, int type, int showType) {
		// Type 1 hides the guest list and shows the placeholder; any other type shows the list
		// again. Text comes first from content, then from the cached page's "content" field, and
		// otherwise from the default message.
		if (type==1) {
			lv_guestList.setVisibility(View.GONE);
			layout_dynamic_guestlist.setVisibility(View.VISIBLE);
			AppLogs.PrintAiliaoLog("=====str===" + content+"   ===showindex==" + showType);
			if(StringUtil.stringNotEmpty(content)){
			 tv_dynamic_guestlist.setText(content);
			}else{
			    if (StringUtil.stringNotEmpty(m_guest_list_oldString)) {
			    	JSONObject localJson =null;
					try {
						localJson = new JSONObject(m_guest_list_oldString);
					}catch (JSONException e) {
						e.printStackTrace();
					}
					// If the cached string does not parse, the default message is shown. If it
					// parses but has an empty "content", the placeholder keeps its previous text.
					if (localJson!=null) {
						String str_content=localJson.optString("content"); 
						if (StringUtil.stringNotEmpty(str_content)) {
	                       tv_dynamic_guestlist.setText(str_content);
			            } 
					}else{
						tv_dynamic_guestlist.setText("还没有贵宾哟 ! \n 赠送500金币礼物,即可独占贵宾席");	
					}
		         } else {
		      	    tv_dynamic_guestlist.setText("还没有贵宾哟! \n 赠送500金币礼物,即可独占贵宾席");
		         }
			}
		} else {
			lv_guestList.setVisibility(View.VISIBLE);
			layout_dynamic_guestlist.setVisibility(View.GONE);
		}

	}
	//=======ListView 嵌套ScrollView。修改ListView的高度全部显示数据
	private void fixListViewHeight(ListView listView) {
		    // 如果没有设置数据适配器，则ListView没有子项，返回。      
		    ListAdapter listAdapter = listView.getAdapter();     
		    if (listAdapter == null) { 
		            return;     
		    }  
		    int totalHeight = 0;     
		    for (int i = 0, len = listAdapter.getCount(); i < len; i++) {  
		        // listAdapter.getCount()返回数据项的数目        
		        View listViewItem = listAdapter.getView(i, null, listView);  
		        listViewItem.measure(0, 0);          // 计算子项View 的宽高      
		        totalHeight += listViewItem.getMeasuredHeight();  
		        // 统计所有子项的总高度      
		    }     
		    android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();       
		    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - listView.getFooterViewsCount() - 1));        // listView.getDividerHeight()获取子项间分隔符占用的高度      
		    // params.height最后得到整个ListView完整显示需要的高度      
		    listView.setLayoutParams(params);  
	}
  //显示用户及动态信息
	private void setUserInfo() {
		// Fills the author line and counters from m_entity and the comments, gifts and m_hot
		// fields. It runs once from initView and again after parseDetailInfo replaces the entity.
		if (m_entity != null) {
			if (!StringUtil.stringEmpty(m_entity.getAvatar())) {
				ImageLoader.getInstance().displayImage(m_entity.getAvatar(), img_header, userRoundOptions);
			} else {
				img_header.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}
			tv_nickname.setText(m_entity.getNickname());
			if (m_entity.getAvatar_verify().equals("1")) {
				img_verify.setVisibility(View.VISIBLE);
				img_verify.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
			} else {
				img_verify.setVisibility(View.GONE);
			}
			// The VIP badge and red nickname need a non-empty level other than "0", plus a map
			// entry with a non-empty image URL. Otherwise the badge is cleared and hidden, and the
			// name turns black.
			if (!StringUtil.stringEmpty(m_entity.getVip_level()) && !m_entity.getVip_level().equals("0") && vipImgMap != null
					&& vipImgMap.get(m_entity.getVip_level()) != null && !StringUtil.stringEmpty(vipImgMap.get(m_entity.getVip_level()).getImg_list())) {
				img_vip.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(vipImgMap.get(m_entity.getVip_level()).getImg_list(), img_vip, userRoundOptions2);
				tv_nickname.setTextColor(Color.RED);
			} else {
				img_vip.setImageBitmap(null);
				img_vip.setVisibility(View.GONE);
				tv_nickname.setTextColor(Color.BLACK);
			}
			// Gender "1" shows the male icon, "2" the female icon, and "3" or empty shows none;
			// any other value leaves the background unchanged.
			if (!StringUtil.stringEmpty(m_entity.getGender())) {
				if (m_entity.getGender().equals("3")) {
					rl_sex.setBackgroundDrawable(null);
				} else if (m_entity.getGender().equals("1")) {
					rl_sex.setBackgroundResource(R.drawable.ms_male_icon_small);
				} else if (m_entity.getGender().equals("2")) {
					rl_sex.setBackgroundResource(R.drawable.ms_female_icon_small);
				}
			} else {
				rl_sex.setBackgroundDrawable(null);
			}
			if (!StringUtil.stringEmpty(m_entity.getAge())) {
				tv_age.setText(m_entity.getAge());
			} else {
				tv_age.setText("");
			}
			if (!StringUtil.stringEmpty(m_entity.getDateline())) {
				tv_time.setText(m_entity.getDateline());
			} else {
				tv_time.setText("");
			}
			// The duration label is hidden when the length is 0, which covers posts without a
			// parsable soundtime.
			if (m_audio_len>0) {
				tv_recordView.setText(getAudioTime());
			}else{
				tv_recordView.setVisibility(View.GONE);
			}
			// The comment and gift counters are only written when non-empty and not "0", so a zero
			// count leaves whatever text the layout or an earlier call put there.
			if(StringUtil.stringNotEmpty(comments)&&!comments.equals("0")){
				tv_comments.setText(comments);
			}
			if(StringUtil.stringNotEmpty(this.gifts)&&!this.gifts.equals("0")){
				tv_gift.setText(gifts);
			}
			if(layout_hot!=null){
				if (StringUtil.stringEmpty(m_hot)||"0".equals(m_hot)) {
					layout_hot.setVisibility(View.GONE);
				} else {
					layout_hot.setVisibility(View.VISIBLE);
					tv_hot.setText(m_hot);
				}
			}
		}
	}

	private void setData() {
		// The pager adapter gets the album list built in setPicData, a mode flag of 1 when
		// isUploadSuccess is 0 (otherwise 0), and callBack, whose event 3 opens the full-screen
		// viewer.
		pagerAdapter = new MultiImagePagerAdapter(this, photos.getAlbumInfos(), m_entity.isUploadSuccess == 0 ? 1 : 0, 2, callBack);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(m_Current_Num);
		pager.setOnPageChangeListener(this);
		tv_current_page.setText((m_Current_Num + 1) + "/" + m_Total_Num);
		// Without a local clip, message 0 starts the download. With one, playback begins only if
		// the saved "dy_play_control" flag is on; m_playing is still false here, so the toggle
		// turns it to true.
		if (StringUtil.stringEmpty(m_audio_path)) {
			MyHandler.sendEmptyMessage(0);
		} else {
			if (AppData.getBooleanData("dy_play_control", false)) {
				m_playing = m_playing ? false : true;// 播放/停止
				MyHandler.sendMessage(MyHandler.obtainMessage(2, m_playing));// 播放动画
				MyHandler.sendMessage(MyHandler.obtainMessage(3, m_playing));// 播放音频
			}
		}
	}
	
	private void initGuestData() {
		// The null call only loads the cached first page into m_guest_list_oldString, because pres
		// is empty and m_page_nums is 0. The network request is then sent only when a connection
		// exists.
		parseGuestList(null, null, 0, 0);
		if (NetState.checkNetConnection()) {
			getGuestListData(m_synamic_id, 0);// 贵宾厅
		}
	}

	public void playVoice(String path) {
		// The play model is reapplied on every play, because stopPlayAudio sets it to false. The
		// headset receiver registered here is paired with unRegisterHearset in stopPlayAudio.
		m_soundManager.setPlayModel(m_soundModel);
		m_soundManager.playSoundByInternal(path);
		registerHeadsetPlugReceiver();
	}

	/**
	 * 停止播放音频
	 */
	public void stopPlayAudio() {
		// Stopping also resets the play model to false; playVoice sets it back from m_soundModel.
		if (m_soundManager != null) {
			m_soundManager.stopSoundByInternal();
			m_soundManager.setPlayModel(false);
		}
		unRegisterHearset();
	}

	/**
	 * Callback shared by the guest adapter and the pager adapter: event 1 opens the tapped guest's
	 * profile, event 2 opens the gift shop for this post's author, and event 3 opens the picture
	 * viewer.
	 */
	private FastCallBack callBack = new FastCallBack() {
		@Override
		public void callback(int event, Object objparam, Object objparam2,
		        Object objparam3) {
		}
		@Override
		public void callback(int event, Object objparam) {
			switch(event){
			case 1:
				CommentsInfo comment=(CommentsInfo) objparam;
				if (comment != null && StringUtil.stringNotEmpty(comment.userid)) {
					Intent intent = new Intent(Dynamic_Details_Activity.this, UserInfoDetailActivity.class);
					intent.putExtra("userid", comment.userid);
					startMyActivity(intent);
				}				
				break;
			case 2:
				CommentsInfo guest=(CommentsInfo) objparam;
				if (guest != null && StringUtil.stringNotEmpty(guest.userid)) {
					Intent giftIntent = new Intent(Dynamic_Details_Activity.this, GiftShopActivity.class);
					// The gift shop receives the post owner's id and the blog id; the tapped guest
					// only has to have a non-empty userid for the shop to open.
					giftIntent.putExtra("userId", m_entity.getUserid());
					giftIntent.putExtra("blogId", m_entity.getId());
					startActivity(giftIntent);
				}				
				break;	
			case 3:
				if (objparam != null&&objparam instanceof Integer) {
					int current = (Integer) objparam;
					if (m_Total_Num > 0) {
						// Opens the viewer on the tapped index, but only when the post has at
						// least one picture.
						IntentManager.MultiPicLook(photos, current, 1, 0);
					}
				}
				break;
			}
		}
    };
	
	private void parseGuestList(String pres, JSONObject jb, int sid, int ssid) {
		// pres empty with no pages loaded means a cache-only call: the stored first page is read
		// into m_guest_list_oldString and nothing is parsed.
		if (StringUtil.stringEmpty(pres) && m_page_nums == 0) {
			m_guest_list_oldString = AppData.get_dynamic_GuestList(m_synamic_id);
		}
		if (StringUtil.stringEmpty(pres)) {
			return;
		}
		boolean loadFreshData = false;
		// The first page replaces the list instead of appending, so a repeated first-page response
		// does not duplicate guests.
		if (m_page_nums == 0) {
			loadFreshData = true;
		}
		// Callers with an already parsed object pass it in; otherwise the raw string is parsed
		// here.
		if (jb == null) {
			jb = OperateJson.ReadJsonString(pres, false);
		}
		JSONArray jArray = jb.optJSONArray("data");
		JSONObject button;
		if (jArray != null) {
			int len = jArray.length();
			AppLogs.PrintAiliaoLog("===parseGuest==len==" + len);
			if (len > 0) {
				// sid 1 marks a server response. Each non-empty server page advances m_page_nums,
				// so the next request's offset moves forward by 20.
				if (sid == 1) {//是否是查看更多
					m_page_nums++;
				}
				// The list is cleared for the first page, or when ssid is 1, which is the refresh
				// after a gift. The refresh reset m_page_nums to 0, so both conditions usually
				// hold together.
				if ((loadFreshData && m_data_guest != null) || ssid == 1) {
					try {
						m_data_guest.clear();
					} catch (Exception e) {
					}
				}
				for (int i = 0; i < len; i++) {
					button = jArray.optJSONObject(i);
					if (button != null) {
						CommentsInfo guestInfo = new CommentsInfo();
						guestInfo.userid = button.optString("userid");
						guestInfo.nickname = button.optString("nickname");
						guestInfo.hot=button.optString("hot");
						guestInfo.giftid = button.optString("gift_id");
						guestInfo.gifturl = button.optString("gift_img");
						guestInfo.giftname = button.optString("gift_name");
						guestInfo.avatar_verify = button.optString("avatar_verify");
						guestInfo.avatar = button.optString("avatar");
						guestInfo.gender = button.optString("gender");
						guestInfo.vip_level = button.optString("vip_level");
						m_data_guest.add(guestInfo);
					}
				}
				// Rows are added here, off the main thread, but the adapter sees them only when
				// message 1 calls resetData on the handler.
				MyHandler.sendMessage(MyHandler.obtainMessage(1, len));
			} else if (m_page_nums == 0 && sid == 1) {
				setSofaText(jb.optString("content"), 1, 1);
			}
		}
	}

	private void getGuestListData(final String uid, final int ssid) {
		// ssid 1 restarts from the first page; ssid 0 requests the page after the last one
		// received.
		if (ssid == 1) {
			m_page_nums = 0;
		}
		RequestParams params = new RequestParams("http://blog.app.example/member_list.php");
        HttpNet.setXutilsParmes(params);
		params.addBodyParameter("blog_id", uid);
		// Pages hold 20 rows. For example, after two non-empty pages m_page_nums is 2, the offset
		// is 40, and the limit is 20.
		params.addBodyParameter("offset", String.valueOf(m_page_nums * 20));
		params.addBodyParameter("limit", "20");
		params.setCacheMaxAge(0);
		AppLogs.PrintAiliaoLog("=====getGuestList=======index===" + ssid);
		cancelable = x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// setLoadingGone runs before parsing, so the placeholder may appear first; a
				// non-empty parse then sends message 1, which shows the list again. onFinished
				// calls setLoadingGone a second time, and that call is harmless because it only
				// resets state.
				setLoadingGone(true);
				if (StringUtil.stringNotEmpty(result)) {
					JSONObject jb = OperateJson.ReadJsonString(result,  false);
					if (jb != null) {
						int code=jb.optInt ("errno");
						if (code==0) {
							// Only the first page is cached under the blog id; it feeds
							// m_guest_list_oldString the next time this post is opened.
							if (m_page_nums == 0) {
								AppData.set_dynamic_GuestList(uid, result);
							}
							parseGuestList(result, jb, 1, ssid);//1---便是拉取动态贵宾厅
						}
					}
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				HttpNet.setXutilsErrorHttpcode(ex);
				setLoadingGone(false);
			}
			@Override
			public void onCancelled(CancelledException cex) {
				setLoadingGone(false);
			}
			@Override
			public void onFinished() {
				setLoadingGone(false);
			}
		});
	}
	//获取详情数据
	private void getDetailData(final String uid,final int index) {
		// Sent as GET with blog_id. The index argument is passed on to parseDetailInfo; errors are
		// only logged through HttpNet.
		RequestParams params = new RequestParams("http://blog.app.example/blog_detail.php");
        HttpNet.setXutilsParmes(params);
		params.addBodyParameter("blog_id", uid);
		params.setCacheMaxAge(0);
		cancelable_detail = x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				setLoadingGone(true);
				if (StringUtil.stringNotEmpty(result)) {
					JSONObject jb = OperateJson.ReadJsonString(result,  false);
					if (jb != null) {
						int code=jb.optInt ("errno");
						if (code==0) {
							parseDetailInfo(result, jb,index);
						}
					}
					YouMengTools.setUMeng (74);
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				HttpNet.setXutilsErrorHttpcode(ex);
				YouMengTools.setUMeng (75);
			}
			@Override
			public void onCancelled(CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		});
	}
	private Drawable m_title_drawable;
	private RelativeLayout m_title_layout;
	/**
	 *解析动态详情
	 */
	private void parseDetailInfo(String pres, JSONObject passjb,int index) {
		if (passjb==null||pres==null) {
			return;
		}
		// The whole response body is mapped onto a fresh BlogEntity with Gson, while the counters
		// are read from the top-level comments, gifts and hot fields of the same JSON.
		BlogEntity entity = (BlogEntity) Globals.gson.fromJson(pres, new TypeToken<BlogEntity>(){}.getType());
		if (entity!=null) {
			// The new entity also replaces the copy held in DynamicActivity's shared list, so the
			// list screen shows the fresh values.
			m_entity=entity;
			updateBlogListValue(m_entity);
			comments=passjb.optString("comments");
			gifts = passjb.optString("gifts");
			m_hot=passjb.optString("hot");
			setUserInfo();
		}
	}


	private void setLoadingGone(boolean isbool) {
		// Clears the pending-load flag and removes the spinner footer. On success it also stamps
		// the pull-to-refresh label with the current time, if that list exists.
		isLoadingData = false;
		PullToRefreshListView.suc = 2;
		addFootView(1);
		if (lv_PullList != null) {
			if (isbool) {
				String strLabel = formatDateTime(System.currentTimeMillis());
				lv_PullList.getLoadingLayoutProxy().setLastUpdatedLabel(strLabel);
			}
			lv_PullList.onRefreshComplete();
		}
		// While no page has arrived, the placeholder is shown when the cached first page is
		// missing or holds no "userid" key, meaning it has no guest rows.
		if (m_page_nums == 0) {
			if (StringUtil.stringEmpty(m_guest_list_oldString)
					|| (StringUtil.stringNotEmpty(m_guest_list_oldString) && m_guest_list_oldString.indexOf("userid") == -1)) {
				setSofaText("", 1, 2);
			}
		}
	}

	private String formatDateTime(long time) {
		// A time of 0 yields an empty string; anything else is formatted as "MM-dd HH:mm".
		return 0 == time ? "" : mDateFormat.format(new Date(time));
	}

	/*
	 * 下载录音文件
	 */
	private void getAudioFile() {
		// A download runs only when no local copy is recorded and the post has an audio URL.
		// Message 3 and setData therefore both end up here when the file is missing.
		if ((StringUtil.stringEmpty(m_audio_path) && !StringUtil.stringEmpty(m_audio_url))) {
			RequestParams params = new RequestParams(m_audio_url);
	        HttpNet.setXutilsParmes(params);
			// The file is saved under the dynamic-audio folder, named after the URL's file name
			// without its extension.
			String downFilePath = FileManager.DYNAMIC_AUDIO + "/" + MediaManager.getFileNameNotExt(m_audio_url);
			params.setSaveFilePath(downFilePath);
			cancelable_audio = x.http().get(params, new CommonCallback<File>() {
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					HttpNet.setXutilsErrorHttpcode(ex);
				}
				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(File file) {
					if (file != null) {
						String path = file.getPath();
						if (StringUtil.stringNotEmpty(path)) {
							// The path is stored both in the field and in AppData under the blog
							// id, so reopening the post skips the download.
							m_audio_path = path;
							AppData.set_dynamic_AudioPath(m_synamic_id, path);
							// Playback starts automatically after download only when the saved
							// play flag is on; otherwise the user must tap play.
							if (AppData.getBooleanData("dy_play_control", false)) {
								m_playing = true;
								MyHandler.sendMessage(MyHandler.obtainMessage(2, m_playing));// 播放动画
								MyHandler.sendMessage(MyHandler.obtainMessage(3, m_playing));// 播放音频
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Examples: 45 gives 45", 60 gives 1', and 75 gives 1'15". A length of 0 or below returns the
	 * number itself, for example "0".
	 */
	private String getAudioTime() {
		String audio_len="";
		if (m_audio_len>0) {
			StringBuffer sbBuffer=new StringBuffer();
			if(m_audio_len==60){
				sbBuffer.append("1'");
			}else if(m_audio_len>60){
				sbBuffer.append(m_audio_len/60).append("'").append(m_audio_len%60).append("\"");
			}else{
				sbBuffer.append(m_audio_len).append("\"");
			}
			audio_len=sbBuffer.toString();
		}else {
			audio_len=String.valueOf(m_audio_len);
		}
		return audio_len;
	}
    
	//更新
	private void updateBlogListValue(BlogEntity vo) {
		// Writes the refreshed entity into the shared list chosen by m_type, at m_postion.
		// Exceptions such as an index beyond the list size are swallowed, so the broadcast below
		// is always sent.
		if ("hot".equals(m_type) && DynamicActivity.blogList != null) {
			try {
				DynamicActivity.blogList.set(m_postion, vo);
			} catch (Exception e) {
			}
		} else if (DynamicActivity.newBlogList != null) {
			try {
				DynamicActivity.newBlogList.set(m_postion, vo);
			} catch (Exception ee) {
			}
		}
		Intent intent = new Intent("yueliao.weiling.update.blog.info.action");
		sendBroadcast(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes the activity, which also stops audio through finish;
		// repeated key events fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.layout_dynamic_guestlist:
			intent = new Intent(Dynamic_Details_Activity.this, GiftShopActivity.class);
			intent.putExtra("userId", m_entity.getUserid());
			intent.putExtra("blogId", m_entity.getId());
			startActivity(intent);
			break;
		}
	}

	@Override
	public void finish() {
		// Stopping playback here covers both the back key and the title-bar left button, because
		// both go through finish.
		super.finish();
		stopPlayAudio();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate and cancels any requests still running,
		// so their callbacks do not act on a destroyed activity.
		super.onDestroy();
		if (myBroadcastReceiver != null) {
		    unregisterReceiver(myBroadcastReceiver);
		}
		myBroadcastReceiver = null;
		if (cancelable != null && !cancelable.isCancelled()) {
			cancelable.cancel();
		}
		if (cancelable_detail != null && !cancelable_detail.isCancelled()) {
			cancelable_detail.cancel();
		}
		if (cancelable_audio != null && !cancelable_audio.isCancelled()) {
			cancelable_audio.cancel();
		}
		cancelable = null;
		m_guest_list_oldString = null;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
    	// Keeps the counter label in step with the pager. For example, selecting position 2 of 5
    	// pictures shows "3/5".
    	m_Current_Num = position;
		m_selectItemTemp = (UserAlbumInfo) photos.getAlbumInfos().get(m_Current_Num);
		tv_current_page.setText((m_Current_Num + 1) + "/" + m_Total_Num);
	}

	@Override
	public void onMove(int moveY) {
	}

	@Override
	public void onScrollUp() {
	}

	@Override
	public void onScrollChange(int l, int t, int oldl, int oldt) {
		// Both fields are set only on KitKat and above in setHeadHeight; otherwise the title bar
		// never fades.
		if (m_title_layout == null || m_title_drawable == null) {
			return;
		}
		int height = m_title_layout.getHeight();
		float max = height;
		// The vertical offset is clamped to between 0 and the title height and scaled to an alpha
		// from 0 to 255. For example, a height of 200 and an offset of 50 give 0.25, which is
		// alpha 63.
		float p = Math.min(Math.max(t, 0), max) / max;
		int alpha = (int) (0xff * p);
		m_title_drawable.setAlpha(alpha);
		m_title_layout.setBackgroundDrawable(m_title_drawable);
	}

	private MyBroadcastReceiver myBroadcastReceiver;

	/**
	 * Handles two actions. A details action with event_tag 1 replaces the comment count. The gift
	 * action re-fetches the post detail and reloads the guest list from its first page.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("yueliao.weiling.dynamic.details.action".equals(intent.getAction())) {
		    	int tag = intent.getIntExtra("event_tag", -1);
				switch (tag) {
				case 1:
					String str = intent.getStringExtra("dynamic_nums");
					if(StringUtil.stringNotEmpty(str)&&tv_comments!=null){
						comments=str;
						tv_comments.setText(comments);
					}
					break;
				default:
					break;
				}
		    }else if("yueliao.weiling.seng.blog.gift.action".equals(intent.getAction())){
		    	getDetailData(m_synamic_id, 2);
				// ssid 1 resets m_page_nums to 0 and makes parseGuestList clear the list before
				// adding the fresh first page.
				getGuestListData(m_synamic_id, 1);
				}
		
         	}
      }

}
