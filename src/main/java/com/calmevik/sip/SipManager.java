/*
 * Wraps a native SIP engine (Pjsua) as a lazily created singleton and keeps shared static state:
 * the SIP server list, the index and entry of the server in use, login and call flags, and one
 * call-timeout timer. initSip must run first: it starts the engine with the callback object,
 * applies audio settings and the network type, then loads the server list and logs in on a new
 * thread. Register results drive failover: 408 or 503 moves to the next server and retries login
 * after 10 seconds, and once the last server fails the list is fetched again. Outgoing calls start
 * a per-second countdown that engine call states can stop or extend. Text messages go out
 * Base64-encoded, with JSON header data.
 */
package com.calmevik.sip;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.obdario.control.init.AppSetting;
import com.obdario.model.manager.BoardCastManager;
import com.weihua.contants.Constants;
import com.weihua.entity.AudioConfigInfo;
import com.weihua.entity.SipServerInfo;
import com.weihua.http.NetState;
import com.weihua.interfaces.RecevierMessageInterface;
import com.weihua.tools.AppLogs;
import com.weihua.tools.AppTool;
import com.weihua.tools.Base64;
import com.weihua.tools.SharePreferenceHelp;
import com.weihua.tools.StringUtil;
import com.calmevik.weihua.sua.MyAudioMng;
import com.calmevik.weihua.sua.Pjsua;
import com.calmevik.weihua.sua.pjsuaCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SipManager {
	/**
	 * Index of serverInfo within sipServerInfos; -1 means no entry has been taken yet, so the next
	 * pick is index 0.
	 */
	public static int SERVER_SelectIndex = -1;
	public  static SipServerInfo serverInfo;//当前使用的SIP服务器
	/**
	 * Set to 1 only by a register result of 200 and back to -1 by 401, by failover, or by a logout
	 * that returns 0.
	 */
	public static int isLogin = -1;//-1为注销1为正常登陆
	/**
	 * True from the start of loginSip until the engine reports any register result.
	 */
	public static boolean isLoginSipNow = false;
	/**
	 * Set by an incoming call and cleared by every call state other than 9.
	 */
	public static boolean isCalling = false;
	
	public int[] waitNum=new int[]{10,20};
	
	public static List<SipServerInfo> sipServerInfos = new ArrayList<SipServerInfo>();//SIP服务器列表
	/**
	 * Seconds left before an unanswered outgoing call times out; the timer task decrements it and
	 * engine call state 61 adds 15.
	 */
	public static int M_OUTTIME;
	private static SipManager INSTANCE = null; 
	public static SipManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SipManager();
		}
		return INSTANCE; 
	}
	RecevierMessageInterface messageInterface;
	
	/**
	 * Preferences store holding userid, token, PhoneNum and the saved audio adapter JSON read by
	 * loginSip and setNewVoiceAdaper.
	 */
	SharePreferenceHelp help = SharePreferenceHelp.getInstance(Constants.getApplication());
	//PJ底层回调
	pjsuaCallBack back=new pjsuaCallBack(){
		// Every callback in this object returns false and forwards engine events to
		// BoardCastManager broadcasts. Register results use SIP status codes: 200 marks logged in,
		// 401 asks for a fresh web login, and 408 or 503 switch servers.
		@Override
		public boolean onRegisterStateNotify(int regState) {
			isLoginSipNow = false;
			AppLogs.printLog("pjsua","回调onRegisterStateNotify():"+regState);
			switch (regState){
			case 200:
				isLogin = 1;
				break;
			case 401:
				isLogin = -1;
				BoardCastManager.sipLoginWeb();
				break;
			// Failover runs only while a network connection exists; without one, the index and
			// serverInfo stay as they are.
			case 408:
			case 503:
				//有网络时切换到下一个服务器
				if (NetState.checkNetConnection()) {
					isLogin = -1;
					selectServerIp();
				}
				break;
			default:
				break;
			}
			return false;
		}
		
		@Override
		public boolean onIncomingCallNotify(String callerID, String displayName, String incomingCallId, String usersNames, String calltype) {
			AppLogs.printLog("pjsua","PJ回调onIncomingCallNotify():"+callerID+"==="+displayName);
			isCalling = true;
			BoardCastManager.inComingCall(callerID, displayName, incomingCallId, calltype);
			return false;
		}
		
		@Override
		public boolean onCallStateNotify(int callState, String stateText) {
			AppLogs.printLog("pjsua","PJ回调onCallStateNotify():"+callState);
			// Any state other than 61 stops the countdown, so with a start of 30 a single 61 gives
			// 45 seconds before calledTimeOut fires.
			if (callState != 9) {
				isCalling = false;
			}
			if (callState == 61) {
				M_OUTTIME += 15;
			}else{
				CancelTimer();
			}
			BoardCastManager.callingState(callState);
			return false;
		}
		
		@Override
		public boolean onNetStateReportDuringCall(int netStateLevel) {
			AppLogs.printLog("pjsua","PJ回调onNetStateReportDuringCall():"+netStateLevel);
			BoardCastManager.callingNetState(netStateLevel);
			return false;
		}
		
		@Override
		public boolean onLog(int level, String logStr) {
			return false;
		}
		
		@Override
		public boolean onMessageStatus(String call_id, String to, String body, int status, int scode) {
			AppLogs.printLog("pjsua","PJonMessageStatus:call_id=="+call_id+"----to="+to+"---body"+body+"---status"+status+"---scode"+scode);
			// The registered listener, if any, is told before the broadcast is sent.
			if (messageInterface != null) {
				messageInterface.getMessgeContact(call_id, to, body, status, scode);
			}
			BoardCastManager.sendMessageState(call_id, to, body, status, scode);
			return false;
		}
		
		@Override
		public boolean onCallBpsNotify(float Bps) {
			return false;
		}
		
		// Only the WWAN byte count is broadcast; the Wi-Fi count is dropped.
		@Override
		public boolean onCallNetworkDataSendAndReceive(int bytesViaWiFi, int bytesViaWWAN) {
			BoardCastManager.sendBytesViaWWAN(bytesViaWWAN);
			return false;
		}
		
		@Override
		public boolean onMessageRecieved(String from, String to, String messageBody, String timestr) {
			BoardCastManager.getSipMessage(messageBody, from, to, timestr);
			return false;
		}
		
		@Override
		public boolean onTalkingID(String uids) {
			return false;
		}
		
		@Override
		public boolean onMakecallReturn(int call_id) {
			return false;
		}
	};
	private SipManager() {}
	public StringBuffer sb = new StringBuffer();
		
	/**初始化sip类***/
	public void initSip(Pjsua pjsua){
		AppLogs.printLog("pjsua","初始化Sip");
		// The user-agent string joins the account, app version and device model. A failed Init
		// skips setNetWork, but the audio settings are applied either way.
		boolean ret =pjsua.Init(Constants.getApplication(),back,Constants.account+"-Android/"+AppTool.getVersionName()+"/"+Build.MODEL,AppTool.getDevice(), 0, Constants.openPjFileDebug);
		setNewVoiceAdaper();
		if (ret){
			AppLogs.printLog("pjsua","Pjsua object init OK!");
			setNetWork();
		}
		// getServerIpList must finish before loginSip so that serverInfo already points at the
		// first server when login reads it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getServerIpList(1);
				loginSip();
			}
		}).start();
	};
	
	//拿到PjSipHelper 对象让他提供底层的SIP方法调用
	public Pjsua getPjSipHelper(){
		Pjsua mPjsuaHelper = Constants.getM_pjSipHelper();
		return mPjsuaHelper;
	}
	
	public String getLog() {
		synchronized (sb) {
			String logStr = sb.toString();
			return logStr;
		}
	}
	/**
	 * Each entry gets a "send->" prefix and a CRLF ending; all three log methods lock on sb so
	 * appends, reads and clears don't interleave.
	 */
	public void addLog(String str) {
		synchronized (sb) {
			sb.append("send->").append(str).append("\r\n");
		}
	}
	
	public void clearLog() {
		synchronized (sb) {
			sb.delete(0, sb.length());
		}
	}
	/***
	 * 登陆SIP服务
	 */
	public void loginSip(){
		isLoginSipNow = true;
		if(serverInfo != null){
			AppLogs.printLog("pjsua","userid:"+help.getStringValue("userid")+"---serverInfo:"+serverInfo.getSipIp()+":"+serverInfo.getSipPort()+"---username:"+help.getStringValue("PhoneNum"));
			
			//检查用户信息和服务器地址是否完整
			if (!StringUtil.stringEmpty(help.getStringValue("userid")) && !StringUtil.stringEmpty(help.getStringValue("token"))&& !StringUtil.stringEmpty(serverInfo.getSipIp()) && !StringUtil.stringEmpty(serverInfo.getSipPort())){
				// Login needs non-empty userid, token, server IP and port (PhoneNum isn't
				// checked). Any existing account is removed quietly first; -10 from userLogin
				// means a repeated call.
				deleteUser();
				//将用户注销掉后使用登陆方法
				int loginResult = getPjSipHelper().userLogin(help.getStringValue("userid"), help.getStringValue("token"), serverInfo.getSipIp()+":"+serverInfo.getSipPort(),help.getStringValue("PhoneNum"));
				switch (loginResult){
				case -10:
					AppLogs.printLog("pjsua","重复调用userLogin\r\n");
					break;
				case -3:
					AppLogs.printLog("pjsua","PJSUA对象尚未初始化\r\n");
					break;
				case -2:
					AppLogs.printLog("pjsua","参数错误\r\n");
					break;
				case 0:
					AppLogs.printLog("pjsua","登陆成功\r\n");
					break;
				}
			}
		}
	}
	
	public void setUserInfo(String phoneNum,String token,String userid){
		help.setStringValue("userid", userid);
		help.setStringValue("PhoneNum", phoneNum);
		help.setStringValue("token", token);
	}
	
	/**
	 * 注销Sip服务
	 */
	public void logoutSip(){
		//将用户注销的方法
		int logoutResult =  getPjSipHelper().userLogout();
		// Only a result of 0 resets isLogin; -3 is logged the same way but leaves the flag
		// unchanged.
		switch (logoutResult){
		case -3:
			AppLogs.printLog("pjsua","注销成功\r\n");
			break;
		case 0:
			isLogin = -1;
			AppLogs.printLog("pjsua","注销成功\r\n");
			break;
		}
	}
	
	public boolean isLogin(){
		return isLogin == 1;
	}
	
	
	/****
	 * PJ反初始化
	 */
	public  void unInit(){
		AppLogs.printLog("pjsua","PJ反初始化");
		getPjSipHelper().Uninit();
	}
	
	/**
	 * Reads eighteen settings, then the two stream types in a separate try. A missing key among
	 * the first eighteen stops that block after the setters already run, and missing stream types
	 * don't undo them.
	 */
	void SetAudioConfigByJsonObject( JSONObject obj)
    {
    	try{
    		MyAudioMng.audioConfig.setAudioRecordSampleRate( obj.getInt("audioRecordSampleRate"));
			MyAudioMng.audioConfig.setAudioPlaySampleRate( obj.getInt("audioPlaySampleRate"));
			MyAudioMng.audioConfig.setSpeakAudioModeConfType(obj.getInt("speakAudioModeConfType"));
			MyAudioMng.audioConfig.setSpeakAudioRoute( obj.getInt("speakAudioRoute"));
			MyAudioMng.audioConfig.setSpeakEnabledAEC( obj.getInt("speakEnabledAEC"));
			MyAudioMng.audioConfig.setSpeakAECTailLen( obj.getInt("speakAECTailLen"));
			MyAudioMng.audioConfig.setSpeakEnablePlayAgc( obj.getInt("speakEnablePlayAgc"));
			MyAudioMng.audioConfig.setSpeakEnableRecordAgc( obj.getInt("speakEnableRecordAgc"));
			MyAudioMng.audioConfig.setSpeakPlayExtraAmp( (float)obj.getDouble("speakPlayExtraAmp"));
			MyAudioMng.audioConfig.setSpeakRecordExtraAmp( (float)obj.getDouble("speakRecordExtraAmp"));
			MyAudioMng.audioConfig.setInsideAudioModeConfType( obj.getInt("insideAudioModeConfType"));
			MyAudioMng.audioConfig.setInsideAudioRoute( obj.getInt("insideAudioRoute"));
			MyAudioMng.audioConfig.setInsideEnabledAEC( obj.getInt("insideEnabledAEC"));
			MyAudioMng.audioConfig.setInsideAECTailLen( obj.getInt("insideAECTailLen"));
			MyAudioMng.audioConfig.setInsideEnablePlayAgc( obj.getInt("insideEnablePlayAgc"));
			MyAudioMng.audioConfig.setInsideEnableRecordAgc( obj.getInt("insideEnableRecordAgc"));
			MyAudioMng.audioConfig.setInsidePlayExtraAmp( (float)obj.getDouble("insidePlayExtraAmp"));
			MyAudioMng.audioConfig.setInsideRecordExtraAmp( (float)obj.getDouble("insideRecordExtraAmp"));
    	}  
		catch(JSONException e){  
		    e.printStackTrace();   
		}  
    	//统一语音通道设置
    	try{
    		MyAudioMng.audioConfig.setSpeakAudioPlayStreamType(obj.getInt("speakAudioPlayStreamType"));
    		MyAudioMng.audioConfig.setInsideAudioPlayStreamType(obj.getInt("insideAudioPlayStreamType"));
    	}  
		catch(JSONException e){  
		    e.printStackTrace();   
		}
    	
    }
	public void setNewVoiceAdaper(){
	    String voiceResult = help.getStringValue("voice_adapter_new");
	    // An empty saved value or "{}" means nothing has been stored, so the packaged asset table
	    // is used instead.
	    if(StringUtil.stringEmpty(voiceResult) || voiceResult.equals("{}")){//没有配置，使用assets中配置
	    	InputStream XmlInput = null;  //获取Assets资源，
	    	try
			{
	    		String productName = AppTool.GetSystemInfo();
		        // Mode 2 is AssetManager.ACCESS_STREAMING. Any failure while reading or parsing is
		        // swallowed after the stream is closed, leaving the audio config as it was.
		        XmlInput = Constants.getApplication().getAssets().open("voiceadaper",2);   //获取配置流
		        if (XmlInput != null)
		        {	
		        	String jsonstr = AppTool.getFileDataString(XmlInput);
		            JSONObject obj = new JSONObject(jsonstr);
		            Iterator<String> it = obj.keys();
		            while(it.hasNext()){
		            	String key = it.next();
		            	// Each key is used as a case-insensitive regular expression that matches
		            	// anywhere in the product name. For example, key "abc" matches
		            	// "XYZ-ABC-1". Every matching key is applied in iteration order, so later
		            	// matches overwrite earlier ones.
		            	String mappingName = "(?i).*"+key+".*";
		            	if (productName.matches(mappingName))
		            	{
		            		JSONObject item = obj.getJSONObject(key);
		            		SetAudioConfigByJsonObject(item);
		            	}
		            			            	
		            }
		            XmlInput.close();
		        }
			} catch (Exception e) {
				if (XmlInput!=null) {
					try {
						XmlInput.close();
					} catch (IOException e0) {
					}
				}
			}
	    }else{//已有保存的配置
	    	AppLogs.printLog("pjsua","PJ获取适配方法"+voiceResult);
	    	try{
	    		Gson gson = new Gson();
	        	AudioConfigInfo audioConfigInfo = gson.fromJson(voiceResult, AudioConfigInfo.class);
	        	// P1 to P20 map in order onto the twenty fields set in SetAudioConfigByJsonObject,
	        	// the two stream types last.
	        	MyAudioMng.audioConfig.setAudioRecordSampleRate(audioConfigInfo.getP1());
	        	MyAudioMng.audioConfig.setAudioPlaySampleRate(audioConfigInfo.getP2());
	        	MyAudioMng.audioConfig.setSpeakAudioModeConfType(audioConfigInfo.getP3());
	        	MyAudioMng.audioConfig.setSpeakAudioRoute(audioConfigInfo.getP4());
	        	MyAudioMng.audioConfig.setSpeakEnabledAEC(audioConfigInfo.getP5());
	        	MyAudioMng.audioConfig.setSpeakAECTailLen(audioConfigInfo.getP6());
	        	MyAudioMng.audioConfig.setSpeakEnablePlayAgc(audioConfigInfo.getP7());
	        	MyAudioMng.audioConfig.setSpeakEnableRecordAgc(audioConfigInfo.getP8());
	        	MyAudioMng.audioConfig.setSpeakPlayExtraAmp(audioConfigInfo.getP9());
	        	MyAudioMng.audioConfig.setSpeakRecordExtraAmp(audioConfigInfo.getP10());
	        	MyAudioMng.audioConfig.setInsideAudioModeConfType(audioConfigInfo.getP11());
	        	MyAudioMng.audioConfig.setInsideAudioRoute(audioConfigInfo.getP12());
	        	MyAudioMng.audioConfig.setInsideEnabledAEC(audioConfigInfo.getP13());
	        	MyAudioMng.audioConfig.setInsideAECTailLen(audioConfigInfo.getP14());
	        	MyAudioMng.audioConfig.setInsideEnablePlayAgc(audioConfigInfo.getP15());
	        	MyAudioMng.audioConfig.setInsideEnableRecordAgc(audioConfigInfo.getP16());
	        	MyAudioMng.audioConfig.setInsidePlayExtraAmp(audioConfigInfo.getP17());
	        	MyAudioMng.audioConfig.setInsideRecordExtraAmp(audioConfigInfo.getP18());
	        	MyAudioMng.audioConfig.setSpeakAudioPlayStreamType(audioConfigInfo.getP19());
	        	MyAudioMng.audioConfig.setInsideAudioPlayStreamType(audioConfigInfo.getP20());
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    }
		
		 // Runs after either branch so the engine picks up whatever config was just set.
		 Constants.m_pjSipHelper.ReSetSoundParam();
	}
	
	/****
	 * 删除用户信息
	 */
	public void deleteUser(){
		//删除Sip用户信息
		AppLogs.printLog("pjsua", "deleteUser()删除用户信息"+ "\r\n");
		// The result is only logged; neither -3 nor 0 changes any state.
		int delResult = getPjSipHelper().userDelQuietly();
		AppLogs.printLog("pjsua", "deleteUser()删除用户信息:"+delResult+"\r\n");
		switch (delResult){
		case -3:
			break;
		case 0:
			break;
		}
	}
	
	/***
	 * 播放回铃音
	 */
	public void playRingBackVoice(int sourceId){
		getPjSipHelper().playCallNoticeSound(sourceId, true);
	}
	
	/***
	 * 暂停播放回铃音
	 */
	public void stopRingVoice(){
		getPjSipHelper().stopAllCallNoticeSound();
	}
	
	
	/***
	 * 网络监听接口
	 */
	public void netChange(boolean isIpChange){
		AppLogs.printLog("pjsua", "netChange()是否网络改变:"+isIpChange+"\r\n");
		if(isIpChange){
			// An IP change re-binds the engine to the current call network type; any other change
			// only checks the existing connections.
			int res = NetState.checkPhoneCallNetType();
			getPjSipHelper().onIPChanged(res);
		}else{
			getPjSipHelper().checkNetworkConnections(NetState.checkPhoneCallNetType());
		}
	}
	
	/****
	 * 设置网络状态
	 */
	public void setNetWork(){
		AppLogs.printLog("pjsua", "setNetWork()设置网络:"+ "\r\n");
		getPjSipHelper().setNetworkType(NetState.netWorkChange());
	}
	
	/***
	 * 获取Sip服务器IP列表(测试环境优先使用SharedPreferences中的setIp setIpPort)
	 */
	public void getServerIpList(int connectType){
		// Resets the list and sets the index to -1 so the pick at the end starts from the first
		// entry.
		this.clearServerList();//防止多次调用获取服务器,导致数组越来越大
		if(AppSetting.ThisAppRunOnDebug){//测试环境
			AppLogs.printLog("登录固定IP");
			SharePreferenceHelp help = SharePreferenceHelp.getInstance(Constants.getApplication());
			String setIp=help.getStringValue("setIp");
			String setIpPort=help.getStringValue("setIpPort");
			if (!StringUtil.stringEmpty(setIp)&&!StringUtil.stringEmpty(setIpPort)) {
				// In debug builds a stored setIp/setIpPort pair becomes the only server, over TCP,
				// and the engine logs out and back in at once.
				SipServerInfo info = new SipServerInfo(setIp,setIpPort,"tcp",false);
				sipServerInfos.add(info);
				logoutSip();
				loginSip();
				AppLogs.printLog("登录固定IP成功");
				
			}else{
				//从网路获取线路
				sipServerInfos = new GetVoipBiz().parseVoipList(connectType);
				AppLogs.printLog("登录正式IP");
			}
			
		}else{//正式环境
			//从网路获取线路
			AppLogs.printLog("登录正式IP");
			sipServerInfos = new GetVoipBiz().parseVoipList(connectType);
		}
		// With the index at -1 this picks entry 0 and leaves the index at 0.
		if (sipServerInfos != null && sipServerInfos.size()>0  && sipServerInfos.get(SERVER_SelectIndex + 1) != null) {
			serverInfo = sipServerInfos.get(SERVER_SelectIndex+1);
			SERVER_SelectIndex++;
		}
	}
	public void selectServerIp(){
		if(sipServerInfos != null && sipServerInfos.size()>0) {
			// Example with three servers: at index 1 the next pick is index 2. At index 2 the list
			// is cleared (index -1) and message 2 refetches after 10 seconds, after which
			// selectServerIp picks index 0.
			if (SERVER_SelectIndex == sipServerInfos.size() - 1) {
				//当list中最后一个Server请求失败后,重新去网络获取Server列表
				AppLogs.printLog("pjsua","selectServerIp()重新获取服务器列表:"+"\r\n");
				this.clearServerList();
				this.sendHandler.sendEmptyMessageDelayed(2, 10000);
			} else {
				// A re-login is queued only while not logged in, so moving on while still
				// registered changes serverInfo without reconnecting.
				if (sipServerInfos.get(SERVER_SelectIndex + 1) != null) {
					serverInfo = sipServerInfos.get(SERVER_SelectIndex + 1);
					SERVER_SelectIndex++;
					if (!this.isLogin()) {
						AppLogs.printLog("pjsua","selectServerIp()选择下一个服务器重新登录:"+"\r\n");
						this.sendHandler.sendEmptyMessageDelayed(1, 10000);
					}
				}
			}
		}
	} 
	
	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that creates the
	 * singleton. Message 1 retries login and message 2 reloads the server list; both are posted
	 * with a 10-second delay.
	 */
	@SuppressLint("HandlerLeak")
	private Handler sendHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				loginSip();
			}else if (msg.what == 2) {
				SipManager.this.getServerIp(1);
			}
		}
	};
	
	
	/****
	 * 重新请求服务器
	 */
	public void getServerIp(int connectType){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses getVoipList rather than parseVoipList and runs on a new thread. The index
				// was already reset by clearServerList, so selectServerIp starts from entry 0.
				GetVoipBiz biz = new GetVoipBiz();
				sipServerInfos = biz.getVoipList();
				AppLogs.printLog("pjsua", "getServerIp()重新请求服务器:"+"\r\n");
				if(sipServerInfos != null && sipServerInfos.size()>0) {
					selectServerIp();
				}
			}
		}).start();
	}
	
	/***
	 * 清空服务器回Ip列表
	 */
	public void clearServerList(){
		// Clears the shared list object in place, so any caller holding that list sees it empty.
		sipServerInfos.clear();
		this.SERVER_SelectIndex = -1;
	}
	
	/***
	 * 拨打电话,返回0表示成功
	 */
	public int makeCall(String userId){
		AppLogs.printLog("pjsua", "makeCall " + userId);
		int result = getPjSipHelper().makeCall(userId);
		AppLogs.printLog("pjsua", "makeCall()拨打电话:"+result+"\r\n");
		// 0 means the call was placed: the UI gets call state 1 and the timeout countdown starts.
		// Any other result plays the "no_connect" notice instead.
		if (result != 0) {
			getPjSipHelper().playCallNoticeSound("no_connect",false);
		}else{
			BoardCastManager.callingState(1);
			setImTimeOut();
		}
		return result;
	}
	/***
	 * 拨打电话,返回0表示成功
	 */
	public int makeCall2(String userId,String type){
		AppLogs.printLog("pjsua", "makeCall " + userId);
		// An empty type defaults to "R" and is sent as
		// {"hdr_list":[{"Key":"Call-Type","Value":"R"}]}.
		if (StringUtil.stringEmpty(type)) {
			type="R";
		}
		String call_type = get_js_msg_data1(type);
		int result = getPjSipHelper().makeCall2(userId,call_type);
		AppLogs.printLog("pjsua", "makeCall()拨打电话:"+result+"\r\n");
		if (result != 0) {
			getPjSipHelper().playCallNoticeSound("no_connect",false);
		}else{
			BoardCastManager.callingState(1);
			setImTimeOut();
		}
		return result;
	}
	public static long m_call_startTime;
	
	/***
	 * 结束通话
	 */
	public int endCall(){
		int result = getPjSipHelper().endCall();
		AppLogs.printLog("pjsua", "endCall()结束通话:"+result+"\r\n");
		// The engine result goes back unchanged; 25 and 0 get no extra handling here.
		switch (result){
		case 25:
			
			break;
		case 0:
			
			break;
		default:
			break;
		}
		return result;
	}
	
	/***
	 * 应答
	 */
	public int answerCall(int code){
		AppLogs.printLog("pjsua", "answerCall()结束通话:"+code+"\r\n");
		return getPjSipHelper().answerCall(code);
	}
	
	public void playCallSound(){   
		AppLogs.printLog("pjsua", "playCallSound()30秒超时的时候调用:"+"\r\n");
		getPjSipHelper().playCallNoticeSound("no_connect",false);
	}
								
	/***
	 * 是否打开免提
	 */
	public void setSpeakerOn(boolean isOpen){
		AppLogs.printLog("pjsua", "setSpeakerOn()是否打开免提:"+"\r\n");
		getPjSipHelper().setSpeakerOn(isOpen);
	}
	
	/***
	 * 设置静音
	 */
	public void setMicMute(boolean isOpen){
		AppLogs.printLog("pjsua", "setMicMute()是否打开静音:"+"\r\n");
		getPjSipHelper().setMicMute(isOpen);
	}
	
	
	/***
	 * 应用切换状态(参数 NetState.checkPhoneCallNetType())
	 */
	public void checkNetworkConnections(int netType){
		AppLogs.printLog("pjsua", "进入前台后 发心跳"+"\r\n");
		getPjSipHelper().checkNetworkConnections(netType);
	}
	
	/***
	 * 应用切换状态-后台->自动切换到后台
	 */
	public void backstageSystem(){
		AppLogs.printLog("pjsua", "进入后台调用的backstageSystem()"+"\r\n");
		getPjSipHelper().appDidEnterBackgroudNotify();
	}
	
	
	/***
	 * 应用切换状态-前台
	 */
	public void receptionSystem(int netType){
		AppLogs.printLog("pjsua", "进入前台调用receptionSystem()"+"\r\n");
		getPjSipHelper().appDidEnterForegroudNotify(netType);
	}
	
	public boolean checkIsOnLine(){
		return getPjSipHelper().isUserRegistered();
	}
	
	public void pjSendBoardcast(boolean enabled){
		BoardCastManager.initVoiceFail(enabled);
	}
	
	/***
	 * 设置超时
	 */
	public void setImTimeOut(){
		// Cancels any earlier timer so only one countdown runs. With 30, the first tick at 1 s
		// gives 29, and the tick at 31 s reaches -1 and fires calledTimeOut.
		M_OUTTIME = 30;
		m_call_startTime = System.currentTimeMillis();
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		TimerTask timerTask = new TimerTask() { 
			
			 @Override 
			 public void run() { 
				M_OUTTIME--;
				 if(M_OUTTIME<0){
					 BoardCastManager.calledTimeOut();
					 CancelTimer();
				 }
			 } 
		}; 
		timer.schedule(timerTask,1000,1000);
	}
	
	/**
	 * Static because call-state callbacks stop the shared timer; nulling it lets setImTimeOut
	 * start a fresh one.
	 */
	public static void CancelTimer(){
		try {
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
		}
	}
	
	public void systemCall(){
		getPjSipHelper().pauseCall();
	}
	
	public void systemEndCall(){
		getPjSipHelper().resumeCall();
	}
	public static Timer timer;
	
	/***
	 * 发送消息
	 * @param body
	 * @param receiverId
	 */
	public int sendMessage(String body,String receiverId){
		// The body is encoded from the platform default charset bytes. The header JSON carries the
		// user id as "scode", or is "{}" when no id is saved.
		body=Base64.encodeToString(body.getBytes(), 2);
		int result = getPjSipHelper().sendMessageEx(body, receiverId,get_js_msg_data(help.getStringValue("userid")));
		
		return result;
	}
	
	/***
	 * 发送消息
	 * @param body
	 * @param receiverId
	 */
	public int sendMessageByType(String messageType,String body,String receiverId){
		body=Base64.encodeToString(body.getBytes(), 2);
		// messageType goes into a "Message-Type" header entry built like the Call-Type header in
		// makeCall2.
		int result = getPjSipHelper().sendMessageEx(body, receiverId,get_js_msg_text_data(messageType));
		return result;
	}
	
	/**
	 * 消息接受之后的回调(接口监听)
	 * @param recevierMessageInterface
	 */
	public void setMessageCallBack(RecevierMessageInterface recevierMessageInterface){
		this.messageInterface = recevierMessageInterface;
	}
	//拼接消息--请求头信息
	private String get_js_msg_data(String scode){
		String js_msg_data = null;
		JSONObject msgObj = new JSONObject();
	    //接收者在线状态 暂时接收端不需要
	    if(StringUtil.stringEmpty(scode) == false){
	    	// Leaves the object empty when scode is empty, so the result is then "{}".
	    	try {
				msgObj.put("scode", scode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    js_msg_data=msgObj.toString();
		return js_msg_data;
	}
	
	private String get_js_msg_data1(String type){
		String js_msg_data = null;
		try {
			JSONObject msgObj = new JSONObject();
			JSONArray hdrlObj = new JSONArray();
			JSONObject hdrObj = new JSONObject();
			// Returns null if building the JSON fails, and that null is passed straight on to
			// makeCall2.
			hdrObj.put("Key", "Call-Type");
			hdrObj.put("Value", type);
			hdrlObj.put(hdrObj);
			msgObj.put("hdr_list", hdrlObj);
			js_msg_data = msgObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return js_msg_data;
	}
	
	private String get_js_msg_text_data(String messageType){
		String js_msg_data = null;
		try {
			JSONObject msgObj = new JSONObject();
			JSONArray hdrlObj = new JSONArray();
			JSONObject hdrObj = new JSONObject();
			hdrObj.put("Key", "Message-Type");
			hdrObj.put("Value", messageType);
			hdrlObj.put(hdrObj);
			msgObj.put("hdr_list", hdrlObj);
			js_msg_data = msgObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return js_msg_data;
	}
		
	private final int CHATCODE = 8001;
}
