/*
 * Shows one user's posts in a pull-to-refresh list, putting posts whose upload has not finished,
 * rebuilt from local task tables, in front of pages fetched from the server. onCreate reads the
 * intent extras, loads the unsent posts, builds the adapter and comment input, registers a
 * receiver for post, comment, gift and voice broadcasts, then requests the first page. Page and
 * delete results return through doAfterAscTask, while adapter taps return through callBack as
 * numbered event codes. blogList backs the adapter, so each change to it is followed by
 * notifyDataSetChanged. Voice playback passes through mHandler messages, MessageSoundManager, the
 * proximity wake lock and headset handling.
 */
package com.obdario.dynamic.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obdario.chat.activity.GiftShopActivity;
import com.obdario.common.Globals;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshBase;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshListView;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.util.MyRingAudio;
import com.obdario.dynamic.adapter.BlogMyListAdapter;
import com.obdario.dynamic.asynctask.DeleteBlogAsynctask;
import com.obdario.dynamic.asynctask.GetBlogListAsynctask;
import com.obdario.dynamic.biz.BlogListBiz;
import com.obdario.dynamic.circle.CirclePublicCommentContral;
import com.obdario.dynamic.circle.CircleViewBase;
import com.obdario.dynamic.dao.TaskBlogDao;
import com.obdario.dynamic.dao.TaskDao;
import com.obdario.dynamic.entity.BlogEntity;
import com.obdario.dynamic.entity.BlogImageEntity;
import com.obdario.dynamic.entity.CommentsInfo;
import com.obdario.dynamic.entity.TaskEntity;
import com.obdario.model.constant.IntentManager;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.user.model.UserInfo;
import com.obdario.user.model.UserPhotos;
import com.obdario.view.BaseActivity;
import com.sjb.manager.MessageSoundManager;
import com.weihua.tools.SharePreferenceHelp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yueliao.weiling.R;

/**
 * 用户动态列表
 *
 */
public class MyBlogActivity extends BaseActivity implements IAscTaskCallBack,CircleViewBase {
	/**
	 * Sent with every page request. Pull-down sets it to 0. It grows by limit only when a page
	 * returns at least one entry, so a value of 0 also means the next result replaces the list
	 * instead of extending it.
	 */
	private int m_offset = 0; //消息获取偏移
	/**
	 * Page size. The same number is added to m_offset after each non-empty page.
	 */
	private int limit = 20; //每次获取数量
	private String gender = "0";
	private String m_userid = ""; //博友id
	private String userName = ""; //博友昵称
	/**
	 * Passed to GetBlogListAsynctask with gender and lastReqTime. Nothing in this class changes
	 * these three values after they are set.
	 */
	private String type = "";
	private String lastReqTime = "";
	
	private TextView tv_title; //顶部标题
    private ListView mListView; //动态列表
    private PullToRefreshListView plv_blog_list;
    private BlogMyListAdapter blogAdapter = null;
	/**
	 * Backing list shared with the adapter. Unsent posts come first, then server posts in the
	 * order they were received.
	 */
	private List<BlogEntity> blogList = new ArrayList<BlogEntity>();
	/**
	 * Kept apart from blogList so that a first-page reload, which clears blogList, can put the
	 * unsent posts back on top. An entry leaves this list when a success broadcast names its id.
	 */
	private List<BlogEntity> blogFailList = new ArrayList<BlogEntity>();//添加没有发送成功的blog集合
	/**
	 * Task ids that GetBlogListAsynctask and DeleteBlogAsynctask pass back to doAfterAscTask to
	 * tell their results apart.
	 */
	public static final int ASYNCTASK_TYPE_GET_BLOG_LIST_STRING = 0;//获取朋友圈列表的Id
	public static final int ASYNCTASK_TYPE_DELETE_BLOG_STRING = 1;//删除朋友圈列表
	/**
	 * Set by event 104 and used when the delete result arrives to remove that same object. A
	 * second delete started before the first returns overwrites it.
	 */
	private BlogEntity deleteBlog = null;
	
    private MyBroadcastReceiver myBroadcastReceiver;
    private MessageSoundManager managerSound = null; //声音播放器
    /**
     * m_position and m_blogEntity are set by the gift tap (event 101). The gift broadcast uses
     * them to reload that post and put it back at the same index. -1 means no gift tap has been
     * seen yet.
     */
    private int m_position = -1;
    private BlogEntity m_blogEntity;
    /**
     * Handles for the comment post and the detail fetch, kept so onDestroy can cancel any request
     * still running.
     */
    private org.xutils.common.Callback.Cancelable m_netCallBack;
    private org.xutils.common.Callback.Cancelable cancelable_detail = null;
    
    /**
     * When true, tapping an avatar closes this screen instead of opening a profile, because the
     * screen was opened from a post detail.
     */
    private boolean isFromDetail = false;
    
    //圈子的本地变量
	private LinearLayout layout_edit;// 输入框,回复信息布局
	
