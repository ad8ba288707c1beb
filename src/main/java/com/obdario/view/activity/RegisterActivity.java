/*
 * Runs a registration screen that either checks a phone number with the server or signs the user
 * in through WeChat, QQ or Weibo. On the phone path, the country picker result sets areacode, the
 * next button validates the number, and readSceneListListener calls RegisterHelper on a logic
 * thread and posts codes 1 to 3 to m_handler, which opens RegisLoginActivity or LoginActivity or
 * shows a toast. Each third-party path stores its result in the shared type, token and openid
 * fields and then calls getOtherLogin, whose backListener posts to mHandler to open
 * MainTabActivity or UserDetailActivity. WeChat results come back through a broadcast receiver
 * that is registered in onCreate and unregistered in finish. Profile details from each provider
 * are copied into OtherLoginInfo's static fields.
 */
package com.obdario.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.util.SimpleTextWatcher;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.StringUtil;
import com.obdario.model.constant.OtherLoginInfo;
import com.obdario.model.constant.UserConstant;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.NetState;
import com.obdario.model.net.entry.RegisterHelper;
import com.obdario.model.net.json.OperateJson;
import com.obdario.user.biz.UserLoginBiz;
import com.obdario.user.model.UserLoginInfo;
import com.obdario.view.BaseActivity;
import com.obdario.view.ViewEventTag;
import com.obdario.view.ViewInstance;
import com.obdario.view.ViewIntent;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.widget.LoginButton;
import com.sina.weibo.sdk.widget.LoginoutButton;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

public class RegisterActivity extends BaseActivity{
	
	private TextView m_user_register_countries;
	
	private TextView tv_select_country;
	
	private TextView user_register_checkbox_text;
	
	private EditText m_user_register_number;
	
	private Button m_next_button;
	
	private Button view_pay_liaodou_button_return;
	
	/**
	 * Raw dialing code sent to the server; it starts as "0086" and is replaced by the picker's
	 * "num" extra. The value "0086" selects the 11-digit number rule and codetype "1".
	 */
	private String areacode = "0086";
	
	/**
	 * Passed unchanged to RegisterHelper; nothing in this class reassigns it.
	 */
	private String smstype = "1";
	
	/**
	 * Reset on every next click: "1" when areacode is "0086", "2" for any other code.
	 */
	private String codetype = "1";
	
	private RelativeLayout user_input_country_layout;
	
	/**
	 * Loading dialog shared by both flows; it is shown before a background request and dismissed
	 * by whichever handler receives the result.
	 */
	CustomizecLoadingProgress toast1;
	
	/**
	 * Captured on the UI thread at next-click so that the background request and m_handler both
	 * use the same number.
	 */
	private String mobile;
	
	private Button login_button_wx;
	
	private Button login_button_qq;
	
	private LoginButton mLoginBtnDefault;
	
	private AuthInfo mWeiboAuth;
	
	private IWXAPI api ;
	
	/**
	 * Static, so the instance outlives this activity object; onClickLogin creates a new one on
	 * each QQ tap.
	 */
	static Tencent mTencent;
	
	/**
	 * Read from the "isFrom" extra with a default of -1; backIntent uses it to choose where to go
	 * back to.
	 */
	int isfrom=-1;
	
