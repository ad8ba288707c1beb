/*
 * Sets up the app process. onCreate publishes the instance as the static ctx that other helpers
 * rely on. Then, only in the main process, it starts analytics, crash handling, the call SDK,
 * screen metrics, background media and database setup, two services, four broadcast receivers,
 * storage folders and push registration. Static fields hold state shared across the app, such as
 * screen size, density, login and user info, and the last location. Static helpers check whether
 * IICallService is running, size user headers from the screen, and return the location after
 * replacing Double.MIN_VALUE with 0.0.
 */
package com.obdario.control.init;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.alexbbb.uploadservice.UploadService;
import com.czt.util.ChannelUtil;
import com.ixintui.pushsdk.PushSdkApi;
import com.obdario.common.Globals;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.service.GetRtpListIntentService;
import com.obdario.common.util.FileManager;
import com.obdario.control.reciver.AppReceiver;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.AppTool;
import com.obdario.control.tools.CrashHandler;
import com.obdario.control.tools.MediaManager;
import com.obdario.match.activity.BoySearchingActivity;
import com.obdario.match.asynctask.QuitMatchingAsyncTask;
import com.obdario.model.constant.UserConstant;
import com.obdario.model.database.DB_Base;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.NetState;
import com.obdario.model.receiver.AppCommonReceiver;
import com.obdario.model.service.IICallService;
import com.obdario.user.model.UserInfo;
import com.obdario.user.model.UserLoginInfo;
import com.obdario.view.ViewConfig;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.weihua.interfaces.WeihuaInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xutils.x;

public class ApplicationBase extends Application {

	private static final String TAG	= "ApplicationBase";

	private static final int IXINTUI_APP_ID = 0;

	/**
	 * Set at the start of onCreate. Static callers such as AppData read it, so they fail with a
	 * null reference if used before the Application is created.
	 */
	public static ApplicationBase	ctx = null;//程序实例
	public static final int UserHeaderRoundSize = 8;//用户头像圆角

	/**
	 * Filled in onCreate from the default display, and only in the main process; other processes
	 * keep 0.
	 */
	public static int	screen_width	= 0;			//屏幕宽度
	public static int	screen_height	= 0;			//屏幕高度
	public static SharedPreferences	settings = null;
	public static UserLoginInfo userLoginInfo = new UserLoginInfo();//用户登录信息

	public static UserInfo	 userInfo = new UserInfo();//用户信息
	public static float	density = 0f;
	/**
	 * Built once at class load from the external storage root; GIFTS_PATH and ICON_PATH are
	 * subfolders that checkMeachDir creates.
	 */
	public static final String LIAOBA_PATH 	= Environment.getExternalStorageDirectory() + "/obdario";
	public static final String GIFTS_PATH	= LIAOBA_PATH + "/Gifts";
	public static final String ICON_PATH 	= LIAOBA_PATH + "/Icons";

	/**
	 * Written by setMyLocation and read through getLocation, which replaces Double.MIN_VALUE with
	 * 0.0.
	 */
	public static Double mlatitude = 0.0,mlongitude = 0.0;
	
	public static boolean isBackground	= false;

	AppReceiver	bootReceive_SD	= null;
	AppReceiver	appPublicReceive	= null;
	AppCommonReceiver appCommonReceiver = null;