	private EditText m_edit;// 输入框
	private Button m_sendtv; // 发布状态点击
    private RelativeLayout layout_comment_total;// 软件盘的总布局
    /**
     * These sizes are measured in the layout listener and exposed through getScreenHeight and
     * getEditTextBodyHeight.
     */
    private int mEditTextBodyHeight;
    private int mScreenHeight;
    public int mKeyBoardH;
    private CirclePublicCommentContral mCirclePublicCommentContral;
    /**
     * Status bar tint height set in setHeadHeight, or 0 when there is no status bar. The layout
     * listener subtracts it from the root height.
     */
    public int paramsheight;
	/**
	 * The adapter reports row taps here. The four-argument form carries data, extra and extra2,
	 * whose types depend on eventModel: data is the post, and extra is a row index, an image index
	 * or an int array, depending on the code.
	 */
	FastCallBack callBack = new FastCallBack() {            
        
        @Override
        public void callback(int eventModel, Object data) {
        }
        
        @Override
        public void callback(int eventModel, Object data, Object extra, Object extra2) {
            // Nothing happens when the post has no user id. Finishing when opened from detail
            // returns to the screen that opened this one, instead of stacking another profile on
            // top.
            if(eventModel == 100) {//点击头像
                BlogEntity item = (BlogEntity) data;
                if (item != null && !StringUtil.stringEmpty(item.getUserid())) {
                    if(isFromDetail) {//动态详情的时候
                    	finish();
                    } else {
                    	Intent intent = new Intent(MyBlogActivity.this, UserInfoDetailActivity.class);
                        intent.putExtra("userid", item.getUserid());
                        startMyActivity(intent);
                    }
                }
            } else if(eventModel == 101) {//点击礼物
            	// Position and post are kept so the gift broadcast received after the gift shop
            	// can reload exactly this row.
            	m_position = (Integer) extra;
            	m_blogEntity = (BlogEntity) data;
            	if (m_blogEntity != null) {
            		Intent intent = new Intent(MyBlogActivity.this, GiftShopActivity.class);
            		intent.putExtra("userId", m_blogEntity.getUserid());
            		intent.putExtra("blogId", m_blogEntity.getId());
            		startActivity(intent);
            	}
            } else if(eventModel == 102) {//点击分享信息
                BlogEntity item = (BlogEntity) data;
                int itemPosition = (Integer) extra;
            	Intent intent = new Intent(MyBlogActivity.this, BlogShareView.class);
                // Passes the post's shared content, not the post itself, to the share view.
                intent.putExtra("blogEntity", item.getShare());
                startActivity(intent);
            } else if(eventModel == 103) {//点击跳转评论列表
                BlogEntity item = (BlogEntity) data;
                Intent intent = new Intent(MyBlogActivity.this, Dynamic_CommentsList.class);
                intent.putExtra("dy_id", item.getId());
                intent.putExtra("dy_comments", item.getComments());
                // Passes the owner of this list, not the post's author, as the post owner.
                intent.putExtra("dy_uid", m_userid);
                startActivity(intent);
            } else if(eventModel == 104) {//删除动态
            	deleteBlog = (BlogEntity) data;
            	showDel(deleteBlog.getId());
            } else if(eventModel == 105) {//重试
                BlogEntity item = (BlogEntity) data;
                int itemPosition = (Integer) extra;
                // Asks the upload service to resend the task with this local id, and marks the row
                // state 1 straight away without waiting for a result. State 1 is the same state
                // getOneUpLoadBlog gives a newly queued post. The fail broadcast later sets it
                // back to 2.
                Intent intent = new Intent("yueliao.weiling.IICallService.nofince");
                intent.putExtra("event_tag", 10);
                intent.putExtra("blogTaskId", item.getId() + "");
                ApplicationBase.ctx.sendBroadcast(intent);
                blogList.get(itemPosition).setIsUploadSuccess(1);
                blogAdapter.notifyDataSetChanged();
            } else if(eventModel == 106) {//播放音频
                BlogEntity item = (BlogEntity) data;
                if (item != null) {
                    // selectIndex is stored before DownMusic so that handler message 2023 can
                    // compare it with selectLastIndex and decide whether this tap stops the
                    // current voice or switches to a new one.
                    blogAdapter.selectIndex = (Integer) extra;
                    DownMusic(item, mHandler);
                }
            } else if (eventModel == 107) {//评论
            	if(blogAdapter != null){
					BlogEntity item = (BlogEntity) data;
					// extra is an int array of {row position, comment type}, and extra2 is a
					// UserInfo array of {comment author, user being replied to}.
					int[] newInt = (int[])extra;
					UserInfo[] infos = (UserInfo[])extra2;
					sendComment(item,newInt[0], newInt[1],infos[0],infos[1]);
				}
            } else if (eventModel == 108) {//查看大图
            	BlogEntity item = (BlogEntity) data;
            	if (item != null) {
            		int index = (Integer) extra;
            		// Builds an album from the post's pictures. Only pictures with a non-empty
            		// large URL are added, and each one uses the thumbnail URL as its icon. The
            		// tapped index is passed on unchanged.
            		List<BlogImageEntity> url_list = item.getPictures();
            		if (url_list != null) {
            			int size = url_list.size();
            			if (size > 0) {
            				UserPhotos photos = new UserPhotos();
            				String pic_Big = "";
            				String pic_Small = "";
            				DragUserAlbumInfo albumInfo = null;
            				ArrayList<DragUserAlbumInfo> albumInfos = new ArrayList<DragUserAlbumInfo>();	
            				for (int i = 0; i < size; i++) {
            					pic_Big = url_list.get(i).getLarge();
            					pic_Small = url_list.get(i).getThumb();
            					if (StringUtil.stringNotEmpty(pic_Big)) {
            						albumInfo = new DragUserAlbumInfo();
            						albumInfo.m_imageNetWorkUrl = pic_Big;
            						albumInfo.m_icoNetWorkUrl = pic_Small;
            						albumInfos.add(albumInfo);
            					}
								
            				}
            				photos.setAlbumInfos(albumInfos);
                 		    IntentManager.MultiPicLook(photos, index, 1, 0);
            			}
            		}
            	}
				
			}
        }

    };
	