	private ImageView clearNumberImageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// init must run before weiboLogin, because both look up views in this layout.
		setContentView(R.layout.register_view);
		init();
		registerBoard();
		weiboLogin();
	}
	
	@Override
	public void finish() {
		// Every exit path goes through finish, so the receiver added in registerBoard is removed
		// whether the user leaves by back, by the return button or after a handler navigates away.
		unregisterReceiver(broadcastReceiver);
		super.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back is sent through backIntent so that it goes to the same place as the on-screen
		// return button, and returning true consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backIntent();
			b = true;
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	private void init(){
		m_user_register_countries = (TextView) this.findViewById(R.id.user_register_countries);
		tv_select_country = (TextView) this.findViewById(R.id.tv_select_country);
		user_register_checkbox_text = (TextView) this.findViewById(R.id.user_register_checkbox_text);
		m_user_register_number = (EditText) this.findViewById(R.id.user_register_number);
		m_next_button = (Button) this.findViewById(R.id.view_pay_privilege_info_button);
		clearNumberImageView = (ImageView) this.findViewById(R.id.clearNumberImageView);
		view_pay_liaodou_button_return = (Button) this.findViewById(R.id.view_pay_liaodou_button_return);
		user_input_country_layout = (RelativeLayout) this.findViewById(R.id.user_input_country_layout);
		user_input_country_layout.setOnClickListener(clickListener);
		
		login_button_wx = (Button) this.findViewById(R.id.login_button_wx);
		
		login_button_qq = (Button) this.findViewById(R.id.login_button_qq);
		
		login_button_wx.setOnClickListener(clickListener);
		
		login_button_qq.setOnClickListener(clickListener);
		
		// Alpha 127 is about half opacity for a disabled button and 255 is full. Until the first
		// text change, this reflects the enabled state set in the layout.
		if(!m_next_button.isEnabled()){
			m_next_button.getBackground().setAlpha(127);
		}else{
			m_next_button.getBackground().setAlpha(255);
		}
		
		m_user_register_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard action triggers next only when the button is enabled, and returning
				// false still lets the keyboard do its default handling.
				if(m_next_button.isEnabled()){
					m_next_button.performClick();
				}
				return false;
			}
		});
		
		m_user_register_number.addTextChangedListener(new SimpleTextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE keeps the clear icon's space in the layout, so the field does not
				// shift while typing.
				clearNumberImageView.setVisibility(s.length() > 0 ? View.VISIBLE:View.INVISIBLE);
				checkIfRegisterButtonEnable();
			}
		});
		
		initListener();
		
		// setText on the prefilled name fires the watcher, so the clear icon and the button state
		// update without a separate call.
		String username = getIntent().getStringExtra("userName");
		isfrom = getIntent().getIntExtra("isFrom", -1);
		if(!StringUtil.StringEmpty(username)){
			m_user_register_number.setText(username);
			m_user_register_number.setSelection(username.length());
		}
	}
	
	private void checkIfRegisterButtonEnable(){
		// Enabled only when the code label is non-empty, the country name is non-empty after "+"
		// is stripped, and at least one digit has been typed. For example, "+86", "China" and "1"
		// enable it, while an empty number disables it.
		m_next_button.setEnabled(!"".equals(tv_select_country.getText()) && 
				!"".equals(m_user_register_countries.getText().toString().replace("+", "")) &&
				m_user_register_number.getText().length() > 0);
		if(!m_next_button.isEnabled()){
			m_next_button.getBackground().setAlpha(127);
		}else{
			m_next_button.getBackground().setAlpha(255);
		}
	}
	
	private void initListener(){
		m_user_register_countries.setOnClickListener(clickListener);
		user_register_checkbox_text.setOnClickListener(clickListener);
		view_pay_liaodou_button_return.setOnClickListener(clickListener);
		tv_select_country.setOnClickListener(clickListener);
		m_next_button.setOnClickListener(clickListener);
		clearNumberImageView.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_pay_liaodou_button_return://返回
				backIntent();
				break;
			// Both the country row and the code label open the same picker with request code 0,
			// and onActivityResult reads its result.
			case R.id.user_input_country_layout:
				Intent intent1 = new Intent(RegisterActivity.this,CounryPositionActivity.class);
				startActivityForResult(intent1, 0);
				break;
			case R.id.tv_select_country://国家
				Intent intent=new Intent(RegisterActivity.this,CounryPositionActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.clearNumberImageView:
				m_user_register_number.getText().clear();
				break;
			case R.id.login_button_wx:
				loginFromWeixin();
				break;
			case R.id.login_button_qq:
				onClickLogin();
				break;
			case R.id.view_pay_privilege_info_button://下一步
				// Checks run in order: connectivity, a non-empty number, then length. Codes other
				// than "0086" need at least 5 characters. "0086" needs exactly 11 digits starting
				// with "1", so "13800000000" passes and "23800000000" is rejected.
				YouMengTools.setUMeng(3);
				if(!NetState.CheckNetConnection()){
					MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
					return;
				}
				mobile = m_user_register_number.getText().toString();
				if(StringUtil.StringEmpty(mobile)){
					MyToast.SystemToast(RegisterActivity.this, "请输入手机号码", 0);
					return;
				}else{
					if(!"0086".equals(areacode) && mobile.length() < 5){
						MyToast.SystemToast(RegisterActivity.this, "请输入有效号码", 0);
						return;
					}
				}
				if("0086".equals(areacode)){
					if(mobile.length() != 11 || !mobile.startsWith("1")){
						MyToast.SystemToast(RegisterActivity.this, "请输入有效号码", 0);
						return;
					}else{
						codetype = "1";
					}
				}else{
					codetype = "2";
				}
				// The request runs off the UI thread through DelegateAgent; the dialog is created
				// right after dispatch so m_handler can dismiss it.
				DelegateAgent delegateAgent = new DelegateAgent();
				delegateAgent.SetListener_Logic_Thread(readSceneListListener);
				delegateAgent.executeEvent_Logic_Thread();
				toast1 = new CustomizecLoadingProgress(RegisterActivity.this);
				toast1.setSmallLayout();
				toast1.showLoading();
				break;
			case R.id.user_register_checkbox_text: //进入服务条款查看详情
				Intent it=new Intent(RegisterActivity.this,SetHelpActivity.class);
				it.putExtra("helpName", "agree");
				startActivity(it);
				break;
			default:
				break;
			}
		}
	};
	
	CallBackListener readSceneListListener = new CallBackListener(){

		@Override
		public void EventActivated(EventArges eventObject) {
			// Work happens only on the non-UI invocation; when IsUiDelegateCallBack is true the
			// call does nothing.
			if(!eventObject.IsUiDelegateCallBack){
				try {
					EventArges eventArges = RegisterHelper.RequestregistetInfo(areacode, mobile,smstype,codetype);
					
					// The sender is cast to Boolean. When it is true, only an errno of 0 posts
					// message 1.
					boolean isRegister = (Boolean) eventArges.getSender();
					if(isRegister){
						String info = (String) eventArges.getEventAges();
						JSONObject object = OperateJson.ReadJsonString(info,false);
						int error_code = OperateJson.getInt(object, "errno",-1);
						if(error_code ==0){
							Message msg = Message.obtain();
							msg.what =1;
							m_handler.sendMessage(msg);
						}
					}else{
						String info = (String) eventArges.getEventAges();
						JSONObject json = OperateJson.ReadJsonString(info,false);
						// A body that cannot be parsed is posted raw as message 3 and shown as the
						// toast text.
						if(json == null){
							Message msg = Message.obtain();
							msg.what =3;
							msg.obj = info;
							m_handler.sendMessage(msg);
							return;
						}
						int errno = OperateJson.getInt(json, "errno", -1);
						// errno 301 posts message 2, which routes to login; any other errno posts
						// the server's "content" field as message 3.
						if(errno == 301){//已经注册
							Message msg = Message.obtain();
							msg.what =2;
							m_handler.sendMessage(msg);
						}else{
							String err = OperateJson.getString(json, "content");
							Message msg = Message.obtain();
							msg.what =3;
							msg.obj = err;
							m_handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what =3;
					msg.obj = "网络异常";
					m_handler.sendMessage(msg);
				}
			}
		}};
	
		@SuppressLint("HandlerLeak")
		Handler m_handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: //跳转直接注册
					ViewInstance.StartActivity(ViewEventTag.RegisLoginActivity, RegisterActivity.this,
							ViewIntent.RegisLogin(areacode, mobile));
					// Setting the field to null after dismissing makes any later null checks skip
					// the already closed dialog.
					if(toast1 != null){
						toast1.dismiss();
						toast1 = null;
					}
					finish();
					break;
				case 2: //跳转登录
					if(toast1 != null){
						toast1.dismiss();
						toast1 = null;
					}
					Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
					intent.putExtra("userName", mobile);
					intent.putExtra("userCountry", areacode);
					startActivity(intent);
					finish();
					break;
				case 3:
					if(toast1 != null){
						toast1.dismiss();
						toast1 = null;
					}
					MyToastUtil.getInstance().showToastOnButtom(msg.obj.toString());
					break;
		  		default:
		  			break;
				}
			}
		};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker must return both "name" and "num". areacode keeps the raw "num", while the
		// label shows it after StringUtil.ReplaceStr is applied with "00" and "+".
		if(data!=null){
			String CountryName = data.getStringExtra("name");
			String Number = data.getStringExtra("num");
			if(!StringUtil.StringEmpty(CountryName) && !StringUtil.StringEmpty(Number)){
				areacode = Number;
				Number = StringUtil.ReplaceStr(Number,"00", "+");
				m_user_register_countries.setText(CountryName);
				tv_select_country.setText(Number);
				
			}
		}
		// Any result, whatever its request code, is forwarded to the last tapped Weibo button so
		// the SDK can finish its auth flow.
		if (mCurrentClickedButton != null) {
            if (mCurrentClickedButton instanceof LoginButton) {
                ((LoginButton)mCurrentClickedButton).onActivityResult(requestCode, resultCode, data);
            } else if (mCurrentClickedButton instanceof LoginoutButton) {
                ((LoginoutButton)mCurrentClickedButton).onActivityResult(requestCode, resultCode, data);
            }
        }
	}
	
	public void backIntent(){
		// isfrom 0 goes to AppStartViewPager, 1 goes to LoginActivity, and 2 or any other value
		// simply closes this screen.
		if(isfrom==0){
			Intent intent=new Intent(this, AppStartViewPager.class);
			startMyActivity(intent);
			finish();
		}else if(isfrom==1){
			Intent intent = new Intent(this, LoginActivity.class);
			startMyActivity(intent);
			finish();
		}else if(isfrom==2){
			finish();
		}else{
			finish();
		}
	}
	
	public void weiboLogin(){
		// The auth result goes to AuthListener; the external click listener records the tapped
		// button for onActivityResult.
		mWeiboAuth = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://share.example/redirect.php",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mLoginBtnDefault = (LoginButton) findViewById(R.id.login_button_default);
		mLoginBtnDefault.setWeiboAuthInfo(mWeiboAuth, new AuthListener());
		mLoginBtnDefault.setExternalOnClickListener(mButtonClickListener);
	}
	
	/**
	 * Set only by the Weibo button's external click listener and read in onActivityResult.
	 */
	private Button mCurrentClickedButton; // 最后一次点击的按钮
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v instanceof Button) {
				mCurrentClickedButton = (Button)v;
	        }
		}
	};
	
	public void getUserInfoFromWeibo(Oauth2AccessToken accessToken,Long uid){
		// Profile lookup is asynchronous; requestListener copies name, gender and the large avatar
		// into OtherLoginInfo for a non-empty response.
		UsersAPI api = new UsersAPI(this, "YOUR_WEIBO_APP_KEY", accessToken);
		api.show(uid, requestListener);
	}
	
	RequestListener requestListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!StringUtil.stringEmpty(response)) {
				User user = User.parse(response);
				OtherLoginInfo.nickName = user.name;
				OtherLoginInfo.sex = user.gender;
				OtherLoginInfo.headImage = user.avatar_large;
			}
		}
		@Override
		public void onWeiboException(WeiboException arg0) {
			
		}
	};
	
	public void loginFromWeixin() {
		// The auth request asks for scope "snsapi_userinfo". Its result comes back through the
		// broadcast registered in registerBoard, which carries "token" and "openid".
		api = WXAPIFactory.createWXAPI(this, UserConstant.SHARE_APPID, true);
		final SendAuth.Req req = new SendAuth.Req();
    	req.scope = "snsapi_userinfo";
    	req.state = "none";
    	api.sendReq(req);
	}
	
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// Null responses and empty JSON objects stop here, so subclasses overriding doComplete
			// see only non-empty objects.
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}
	
	private String token="";
	
	private String type="";
	
	private String openid="";
	
	public void registerBoard(){
		IntentFilter intfilter = new IntentFilter();
		// The receiver only reacts to this action. On API 33 and later it is registered as not
		// exported, which Android requires to be stated for runtime receivers.
		intfilter.addAction("yueliao.weiling.login.wx.action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intfilter);
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Sets the shared fields, then starts the profile fetch and the backend login
			// together; getOtherLogin does not wait for getWXInfo to finish.
			if(action.equals("yueliao.weiling.login.wx.action")){
				type = "wx";
				token = intent.getStringExtra("token");
				openid =  intent.getStringExtra("openid");
				getWXInfo();
				getOtherLogin();
			}
		}
	};
	
	public void getWXInfo(){
		// Runs on a plain thread. Only a successful request with status 200 and a non-empty body
		// updates OtherLoginInfo, with sex stored as text (1 becomes "1"), and parse errors are
		// only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserLoginBiz userLoginBiz = new UserLoginBiz();
				HttpNet.RequestCallBackInfo requestCallBackInfo = userLoginBiz.getInfoFromWX(token,openid);
				if(requestCallBackInfo.RequestStatus){
					switch (requestCallBackInfo.ServerStatusCode) {
					case 200:
						try {
							String result = requestCallBackInfo.ServerCallBackInfo;
							if(!StringUtil.StringEmpty(result)){
								JSONObject json = OperateJson.ReadJsonString(result, false);
								String nickname = OperateJson.getString(json, "nickname");
								String headimgurl = OperateJson.getString(json, "headimgurl");
								int sex = OperateJson.getInt(json,"sex",0);
								OtherLoginInfo.nickName = nickname;
								OtherLoginInfo.sex = sex+"";
								OtherLoginInfo.headImage = headimgurl;
							}
						} catch (Exception e) {
							AppLogs.PrintException(e);
						}
						break;
					default:
						break;
					}
				}
			}
		}).start();
	}
	
	private void updateUserInfo() {
		// Needs a valid session. The listener copies "nickname" and "gender" when they are
		// present, and each key is checked so a missing one is skipped.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					JSONObject json = (JSONObject) response;
					try {
						if (json.has("nickname")) {
							String qq_nickname = json.getString("nickname");
							OtherLoginInfo.nickName = qq_nickname;
						}
						if (json.has("gender")) {
							String gender = json.getString("gender");
							OtherLoginInfo.sex = gender;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {

				}

			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}
	
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			// Stores the token and openid (which starts the backend login) before requesting the
			// QQ profile.
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};
	
	private UserInfo mInfo;

	private void onClickLogin() {
		// With no valid session this starts the QQ login flow; otherwise it logs out and then
		// calls updateUserInfo.
		mTencent = Tencent.createInstance(UserConstant.QQ_APPID, this);
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);
		} else {
			mTencent.logout(this);
			updateUserInfo();
		}
	}
	
	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {

			// A valid token starts the profile lookup, then sets type "sina", the token and the
			// uid as openid before the backend login; parseLong requires a numeric uid.
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken != null && accessToken.isSessionValid()) {
				getUserInfoFromWeibo(accessToken,Long.parseLong(accessToken.getUid()));
				type = "sina";
				token = accessToken.getToken();
				openid = accessToken.getUid();
				getOtherLogin();
			}
	
		}
	
		@Override
		public void onWeiboException(WeiboException arg0) {
			
		}
	
		@Override
		public void onCancel() {
			
		}
	}
	
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			// getString throws when a key is missing, and the empty catch then skips login
			// entirely. All three values must also be non-empty before type becomes "qq".
			String tokened = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(tokened) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				type = "qq";
				token = tokened;
				openid =  openId;
				getOtherLogin();
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch(Exception e) {
		}
	}
	
	public void getOtherLogin(){
		// The dialog is shown before dispatch. backListener reads type, token and openid when it
		// runs, so these must already be set.
		toast1 = new CustomizecLoadingProgress(RegisterActivity.this);
		toast1.setSmallLayout();
		toast1.showLoading();
		DelegateAgent delegateAgent = new DelegateAgent();
        delegateAgent.SetListener_Logic_Thread(backListener);
        delegateAgent.executeEvent_Logic_Thread();
	}
	
	CallBackListener backListener = new CallBackListener() {
		@Override
		public void EventActivated(EventArges eventObject) {
				// Unlike readSceneListListener, this runs whatever IsUiDelegateCallBack says. A
				// null result posts nothing; errno 0 posts 1 and any other errno posts 3, both
				// carrying the content text.
				UserLoginBiz userLoginBiz = new UserLoginBiz();
				UserLoginInfo info = userLoginBiz.loginForOhter(type, token, openid, true);
				if(info != null){
					int errno = info.getErrno();
					String login_content = info.getContent();
					if(info != null && errno == 0){
						sendMessage(1,login_content);
					}else{
						sendMessage(3,login_content);
					}
					
				}
			}
	};
	
	public void sendMessage(int what,Object obj){
		// Both codes carry the server content in obj; mHandler casts it to String for code 3.
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Code 1 reads the stored "isblank" setting, where 0 opens MainTabActivity and anything else
	 * opens UserDetailActivity with a prompt, then finishes. Code 3 shows the error toast and
	 * stays on this screen.
	 */
	private Handler mHandler = new Handler(){
	       @Override
	       public void handleMessage(android.os.Message msg) {
	              super.handleMessage(msg);
	              switch(msg.what){
	              case 1:
	                     if(toast1 != null){
	                    	 toast1.dismiss();
	                     }
	                     if(ApplicationBase.settings.getInt("isblank", 0)==0){ //跳转到首页
	                    	 Intent intent = new Intent(RegisterActivity.this,MainTabActivity.class);
	                    	 startMyActivity(intent);
	                     }else{ //跳转到完善资料
	                    	 Intent intent = new Intent(RegisterActivity.this,UserDetailActivity.class);
	                    	 startMyActivity(intent);
	                    	 MyToastUtil.getInstance().showToastOnButtom("需要完善资料");
	                     }
	                     finish();
	                     break;
	              case 3:
	                     if(toast1 != null){
    	                    toast1.dismiss();
	                     }
	                     String errorContact = (String) msg.obj;
	                     MyToastUtil.getInstance().showToastOnButtom(errorContact);
	                     break;
	              }
	       };
	};
}
