/*
 * Runs as a sticky background service that reacts to app-wide broadcasts. It tracks whether the
 * app is in the foreground, drives location fixes and uploads, refreshes user, settings, wallet
 * and recommendation data after web login, and shows the upgrade and daily-reward screens. Its
 * largest job is publishing queued posts: the tasks of one post (images and an optional sound) are
 * uploaded one file at a time, and then a single publish request is posted. Progress moves between
 * worker threads, xUtils callbacks and myHandler messages 3 and 4, all sharing taskList, blogList
 * and the isCanPublich gate.
 */
package com.obdario.model.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obdario.chat.activity.NewChatActivity;
import com.obdario.common.activity.DailyLoginRewardActivity;
import com.obdario.common.activity.UserUpgradeActivity;
import com.obdario.common.activity.VersionUpgradeActivity;
import com.obdario.common.receiver.PushMessageReceiver;
import com.obdario.common.service.BaseTaskIntentService;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.NotifyUtil;
import com.obdario.common.util.StringUtil;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.dialogs.CustomizeDialogs;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.init.MyContentHandler;
import com.obdario.control.reciver.ReceiverBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.tools.MediaManagerBase;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.Size;
import com.obdario.control.util.SystemEnum;
import com.obdario.dynamic.dao.TaskBlogDao;
import com.obdario.dynamic.dao.TaskDao;
import com.obdario.dynamic.entity.BlogEntity;
import com.obdario.dynamic.entity.BlogImageEntity;
import com.obdario.dynamic.entity.TaskEntity;
import com.obdario.match.activity.BoySearchingActivity;
import com.obdario.match.view.CustomizecSimpleLoadingProgress;
import com.obdario.model.constant.UserConstant;
import com.obdario.model.database.DB_UserSet;
import com.obdario.model.entity.RecommendList;
import com.obdario.model.entity.UserSet;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.net.FileDownloader;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.NetState;
import com.obdario.model.net.entry.SetHelper;
import com.obdario.model.net.entry.UserLoginHelper;
import com.obdario.model.net.json.OperateJson;
import com.obdario.more.asynctask.GetWalletDataAsynctask;
import com.obdario.more.util.NewPointUtil;
import com.obdario.more.util.ShareUtils;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.biz.UserLoginBiz;
import com.obdario.user.model.UserInfo;
import com.obdario.user.model.UserLoginInfo;
import com.obdario.view.ViewConfig;
import com.obdario.view.activity.NewRecommendations;
import com.weihua.interfaces.WeihuaInterface;
import com.weihua.tools.SharePreferenceHelp;
import com.calmevik.sip.SipManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IICallService extends Service {
	/**
	 * Notification id shared by showNotice and clearNotice, so a later cancel removes the same
	 * notice that was posted.
	 */
	private static final int noticeId = 20150528;
	

	public static boolean IsSendServer = false;
	AppServerReceiver appServerReceive = null;


	/**
	 * Set to 1 when the foreground broadcast arrives and to 0 when the background broadcast
	 * arrives. Because it is static, other classes can read it without a reference to the service.
	 */
	public static int iffront = 0;

	public CustomizecSimpleLoadingProgress customizecSimpleLoadingProgress = null;
	
	TaskDao dbDao = null;
	TaskBlogDao blogDao = null;
	/**
	 * Gate for every publishing step. It is cleared when a file upload fails with a code outside
	 * 200–399, when an upload reply has no errno, or when the network is lost. It is set again by
	 * event tags 9 and 10 and when the network returns.
	 */
	private boolean isCanPublich = true;											// 是否可以发布动态
	
	/**
	 * Holds the tasks of the single post being uploaded. LoopUpFile walks it in order, and
	 * publicDynamic sends it once every path starts with "http".
	 */
	private ArrayList<TaskEntity> taskList			= new ArrayList<TaskEntity>();	// 待上传的图片，语音任务
	/**
	 * Maps a post's task type to true while it waits to be picked, and to false once LoopBlogList
	 * has handed it to the uploader. An entry is removed when its post publishes or when its
	 * retries run out.
	 */
	private HashMap<String, Boolean> blogList		=new HashMap<String, Boolean>();// 待发布的动态及其是否可发布
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver is created and registered here and unregistered in DestroyInfo. Every
		// action added below is dispatched in AppServerReceiver.onReceive.
		appServerReceive = new AppServerReceiver();
		IntentFilter intfilter = new IntentFilter();
		intfilter.addAction("yueliao.weiling.start.backgroud.on.action");
		intfilter.addAction("yueliao.weiling.start.backgroud.off.action");
		intfilter.addAction("yueliao.weiling.check.uploadlocation.action");
		intfilter.addAction("yueliao.weiling.make.call.action");
		intfilter.addAction("yueliao.weiling.login.web.success.action");
		intfilter.addAction("yueliao.weiling.login.web.action");
		intfilter.addAction("yueliao.weiling.net.change.action");
		intfilter.addAction("yueliao.weiling.IICallService.nofince");
		intfilter.addAction("yueliao.weiling.get.newcommend.action");
		BoardCastManager.getNewRecommendBoardCast();

		registerReceiver(appServerReceive, intfilter);
		
		// Starts location at service creation, so the first fix can be uploaded as soon as a user
		// is logged in and the app is in the foreground.
		initLocation();
		
		// Loads the stored login and profile into ApplicationBase only when a "userid" preference
		// is present, so the statics stay unset before the first login.
		getUserInfo();
	}

	
	/**
	 * Runs on the thread that built the service. Messages 2022–2024 drive the upgrade dialog
	 * through the download started in showDialUpdate. Message 3 moves on to the next queued post
	 * after a publish succeeds, and 4 continues file uploads after one file succeeds.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 carries the download percentage, shown in the existing progress dialog.
			case 2022:
				dialogs.setMessage("已下载 " + msg.arg1 + "%...");
				break;
			// The finished APK path arrives in obj. It is kept in m_strFileApk so the OK button
			// can start the package installer with that file.
			case 2023:
				dialogs.dismiss();
				m_strFileApk = (String) msg.obj;
				dialogs = new CustomizeDialogs(IICallService.this);
				dialogs.getWindow().setType(2003);
				dialogs.setTitle("安装聊吧");
				dialogs.setMessage("确定要安装最新版本的聊吧?");
				dialogs.setButtonProperty(SystemEnum.DialogType.ok_cancel,
						new CustomizeDialogs.IDialogsCallBack() {

							@Override
							public void EventActivated(
									SystemEnum.DialogPick pickType,
									CustomizeDialogs sender, Object Tag1,
									Object Tag2) {
								if (pickType.equals(SystemEnum.DialogPick.ok)) {
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction("android.intent.action.VIEW");
									File apk = new File(m_strFileApk);
									intent.setDataAndType(
											Uri.fromFile(apk),
											"application/vnd.android.package-archive");
									startActivity(intent);

								}

							}
						});

				dialogs.show();
				break;
			// The download failed: the progress dialog is closed and a toast is shown instead.
			case 2024:
				dialogs.dismiss();
				MyToastUtil.getInstance().showToastOnButtom(
						"升级文件下载失败,请确保网络连接正常");
				break;
			case 2:
				// 获取所有该类型的任务
				String blogTaskId = (String) msg.obj;
				// Re-reads this post's tasks from the database and publishes only if every stored
				// upload path already starts with "http". One local path still present is enough
				// to skip publishing.
				List<TaskEntity> taskEntitys = dbDao.getAllTaskByType(blogTaskId);
				boolean isUploadAll = true;
				for (int i = 0; i < taskEntitys.size(); i++) {
					if(!taskEntitys.get(i).getTaskUploadPath().startsWith("http")){
						isUploadAll = false;
						break;
					}
				}
				if(isUploadAll){
					publicDynamic(taskEntitys);
				}
				break;
			// Sent after a publish succeeds. The finished post's tasks are dropped, then
			// rePublicDynamic with no intent takes the next pending post from blogList or from
			// blogDao.
			case 3:
				AppLogs.PrintAiliaoLog("=======重发的递归======");
				if(taskList != null)
					taskList.clear();
				rePublicDynamic(null,1);
				break;
			// Sent after one file uploads. Index 1 makes LoopUpFile apply the 30-minute and
			// retry-count limits before uploading the next file.
			case 4:
				LoopUpFile(1);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * START_STICKY asks the system to recreate the service after it is killed. No work is done per
	 * start command, because all triggers come through broadcasts.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/**
	 * Unregisters the receiver first, then immediately starts the service again. A destroy
	 * therefore never leaves the app without this service.
	 */
	public void onDestroy() {
		DestroyInfo();
		restartService();
		super.onDestroy();
	}

	/**
	 * 关闭service
	 */
	public boolean stopService(Intent name) {
		// Unregisters the receiver before the stop request is handed to the base class.
		DestroyInfo();
		return super.stopService(name);
	}

	/**
	 * Unregistering a receiver that is not registered throws, so the exception is logged and
	 * ignored.
	 */
	private void DestroyInfo() {
		try {
			if (appServerReceive != null) {
				unregisterReceiver(appServerReceive);
			}

		} catch (Exception ex) {
			AppLogs.PrintException(ex);
		}
	}

	/**
	 * 重新启动service
	 */
	public void restartService() {
		// An explicit intent for this class; startService on a service that is already running
		// only delivers another start command.
		Intent localIntent = new Intent();
		localIntent.setClass(this, IICallService.class); 
		startService(localIntent);
	}

	void getUserInfo() {
		// An empty "userid" preference means nobody has logged in, and nothing is loaded.
		if (!SharePreferenceHelp.getInstance(this).getStringValue("userid").equals("")) {
			ApplicationBase.userLoginInfo = new UserLoginBiz().selectUserLoginInfo();
			if (ApplicationBase.userLoginInfo != null) {
				ApplicationBase.userInfo = new UserBiz().selectUserInfo(ApplicationBase.userLoginInfo.getUserid());
			}
			// Share text is refreshed only for a logged-in user.
			getShareInfo();
		}
	}

	/**
	 *  获取分享信息
	 */
	public void getShareInfo() {
			// UpdateInvertMessage runs on its own thread, keeping it off the thread that delivers
			// broadcasts.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ShareUtils.UpdateInvertMessage();
				}
			}).start();
	}
	
	/**
	 * Shows a daily-reward message that was saved while the app was in the background. It is
	 * called when the app returns to the foreground.
	 */
	public void checkLoginDaily(){
		
		String daily = ApplicationBase.settings.getString("daily", "");
		if(!StringUtil.stringEmpty(daily)){
			showLoginDaily(daily);
		}
		
	}

	//弹出每日登录提醒
	@SuppressLint("SimpleDateFormat")
	public void showLoginDaily(String sipMessage) {
		// Clears the saved message before parsing, so each stored message is shown at most once
		// even when parsing fails.
		ApplicationBase.settings.edit().putString("daily", "").commit();
		try {
			JSONObject jsonObj = new JSONObject(sipMessage);
			// The screen opens only when errno is 0 and data holds "daily".
			if (jsonObj != null && jsonObj.has("errno")) {
				int errno = jsonObj.getInt("errno");
				if (errno == 0) {
					if(jsonObj.has("data")){
						JSONObject jsonData = jsonObj.getJSONObject("data");
						if(jsonData.has("daily")){
							String daily = jsonData.getString("daily");
							String date = jsonData.getString("date");
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
							// The reward opens only if the message's "date" equals today's date in
							// yyyyMMdd format. A message saved on an earlier day is dropped
							// silently.
							if(date.equals(dateFormat.format(new Date()))){
								Intent intent4 = new Intent(IICallService.this,DailyLoginRewardActivity.class);
								intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent4.putExtra("daily", daily);
								IICallService.this.startActivity(intent4);
							}
						}
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发布动态
	 * @param intent--传递taskid
	 */
	public void startPublicDynamic(final Intent intent){
		
		// Database lookups for the post run on this thread rather than on the receiver's thread.
		// Priority 8 is above Thread.NORM_PRIORITY (5).
		Thread t = new Thread(){
			public void run() {
				
				initDb();	// 初始化数据库
				List<TaskEntity> taskEntities 	= null;
				
				String blogTaskId = intent.getStringExtra("blogTaskId");

				// With publishing paused or no connection, the post gets a failure broadcast right
				// away and nothing is queued.
				if (isCanPublich && NetState.CheckNetConnection()) {
					if (StringUtil.stringNotEmpty(blogTaskId)) {
						// Tasks are loaded now only when no other post is queued and no tasks are
						// in flight, or when this post is already known in blogList. Otherwise the
						// post is recorded as pending (true) and picked up later by LoopBlogList.
						if (blogList == null || (blogList.size() <= 0 && taskList.isEmpty()) || blogList.containsKey(blogTaskId)) {
							taskEntities = dbDao.getAllTaskByType(blogTaskId);
						} else {
							blogList.put(blogTaskId, true);
						}
					}
					// Tasks are appended, not swapped in, so taskList can hold tasks of more than
					// one post when two start requests overlap.
					if (taskEntities != null && taskEntities.size() > 0 && isCanPublich) {
						taskList.addAll(taskEntities);
						LoopUpFile(0);
					}
				} else {
					// blogTaskId may be null here when the intent had no extra, and the failure
					// broadcast receives it unchanged.
					BoardCastManager.sendBlogFailBoardCast(blogTaskId);
				}
			}
		};
		
		// Thread priority 8, between the normal value 5 and the maximum 10.
		t.setPriority(8);
		t.start();
		
	}
	
	/**
	 * 循环发布图片，语音
	 */
	private void LoopUpFile(int index){
		
		// An empty queue ends the loop without publishing anything.
		if (taskList == null || taskList.size() <= 0) {
			return;
		}
		
		// Stays true only if the scan finds no task with a local path. Tasks that are null, have a
		// null path, or already have an "http" path are treated as done.
		boolean isAll = true;
		for (int z = 0; z < taskList.size(); z++) {
			if (!isCanPublich) {
				break;
			}
			TaskEntity entity = taskList.get(z);
			if (entity == null) {
				continue;
			}

			if (entity.getTaskUploadPath() == null) {
				continue;
			}

			// An "http" path means the file already uploaded and its server URL was stored, so the
			// scan moves on.
			if (entity.getTaskUploadPath().startsWith("http")) {
				continue;
			}

			// Only retries (index 1 from myHandler and 3 from LoopBlogList) check the limits; a
			// first attempt with index 0 always uploads.
			if (index == 1 || index == 3) {
				long currentTime = System.currentTimeMillis();
				long startTime = StringUtil.StringToLong(entity.getBlogStartTime());
				// 1000 * 60 * 30 = 1,800,000 ms, or 30 minutes since the post's start time. For
				// example, a start time 1,900,000 ms in the past ends retrying, and so does an
				// upload count at DYNAMIC_TRY_MAXNUMS, which upload failures set directly.
				if (currentTime - startTime >= 1000 * 60 * 30 || entity.getTaskUploadCount() >= UserConstant.DYNAMIC_TRY_MAXNUMS) {
					// 计时器到30分钟或重试次数大于最大次数时，不再进行图片的重发机制
					// 删除map中的元素，不需要计时器了
					blogList.remove(entity.getTaskType());
					isAll = false;
					// Giving up on this post moves on to the next pending post; its tasks stay in
					// the database.
					rePublicDynamic(null, 2);
					break;
				}
			}

			// Only one file is sent per call; its success callback posts message 4, which calls
			// back into this method. Files of a post therefore upload strictly one after another.
			upPicOrAudioFile(entity);
			isAll = false;
			break;
		}
		
		// 所有图片，语音消息上传完毕后，触发动态发布的请求
		if (isAll) {
			// Reached only when every task in the queue already has a server path.
			publicDynamic(taskList);
		}
	}
	
	/**
	 * 初始化数据库单例
	 */
	private void initDb(){
			// Both DAOs are looked up by the current "userid" preference, so every use re-reads
			// them for whoever is logged in now.
			dbDao = TaskDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
			blogDao = TaskBlogDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
	}
	
	/**
	 * 动态重发，根据网络状况自动重发。
	 */
	public void rePublicDynamic(Intent intent,int index){
		
		AppLogs.PrintAiliaoLog("=========开始后台发布动态=======isCanPublich="+isCanPublich);
		// While publishing is paused, nothing is loaded or queued.
		if (!isCanPublich) {
			return;
		}
		
		String blogTaskId = null;
		
		if(intent != null)
			blogTaskId= intent.getStringExtra("blogTaskId");
		
		initDb();	// 初始化数据库
		
		// The three sources are tried in order: a post named in the intent, then posts already
		// pending in blogList, and finally every post id stored in blogDao, each marked pending.
		if (StringUtil.stringNotEmpty(blogTaskId)) {
			List<TaskEntity> taskEntities = dbDao.getAllTaskByType(blogTaskId);
			if (taskEntities != null && taskEntities.size() > 0 && isCanPublich) {
				taskList.addAll(taskEntities);
				LoopUpFile(0);
			}
		} else if(blogList != null && blogList.size() > 0){
			// LoopBlogList is always called with 1 from here, so the post it picks is checked
			// against the time and retry limits.
			LoopBlogList(1);
			
		} else {
			// This reload runs when blogList is empty, for example after message 3 has removed the
			// finished post. All stored posts are restored as pending.
			List<String> blogEntitys = blogDao.getAllTaskByType();
			if(blogEntitys != null){
				int size = blogEntitys.size();
				if (size > 0) {
					for (int z = 0; z < size; z++) {
						final String taskType = blogEntitys.get(z);
						blogList.put(taskType, true);
					}
					LoopBlogList(1);
				}
			}
		}
	}

	/**
	 * 循环发布blog
	 * 动态的发布应该按照顺序，发送完一条后再发送下一条，
	 * 保证上传图片，语音的异步线程同一时间只有一个
	 */
	private void LoopBlogList(int index){
		
		// One pending post is started per call; the next one is started only after this one
		// publishes or gives up.
		if(blogList != null){
			int size = blogList.size();
			if (size > 0) {
				// HashMap iteration order is not insertion order, so the post chosen is not
				// necessarily the oldest.
				for(Map.Entry<String, Boolean> en:blogList.entrySet()){
					if (!isCanPublich)
						return;

					Boolean isCan 	= en.getValue();
					String blogTaskId = en.getKey();
					
					AppLogs.PrintAiliaoLog("=isCanPublich=="+isCanPublich+" ==isCan=="+isCan+"   blogTaskId=="+blogTaskId);
					// False entries are already in flight and are skipped, which keeps two uploads
					// of the same post from running.
					if(isCan){
						List<TaskEntity> taskEntities = dbDao.getAllTaskByType(blogTaskId);
						if (taskEntities != null && taskEntities.size() > 0 && isCanPublich) {
							if(taskList == null)
								taskList = new ArrayList<TaskEntity>();
							
							// Replaces rather than appends, so the queue holds only this post's
							// tasks.
							taskList.clear();
							taskList.addAll(taskEntities);
							// Index 0 stays 0, and any other index becomes 3, which LoopUpFile
							// treats like 1 and checks the retry limits.
							LoopUpFile(index == 0 ?0:3);
							
							// Marked false after the upload call; that call is asynchronous, so
							// the post is not started twice by this loop.
							blogList.put(blogTaskId, false);
							break;
						}
					}
				}	
			}
		}
		
	}
	
	/**
	 * 动态发布数据封装
	 * @param params--
	 * @param taskEntities--用户动态任务列表
	 */
	private void uploadDataFormet(RequestParams params,List<TaskEntity> taskEntities){
		
		// The image flagged as first is held apart so it can be added as the first "pic[]" value.
		String topUrl = null;
		LinkedList<String> urlList = new LinkedList<String>();
		
		// Example: tasks [image A, sound S, image B flagged first, image C] give sound=S and
		// soundtime from S, then pic[] = B, A, C.
		for (int i = 0; i < taskEntities.size(); i++) {
			
			TaskEntity entity = taskEntities.get(i);
			
			// 按照动态数据结构传递相关参数
			// 当isSoundTask为1时，将语音放入sound和soundtime字段，否则图片放入pic[]字段
			if (entity != null) {
				
				// A sound task fills "sound" and "soundtime". If a post had two sound tasks, both
				// would be added under the same names.
				if (entity.getIsSoundTask() == 1) {
					params.addBodyParameter("sound", taskEntities.get(i).getTaskUploadPath());
					params.addBodyParameter("soundtime", taskEntities.get(i).getSoundTime());
				} else {
					
					String webUrl = entity.getTaskUploadPath();
					if(StringUtil.stringNotEmpty(webUrl)){
						// 当为第一条动态时，放入到动态发布的第一条，第一张图片的位置，优先显示
						if (entity.getIsFirstBlog() == 1) {
							topUrl = webUrl;
						} else {
							urlList.add(webUrl);
						}
					}
					
				}
			}
		}
		
		// 动态中，其余图片逐一加入到参数中
		if(topUrl != null)
			params.addBodyParameter("pic[]", topUrl);
		
		// The remaining images keep the order in which the tasks were listed.
		for (int z = 0; z < urlList.size(); z++) {
			params.addBodyParameter("pic[]", urlList.get(z));	
		}
		urlList.clear();
		
	}
	
	/**
	 * 发布动态
	 */
	private void publicDynamic(final List<TaskEntity> taskEntities){
		
		// HttpNet.setXutilsParmes adds the shared request parameters before the post's own fields
		// are added.
		RequestParams params = new RequestParams("http://dynamic.example/blog_publish.php");
		HttpNet.setXutilsParmes(params);

		uploadDataFormet(params,taskEntities);
		
		// xUtils posts asynchronously; the callbacks below run after this method returns.
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
			}

			// A transport failure leaves the post's tasks in the database and only broadcasts
			// failure, so a later reconnect or event 10 can publish it again.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
				HttpNet.setXutilsErrorHttpcode(ex);
				
				AppLogs.PrintAiliaoLog("=======广播失败1==id=="+taskEntities.get(0).getTaskType());
				BoardCastManager.sendBlogFailBoardCast(taskEntities.get(0).getTaskType());
				
			}

			@Override
			public void onFinished() {
			}

			// An empty or unparsable reply produces neither a success nor a failure broadcast.
			@Override
			public void onSuccess(String result) {
				
				AppLogs.PrintAiliaoLog("====publicDynamic==result====="+result);
				
				if(StringUtil.stringNotEmpty(result)){
					JSONObject object = OperateJson.ReadJsonString(result,false);
					if(object != null){
						int code = object.optInt("errno");
						// errno 0 means the server accepted the post; blog_id is the id the server
						// gave it.
						if (code == 0){
							
							String blog_id = object.optString("blog_id");
							String blogidString = taskEntities.get(0).getTaskType();
							// The post's tasks and its blog record are deleted together, so
							// neither rePublicDynamic nor event 10 will find it again.
							dbDao.deleteTaskBytype(blogidString);
							blogDao.deleteTaskBytype(blogidString);
							if(blogList != null && blogList.containsKey(blogidString))
								blogList.remove(blogidString);
							
							// Built from the tasks before the broadcast, so listeners get a
							// finished post without waiting for a reload.
							BlogEntity blogEntity = changeBlog(taskEntities,blog_id);
							BoardCastManager.sendBlogSuccessBoardCast(blogEntity,blogidString,0);
							
							// Sent through myHandler so the step to the next post runs on the
							// handler's thread.
							Message message = new Message();
							message.what = 3;
							myHandler.sendMessage(message);
							
						} else{
							AppLogs.PrintAiliaoLog("=======广播失败2==id=="+taskEntities.get(0).getTaskType());
							BoardCastManager.sendBlogFailBoardCast(taskEntities.get(0).getTaskType());
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * 生成发布成功广播所需的动态
	 * @param taskEntities，blog_id
	 */
	private BlogEntity changeBlog(List<TaskEntity> taskEntities,String id){
		
		// For an empty or null task list, a blank BlogEntity is returned with no id or user
		// fields.
		BlogEntity blogEntity = new BlogEntity();
		if (taskEntities != null && taskEntities.size() > 0) {
			for (int j = 0; j < taskEntities.size(); j++) {

				BlogImageEntity blogImageEntity = null;
				TaskEntity entity = taskEntities.get(j);

				// A sound task sets the single sound and sound time; images go to the picture
				// list.
				if (entity.getIsSoundTask() == 1) {
					blogEntity.setSound(entity.getTaskUploadPath());
					blogEntity.setSoundtime(entity.getSoundTime());
				} else {
					// 广播中，预览图地址是服务器地址+".thumb.jpg"
					if (entity.getIsFirstBlog() == 1) {
						// The preview URL is the uploaded path with ".thumb.jpg" appended, so a
						// path P becomes P + ".thumb.jpg". The local path is kept as the third
						// argument.
						blogImageEntity = new BlogImageEntity(entity.getTaskUploadPath() + ".thumb.jpg", 
													entity.getTaskUploadPath(),entity.getLocalPath());
						blogEntity.getPictures().add(0, blogImageEntity);
					} else {
						blogImageEntity = new BlogImageEntity(entity.getTaskUploadPath() + ".thumb.jpg", 
													entity.getTaskUploadPath(),entity.getLocalPath());
						blogEntity.getPictures().add(blogImageEntity);
					}
				}
			}
			
			// Counters, date label and time are filled with fresh-post values, and the user fields
			// come from ApplicationBase.userInfo, which must be loaded by this point.
			blogEntity.setId(id);
			blogEntity.setIsUploadSuccess(0);
			blogEntity.setUserid(ApplicationBase.userInfo.getUserid());
			blogEntity.setAge(ApplicationBase.userInfo.getAge());
			blogEntity.setAvatar(ApplicationBase.userInfo.getAvatar());
			blogEntity.setNickname(ApplicationBase.userInfo.getNickname());
			blogEntity.setAvatar_verify(ApplicationBase.userInfo.getAvatar_verify());
			blogEntity.setVip_level(ApplicationBase.userInfo.getVip_level());
			blogEntity.setGender(ApplicationBase.userInfo.getGender());
			blogEntity.setGifts("0");
			blogEntity.setComments("0");
			blogEntity.setDateline("刚刚");
			blogEntity.setHot("0");
			blogEntity.setMember_list(null);
			blogEntity.setPublictime(System.currentTimeMillis());
		}
		return blogEntity;
	}

	/**
	 * 上传图片，语音，返回后更新webUrl
	 */
	private void upPicOrAudioFile(final TaskEntity entity) {
		
		// Any early return below leaves the task unsent and posts no message 4, so the chain for
		// this post stops until something else restarts publishing.
		if (entity == null) {
			return;
		}
		String filePath = entity.getTaskUploadPath();
		String upfilepath = "";
		// Images are sent from a copy in FileManager.DYNAMIC_IMAGE, built with the screen size;
		// sound files are sent from their original path.
		if (entity.getIsSoundTask() == 0) {
			if (StringUtil.stringNotEmpty(filePath) && !filePath.startsWith("http")) {
				
				// The copy keeps the original file name, so one source image always maps to the
				// same copy path.
				String imagePath = MediaManager.getFileName(filePath);
				upfilepath = FileManager.DYNAMIC_IMAGE+"/"+imagePath;
				if(filePath != null && !filePath.equals(upfilepath)){
					// A copy left by an earlier attempt is reused instead of rebuilt.
					boolean created		= MediaManagerBase.CheckFileExists(upfilepath);
					if(!created)
						created =  MediaManager.SaveImamgeToNewPath(filePath, upfilepath, new Size(ViewConfig.screenWidth,ViewConfig.screenHeight), 0, 70);
					// If the copy cannot be written, the task is skipped without a failure
					// broadcast.
					if(!created){
						return;
					}
				}
			}else{
				return;
			}
		// 语音文件直接上传原路径
		}else{
			// A sound task with an empty or "http" path ends at the next check.
			upfilepath = filePath;
		}
		
		
		// Covers an image whose original path already equals the copy path, and sound tasks with
		// no local file.
		if (StringUtil.stringEmpty(upfilepath) || upfilepath.startsWith("http")) {
			return;
		}
			
		// A multipart request carrying the file as "attachment".
		RequestParams params = new RequestParams("http://dynamic.example/upload.php");
		HttpNet.setXutilsParmes(params);
		params.setMultipart(true);
		
		// The field is always "attachment", whether the file is an image or a sound.
		params.addBodyParameter("attachment", new File(upfilepath));
		
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
				// setXutilsErrorHttpcode returns the code used to decide below whether publishing
				// pauses.
				int code = HttpNet.setXutilsErrorHttpcode(ex);
				
				AppLogs.PrintAiliaoLog("====upPicFile===code===="+code);
				// Any code outside 200–399 pauses all publishing and sets this task's count to
				// DYNAMIC_TRY_MAXNUMS. The next retry then drops the post. A code of 0 takes this
				// path too.
				if (code < 200 || code >= 400) {
					isCanPublich = false;
					dbDao.updateTaskCount(entity.getTaskId(),UserConstant.DYNAMIC_TRY_MAXNUMS);
					BoardCastManager.sendBlogFailBoardCast(entity.getTaskType());
				}
				
			}

			@Override
			public void onFinished() {
			}

			// On success the server URL replaces the local path both in the database and in the
			// in-memory entity, so LoopUpFile sees this task as done.
			@Override
			public void onSuccess(String result) {
				
				if(StringUtil.stringNotEmpty(result)){
					JSONObject object = OperateJson.ReadJsonString(result,false);
					if(object != null){
						if(object.has("errno")){
							int code = object.optInt("errno");
							// A nonzero errno neither advances nor pauses anything, so the post
							// stalls until publishing is restarted.
							if (code == 0){
								String backUrl = object.optString("url");
								dbDao.updateTaskPath(entity.getTaskId(), backUrl);
								entity.setTaskUploadPath(backUrl);
								
								Message message = new Message();
								message.what = 4;
								message.obj = entity.getTaskType();
								myHandler.sendMessage(message);
								
							}
						} else{
							// A reply without errno pauses publishing for every post.
							isCanPublich = false;
						}
					}else{
						// An unparsable reply sets the count to the maximum, so the next retry of
						// this post gives up.
						dbDao.updateTaskCount(entity.getTaskId(),UserConstant.DYNAMIC_TRY_MAXNUMS);
						return;
					}
				}else{
					// An empty reply is handled like an unparsable one.
					dbDao.updateTaskCount(entity.getTaskId(),UserConstant.DYNAMIC_TRY_MAXNUMS);
					return;
				}
				
			}
		});
		
	}
	
	/**
	 * Shared by showDialUpdate and myHandler; each stage dismisses the current dialog and replaces
	 * it.
	 */
	CustomizeDialogs dialogs = null;
	private String m_strFileApk;

	/**
	 * Shows the update text from MyContentHandler; OK starts the APK download, and myHandler then
	 * reports progress and offers the install.
	 */
	public void showDialUpdate() {
		dialogs = new CustomizeDialogs(this);
		dialogs.getWindow().setType(2003);
		dialogs.setTitle("升级提示");
		dialogs.setMessage(MyContentHandler.update_desc);
		dialogs.setButtonProperty(SystemEnum.DialogType.ok_cancel,
				new CustomizeDialogs.IDialogsCallBack() {

					@Override
					public void EventActivated(SystemEnum.DialogPick pickType,
							CustomizeDialogs sender, Object Tag1, Object Tag2) {
						// Cancel only closes the dialog; nothing is downloaded.
						if (pickType.equals(SystemEnum.DialogPick.ok)) {
							// Without an SD card, a toast is shown and the prompt is left as it
							// was.
							if (MediaManager.CheckSdCardExists()) {
								dialogs.dismiss();
								dialogs = new CustomizeDialogs(
										IICallService.this);
								dialogs.getWindow().setType(2003);
								dialogs.setTitle("正在下载中..");
								dialogs.setMessage("已下载 0%...");
								dialogs.show();
								// FileDownloader receives myHandler, and the download's progress
								// and result come back as messages 2022–2024.
								FileDownloader fd = new FileDownloader(
										MyContentHandler.downurl, myHandler);
								fd.downFile();
							} else {
								MyToastUtil.getInstance().showToastOnButtom(
										"SD卡不可用,请先插入SD卡");
							}

						}

					}
				});
		dialogs.show();
	}

	/**
	 * The EventArges sender carries an operation id: 1 refreshes the user's profile, 2 loads
	 * account "8000", 3 logs in to the web again, and 4 loads recommendations.
	 */
	CallBackListener backListener = new CallBackListener() {

		@Override
		public void EventActivated(EventArges eventObject) {
			// 根据不同的operid自定义不同的更新过程
			if ((Integer) eventObject.getSender() == 1) {
				// Needs ApplicationBase.userLoginInfo; the result's sender is a Boolean success
				// flag and its event arguments hold the UserInfo.
				EventArges arge = UserLoginHelper
						.getUserInfo(ApplicationBase.userLoginInfo.getUserid());
				boolean result = (Boolean) arge.getSender();
				if (result) {
					UserInfo userinfo = (UserInfo) arge.getEventAges();
					ApplicationBase.userInfo = userinfo;
					// An empty signature text or city turns the profile hint on; otherwise it is
					// turned off.
					if (StringUtil.stringEmpty(userinfo.getSigntext())|| StringUtil.stringEmpty(userinfo.getCity())) {
						new NewPointUtil().setUserInfoPoint(true);
					} else {
						new NewPointUtil().setUserInfoPoint(false);
					}
					new UserBiz().insertUserInfo(userinfo);
				}
			} else if ((Integer) eventObject.getSender() == 2) {
				// 获取秘书账号信息
				UserLoginHelper.getUserInfo("8000");
				// Stores "8000" with the fixed values passed here, whatever the fetch above
				// returned.
				new UserBiz().insertMishu("8000", "1", "2020-01-01 00:00:00", "2020-01-01 00:00:00"); 
			} else if ((Integer) eventObject.getSender() == 3) {
				// Logs in again with the country, user name and password saved by UserLoginBiz.
				// The false argument is passed through as it stands.
				UserLoginBiz userLoginBiz = new UserLoginBiz();
				UserLoginInfo userLoginInfo = userLoginBiz.selectUserLoginInfo();
				userLoginBiz.loginForWeb(userLoginInfo.getUserCountry(), userLoginInfo.getLoginUserName(), userLoginInfo.getUserPassword(), false);
			} else if ((Integer) eventObject.getSender() == 4) {
				// Only a 200 reply with a non-empty body is parsed. An empty list sends nothing,
				// so no activity opens.
				RecommendList recommendList = null;
				HttpNet.RequestCallBackInfo callBackInfo = HttpInterfaceUri.getRecommendList();
				if (callBackInfo.ServerStatusCode == 200
						&& !StringUtil.stringEmpty(callBackInfo.ServerCallBackInfo)) {
					String result = callBackInfo.ServerCallBackInfo;
					if (!StringUtil.stringEmpty(result)) {
						ParseServerInfo parseServerInfo = new ParseServerInfo();
						recommendList = parseServerInfo.parseRecommendList(result);
					}
					if (recommendList != null
							&& recommendList.getRecommendEntities().size() > 0) {
						// Handed to handler, which opens NewRecommendations with the list.
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = recommendList;
						handler.sendMessage(msg);
					}
				}
			}
		}
	};

	/**
	 * 重新获取用户信息
	 */
	public void getUserInfoFromServer() {
		// Operation id 1 selects the profile refresh in backListener; the listener's work runs
		// through executeEvent_Logic_Thread.
		DelegateAgent delegateAgent = new DelegateAgent();
		delegateAgent.SetLogic_EventArges(new EventArges(1));
		delegateAgent.SetListener_Logic_Thread(backListener);
		delegateAgent.executeEvent_Logic_Thread();
	}

	/**
	 * Operation id 2.
	 */
	public void getMishu() {
		DelegateAgent delegateAgent = new DelegateAgent();
		delegateAgent.SetLogic_EventArges(new EventArges(2));
		delegateAgent.SetListener_Logic_Thread(backListener);
		delegateAgent.executeEvent_Logic_Thread();
	}

	/**
	 * Operation id 3, sent when the web-login broadcast arrives.
	 */
	public void getLogin() {
		DelegateAgent delegateAgent = new DelegateAgent();
		delegateAgent.SetLogic_EventArges(new EventArges(3));
		delegateAgent.SetListener_Logic_Thread(backListener);
		delegateAgent.executeEvent_Logic_Thread();
	}

	/**
	 * Operation id 4.
	 */
	public void getRecommend() {
		// "isFirst" is written as true only on the web-login-success broadcast, so recommendations
		// are never requested before that.
		if (!ApplicationBase.settings.getBoolean("isFirst", false)) {
			return;
		}
		DelegateAgent delegateAgent = new DelegateAgent();
		delegateAgent.SetLogic_EventArges(new EventArges(4));
		delegateAgent.SetListener_Logic_Thread(backListener);
		delegateAgent.executeEvent_Logic_Thread();
	}

	/**
	 * Receives results from the listener threads and acts on them on the handler's thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Saves the fetched settings to DB_UserSet and passes them to PushMessageReceiver.
			case 1:
				UserSet userSet = (UserSet) msg.obj;
				if (userSet != null) {
					DB_UserSet.InsertUser(userSet);
					PushMessageReceiver.getInstance().updateUserSet(userSet);
				}
				break;
			// A new task flag is needed because the activity is started from a service.
			case 2:
				RecommendList recommendList = (RecommendList) msg.obj;
				startActivity(new Intent(IICallService.this, NewRecommendations.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("recommend", recommendList));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dispatches every action registered in onCreate; event-tagged actions share one action string
	 * and are told apart by the "event_tag" extra.
	 */
	protected class AppServerReceiver extends ReceiverBase {
		public AppServerReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A missing "event_tag" reads as -1 and falls to default.
			if ("yueliao.weiling.IICallService.nofince".equals(intent.getAction())) {
				switch (intent.getIntExtra("event_tag", -1)) {
				// Tag 8 opens the version upgrade screen.
				case 8:
					Intent intent5 = new Intent(IICallService.this, VersionUpgradeActivity.class);
					intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent5);

					break;
				// Tag 10 restarts publishing from scratch. Every stored task that still has a
				// local path is first stamped with the current time, then the gate is opened, both
				// queues are emptied, and rePublicDynamic is called with the intent.
				case 10:

					String blogTaskId = null;
					if(intent != null){
						blogTaskId   = intent.getStringExtra("blogTaskId");
					}
					
					// The time stamps are written only when the intent names a post, but then they
					// cover every stored post, not just the named one.
					if (StringUtil.stringNotEmpty(blogTaskId)) {
			
						initDb(); // 初始化数据库

						List<String> blogEntitys = blogDao.getAllTaskByType();
						if (blogEntitys != null) {
							int size = blogEntitys.size();
							if (size > 0) {
								for (int i = 0; i < size; i++) {
									List<TaskEntity> taskEntities = dbDao.getAllTaskByType(blogEntitys.get(i));
									if (taskEntities != null && taskEntities.size() > 0 ) {
										for (int s = 0; s < taskEntities.size(); s++) {
											TaskEntity entity = taskEntities.get(s);
											if (entity != null) {
												String path = entity.getTaskUploadPath();
												// Only tasks not yet uploaded (non-empty path that
												// does not start with "http") are updated.
												if(StringUtil.stringNotEmpty(path) && !path.startsWith("http")){
													dbDao.updateSendTimeAndCount(entity.getTaskId(),String.valueOf(System.currentTimeMillis()));
												}
											}
										}
									}
								}
							}
						}
					}

					// The queues are emptied before rePublicDynamic, so it starts from the named
					// post or reloads everything from blogDao.
					isCanPublich = true;
					blogList.clear();
					taskList.clear();
					rePublicDynamic(intent,1);
					break;
				// Tag 2 stores the avatar verification status on ApplicationBase.userInfo and
				// broadcasts the change when errno is 0 and data holds "status".
				case 2:
					try {
						String sipMessage = intent.getExtras().getString("sipMessage", "");
						JSONObject jsonObj = new JSONObject(sipMessage);
						if (jsonObj != null && jsonObj.has("errno")) {
							int errno = jsonObj.getInt("errno");
							if (errno == 0) {
								if(jsonObj.has("data")){
									JSONObject jsonData = jsonObj.getJSONObject("data");
									if(jsonData.has("status")){
										String status = jsonData.getString("status");
										ApplicationBase.userInfo.setAvatar_verify(status);
										BoardCastManager.userHeadAuthPhotoBoardCast();
									}
								}
							}
						
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Tag 20 opens the user-upgrade screen with data.level when errno is 0.
				case 20:
					try {
						String sipMessage = intent.getStringExtra("sipMessage");
						JSONObject jsonObj = new JSONObject(sipMessage);
						if (jsonObj != null && jsonObj.has("errno")) {
							int errno = jsonObj.getInt("errno");
							if (errno == 0) {
								if(jsonObj.has("data")){
									JSONObject jsonData = jsonObj.getJSONObject("data");
									if(jsonData.has("level")){
										String level = jsonData.getString("level");
										Intent intent3 = new Intent(IICallService.this,UserUpgradeActivity.class);
										intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent3.putExtra("level", level);
										ApplicationBase.ctx.startActivity(intent3);
									}
								}
							
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Tag 19 carries the daily-login message: it is shown at once in the foreground,
				// or saved under "daily" for checkLoginDaily.
				case 19:
					String sipMessage = intent.getStringExtra("sipMessage");
					if(!StringUtil.stringEmpty(sipMessage)){
						// gotoBackGroud defaults to true, so before any foreground or background
						// broadcast the message is saved rather than shown.
						if(!ApplicationBase.settings.getBoolean("gotoBackGroud", true)){
							showLoginDaily(sipMessage);
						}else{
							ApplicationBase.settings.edit().putString("daily", sipMessage).commit();
						}
					}
					break;
				// Tag 9 starts a new post. The gate is reopened first, so a post sent after a
				// failed one is not blocked.
				case 9: 				// 发布动态
					isCanPublich = true;
					startPublicDynamic(intent);
					break;
				default:
					break;
				}
			} else if ("yueliao.weiling.start.backgroud.off.action".equals(intent.getAction())) {
				// Background: location stops, the heartbeat is sent with type 0, and the matching
				// notice may be shown.
				AppLogs.PrintLog("进入后台");
				// gotoBackGroud is also written so that checkLocaitonChange and tag 19 can tell
				// foreground from background.
				iffront = 0;
				ApplicationBase.settings.edit().putBoolean("gotoBackGroud", true).commit();
				stopLocation();
				sendSipHeartbeat(0);
				showNotice();
				AppLogs.PrintLog("xinMatch:" + BoySearchingActivity.inMatch);
				// While matching is active and no call is in progress, an ongoing notice with id
				// 261 is shown; clearNotice cancels the same id.
				if (BoySearchingActivity.inMatch&&!SipManager.isCalling) {
					NotifyUtil.startOnline(261,"后台速配中,请耐心等待...", null);
				}
				
			} else if ("yueliao.weiling.start.backgroud.on.action".equals(intent.getAction())) {
				// Foreground: the saved daily message, the location upload, and the GK refresh are
				// checked, notices are cleared, and the main tab is asked to show its ad.
				ApplicationBase.settings.edit().putBoolean("gotoBackGroud", false).commit();
				AppLogs.PrintLog("进入前台");
				IICallService.iffront = 1;//判断是否在前台运行
				sendSipHeartbeat(1);
				checkLoginDaily();
				checkUpload();
				checkGetGK();
				clearNotice();
			    Intent itentx = new Intent("yueliao.weiling.view.main.action_main_tab_show_ad.action");
				SendBroadcast(context,itentx);
			} else if ("yueliao.weiling.check.uploadlocation.action".equals(intent.getAction())) {
				// Runs the same 10-minute check as on entering the foreground.
				checkUpload();
			} else if ("yueliao.weiling.make.call.action".equals(intent.getAction())) {
				// 拨打电话的广播不做处理
			} else if ("yueliao.weiling.login.web.action".equals(intent.getAction())) {
				// The call action is registered but ignored in the branch above; web login is
				// rerun here.
				getLogin();
			} else if ("yueliao.weiling.get.newcommend.action"
					.equals(intent.getAction())) {
				// Runs only if the web-login-success broadcast has already set "isFirst".
				getRecommend();
			} else if ("yueliao.weiling.login.web.success.action".equals(intent
					.getAction())) {
				// After web login, share text, the profile, account "8000", settings and the
				// wallet are refreshed, and "isFirst" is set so recommendations may load.
				getShareInfo();
				getUserInfoFromServer();
				getMishu();
				getUserSet();
				// Written before getWallet, and after the four requests above have been started.
				ApplicationBase.settings.edit().putBoolean("isFirst", true).commit();
				getWallet();
			} else if (intent.getAction().equals(
					"yueliao.weiling.net.change.action")) {
				// Kept in a final local so the delayed Runnable can pass it to rePublicDynamic.
				final Intent netIntent = intent;
				// The network state is read 3000 ms after the broadcast rather than at once.
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Match music is enabled on Wi-Fi only; then publishing resumes with both
						// queues emptied, and rePublicDynamic is called with index 0.
						if (NetState.CheckNetConnection()) {
							AppLogs.PrintLog("zhaopei", "无网到有网");
							if (NetState.CheckWifiNetWork()) {
								BoardCastManager.userMatchMusicBroad(true);
							} else {
								BoardCastManager.userMatchMusicBroad(false);
							}
							isCanPublich = true;
							blogList.clear();
							taskList.clear();
							rePublicDynamic(netIntent,0);
						} else {
							// Losing the network pauses publishing; uploads already in flight
							// still finish through their own callbacks.
							isCanPublich = false;
						}
					}
				}, 3000);
			}
		}
	}
	
	/**
	 * Kept across wallet requests: if a reply lacks one of the keys, the previous value (or null
	 * the first time) is written back to settings.
	 */
	private String goldcoin;
	private String jifen;

	/**
	 * Task id 1 requests "goldcoin,jifen"; only doAfterAscTask with id 1 acts on the result.
	 */
	private void getWallet() {
		new GetWalletDataAsynctask(new IAscTaskCallBack() {
					public void dobeforeAscTask(int taskID, Map<String, Object> data) {
					}

					public void doWhenCancelAscTask(int taskID,Map<String, Object> data) {
					}

					public void doInAscTask(int taskID, Map<String, Object> data) {
					}

					public void doAfterAscTask(int taskID, Map<String, Object> data) {
						if(taskID==1) {
							JSONObject object = (JSONObject) data.get("result");
							if(object!=null) {
								try {
									if(object.has("goldcoin")) {
										goldcoin=object.getString("goldcoin");
									}
									if(object.has("jifen")) {
										jifen=object.getString("jifen");
									}
									// Both values are committed even when only one key was present
									// in the reply.
									ApplicationBase.settings.edit().putString("goldcoin", goldcoin).commit();
									ApplicationBase.settings.edit().putString("jifen", jifen).commit();
								} catch (JSONException e) {
									e.printStackTrace();
								}
				            }
                       }
				 }}, 1).execute(new String[] {"goldcoin,jifen"});
	}

	/**
	 * Starts a location fix only if more than 1000 * 60 * 10 = 600,000 ms (10 minutes) have passed
	 * since lastUpLoadTime, a user is logged in, and the "isNotShowLocation" flag is true.
	 */
	public void checkUpload() {
		// An unset time reads as whatever getLongValue returns for a missing key; if that is 0,
		// the first check always passes.
		long lastUploadTime = help.getLongValue("lastUpLoadTime");
		if (System.currentTimeMillis() - lastUploadTime > 1000 * 60 * 10
				&& ApplicationBase.userLoginInfo != null) {
			// Returning false leaves location off, even when the time and login conditions hold.
			if(AppData.getBooleanData("isNotShowLocation", false)){
				AppLogs.PrintLog("满足条件执行定位");
				startLocation();
			}
		}
	}
	
	/**
	 * Uses the same 10-minute rule with "reqLastGkTime" to set the rank-list refresh flag; nothing
	 * here updates that time.
	 */
	public void checkGetGK() {
		long reqLastGkTime = AppData.getLongData("reqLastGkTime", 0);
		// The flag is only ever set to true here, never cleared.
		if (System.currentTimeMillis() - reqLastGkTime > 1000 * 60 * 10
				&& ApplicationBase.userLoginInfo != null) {
		ApplicationBase.isRefaulRankList = true;
		}
	}

	/**
	 * The coordinates are not compared; the result is true only when a user is logged in and
	 * gotoBackGroud is false, that is, only in the foreground.
	 */
	public boolean checkLocaitonChange(Double latitude, Double longitude) {
		boolean gotoBackGroud = ApplicationBase.settings.getBoolean("gotoBackGroud", true);
		// gotoBackGroud defaults to true, so with no broadcast yet seen the location is not
		// uploaded.
		if (ApplicationBase.userLoginInfo != null && !gotoBackGroud) {
			return true;
		}
		return false;
	}

	/**
	 * Created in initLocation during onCreate; startLocation and stopLocation assume it exists.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";
	/**
	 * Initialized with this while the service object is still being constructed, before onCreate
	 * runs.
	 */
	SharePreferenceHelp help = SharePreferenceHelp.getInstance(this);

	/**
	 * Registers the listener once; later fixes reuse this client through startLocation.
	 */
	public void initLocation() {
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		// The first fix is requested at once, but it is uploaded only if checkLocaitonChange
		// allows it.
		startLocation();
	}
	
	/**
	 * Options are reapplied on every start, before the client is started.
	 */
	public void startLocation() {
		InitLocation();
		mLocationClient.start();
	}

	/**
	 * Called from the listener after each fix and on entering the background.
	 */
	public void stopLocation() {
		mLocationClient.stop();
	}

	// 设置LocationClientOption
	private void InitLocation() {
		// High-accuracy mode with "bd09ll" coordinates, plus address and device direction.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);
		option.setIsNeedAddress(true);// 返回的结果中包含地址信息
		option.setNeedDeviceDirect(true);// 返回的结果中包含手机机头的方向
		mLocationClient.setLocOption(option);
	}

	/* Handle the results */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Each fix stops the client, so one startLocation yields one result.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Coordinates are read without checking the location's result type.
			double tempLaititude = location.getLatitude();
			double tempLongitude = location.getLongitude();
			AppLogs.PrintLog("上传坐标：纬度:" + String.valueOf(tempLaititude) + "经度:" + tempLongitude);
			if ((IICallService.this.checkLocaitonChange(tempLaititude, tempLongitude))) {
				uploadLocation("" + tempLaititude, "" + tempLongitude);
			}
			// Stopping here ends location until checkUpload or the foreground broadcast starts it
			// again.
			stopLocation();
			ApplicationBase.setMyLocation(tempLaititude, tempLongitude);
		}
	}
	
	/**
	 * The upload time is written after the request returns, whatever it returned, so the next
	 * upload waits 10 minutes either way.
	 */
	public void uploadLocation(final String laititude,final String longititude) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpInterfaceUri.uploadLocation(laititude,longititude);
					help.setLongValue("lastUpLoadTime", System.currentTimeMillis());
				}
			}).start();
	}

	/**
	 * 发送前后台心跳 传递当前网络情况
	 * 
	 * @param type
	 *            1前台 0后台
	 */
	public void sendSipHeartbeat(int type) {
		// The network type is read on every call but passed only when opening.
		int net_Typpe = NetState.CheckPhoneCallNetType();
		if (type == 1) {
			WeihuaInterface.openSoft(net_Typpe);
		} else {
			WeihuaInterface.closeSoft();
		}
	}

	/**
	 * Runs on entering the background, and only when the "online" preference is set.
	 */
	public void showNotice() {
		// With a connection, the matching notice is shown only while no chat activity is open;
		// without one, a network-error notice is shown instead.
		if (SharePreferenceHelp.getInstance(this).getBooleanValue("online")) {
			if (NetState.CheckNetConnection()) {
				if (NewChatActivity.newChatActivity == null) {
					NotifyUtil.startGirlOnline(noticeId,"后台速配中，请注意接听来电..", null);
				} 
			} else {
				NotifyUtil.startGirlOnline(noticeId,"网络故障，请检查网络", null);
			}
		}
	}

	/**
	 * Cancels both notice ids this class uses, then every notification the app has posted.
	 */
	public void clearNotice() {
		NotifyUtil.cancelNotify(noticeId);
		NotifyUtil.cancelNotify(261);
		NotifyUtil.getNotificationManager(this).cancelAll();
	}

	/**
	 * 获取用户设置
	 */
	public void getUserSet() {
		// Uses a plain EventArges, because readSceneListListener needs no operation id.
		DelegateAgent delegateAgent = new DelegateAgent();
		delegateAgent.SetListener_Logic_Thread(readSceneListListener);
		delegateAgent.SetLogic_EventArges(new EventArges());
		delegateAgent.executeEvent_Logic_Thread();
	}

	/* 在后台线程请求用户设置，结果交给handler保存 */
	CallBackListener readSceneListListener = new CallBackListener() {

		@Override
		public void EventActivated(EventArges eventObject) {
			// Work is done only on the non-UI invocation; settings are then passed to handler
			// message 1 to be stored.
			if (!eventObject.IsUiDelegateCallBack) {
				EventArges arges = SetHelper.RequestGetConfigt();
				if ((Boolean) arges.getSender()) {
					UserSet userSet = (UserSet) arges.getEventAges();
					if (userSet != null) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = userSet;
						handler.sendMessage(msg);
					}
				}
			}
		}
	};

	/**
	 * Intent service whose only work is UserLoginBiz.getFirstGKcount, done for each intent it
	 * receives.
	 */
	public static class GetGKIntentService extends BaseTaskIntentService {
		private static final String TAG = "GetGKIntentService";

		public GetGKIntentService() {
			super("GetGKIntentService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			UserLoginBiz.getFirstGKcount();
		}
	}
}