	/**
	 * Created on the main thread, so every message is handled on the UI thread. Message 26 marks
	 * playback started, 25 marks it stopped, and 2023 carries a local audio file path that is
	 * ready to play.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 26:
				blogAdapter.isplay = true;
				blogAdapter.notifyDataSetChanged();
				break;
			case 25:
				blogAdapter.isplay = false;
				blogAdapter.notifyDataSetChanged();

				// Arrives from soundCallBack after playback ends, so the wake lock and the headset
				// receiver are released here as well.
				stopPlayAudio();
				break;
			case 2023:
				String mAudioPath = (String) msg.obj;
				if (!StringUtil.stringEmpty(mAudioPath) && blogAdapter != null) {
					// The voice toggles when the same row is tapped again. For example, while row
					// 3 is playing, tapping row 3 stops it. Tapping row 5 stops row 3, plays row 5
					// and records 5 as selectLastIndex.
					if (blogAdapter.isplay && blogAdapter.selectLastIndex == blogAdapter.selectIndex) {
	                	if (blogAdapter.selectLastIndex == blogAdapter.selectIndex) {
		                	blogAdapter.isplay = false;
		                	stopPlayAudio();
						}
	                } else {
	                	stopPlayAudio();
	                	playAudio(mAudioPath);
	                	blogAdapter.isplay = true;
	                	blogAdapter.selectLastIndex = blogAdapter.selectIndex;
	                }
					blogAdapter.notifyDataSetChanged();
				}
			default:
				break;
			}
		}
	};
	
	/**
	 * Formats the last-updated label as month-day hour:minute, with no year or seconds.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myblog_layout);
		// Runs first because it sets paramsheight, which the keyboard layout listener uses in its
		// calculation.
		setHeadHeight();
		
		// getIntentValues must run before init, which calls equals on m_userid and uses userName,
		// so the userid extra is required. getNoUpLoadBlog also runs before init, so the adapter
		// starts out showing the unsent posts.
		getIntentValues();
		getNoUpLoadBlog();
		init(); //初始化
		//显示声音
		if (managerSound == null) {
			managerSound = new MessageSoundManager();
		}
        // Playback events go to soundCallBack, which turns them into handler messages 25 and 26.
        managerSound.m_messageSoundListener = soundCallBack;
        
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("yueliao.weiling.dynamic.details.action");
        intentFilter.addAction("yueliao.weiling.seng.blog.gift.action");
        intentFilter.addAction("yueliao.weiling.update.blog.info.action");
        intentFilter.addAction("yueliao.weiling.sendblog.action");
        intentFilter.addAction("yueliao.weiling.sendblog.success.action");
        intentFilter.addAction("yueliao.weiling.sendblog.fail.action");
        intentFilter.addAction("yueliao.weiling.stop.voice.action");
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myBroadcastReceiver, intentFilter);
        }
        
        
        // Shows the loading indicator. doAfterAscTask dismisses it with GetLoadingProgress(1).
        GetLoadingProgress(0);
        getBlogListAsynctask();
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * 获取传递参数
	 */
	private void getIntentValues() {
		m_userid = getIntent().getStringExtra("userid");
		userName = getIntent().getStringExtra("userName");
		isFromDetail = getIntent().getBooleanExtra("isFromDetail", false);
	}
	
	private void setHeadHeight() {
		// The status bar tint view is sized by hand to the status bar height, or to 0 when no
		// status bar is available.
		setRootViewFitsSystemWindows(false);
		getSystemBarTintManager().setStatusBarTintEnabled(false);
		View tintView = findViewById(R.id.statusBarTintView);
		ViewGroup.LayoutParams params = tintView.getLayoutParams();
		params.height = getSystemBarTintManager().isStatusBarAvailable() ? getStatusBarHeight(this) : 0;
		paramsheight=params.height;
		tintView.setLayoutParams(params);
		
	}
	
	/**初始化函数
	 *
	 */
	private void init() {
		// clickListener handles both header buttons: the left one finishes and the right one opens
		// the publishing screen.
		findViewById(R.id.leftButton).setOnClickListener(clickListener);
		findViewById(R.id.rightButton).setOnClickListener(clickListener);
		
		tv_title = (TextView) findViewById(R.id.img_blog_title);
		if (StringUtil.stringEmpty(userName)) {
			tv_title.setText("动态");
		} else {
			tv_title.setText(userName + "的动态");
		}
		
		plv_blog_list = (PullToRefreshListView) this.findViewById(R.id.plv_blog_list);
		mListView = plv_blog_list.getRefreshableView();
		plv_blog_list.setShowIndicator(false);
		plv_blog_list.setOnRefreshListener(listener2);
		plv_blog_list.setMode(PullToRefreshBase.Mode.BOTH);
		
		// Only the list owner keeps the publish button, and only the owner gets the adapter in
		// owner mode (true). Other users' lists hide the button.
		if (m_userid.equals(ApplicationBase.userLoginInfo.getUserid())) {
			blogAdapter = new BlogMyListAdapter(this, blogList, callBack, true);
		} else {
			findViewById(R.id.rightButton).setVisibility(View.GONE);
			blogAdapter = new BlogMyListAdapter(this, blogList, callBack, false);
		}
		mListView.setAdapter(blogAdapter);
		
		// Any change in scroll state hides an open comment box and closes the keyboard, so the
		// input never stays above the wrong row.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (layout_edit != null && layout_edit.getVisibility() == View.VISIBLE) {
					layout_edit.setVisibility(View.GONE);
					AppTool.openKeyBordInput(MyBlogActivity.this, m_edit, false); // 关闭输入框
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Clearing the cache color hint and the divider leaves row appearance to the adapter's
		// layouts.
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		
		initCircle();//必须放在blogAdapter加载后面
	}
	
	
	@SuppressLint({ "ClickableViewAccessibility", "InlinedApi" })
	private void initCircle() {

		layout_comment_total = (RelativeLayout) findViewById(R.id.layout_comment_total);
		layout_edit = (LinearLayout) findViewById(R.id.layout_dynamic_edit);
		m_edit = (EditText) findViewById(R.id.edit_dynamic);
		m_sendtv = (Button) findViewById(R.id.tv_dynamic);
		// The controller owns the comment input views and scrolls mListView. The adapter receives
		// the same controller so rows can open it for a comment.
		mCirclePublicCommentContral = new CirclePublicCommentContral(this, layout_edit, m_edit, m_sendtv);
		mCirclePublicCommentContral.setmListView(mListView);
		blogAdapter.setmCirclePublicCommentContral(mCirclePublicCommentContral);
		
		setViewTreeObserver();

	}
	