	public static boolean isRefaulRankList = false;
	@Override
	public void onCreate() {

		super.onCreate();

		// Assigned before anything else, so AppSetting.init and every helper called below can
		// already use ctx.
		ctx		= this;

		AppSetting.init(this);
		AppLogs.PrintLog(TAG, "onCreate");
		// onCreate runs once in each process of the app. Only the process whose name equals the
		// package name performs the remaining setup, so secondary processes do not start services,
		// SDKs or receivers again.
		if (getCurProcessName(getApplicationContext()).equals(AppTool.getMyPackageName())) {
			UserConstants.secretaryID.add("8000");
			UserConstants.secretaryID.add("9000");
			UploadService.NAMESPACE = "com.obdario";
			getRegLink();
			MobclickAgent.setDebugMode(AppSetting.ThisAppRunOnDebug);
			// Analytics is told not to catch uncaught exceptions, leaving them to the CrashHandler
			// installed on the next line.
			MobclickAgent.setCatchUncaughtExceptions(false);
			ExceptionHander();
			settings = PreferenceManager.getDefaultSharedPreferences(this);
			initWeihuaSdk();

			{
				DisplayMetrics	dm = new DisplayMetrics();
				WindowManager	winManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				Display display	= winManager.getDefaultDisplay();
				// widthPixels and heightPixels reflect the orientation at start-up, so the two
				// values can be swapped relative to a later rotation.
				display.getMetrics(dm);
				density	= dm.density;
				screen_width	= dm.widthPixels;
				screen_height	= dm.heightPixels;
			}

			{
				// Media path setup and opening the public database run on a separate thread named
				// "app" to keep them off the main thread; any database exception is swallowed, so
				// failures here stay silent.
				new Thread("app"){
					@Override
					public void run() {
						MediaManager.InitBasePath();

						try {
							DB_Base.getPublicDbHelper();
						} catch (Exception e) {
						}
					};

				}.start();

				startService(new Intent(this, IICallService.class));

				bootReceive_SD	= new AppReceiver();
				IntentFilter	intentFilter	= new IntentFilter();
				// Highest priority puts this receiver first among receivers of ordered broadcasts
				// for these actions.
				intentFilter.setPriority(Integer.MAX_VALUE);
				intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
				intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
				intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
				intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
				intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
				// One filter holds both schemes: an intent matches when its action is listed and
				// its data uses either the file or the package scheme, which lets media and
				// package events share this filter.
				intentFilter.addDataScheme("file");
				intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
				intentFilter.addDataScheme("package");
				registerReceiver(bootReceive_SD, intentFilter);

				//注册网络状态广播接收器
				registerReceiver(mNetChangedBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

				appPublicReceive	= new AppReceiver();
				IntentFilter	intentFilter_System	= new IntentFilter();
				intentFilter_System.addAction(Intent.ACTION_SCREEN_OFF);
				intentFilter_System.addAction(Intent.ACTION_SCREEN_ON);
				intentFilter_System.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				intentFilter_System.addAction("yueliao.weiling.loginsip.action");
				registerReceiver(appPublicReceive, intentFilter_System);

				NetState.netWorkChange();
			}

			checkMeachDir();
			FileManager.getInstance().InitBasePath(this);
			IICallService.iffront = 1;
			startService(new Intent(this, GetRtpListIntentService.class));
			registerBoardcast();
			configIxintui();

			Globals.init(this);
			x.Ext.init(this);
			x.Ext.setDebug(AppSetting.ThisAppRunOnDebug);
		}
	}

	private void getRegLink(){
		// The channel string feeds both the analytics configuration and UserConstant.RegLinkId.
		String channel	= ChannelUtil.getChannel(this, "000000");
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, AnalyticsConfig.getAppkey(this), channel));
		UserConstant.RegLinkId	= channel;
	}
	
	/**
	 * 注册全局异常捕获
	 */
	private void ExceptionHander(){
		try {
			CrashHandler	crashHandler = CrashHandler.getInstance();
			crashHandler.init(this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Acts only when NetState.checkNowNetWork() returns true; it then tells the call SDK and
	 * re-broadcasts the app's own net change action. Changes that fail that check are ignored.
	 */
	private BroadcastReceiver mNetChangedBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetState.checkNowNetWork()) {
				WeihuaInterface.netChange();
				context.sendBroadcast(new Intent("yueliao.weiling.net.change.action"));
			}
		}
	};


	private void configIxintui() {
		PushSdkApi.register(this, IXINTUI_APP_ID, "0", AppTool.getVersionName());
		PushSdkApi.enableStat(this, false);
	}

	/**
	 * 查询IICallService是否处于运行状态
	 * @return 是否正在运行
	 */
	public static boolean CheckServiceOnRunning(){

		boolean serviceRuning = false;
		// Uses AppSetting.ThisApplication rather than ctx and looks through at most 100 running
		// services for one whose class name equals IICallService's; a match stops the scan early.
		ActivityManager activityManager	= (ActivityManager)AppSetting.ThisApplication.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager
		.RunningServiceInfo>)activityManager.getRunningServices(100);
		for(int j=0;j<runningService.size();j++){
			String serviceName	= runningService.get(j).service.getClassName();
			if(serviceName.equals(IICallService.class.getName())){
				serviceRuning = true;
				break;
			}
		}
		return	serviceRuning;
	}

	public static int	getUserHeaderBigSize(){
		// Takes the shorter screen side and clamps it to 640..960: 720x1280 gives 720, 480x800
		// gives 640, and 1080x1920 gives 960.
		int	size	= ViewConfig.screenWidth > ViewConfig.screenHeight ? ViewConfig.screenHeight : ViewConfig.screenWidth;

		if(size <= 640)
			size	= 640;
		else if(size > 960)
			size	= 960;

		return size;
	}

	private void checkMeachDir(){

		File logDir = new File(LIAOBA_PATH);
		if(!logDir.exists())
			logDir.mkdirs();

		// An empty .nomedia file makes the Android media scanner skip this folder, keeping its
		// images out of gallery apps; the results of mkdirs and createNewFile are not checked.
		logDir = new File(LIAOBA_PATH + "/.nomedia");
		if(!logDir.exists()){
			try {
				logDir.createNewFile();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		logDir = new File(GIFTS_PATH);
		if(!logDir.exists())
			logDir.mkdirs();

		logDir = new File(ICON_PATH);
		if(!logDir.exists())
			logDir.mkdirs();
	}

	private void initWeihuaSdk(){
		AppLogs.PrintLog("application初始化SIP");
		WeihuaInterface.init(this, HttpNet.getSDKSpan(), HttpNet.getSDKToken());
	}
	/**
	 * Finds the running process whose pid matches this one and returns its name, or null when none
	 * matches.
	 */
	public String getCurProcessName(Context context) {  
        int pid = android.os.Process.myPid();  
        ActivityManager mActivityManager = (ActivityManager) context  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager  
                .getRunningAppProcesses()) {  
            if (appProcess.pid == pid) {  
                return appProcess.processName;  
            }  
        }  
        return null;  
    }  
	
	public static void setMyLocation(Double latitude, Double longitude) {
		mlatitude = latitude;
		mlongitude = longitude;
	}
	
	
	public static Double[] getLocation() {
		
		// Double.MIN_VALUE is the smallest positive double, printed as 4.9E-324, so both tests
		// catch the same value and reset it to 0.0 in the static field itself.
		if (mlatitude == Double.MIN_VALUE || (mlatitude+"").equals("4.9E-324")) {
			mlatitude = 0.0;
		}
		if (mlongitude == Double.MIN_VALUE || (mlongitude+"").equals("4.9E-324")) {
			mlongitude = 0.0;
		}
		Double[] map = {mlatitude, mlongitude};
		
		// Every read also calls BoardCastManager.checkUploadLocation, so getLocation has a side
		// effect beyond returning values.
		BoardCastManager.checkUploadLocation();
		
		return map;
	}
	
	public void registerBoardcast() {
		// Registers the fourth receiver, at highest priority, for the nine call, SIP and message
		// actions listed below, all under the app's own action names.
		appCommonReceiver = new AppCommonReceiver();
		IntentFilter	intentFilter_call	= new IntentFilter();
		intentFilter_call.setPriority(Integer.MAX_VALUE);
		intentFilter_call.addAction("yueliao.weiling.login.sip.failed.action");
		intentFilter_call.addAction("yueliao.weiling.call.coming.action");
		intentFilter_call.addAction("yueliao.weiling.call.net.state.action");
		intentFilter_call.addAction("yueliao.weiling.call.state.action");
		intentFilter_call.addAction("yueliao.weiling.call.timeout.action");
		intentFilter_call.addAction("yueliao.weiling.calling.voice.action");
		intentFilter_call.addAction("yueliao.weiling.receive.bytesviawwan.action");
		intentFilter_call.addAction("yueliao.weiling.sip.message.action");
		intentFilter_call.addAction("yueliao.weiling.send.sip.message.state.action");
		registerReceiver(appCommonReceiver, intentFilter_call);
		
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated processes, not on production devices, so this
		// matching cleanup runs only there.
		if(BoySearchingActivity.inMatch){
			new QuitMatchingAsyncTask(null).execute();
		}
		super.onTerminate();
	}
	
	public static String getSoftHelpName(){
		// Picks one of three display names by package name; the last name covers any package other
		// than the two checked.
		return AppTool.getMyPackageName().equals("com.obdario")?"小秘书":(AppTool.getMyPackageName().equals("yueliao.weiling")?"约聊小秘书":
			"聊吧小秘书");
	}
}
