/*
 * Runs the login screen, with a phone number and password or with three third-party sign-ins
 * (Weibo, the Tencent QQ client, and the IWXAPI client). Every path stores its credentials in
 * activity fields and then starts a DelegateAgent with an EventArges sender of 3 (password) or 4
 * (third party). backListener runs that login and maps the returned errno to a Message for
 * mHandler. mHandler then dismisses the loading progress and navigates, shows a toast or opens a
 * dialog. Third-party profile data (nickname, sex, head image) is written into static
 * OtherLoginInfo fields, apart from the login request itself. Results from other screens come back
 * through onActivityResult and through a broadcast receiver that is registered in init and
 * unregistered in onDestroy.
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
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.activity.UserAccountErrorDialog;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.util.SimpleTextWatcher;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.NotificationHelper;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.StringUtil;
import com.obdario.model.constant.OtherLoginInfo;
import com.obdario.model.constant.UserConstant;
import com.obdario.model.entity.MyUsersInfo;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.NetState;
import com.obdario.model.net.json.OperateJson;
import com.obdario.more.util.ShareUtils;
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
import com.weihua.tools.SharePreferenceHelp;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

/**
 * The activity is also the target for results from the country picker, the Tencent SDK and the
 * Weibo login buttons, so onActivityResult handles all three.
 */