	/**
	 * Whenever layout changes, the root view height minus the status bar and the tint height is
	 * compared with the last stored value. For example, a root of 1920 with a 72 status bar and a
	 * 72 tint gives 1776. Only a change is stored, and only a change triggers
	 * handleListViewScroll, which avoids repeated scrolling on every layout pass.
	 */
	private void setViewTreeObserver() {
		ViewTreeObserver swipeRefreshLayoutVTO = plv_blog_list.getViewTreeObserver();
		swipeRefreshLayoutVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int statusBarH = getStatusBarHeight();//状态栏高度
				int screenH = layout_comment_total.getRootView().getHeight();
				int keyH = screenH - statusBarH-paramsheight;
					if (keyH != mKeyBoardH) {
						//两次高度不一致，记录新高度并重新处理列表滚动
						mKeyBoardH = keyH;
						mScreenHeight = screenH;
						// The input bar height is re-measured whenever the stored value changes,
						// because the bar may have been shown or hidden since the last pass.
						mEditTextBodyHeight = layout_edit.getHeight();
						AppLogs.PrintAiliaoLog("=====mKeyBoardH==="+mKeyBoardH+"  mScreenHeight=="+mScreenHeight+"   heightDifference==");
						if (mCirclePublicCommentContral != null) {
							mCirclePublicCommentContral.handleListViewScroll();
						}
					}
			}
		});
 
	}
	
	/**
	 * Compares the visible window frame with the root view height. A visible share above 80%
	 * counts as keyboard hidden. For example, 1500 visible out of 1920 gives 0.78, so the keyboard
	 * is reported visible with height 420. The listener is only called when that height differs
	 * from mKeyBoardH.
	 */
	private void observeSoftKeyboard(final Activity activity,
			final OnSoftKeyboardChangeListener listener) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						Rect r = new Rect();
						decorView.getWindowVisibleDisplayFrame(r);
						// 获取当前根视图在屏幕上显示的大小
						int height = r.bottom - r.top;
						mScreenHeight = plv_blog_list
								.getRootView().getHeight();
						int keyboardHeight =  mScreenHeight-height;
						if (mKeyBoardH != keyboardHeight) {
							// 可见区域超过屏幕的80%时认为软键盘已收起
							boolean hide = ((double) height / mScreenHeight > 0.8);
							listener.onSoftKeyBoardChange(keyboardHeight,
									!hide);
							mKeyBoardH = keyboardHeight;
							mEditTextBodyHeight = layout_edit.getHeight();
							
							AppLogs.PrintAiliaoLog("====mKeyBoardH=="+mKeyBoardH+"   mEditTextBodyHeight=="+mEditTextBodyHeight);
							if (mCirclePublicCommentContral != null) {
								mCirclePublicCommentContral.handleListViewScroll();
							}
						}
					}
				});
	}
	
	/**
	 * 获取statusBar高度
	 * 
	 * @return
	 */
	public int getStatusBarHeight() {
		// Looks up the platform's status bar dimension by name and returns 0 when that resource
		// cannot be found.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public int getEditTextBodyHeight() {
		return mEditTextBodyHeight;
	}
	
	/**
	 * Callback for observeSoftKeyboard. It receives the keyboard height and whether the keyboard
	 * is shown.
	 */
	public interface OnSoftKeyboardChangeListener {
		void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
	}

	 /**
     * 把没有发送成功的动态集合
     */
	private void getNoUpLoadBlog(){
		// Each post id from TaskBlogDao becomes one BlogEntity built from its TaskDao rows. A
		// sound task sets the voice, and each image task adds a picture whose large and thumbnail
		// paths are both the local file. An image flagged as first goes to the front. Ids with no
		// tasks are skipped. Both DAOs are opened for the user id stored in shared preferences.
		TaskBlogDao blogDao = TaskBlogDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
		TaskDao  taskDao = TaskDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
		BlogEntity blogEntity ;
		
		List<String> blogEntitys = blogDao.getAllTaskByType();
		for (int i = 0; i < blogEntitys.size(); i++) {
			 
			List<TaskEntity> taskEntities = taskDao.getAllTaskByType(blogEntitys.get(i));
			if(taskEntities != null && taskEntities.size()>0){
				blogEntity = new BlogEntity();
				for (int j = 0; j < taskEntities.size(); j++) {
					TaskEntity entity =	taskEntities.get(j);
					if (entity.getIsSoundTask() ==1) {
						blogEntity.setSound(entity.getTaskUploadPath());
						blogEntity.setSoundtime(entity.getSoundTime());
					}else{
						if (entity.getIsFirstBlog() == 1) {
							BlogImageEntity blogImageEntity = new BlogImageEntity("", entity.getTaskUploadPath(),entity.getTaskUploadPath());
							blogEntity.getPictures().add(0, blogImageEntity);
						}else{
							BlogImageEntity blogImageEntity = new BlogImageEntity("", entity.getTaskUploadPath(),entity.getTaskUploadPath());
							blogEntity.getPictures().add(blogImageEntity);
						}
					}
					if (entity.getTaskUploadCount() == 20) {
					}
					 
				}
				blogEntity.setId(blogEntitys.get(i));
				// State 2 makes the row show the failed-upload state with its retry action. The
				// author fields come from the logged-in user, and the counters start at "0".
				blogEntity.setIsUploadSuccess(2);
				blogEntity.setUserid(ApplicationBase.userInfo.getUserid());
				blogEntity.setAge(ApplicationBase.userInfo.getAge());
				blogEntity.setAvatar(ApplicationBase.userInfo.getAvatar());
				blogEntity.setNickname(ApplicationBase.userInfo.getNickname());
				blogEntity.setAvatar_verify(ApplicationBase.userInfo.getAvatar_verify());
				blogEntity.setVip_level(ApplicationBase.userInfo.getVip_level());
				blogEntity.setGender(ApplicationBase.userInfo.getGender());
				blogEntity.setGifts("0");
				blogEntity.setComments("0");
				blogEntity.setHot("0");
				blogEntity.setMember_list(null);
				blogFailList.add(blogEntity);
			}
		}
		if (blogFailList != null) {
			// Unsent posts go in before any server page, so they stay above the fetched posts.
			blogList.addAll(blogFailList);
		}
	}
	
	/**
     * 把新发布的动态加到列表顶部
     */
	private void getOneUpLoadBlog(String taskId){
		// Builds the post the same way as getNoUpLoadBlog but for one task id. It gives state 1
		// and inserts only into blogList at the top, not into blogFailList. A task id with no task
		// rows adds nothing.
		TaskDao  taskDao = TaskDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
		BlogEntity blogEntity ;
		List<TaskEntity> taskEntities = taskDao.getAllTaskByType(taskId);
		if(taskEntities != null && taskEntities.size()>0){
			blogEntity = new BlogEntity();
			for (int j = 0; j < taskEntities.size(); j++) {
				TaskEntity entity =	taskEntities.get(j);
				if (entity.getIsSoundTask() ==1) {
					blogEntity.setSound(entity.getTaskUploadPath());
					blogEntity.setSoundtime(entity.getSoundTime());
				}else{
					if (entity.getIsFirstBlog() == 1) {
						BlogImageEntity blogImageEntity = new BlogImageEntity("", entity.getTaskUploadPath(),entity.getTaskUploadPath());
						blogEntity.getPictures().add(0, blogImageEntity);
					}else{
						BlogImageEntity blogImageEntity = new BlogImageEntity("", entity.getTaskUploadPath(),entity.getTaskUploadPath());
						blogEntity.getPictures().add(blogImageEntity);
					}
				}
				if (entity.getTaskUploadCount() == 20) {
				}
				 
			}
			blogEntity.setId(taskId);
			blogEntity.setIsUploadSuccess(1);
			blogEntity.setUserid(ApplicationBase.userInfo.getUserid());
			blogEntity.setAge(ApplicationBase.userInfo.getAge());
			blogEntity.setAvatar(ApplicationBase.userInfo.getAvatar());
			blogEntity.setNickname(ApplicationBase.userInfo.getNickname());
			blogEntity.setAvatar_verify(ApplicationBase.userInfo.getAvatar_verify());
			blogEntity.setVip_level(ApplicationBase.userInfo.getVip_level());
			blogEntity.setGender(ApplicationBase.userInfo.getGender());
			blogEntity.setGifts("0");
			blogEntity.setComments("0");
			blogEntity.setHot("0");
			blogEntity.setMember_list(null);
			if (blogList != null) {
				blogList.add(0, blogEntity);
			}
		}
	}
	/**
	 * 获取动态列表
	 */
	private void getBlogListAsynctask() {
		// All six arguments are sent as strings. The result arrives in doAfterAscTask with task id
		// ASYNCTASK_TYPE_GET_BLOG_LIST_STRING.
		new GetBlogListAsynctask(this).execute(m_userid,type,gender, String.valueOf(m_offset), String.valueOf(limit), lastReqTime);
	}
	
	/**
	 * 删除朋友圈动态
	 */
	private void deleteBlogAsynctask(String blogID) {
		new DeleteBlogAsynctask(this).execute(blogID);
	}

	/**
	 * 播放动态语音，本地没有缓存时先下载
	 */
	public void DownMusic(BlogEntity blogEntity, Handler handler) {
		// When a local copy for this post id is already recorded, message 2023 is sent at once
		// through the given handler. Otherwise the file is downloaded first, and that path always
		// reports through mHandler.
		String playPath = AppData.get_dynamic_AudioPath(blogEntity.getId());
		if (!StringUtil.stringEmpty(playPath)) {
			Message msg = Message.obtain();
			msg.what = 2023;
			msg.obj = playPath;
			handler.sendMessage(msg);
		} else {
			getAudioFile(blogEntity);
		}
	}

	/**
	 * 下载动态语音文件，成功后通知播放
	 */
	private void getAudioFile(final BlogEntity blogEntity) {
		// A post without a sound URL does nothing, so the tap leaves the playback state unchanged.
		if (!StringUtil.stringEmpty(blogEntity.getSound())) {
			RequestParams params = new RequestParams(blogEntity.getSound());
			HttpNet.setXutilsParmes(params);
			String fileName = MediaManager.getFileNameNotExt(blogEntity.getSound());
			// The file is saved under AUDIO_PATH, named after the URL's file name without its
			// extension.
			String audioPath = FileManager.AUDIO_PATH + "/" + fileName;
			params.setSaveFilePath(audioPath);
			x.http().get(params, new org.xutils.common.Callback.CommonCallback<File>() {
				@Override
				public void onSuccess(File file) {
					if (file != null) {
						String path = file.getPath();
						if (StringUtil.stringNotEmpty(path)) {
							// Recording the path under the post id lets later taps on this post
							// skip the download.
							AppData.set_dynamic_AudioPath(blogEntity.getId(), path);
							Message msg = Message.obtain();
							msg.what = 2023;
							msg.obj = path;
							mHandler.sendMessage(msg);
						}
					}
				}

				@Override
				public void onError(Throwable throwable, boolean b) {
					HttpNet.setXutilsErrorHttpcode(throwable);
				}

				@Override
				public void onCancelled(org.xutils.common.Callback.CancelledException e) {

				}

				@Override
				public void onFinished() {

				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the registration in onCreate. The field is then set to null.
		if(myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);	
		}
		myBroadcastReceiver = null;
		// Cancelling the pending comment and detail requests stops their callbacks from touching
		// this list after it is destroyed.
		if (m_netCallBack != null) {
			m_netCallBack.cancel();
			m_netCallBack = null;
		}
		if (cancelable_detail != null) {
			cancelable_detail.cancel();
			cancelable_detail = null;
		}
		// Playback must stop while managerSound is still set, because stopPlayAudio does nothing
		// when it is null.
		stopPlayAudio();
		if (managerSound != null) {
			managerSound = null;
		}
		MyWakeLockManager.getInstance().releaseProximityWakeLock();//传感器管理
		MyWakeLockManager.getInstance().setDistanceListener(null);//传感器管理
		unRegisterHearset();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 *点击事件响应
	 *
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int _Token = view.getId();
			switch ( _Token )
			{
				case R.id.leftButton:
					finish();
					break;
				case R.id.rightButton:
					// The value 0 is passed as the tempindex extra to the publishing screen.
					Intent intent = new Intent(MyBlogActivity.this, Dynamic_Multipic_Activity.class);
					intent.putExtra("tempindex", 0);
					startActivity(intent);
					break;
			}
		}
	};

	PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
		}
	};

	/**
	 * Pull-down resets m_offset to 0 so the result replaces the list. Pull-up keeps the current
	 * offset, so the next page is appended.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> listener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			m_offset = 0;
			getBlogListAsynctask(); 
		}
		
		@Override
		public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView) {
			getBlogListAsynctask();
		}
	};

	/**
	 * 
	 * 描述：停止播放语音
	 * 
	 */
	public void stopPlayAudio() {
		// Stops playback, releases the proximity wake lock and drops the headset receiver. It does
		// nothing when managerSound is null.
		if (managerSound != null) {
			managerSound.stopSoundByInternal();
			managerSound.setPlayModel(true);
			MyWakeLockManager.getInstance().releaseProximityWakeLock();//传感器管理
			unRegisterHearset();
		}
	}

	/**
	 * 
	 * 描述：播放语音
	 * 
	 * @param mAudioPath
	 */
	public void playAudio(String mAudioPath) {
		// Playback starts through the earpiece. The proximity sensor then switches output: near
		// uses the earpiece, and far uses the speaker unless a headset is plugged in.
		if (managerSound != null) {
			managerSound.setPlayModel(true);
			managerSound.m_messageSoundListener = soundCallBack;
			managerSound.playSoundByInternal(mAudioPath);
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
			setSpeakOn(false);
			MyWakeLockManager.getInstance().acquireProximityWakeLock(); //传感器管理
			registerHeadsetPlugReceiver();
			checkSHowPlayToast();
		}
	}
	
	/**
	 * 删除动态对话框
	 * */
	private void showDel(final String delid){
		// Only the OK choice sends the delete request. Cancel or dismissing the dialog leaves the
		// post in place.
		CustomizeDialogs customizeDialogs = new CustomizeDialogs(this);
		customizeDialogs.setTitle("温馨提示");
		customizeDialogs.setMessage("确定删除吗？");
		customizeDialogs.setCancelable(true);
		customizeDialogs.setButtonText("确定","取消",null);
		customizeDialogs.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
			@Override
			public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
				if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
					// 删除操作
					deleteBlogAsynctask(delid);
				}
			}
		});
		customizeDialogs.show();
	}

	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> data) {
	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> data) {

	}

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		switch (taskID) {
		case ASYNCTASK_TYPE_GET_BLOG_LIST_STRING:
			// Task results are only delivered through this method, and the loading dialog is
			// dismissed for every page result, including an empty one.
			String sResult = (String) data.get("resultStr");
			GetLoadingProgress(1);//取消加载框
			if (!StringUtil.stringEmpty(sResult)) {
				BlogListBiz biz = new BlogListBiz();
				List<BlogEntity> entities = biz.parseBlogList(sResult);
				// With offset 0, for example, 20 entries clear the list, add back the unsent
				// posts, add the 20 entries and set the offset to 20. An empty first page leaves
				// the list as it was and allows only pull-down.
				if (m_offset == 0) {
					if (entities != null) {
						int size = entities.size();
						if (size > 0) {
							blogList.clear();
							blogList.addAll(blogFailList);
							blogList.addAll(entities);
							plv_blog_list.setMode(PullToRefreshBase.Mode.BOTH);
							m_offset += limit;
						} else if (plv_blog_list != null){
							plv_blog_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						// The raw response is cached under "blogList" whenever the first page
						// parses, even when it is empty.
						AppData.setStringData("blogList", sResult);
					}
				} else {
					// Later pages are appended. For example, 5 entries at offset 20 raise the
					// offset to 40. An empty page ends loading and turns off pull-up.
					if (entities != null) {
						int size = entities.size();
						if (size > 0) {
							blogList.addAll(entities);
							m_offset += limit;
						} else if (plv_blog_list != null) {
							PullToRefreshListView.suc = 2;
							plv_blog_list.onRefreshComplete();
							plv_blog_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}
				blogAdapter.notifyDataSetChanged();
				PullToRefreshListView.suc = 2;
			} else {
				// An empty response string sets the refresh state to 1, while a parsed response
				// sets it to 2. The refresh label and the complete call run in both cases.
				PullToRefreshListView.suc = 1;
			}
			setListViewLastUpdateTime();
			plv_blog_list.onRefreshComplete();
			break;
			
		case ASYNCTASK_TYPE_DELETE_BLOG_STRING:
			// Removes the object saved by event 104, so the local list changes only after the
			// server call returns.
			blogList.remove(deleteBlog);
			blogAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {
	}
	
	private void setListViewLastUpdateTime() {
		// Stamps the refresh header with the current time using mDateFormat.
		String end = formatDateTime(System.currentTimeMillis());
		plv_blog_list.getLoadingLayoutProxy().setLastUpdatedLabel(end);

	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	
	/**
	 * Parses the comment count, adds or subtracts one and stores it back as a string. For example,
	 * "4" becomes "5" when a comment is added.
	 */
	public void updateItemCommentNums(BlogEntity item,boolean isAddComment){
		if(item!=null){
			int nums =  StringUtil.StringToInt(item.getComments());
			if(isAddComment){
				nums++;
			}else{
				nums--;
			}
			item.setComments(nums+"");
		}
	}
	
	/**
	 * 发送评论-- 圈子
	 * @param circlePosition
	 * @param type 0 直接评论动态   1 回复某人
	 * @param replyUser 被回复人
	 */
	private void sendComment(final BlogEntity item,final int circlePosition, final int type, final UserInfo user, final UserInfo replyUser){
		// The text is read from the controller. Empty input returns before any request is sent, so
		// the count and the list stay as they were.
		String input = null;
		if (mCirclePublicCommentContral != null) {
			input = mCirclePublicCommentContral.getEditTextString();
		}
		if (!StringUtil.stringNotEmpty(input)) {
			return;
		}
		
		RequestParams params = new RequestParams("http://blog.host.example/comment_publish.php");// 添加评论
		HttpNet.setXutilsParmes(params);
		params.addBodyParameter("blog_id", item.getId());
		params.addBodyParameter("content", input);
		// A reply target id is sent only for type 1 with a non-null reply user. Otherwise an empty
		// string is sent.
		params.addBodyParameter("replyto_userid", (type==1&&replyUser!=null)?replyUser.getUserid():"");
		
		m_netCallBack = x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String json) {
				if (StringUtil.stringNotEmpty(json)) {
					JSONObject jsonobj = OperateJson.ReadJsonString(json, false);
					int errno = OperateJson.getInt(jsonobj, "errno", -1);
					String bString = OperateJson.getString(jsonobj, "content");
					// errno 0 means success. The count goes up first, and then update2AddComment
					// builds the row from the text still in the input box and clears the box. Any
					// other errno shows a toast with the server's content message when there is
					// one.
					if (errno == 0) {
						String idString = OperateJson.getString(jsonobj, "comment_id");
						String time = OperateJson.getString(jsonobj, "dateline");
						updateItemCommentNums(item, true);
						update2AddComment(circlePosition, type, user, replyUser, idString, time);
					} else {
						if (StringUtil.stringNotEmpty(bString)) {
							GetToast(true).SetShowLocationOnButtom(true);
							GetToast(true).SetShowText("发送失败:("+bString+")").Show(3);
						} else {
							GetToast(true).SetShowLocationOnButtom(true);
							GetToast(true).SetShowText("发送失败(2)").Show(3);
						}
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// A network failure shows a toast and leaves the input text in place, so the user
				// can send it again.
				HttpNet.setXutilsErrorHttpcode(throwable);
				GetToast(true).SetShowLocationOnButtom(true);
				GetToast(true).SetShowText("发送失败(1)").Show(3);
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});

	}


	@Override
	public void update2AddFavorite(int circlePosition) {
		
	}

	@Override
	public void update2DeleteFavort(int circlePosition, String favortId) {
	}

	@Override
	public void update2AddComment(int circlePosition, int type, UserInfo user,
			UserInfo replyUser, String idString, String time) {
		// The content is read again from the input box, so this must run before clearEditText.
		// Type 0 is a plain comment, and type 1 also records the user being replied to.
		CommentsInfo newItem = null;
		String content = "";
		if (mCirclePublicCommentContral != null) {
			content = mCirclePublicCommentContral.getEditTextString();
		}
		if (type == 0) {
			newItem = new CommentsInfo();
			newItem.setContent(content);
			newItem.setUserid(user.getUserid());
			newItem.setNickname(user.getNickname());
			newItem.setDateline(time);
			newItem.setId(idString);
		} else if (type == 1) {
			newItem = new CommentsInfo();
			newItem.setContent(content);
			newItem.setUserid(user.getUserid());
			newItem.setReplyto_userid(replyUser.getUserid());
			newItem.setNickname(user.getNickname());
			newItem.setReplyto_nickname(replyUser.getNickname());
			newItem.setDateline(time);
			newItem.setId(idString);
		}

		// The new comment goes to the top of that post's comment list, but only when the list
		// exists. Otherwise only the count changes.
		if ((blogList.get(circlePosition) != null)
				&& (blogList.get(circlePosition).getComment_list() != null)) {
			blogList.get(circlePosition).getComment_list().add(0, newItem);
		}
		if (blogAdapter != null) {
			blogAdapter.notifyDataSetChanged();
		}
		if (mCirclePublicCommentContral != null) {
			mCirclePublicCommentContral.clearEditText();
		}
	}

	@Override
	public void update2DeleteComment(String blogId, String cId) {
		// Finds the post by id and removes the first comment whose id matches. The count goes down
		// once the post matches, whether or not a comment was removed. Posts with a null id are
		// skipped.
		for (int i = 0; i < blogList.size(); i++) {
			BlogEntity entity = blogList.get(i);
			if (entity == null || entity.getId() == null) {
				continue;
			}
			if (entity.getId().equals(blogId)) {
				List<CommentsInfo> items = entity.getComment_list();
				if (items != null && items.size() > 0) {
					for (int j = 0; j < items.size(); j++) {
						if (cId.equals(items.get(j).id)) {
							blogList.get(i).getComment_list().remove(j);
							break;
						}
					}
				}
				updateItemCommentNums(entity, false);
				if (blogAdapter != null) {
					blogAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	
	/**
	 * Puts a comment received by broadcast at the top of the matching post's list, raises its
	 * count, and stops at the first post with that id.
	 */
	public void addCommentToList(CommentsInfo info) {
		for (int i = 0; i < blogList.size(); i++) {
			BlogEntity entity = blogList.get(i);
			if (entity == null || entity.getId() == null) {
				continue;
			}
			if (entity.getId().equals(info.getBlog_id())) {
				blogList.get(i).getComment_list().add(0, info);
				updateItemCommentNums(entity, true);
				if (blogAdapter != null) {
					blogAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	
	/**
	 * Requests one post's current data with cacheMaxAge 0, so no cached response is used. Only
	 * errno 0 changes the list. Errors are only passed to HttpNet.
	 */
	private void getDetailData(String blogId, final int postionId) {
		RequestParams params = new RequestParams("http://blog.host.example/blog_detail.php");
		HttpNet.setXutilsParmes(params);
		params.addBodyParameter("blog_id", blogId);
        params.setCacheMaxAge(0);
        
	    cancelable_detail = x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
	         @Override
	        public void onSuccess(String json) {
	            if (StringUtil.stringNotEmpty(json)) {
	            	JSONObject jsonobj = OperateJson.ReadJsonString(json, false);
	            	if(jsonobj != null) {
	                    int errno = jsonobj.optInt("errno");
	                    if(errno == 0) {
	                    	parseDetailInfo(json, postionId);
	                    }
	                }
	            }
	        }

	        @Override
	        public void onError(Throwable throwable, boolean b) {
	        	HttpNet.setXutilsErrorHttpcode(throwable);
	        }

	        @Override
	        public void onCancelled(org.xutils.common.Callback.CancelledException e) {

	        }

	        @Override
	        public void onFinished() {

	        }
	    });
		
	}
	
	/**
	 * Parses the whole response as a BlogEntity and replaces the row at the saved index, which
	 * assumes the list has not shifted since the gift tap.
	 */
	private void parseDetailInfo(String json, int postion) {
		if (json != null) {
			BlogEntity entity = (BlogEntity) Globals.gson.fromJson(json,
					new TypeToken<BlogEntity>() {}.getType());
			if (entity != null) {
				blogList.set(postion, entity);
				blogAdapter.notifyDataSetChanged();
			}
		}
	}
	
    /**
     * 广播接收者，用于在此界面接收状态改变广播
     * @ClassName: MyBroadcastReceiver
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            
            // Detail broadcasts carry an event_tag: 2 adds a comment, 3 deletes one, and 1 only
            // reads the count extra.
            if("yueliao.weiling.dynamic.details.action".equals(intent.getAction())) {
                int model = intent.getIntExtra("event_tag", -1);
                switch (model) {
                    case 1:{ //修改数量
                        String nums = intent.getStringExtra("dynamic_nums");
                        if(StringUtil.stringNotEmpty(nums)){
                        }
                        break;
                    }
                    case 2:{ //新增评论 
                    	CommentsInfo cInfo = (CommentsInfo) intent
								.getSerializableExtra("blog_info");
                    	if (cInfo != null) {
							addCommentToList(cInfo);
						}
                    	break;
                    }
                    case 3:{ //删除评论 
                    	CommentsInfo cInfo = (CommentsInfo) intent
								.getSerializableExtra("blog_info");
                    	if (cInfo != null) {
							update2DeleteComment(cInfo.getBlog_id(), cInfo.getId());
						}
                    	break;
                    }
                }
            } else if(intent.getAction().equals("yueliao.weiling.seng.blog.gift.action")) {
                // Runs after a gift is sent. It needs the row saved by event 101, and otherwise it
                // does nothing.
                if (m_position != -1 && m_blogEntity != null) {
                	getDetailData(m_blogEntity.getId(), m_position);
                }
            } else if (intent.getAction().equals("yueliao.weiling.sendblog.action")) {//新发表的动态
				// A new local post id puts the pending post at the top of the list.
				String blogTaskId = intent.getStringExtra("blogid");
				AppLogs.PrintAiliaoLog("=====新发布taskId====="+blogTaskId);
				if(StringUtil.stringNotEmpty(blogTaskId)){//如果不是null
					getOneUpLoadBlog(blogTaskId);
					if(blogAdapter != null){
						blogAdapter.notifyDataSetChanged();
					}
				}
			} else if (intent.getAction().equals("yueliao.weiling.sendblog.fail.action")) {//动态发布失败
				// Marks the matching row state 2 so it shows the failed state and the retry
				// action. Only the first row with that id changes.
				String taskId = intent.getStringExtra("blogid");
				AppLogs.PrintAiliaoLog("=====失败taskId====="+taskId);
				if(StringUtil.stringNotEmpty(taskId)){//如果不是null
					if (blogList != null) {
						for (int i = 0; i < blogList.size(); i++) {
							BlogEntity entity = blogList.get(i);
							AppLogs.PrintAiliaoLog("=====失败 entity.getId()====="+entity.getId());
							if(entity != null && entity.getId().equals(taskId)){
								entity.setIsUploadSuccess(2);//设置成失败,按钮显示失败
								if(blogAdapter != null){
									blogAdapter.notifyDataSetChanged();
								}
								break;
							}
						}
					}
				}
			} else if (intent.getAction().equals("yueliao.weiling.sendblog.success.action")) {
				
				// The server's version replaces the local entry, and the local id is removed from
				// blogFailList so later first-page reloads do not add it again. The thread pauses
				// for one second before the adapter is refreshed.
				String taskId = intent.getStringExtra("taskId");
				AppLogs.PrintAiliaoLog("====成功动态本地id===="+taskId);
				if(StringUtil.stringNotEmpty(taskId)){//如果不是空的
					BlogEntity blogEntity = (BlogEntity)intent.getSerializableExtra("blogEntity");
					if (blogEntity != null) {
						for (int i = 0; i < blogList.size(); i++) {
							if (blogList.get(i).getId().equals(taskId)) {//替换成功返回的值
								blogList.set(i, blogEntity);
								break;
							}
						}
						for (int i = 0; i < blogFailList.size(); i++) {
							if (blogFailList.get(i).getId().equals(taskId)) {
								blogFailList.remove(blogFailList.get(i));
								break;
							}
						}
						SystemClock.sleep(1000);
						if(blogAdapter != null){
							blogAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if (intent.getAction().equals("yueliao.weiling.update.blog.info.action")) {
				if(blogAdapter != null){
					blogAdapter.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals("yueliao.weiling.stop.voice.action")) {
				// Another screen can ask for the voice to stop. stopVoice does nothing when
				// nothing is playing.
				stopVoice();
			}
        }
    }
    
    /**
     * Clears the adapter's playing flag, refreshes the rows and then stops the audio. The call is
     * skipped when isplay is already false.
     */
    public void	stopVoice(){
		if(blogAdapter.isplay){
			blogAdapter.isplay = false;
			blogAdapter.notifyDataSetChanged();
			stopPlayAudio();
		}
	}
    
    /**
     * Turns playback events into handler messages. EventTag -1 or 2 releases the wake lock and the
     * headset receiver and sends 25. EventTag 1 sends 26. Other tags and the timer and record
     * events are ignored.
     */
    private MessageSoundManager.iMessageSoundCallBack soundCallBack = new MessageSoundManager.iMessageSoundCallBack() {

		@Override
		public void TrackTimerChange(MessageSoundManager.MessageSoundTrack track, long TimerMS,
				float leftMS) {
		}

		@Override
		public void TrackEventActivated(MessageSoundManager.MessageSoundTrack track, int EventTag) {
			if (EventTag == -1 || EventTag == 2) {
				MyWakeLockManager.getInstance().releaseProximityWakeLock(); //传感器管理
				unRegisterHearset();
				Message msg = new Message();
				msg.what = 25;
				msg.arg1 = EventTag;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			} else if (EventTag == 1) {
				Message msg = new Message();
				msg.what = 26;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void RecordTimerChange(MessageSoundManager.MessageSoundRecord record, long TimerMS,
				float leftMS) {

		}

		@Override
		public void RecordEventActivated(MessageSoundManager.MessageSoundRecord record,
				boolean Successed) {

		}
	};

}