public class LoginActivity extends BaseActivity {
	private EditText userName, passWord;
	/**
	 * These are snapshots of the credentials that the background login reads. mUserName can come
	 * from the EditText, from the launching intent or from the stored last login.
	 */
	private String mUserName, mPassWord;
	private TextView getPassWord, tv_startLogin, tv_select_country, user_register_countries;
	private TextView is_register_num;
	private Button userlogin, userRegister, button_left, btn_register;
	private Button login_button_wx, login_button_qq;
	RelativeLayout loginLayout, titleLayout, user_input_country_layout, user_input_username_layout;
	LinearLayout middleLayout;
	CustomizecLoadingProgress toast1, toast2;
	MyUsersInfo DBUserInfo;
	/**
	 * This value is sent with the password login, and it also chooses which phone-number check
	 * runs on click. Only the exact string "0086" gets the strict 11-digit check.
	 */
	private String areacode = "0086";
	private ImageView clearNumberImageView, clearPasswordImageView;
	/**
	 * When true, the username row is hidden and mUserName comes from the intent, so the login
	 * click does not reread it from the EditText.
	 */
	boolean isFromRegister = false;//是否是注册跳转到的本页面
	private String erronContact = "";
	private com.sina.weibo.sdk.widget.LoginButton mLoginBtnDefault;
	private AuthInfo       mWeiboAuth;
	private IWXAPI       api;
	private Tencent 	mTencent;
	private UserInfo mInfo;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity (the main
	 * thread). Work posted by backListener through sendMessage therefore touches views safely.
	 * Each case first dismisses toast1, the progress shown before getLogin or getOtherLogin.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent;
			switch (msg.what) {
			case 1:
				// 处理耗时后更新进程完成后的动作
				if (toast1 != null)
					toast1.dismiss();
				String obj = (String) msg.obj;
				// After a successful login, the "isblank" setting picks the next screen. A value
				// of 0 (also the default when the key is missing) opens MainTabActivity; any other
				// value opens UserDetailActivity with a prompt to complete the profile. The login
				// screen finishes in both cases.
				if (ApplicationBase.settings.getInt("isblank", 0) == 0) {
					intent = new Intent(new Intent(LoginActivity.this, MainTabActivity.class));
					startMyActivity(intent);
				} else {
					intent = new Intent(new Intent(LoginActivity.this, UserDetailActivity.class));
					startMyActivity(intent);
					MyToastUtil.getInstance().showToastOnButtom("需要完善资料");
				}
				finish();
				break;
			// Cases 2 and 3 both show the server's content text as a toast; they differ only in
			// the errno that produced them (305 versus anything unmatched).
			case 2:
				// 处理耗时后更新进程完成后的动作
				if (toast1 != null)
					toast1.dismiss();
				String errorContact = (String) msg.obj;
				MyToastUtil.getInstance().showToastOnButtom(errorContact);
				break;
			case 3:
				// 处理耗时后更新进程完成后的动作
				if (toast1 != null)
					toast1.dismiss();
				errorContact = (String) msg.obj;
				MyToastUtil.getInstance().showToastOnButtom(errorContact);
				break;
			case 4:
				// 处理耗时后更新进程完成后的动作
				if (toast1 != null)
					toast1.dismiss();
				// Case 4 comes from errno 312. It offers to register mUserName. Confirming opens
				// RegisterActivity with that number and finishes; cancelling closes only the
				// dialog.
				CustomizeDialogs customizeDialogs = new CustomizeDialogs(LoginActivity.this);
				customizeDialogs.setTitle("手机号码未注册");
				customizeDialogs.setMessage("你填写的号码" + mUserName + "尚未注册，请先注册账号");
				customizeDialogs.setCancelable(true);
				customizeDialogs.setCancelListenerIsButtonCancelListener(true);
				customizeDialogs.setButtonText("马上注册", "继续登录", "");
				customizeDialogs.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
					@Override
					public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
						if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
							Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
							intent.putExtra("userName", mUserName);
							startMyActivity(intent);
							finish();
						} else if (CustomzieHelp.DialogPick.cancel.equals(pickType)) {
							thisDialogs.cancel();
						}
					}
				});
				customizeDialogs.show();
				break;
			// Case 5 comes from errno 612. The content text goes to the separate account-error
			// dialog activity instead of a toast.
			case 5:
				// 处理耗时后更新进程完成后的动作
				if (toast1 != null)
					toast1.dismiss();
				errorContact = (String) msg.obj;
				showDialog(errorContact);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * One listener serves every clickable view in the layout, and it dispatches on the view id.
	 * The two register ids and the two country-picker ids do the same thing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = null;
			switch (view.getId()) {
			case R.id.button_left:
				backIntent();
				break;
			// isFrom 1 tells RegisterActivity that the user came from this screen's register
			// button; backIntent sends 2 instead.
			case R.id.button_right:
				intent = new Intent(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("userName", userName.getText().toString());
				intent.putExtra("isFrom", 1);
				startMyActivity(intent);
				finish();
				break;
			case R.id.btn_register:
				intent = new Intent(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("userName", userName.getText().toString());
				intent.putExtra("isFrom", 1);
				startMyActivity(intent);
				finish();
				break;
			case R.id.user_input_country_layout:
				Intent intent3 = new Intent(LoginActivity.this, CounryPositionActivity.class);
				// Request code 0 is the one onActivityResult checks for the picked country.
				startActivityForResult(intent3, 0);
				break;
			case R.id.tv_select_country:
				Intent intent4 = new Intent(LoginActivity.this, CounryPositionActivity.class);
				startActivityForResult(intent4, 0);
				break;
			case R.id.clearNumberImageView:
				userName.getText().clear();
				break;
			case R.id.clearPasswordImageView:
				passWord.getText().clear();
				break;
			case R.id.login_user_btn:
				// The network is checked before any input is read, so an offline device sees only
				// the network toast.
				if (!NetState.CheckNetConnection()) {
					MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
					break;
				}
				if (!isFromRegister)
					mUserName = userName.getText().toString();
				mPassWord = passWord.getText().toString();
				if (StringUtil.StringEmpty(mUserName) || StringUtil.StringEmpty(mPassWord)) {
					MyToastUtil.getInstance().showToastOnButtom("账号或密码不能为空");
					return;
				} else {
					// Example: with areacode "0086", "13800000000" (11 characters, leading "1")
					// passes. "1380000000" (10 characters) is rejected. With any other areacode,
					// only a length of at least 5 is needed. The password must be 6 to 12
					// characters in both branches, so "abc12" (5) fails.
					if (areacode.equals("0086")) {
						if (mUserName.length() != 11 || !mUserName.startsWith("1")) {
							MyToastUtil.getInstance().showToastOnButtom("请输入有效的手机号码");
							return;
						} else {
							if (mPassWord.length() < 6 || mPassWord.length() > 12) {
								MyToastUtil.getInstance().showToastOnButtom("请输入6-12位密码");
								return;
							} else {
								// A new progress is created on each attempt and kept in toast1 so
								// the handler can dismiss it when the result arrives.
								toast1 = new CustomizecLoadingProgress(LoginActivity.this);
								toast1.setSmallLayout();
								toast1.showLoading();
								getLogin();
							}
						}
					} else {
						if (mUserName.length() < 5) {
							MyToastUtil.getInstance().showToastOnButtom("请输入有效的手机号码");
							return;
						}
						if (mPassWord.length() < 6 || mPassWord.length() > 12) {
							MyToastUtil.getInstance().showToastOnButtom("请输入6-12位密码");
							return;
						} else {
							toast1 = new CustomizecLoadingProgress(LoginActivity.this);
							toast1.setSmallLayout();
							toast1.showLoading();
							getLogin();
						}
					}
				}
				break;
			case R.id.textLock:
				// Opening the find-password screen finishes this one, so returning from there does
				// not come back here.
				ViewInstance.StartActivity(ViewEventTag.FindPasswodActivity, LoginActivity.this, ViewIntent.FindPwd());
				finish();
				break;
			case R.id.login_button_wx:
				loginFromWeixin();
				break;
			case R.id.login_button_qq:
				onClickLogin();
				break;
			}
		}
	};
	/**
	 * Once the user edits the username, the password field becomes focusable by touch.
	 */
	TextWatcher userNameEdit = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			passWord.setFocusableInTouchMode(true);
			passWord.setFocusable(true);
		}
	};
	TextWatcher passwordEdit = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Runs the login for both paths and turns its result into a handler message. Errno 0 becomes
	 * what 1, 305 becomes 2, 312 becomes 4, 612 becomes 5, and any other value becomes 3. A null
	 * result sends no message at all.
	 */
	CallBackListener backListener = new CallBackListener() {

		@Override
		public void EventActivated(EventArges eventObject) {
			// The sender value set by getLogin (3) or getOtherLogin (4) chooses between the
			// password login and the third-party login.
			if (((Integer) eventObject.getSender()) == 3) {
				UserLoginBiz userLoginBiz = new UserLoginBiz();
				// It reads areacode, mUserName and mPassWord as they were when the click handler
				// validated them.
				UserLoginInfo userInfo = userLoginBiz.loginForWeb(areacode, mUserName, mPassWord, true);
				if (userInfo != null) {
					int errno = userInfo.getErrno();
					String login_content = userInfo.getContent();
					if (userInfo != null && errno == 0) {
						sendMessage(1, login_content);
					} else if (errno == 305) {
						sendMessage(2, login_content);
					} else if (errno == 312) {
						sendMessage(4, login_content);
					} else if (errno == 612) {
						sendMessage(5, login_content);
					} else {
						sendMessage(3, login_content);
					}
				}
			}else if(((Integer) eventObject.getSender()) == 4) {
				UserLoginBiz userLoginBiz = new UserLoginBiz();
				// type, token and openid must already be set by the callback that called
				// getOtherLogin. Otherwise their initial empty strings are sent.
				UserLoginInfo userInfo = userLoginBiz.loginForOhter(type,token,openid, true);
				if (userInfo != null) {
					int errno = userInfo.getErrno();
					String login_content = userInfo.getContent();
					if (userInfo != null && errno == 0) {
						sendMessage(1, login_content);
					} else if (errno == 305) {
						sendMessage(2, login_content);
					} else if (errno == 312) {
						sendMessage(4, login_content);
					} else if (errno == 612) {
						sendMessage(5, login_content);
					} else {
						sendMessage(3, login_content);
					}
				}
			}
		}
	};

	/**
	 * Wraps a result for mHandler. obj carries the server's content string, which cases 2, 3 and 5
	 * display.
	 */
	public void sendMessage(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		mHandler.sendMessage(message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All existing notifications are cleared as soon as the login screen opens.
		NotificationHelper.cancelAll();
		// The Tencent instance must exist before onActivityResult can forward SDK results to it.
		mTencent = Tencent.createInstance(UserConstant.QQ_APPID, this.getApplicationContext());
		setContentView(R.layout.layout_login);
		// init must run first: isRegisterTo and weiboLogin use the views it looks up, and it also
		// registers the broadcast receiver.
		init();
		isRegisterTo();
		weiboLogin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with registerBoard in init, which runs on every onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	/** 是否是注册跳转到登录页的状态 **/
	public void isRegisterTo() {
		// An "erronContact" extra opens the account-error dialog right away. A non-empty
		// "userName" extra switches to the registered-number mode, where only a password is asked
		// for; otherwise the last saved login is restored.
		Intent intent = getIntent();
		mUserName = intent.getStringExtra("userName");
		erronContact = intent.getStringExtra("erronContact");
		if (!StringUtil.stringEmpty(erronContact)) {
			showDialog(erronContact);
		}
		if (!StringUtil.StringEmpty(mUserName)) {
			// The area code comes from the "userCountry" extra and falls back to "0086" when it is
			// missing or empty.
			areacode = intent.getStringExtra("userCountry");
			if(StringUtil.stringEmpty(areacode))
				areacode = "0086";
			is_register_num.setVisibility(View.VISIBLE);
			user_input_country_layout.setVisibility(View.GONE);
			user_input_username_layout.setVisibility(View.GONE);
			btn_register.setVisibility(View.GONE);
			is_register_num.setText("号码" + mUserName + "已注册，请直接登录");
			passWord.setFocusableInTouchMode(true);
			passWord.setFocusable(true);
			// This watcher is added on top of the ones from init. In this mode the button only
			// needs a non-empty password, because the username and country rows are hidden.
			passWord.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					checkLoginButtonEnable();
				}
			});
			passWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (userlogin.isEnabled()) {
						userlogin.performClick();
					}
					return false;
				}
			});
			isFromRegister = true;
		} else {
			userLogin();
		}
	}

	/** 如果弹出登陆页，则显示登陆页上一次输入的用户名和区号 **/
	public void userLogin() {
		// Without a saved "userid" preference, nothing is prefilled.
		if (StringUtil.stringEmpty(SharePreferenceHelp.getInstance(this).getStringValue("userid")))
			return;
		UserLoginBiz userLoginBiz = new UserLoginBiz();
		UserLoginInfo userInfo = userLoginBiz.selectUserLoginInfo();
		if (userInfo != null && !StringUtil.stringEmpty(userInfo.getLoginUserName())) {
			mUserName = userInfo.getLoginUserName();
			mPassWord = userInfo.getUserPassword();
			areacode = userInfo.getUserCountry();
			// The watchers from init are already attached, so setting the username also clears the
			// password EditText. The mPassWord loaded above is replaced by the field's text on the
			// next login click.
			userName.setText(mUserName);
			if (!StringUtil.stringEmpty(mUserName)) {
				userName.setSelection(mUserName.length());
			}
			if (!StringUtil.stringEmpty(areacode)) {
				// The label shows a display form of the code built by ReplaceStr; areacode itself
				// keeps the raw value that is sent to the server.
				String Number = StringUtil.ReplaceStr(areacode, "00", "+");
				tv_select_country.setText(Number);
			}
		} 
	}

	/**
	 * 去除启动背景图片
	 */
	public void showLoginView() {
		// Swaps the launch background for the normal background and shows the title and input
		// areas.
		loginLayout.setBackgroundResource(R.drawable.setting_bg_repeat);
		titleLayout.setVisibility(View.VISIBLE);
		middleLayout.setVisibility(View.VISIBLE);
		tv_startLogin.setVisibility(View.GONE);
	}

	/**
	 * Looks up the views, attaches the text watchers, and routes every click to clickListener.
	 */
	private void init() {
		// The receiver is registered before any view work, so a broadcast from the IWXAPI login
		// can be handled for the whole life of the activity.
		registerBoard();
		clearPasswordImageView = (ImageView) findViewById(R.id.clearPasswordImageView);
		clearNumberImageView = (ImageView) findViewById(R.id.clearNumberImageView);
		userName = (EditText) findViewById(R.id.login_phone);
		String content = userName.getText().toString();
		userName.setSelection(content.length());
		passWord = (EditText) findViewById(R.id.login_password);
		user_register_countries = (TextView) findViewById(R.id.user_register_countries);
		tv_select_country = (TextView) findViewById(R.id.tv_select_country);
		userName.addTextChangedListener(userNameEdit);
		passWord.addTextChangedListener(passwordEdit);
		getPassWord = (TextView) findViewById(R.id.textLock);
		tv_startLogin = (TextView) findViewById(R.id.tv_startLogin);
		is_register_num = (TextView) findViewById(R.id.tv_isRegister);
		btn_register = (Button) findViewById(R.id.btn_register);
		button_left = (Button) findViewById(R.id.button_left);
		login_button_wx = (Button) findViewById(R.id.login_button_wx);
		login_button_qq = (Button) findViewById(R.id.login_button_qq);
		userlogin = (Button) findViewById(R.id.login_user_btn);
		// A disabled login button is drawn at alpha 127 (half of 255); an enabled one at full
		// alpha. Both enable checks repeat this rule.
		if (!userlogin.isEnabled()) {
			userlogin.getBackground().setAlpha(127);
		} else {
			userlogin.getBackground().setAlpha(255);
		}
		userRegister = (Button) findViewById(R.id.button_right);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		loginLayout = (RelativeLayout) findViewById(R.id.login_backgroud);
		user_input_country_layout = (RelativeLayout) findViewById(R.id.user_input_country_layout);
		user_input_username_layout = (RelativeLayout) findViewById(R.id.user_input_username_layout);
		middleLayout = (LinearLayout) findViewById(R.id.middle_layout);
		userName.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				clearNumberImageView.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
				checkIfLoginButtonEnable();
				// Any edit to the username empties the password. That fires the password watcher,
				// which re-runs the enable check, so the button turns off until a new password is
				// typed.
				passWord.setText("");
			}

		});
		passWord.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				clearPasswordImageView.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
				checkIfLoginButtonEnable();
			}

		});
		// The keyboard action key presses the login button, but only when it is enabled. Returning
		// false leaves the default action handling in place.
		passWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (userlogin.isEnabled()) {
					userlogin.performClick();
				}
				return false;
			}
		});
		tv_select_country.setOnClickListener(clickListener);
		userlogin.setOnClickListener(clickListener);
		userRegister.setOnClickListener(clickListener);
		button_left.setOnClickListener(clickListener);
		getPassWord.setOnClickListener(clickListener);
		user_input_country_layout.setOnClickListener(clickListener);
		btn_register.setOnClickListener(clickListener);
		clearPasswordImageView.setOnClickListener(clickListener);
		clearNumberImageView.setOnClickListener(clickListener);
		login_button_wx.setOnClickListener(clickListener);
		login_button_qq.setOnClickListener(clickListener);
	}

	/**
	 * The button is enabled only when the text of the country-name label, the area-code label with
	 * "+" removed, the username and the password all pass the checks.
	 */
	private void checkIfLoginButtonEnable() {
		userlogin.setEnabled(!"".equals(user_register_countries.getText())
				&& !"".equals(tv_select_country.getText().toString().replace("+", "")) && userName.getText().length() > 0
				&& passWord.getText().length() > 0);
		if (!userlogin.isEnabled()) {
			userlogin.getBackground().setAlpha(127);
		} else {
			userlogin.getBackground().setAlpha(255);
		}
	}

	/**
	 * A simpler check used in the registered-number mode, where only the password field is shown.
	 */
	private void checkLoginButtonEnable() {
		userlogin.setEnabled(passWord.getText().length() > 0);
		if (!userlogin.isEnabled()) {
			userlogin.getBackground().setAlpha(127);
		} else {
			userlogin.getBackground().setAlpha(255);
		}
	}

	/**
	 * It is started only after the click handler has validated the input and shown toast1. The
	 * outcome arrives in backListener and then in mHandler.
	 */
	public void getLogin() {
		DelegateAgent delegateAgent = new DelegateAgent();
		delegateAgent.SetLogic_EventArges(new EventArges(Integer.valueOf(3)));
		delegateAgent.SetListener_Logic_Thread(backListener);
		delegateAgent.executeEvent_Logic_Thread();
	}
	/**
	 * The shared entry point for all third-party callbacks. It shows its own progress so mHandler
	 * has one to dismiss.
	 */
	public void getOtherLogin() {
		toast1 = new CustomizecLoadingProgress(LoginActivity.this);
		toast1.setSmallLayout();
		toast1.showLoading();
		DelegateAgent delegateAgent = new DelegateAgent();
		delegateAgent.SetLogic_EventArges(new EventArges(Integer.valueOf(4)));
		delegateAgent.SetListener_Logic_Thread(backListener);
		delegateAgent.executeEvent_Logic_Thread();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the Tencent SDK first, so the QQ login listener gets its callback
		// whatever the request code.
		mTencent.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			switch (resultCode) {
			// Result code 10 from the picker carries "name" and "num". Both must be non-empty, or
			// the current country stays as it is.
			case 10:
				String CountryName = data.getStringExtra("name");
				String Number = data.getStringExtra("num");
				if (!StringUtil.StringEmpty(CountryName) && !StringUtil.StringEmpty(Number)) {
					areacode = Number;
					Number = StringUtil.ReplaceStr(Number, "00", "+");
					user_register_countries.setText(CountryName);// 当前国家的名称
					tv_select_country.setText(Number);// 当前国家的区号
				}
				break;
			default:
				break;
			}
		}
		// The Weibo button that was last clicked gets the result, so its own auth callback
		// (AuthListener) can fire.
		if (mCurrentClickedButton != null) {
            if (mCurrentClickedButton instanceof com.sina.weibo.sdk.widget.LoginButton) {
                ((LoginButton) mCurrentClickedButton).onActivityResult(requestCode, resultCode, data);
            } else if (mCurrentClickedButton instanceof com.sina.weibo.sdk.widget.LoginoutButton) {
                ((LoginoutButton) mCurrentClickedButton).onActivityResult(requestCode, resultCode, data);
            }
        }
	}
	/**
	 * Coming from registration, back returns there with isFrom 2 and the same number; otherwise it
	 * simply closes.
	 */
	public void backIntent() {
		if (isFromRegister) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			intent.putExtra("userName", mUserName);
			intent.putExtra("isFrom", 2);
			startMyActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through backIntent so the return-to-register rule applies; returning
		// true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backIntent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Attaches the Weibo auth info and AuthListener to the layout's Weibo login button. The
     * external click listener records the button so onActivityResult can forward results to it.
     */
    public void weiboLogin() {
        mWeiboAuth = ShareUtils.getWeiboAuthInfo(this);
        mLoginBtnDefault = (LoginButton) findViewById(R.id.login_button_default);
        mLoginBtnDefault.setWeiboAuthInfo(mWeiboAuth, new AuthListener());
        mLoginBtnDefault.setExternalOnClickListener(mButtonClickListener);
    }
	/**
     * 微博认证授权回调类。
     */
    private class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            // getUid must be numeric text, or Long.parseLong throws. The profile request and the
            // login run independently; neither waits for the other.
            if (accessToken != null && accessToken.isSessionValid()) {
            	getUserInfoFromWeibo(accessToken, Long.parseLong(accessToken.getUid()));
            	// type, token and openid must be assigned before getOtherLogin, because
            	// backListener reads them on the sender 4 path.
            	type = "sina";
            	token = accessToken.getToken();
            	openid = accessToken.getUid();
            	getOtherLogin();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {

        }

        @Override
        public void onCancel() {
        }
    }
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 记录当前点击的按钮，微博内部会记录发出同一请求按钮的回调。
            if (v instanceof Button) {
                // Kept so onActivityResult knows which Weibo widget to forward to. Only Button
                // instances are recorded.
                mCurrentClickedButton = (Button) v;
            }
        }
    };
    private Button mCurrentClickedButton;
    /**
     * 微博 OpenAPI 回调接口。
     */
    RequestListener requestListener = new RequestListener() {
        
        @Override
        public void onComplete(String response) {
            // An empty response leaves OtherLoginInfo unchanged. Otherwise the name, gender and
            // large avatar go into its static fields.
            if (!StringUtil.stringEmpty(response)) {
                User user = User.parse(response);
                OtherLoginInfo.nickName = user.name;
                OtherLoginInfo.sex =  user.gender;
                OtherLoginInfo.headImage = user.avatar_large;
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
    };
    public void getUserInfoFromWeibo(Oauth2AccessToken accessToken,Long uid) {
    	UsersAPI mUsersAPI = new UsersAPI(this, "YOUR_WEIBO_APP_KEY", accessToken);
		// The request is asynchronous; the user's details arrive later in requestListener.
		mUsersAPI.show(uid, requestListener);
    }
    public void loginFromWeixin(){
        // A new API object is created on every tap. The result does not come back through
        // onActivityResult but as the broadcast handled by broadcastReceiver.
        api = WXAPIFactory.createWXAPI(this, UserConstant.SHARE_APPID, true);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        api.sendReq(req);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent Receiverintent) {
    		// Only the action registered in registerBoard triggers a login. Its "token" and
    		// "openid" extras become the third-party credentials with type "wx". The profile fetch
    		// and the login then start with no order between them.
    		if(Receiverintent.getAction().equals("yueliao.weiling.login.wx.action")) {
    			type = "wx";
    			token = Receiverintent.getStringExtra("token");
    			openid = Receiverintent.getStringExtra("openid");
        		getWXInfo();
        		getOtherLogin();
    		} 
    	}
    };
    
    public void registerBoard() {
        IntentFilter intfilter = new IntentFilter();
        intfilter.addAction("yueliao.weiling.login.wx.action");
        // From TIRAMISU on, registerReceiver needs an export flag. RECEIVER_NOT_EXPORTED keeps
        // apps outside this one from delivering the broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intfilter);
        }
    }
    public void getWXInfo(){
    	new Thread(new Runnable() {
			public void run() {
				UserLoginBiz userLoginBiz = new UserLoginBiz();
				HttpNet.RequestCallBackInfo callBackInfo = userLoginBiz.getInfoFromWX(token, openid);
				// Only a completed request with HTTP status 200 is parsed; a failure leaves the
				// stored profile untouched. This runs on its own thread, so it may finish before
				// or after the login.
				if (callBackInfo.RequestStatus && callBackInfo.ServerStatusCode == 200) {
					try {
						String entityString = callBackInfo.ServerCallBackInfo;
						if (!StringUtil.StringEmpty(entityString)) {
							JSONObject docsss = OperateJson.ReadJsonString(entityString, false);
							String nickname = OperateJson.getString(docsss, "nickname");
							String headimgurl = OperateJson.getString(docsss, "headimgurl");
							// A missing "sex" key reads as 0, and the value is stored as text, for
							// example "0".
							int sex = OperateJson.getInt(docsss, "sex", 0);
							OtherLoginInfo.nickName = nickname;
							OtherLoginInfo.sex =  sex + "";
							OtherLoginInfo.headImage = headimgurl;
						}
					} catch (Exception e) {
						AppLogs.PrintException(e);
					}
				}
			}
		}).start();
    	
    }
    private void updateUserInfo() {
    	// Without a valid Tencent session nothing is fetched. On success, only the nickname and
    	// gender are stored; headImage is not set on this path.
    	if (mTencent.isSessionValid()) {
    		IUiListener listener = new IUiListener() {
    			
    			@Override
    			public void onError(UiError e) {
    				
    			}
    			
    			@Override
    			public void onComplete(final Object response) {
    				JSONObject json = (JSONObject) response;
    				try {
    					// 用户的信息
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
    /**
     * A successful Tencent login first stores the credentials and starts the backend login, then
     * fetches the profile.
     */
    IUiListener loginListener = new BaseUiListener() {
    	@Override
    	protected void doComplete(JSONObject values) {
    		initOpenidAndToken(values);
    		updateUserInfo();
    	}
    };
    private void onClickLogin() {
    	// With no valid session, the Tencent login starts, and its result reaches loginListener
    	// through onActivityResult. With a valid session, the tap logs out and then calls
    	// updateUserInfo.
    	if (!mTencent.isSessionValid()) {
    		mTencent.login(this, UserConstant.SCOPE, loginListener);
    	} else {
    		mTencent.logout(this);
    		updateUserInfo();
    	}
    }
    private class BaseUiListener implements IUiListener {
    	
    	@Override
    	public void onComplete(Object response) {
    		// Null or empty JSON responses are dropped before doComplete. Any non-null response is
    		// cast to JSONObject.
    		if (null != response) {
    			JSONObject jsonResponse = (JSONObject) response;
    			if (null != jsonResponse && jsonResponse.length() == 0) {
    				return;
    			}
    			doComplete((JSONObject) response);
    		}
    		
    	}
    	
    	/**
    	 * Does nothing by default; loginListener overrides it.
    	 */
    	protected void doComplete(JSONObject values) {
    		
    	}
    	
    	@Override
    	public void onError(UiError e) {
    		
    	}
    	
    	@Override
    	public void onCancel() {
    		
    	}
    }
    /**
     * The third-party credentials shared by every sign-in callback and read by backListener for
     * sender 4. They start empty and hold whatever the last callback wrote.
     */
    private String token = "";
	private String type = "";
	private String openid = "";
    public void initOpenidAndToken(JSONObject jsonObject) {
    	try {
    		// getString throws when a key is missing; the empty catch then drops the response, and
    		// no login starts.
    		String tokened = jsonObject.getString("access_token");
    		String expires = jsonObject.getString("expires_in");
    		String openId = jsonObject.getString("openid");
    		if (!TextUtils.isEmpty(tokened) && !TextUtils.isEmpty(expires)
    				&& !TextUtils.isEmpty(openId)) {
    			type = "qq";
    			token = tokened;
    			openid = openId;
    			// The backend login starts as soon as all three values are non-empty, and the SDK
    			// is given the same token, expiry and openid.
    			getOtherLogin();
    			mTencent.setAccessToken(token, expires);
    			mTencent.setOpenId(openId);
    		}
    	} catch (Exception e) {
    	}
    }
    public void showDialog(String contact) {
		Intent intent5 = new Intent(this, UserAccountErrorDialog.class);
		// NEW_TASK is added to the launch. The message is passed under the "erronContant" key.
		intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent5.putExtra("erronContant", contact);
		startActivity(intent5);
	}

}
