/*
 * Lets the user reset a forgotten password with a verification code, then logs in with the new
 * password. The constructor lays out the view, reads the area code and number from the intent,
 * starts a 30-second countdown and begins listening for incoming codes. Button clicks send work to
 * a background thread through DelegateAgent and readSceneListListener, using sender 1 to submit
 * the reset and 2 to request another code. The background code reports back through m_handler
 * messages 3, 4 and 5, which dismiss the loading dialog and change the UI. The static regis_time,
 * compared with smscounts, decides whether the code goes by SMS or by voice call and which wording
 * is shown.
 */
package com.obdario.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.util.SimpleTextWatcher;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.dialogs.CustomizeDialogs;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.StringUtil;
import com.obdario.model.net.NetState;
import com.obdario.model.net.entry.RegisterHelper;
import com.obdario.model.net.json.OperateJson;
import com.obdario.user.biz.UserLoginBiz;
import com.obdario.user.view.SmsContentObserver;
import com.obdario.view.BaseView;
import com.obdario.view.Container_Activity;
import com.obdario.view.ViewEventTag;
import com.obdario.view.ViewInstance;
import com.obdario.view.ViewIntent;
import com.weihua.tools.SharePreferenceHelp;

import org.json.JSONObject;

import yueliao.weiling.R;

/**
 * A page hosted inside a Container_Activity rather than an Activity itself, so intents, finishing
 * and receivers all go through getBaseActivity().
 */
public class FindPasLoginActivity extends BaseView {

	Button buton_cancel ;
	Button  buton_ok;
	
	CustomizecLoadingProgress toast1;// loading
	CustomizecLoadingProgress toast2;// loading
	
	/**
	 * Counts successful code requests. Because it is static, the count carries over to later
	 * instances of this page within the process, so a reopened page can start on the voice-call
	 * path.
	 */
	public static int regis_time = 0;
	/**
	 * Threshold for regis_time; defaults to 2 and is replaced by the AppData value in init before
	 * anything compares against it.
	 */
	private int smscounts=2;
    /**
     * Set only when a resend response has "islast" equal to "1"; onFinish then shows the help text
     * instead of offering another call.
     */
    boolean islastTime = false;
	/**
	 * Stays 0 until the first countdown ends on the voice path, so the first resend label differs
	 * from later ones.
	 */
	private int callcounts=0;
	private EditText m_user_find_pwd_number;
	private EditText m_user_find_pwd_newpas;
	private Button m_find_pwd_view_button_return;
	private Button m_find_pwd_view_info_button;
	private TextView m_register,m_register_time;
	private UserRegReceiver m_receiver_reg;
	CustomizeDialogs customizeDialogs;
	private String mobile;
	private String areacode;
	private String verifycode;
	private String new_pwd;
	private TextView find_pwd_text;
	private TextView register_login_text;
	private TextView txt_unreceiverCode;
	private TextView register_login_text_title;
	private TextView tv_repeat_receiver_sms;
	private SmsContentObserver smsContentObserver;
	private View view;
	
	/**
	 * The layout must be set before init, because init looks up views from it; smsOperater(0) then
	 * registers the SMS observer and the broadcast receiver, and onDestroyView undoes both.
	 */
	public FindPasLoginActivity(Context context, Container_Activity baseActivity) {
		super(context, baseActivity);
		setViewLayout(R.layout.find_paslogin);
		init();
		smsOperater(0);
	}
	/**
	 * Used both by the return button and by the activity key-down hook, so both leave the same
	 * way, back to the find-password page.
	 */
	public void backIntent(){
		ViewInstance.StartActivity(ViewEventTag.FindPasswodActivity, getBaseActivity(), ViewIntent.FindPwd());
		getBaseActivity().finish();
	}
	private void init() {
		smscounts=AppData.getIntegerData("smscounts", 2);
		
		// areacode must be present in the intent: setRegist_Text and the timer call equals on it
		// and would throw if it were null.
		Intent intent = getIntent();
		areacode = intent.getStringExtra("areacode");
		mobile = intent.getStringExtra("mobile");
		m_find_pwd_view_button_return = (Button) findViewById_EX(R.id.find_pwd_view_button_return);
		m_find_pwd_view_info_button = (Button) findViewById_EX(R.id.find_pwd_view_info_button);
		m_register_time = (TextView) findViewById_EX(R.id.register_login_text_get_verification_code_time);
		tv_repeat_receiver_sms = (TextView) findViewById_EX(R.id.tv_repeat_receiver_sms);
		m_register = (TextView) findViewById_EX(R.id.register_login_text_get_verification_code);
		m_user_find_pwd_number = (EditText) findViewById_EX(R.id.user_find_pwd_number);
		m_user_find_pwd_newpas = (EditText) findViewById_EX(R.id.user_find_pwd_newpas);
		view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.control_dialog_register, null);
		buton_ok = (Button) view.findViewById(R.id.control_dialog_register_ok);
		buton_cancel = (Button) view.findViewById(R.id.control_dialog_register_cancel);
		register_login_text = (TextView) findViewById_EX(R.id.find_pwd_text);
		register_login_text_title = (TextView) findViewById_EX(R.id.getpwd_text_title);
		txt_unreceiverCode = (TextView) findViewById_EX(R.id.txt_unreceiverCode);
		customizeDialogs = new CustomizeDialogs(getBaseActivity());
		find_pwd_text = (TextView) findViewById_EX(R.id.find_pwd_text);
		find_pwd_text.setText("验证码已发送到"+areacode+mobile);
		// Half alpha (127 of 255) makes the disabled button look dimmed; the same rule is applied
		// again whenever the text changes.
		if(!m_find_pwd_view_info_button.isEnabled()){
			m_find_pwd_view_info_button.getBackground().setAlpha(127);
		}else{
			m_find_pwd_view_info_button.getBackground().setAlpha(255);
		}
		
		m_user_find_pwd_number.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				checkIfLoginButtonEnable();
			}

		});
		m_user_find_pwd_newpas.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				checkIfLoginButtonEnable();
			}

		});
		// The keyboard action submits only when the button is enabled, and returning false leaves
		// the default editor handling in place.
		m_user_find_pwd_newpas.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(m_find_pwd_view_info_button.isEnabled()){
					m_find_pwd_view_info_button.performClick();
				}
				return false;
			}
		});
		initListener();
		setRegist_Text();
		// The countdown starts at once, to match the "code sent" text set above.
		setDownTimer(1000*30);
	}

	/**
	 * Enabled only while both the code and the password fields are non-empty; both text watchers
	 * call this.
	 */
	private void checkIfLoginButtonEnable() {
		m_find_pwd_view_info_button.setEnabled(m_user_find_pwd_number.getText().length() > 0
				&& m_user_find_pwd_newpas.getText().length() > 0);
		if(!m_find_pwd_view_info_button.isEnabled()){
			m_find_pwd_view_info_button.getBackground().setAlpha(127);
		}else{
			m_find_pwd_view_info_button.getBackground().setAlpha(255);
		}
	}
	private void initListener(){
		m_register.setOnClickListener(clickListener);
		buton_ok.setOnClickListener(clickListener);
		buton_cancel.setOnClickListener(clickListener);
		tv_repeat_receiver_sms.setOnClickListener(clickListener);
		m_find_pwd_view_button_return.setOnClickListener(clickListener);
		m_find_pwd_view_info_button.setOnClickListener(clickListener);
	}
	/**
	 * For area code "0086", SMS wording is shown until regis_time reaches smscounts, then
	 * voice-call wording with the title visible; every other area code always gets the voice-call
	 * wording.
	 */
	private void setRegist_Text(){
		if(areacode.equals("0086")){
			if(regis_time>=smscounts){
				register_login_text_title.setVisibility(View.VISIBLE);
				register_login_text.setText("已向"+StringUtil.ReplaceStr(areacode, "00", "+")+" "+mobile+"呼出语音验证码电话，请");
			}else{
				register_login_text_title.setVisibility(View.GONE);
				register_login_text.setText("验证码已经发送至"+StringUtil.ReplaceStr(areacode, "00", "+")+" "+mobile);
			}
		}else{
			register_login_text_title.setVisibility(View.VISIBLE);
			register_login_text.setText("已向"+StringUtil.ReplaceStr(areacode, "00", "+")+" "+mobile+"呼出语音验证码电话，请");
		}
		
	}
	@Override
	public void onCreateView(Object ares) {
		// Routes the host activity's key-down callback to backIntent while this page is shown.
		getBaseActivity().setActivityKeyDownListener(new CallBackListener() {
			@Override
			public void EventActivated(EventArges eventObject) {
					backIntent();
			}
		});
	}
	View.OnClickListener clickListener =  new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.find_pwd_view_button_return:
					backIntent();
				break;
				// Checks, in order, that neither field is empty and that the password is 6 to 12
				// characters (5 is rejected, 12 is accepted), then shows the loading dialog and
				// runs event 1 on the background thread.
				case R.id.find_pwd_view_info_button:
					verifycode = m_user_find_pwd_number.getText().toString();
					new_pwd=m_user_find_pwd_newpas.getText().toString();
					if(!StringUtil.StringEmpty(verifycode)&&!StringUtil.StringEmpty(new_pwd)){
						if((new_pwd.length()>=6&&(new_pwd.length()<=12))){
							toast1 = new CustomizecLoadingProgress(getBaseActivity());
							toast1.setSmallLayout();
							toast1.showLoading();
							DelegateAgent delegateAgent=new DelegateAgent();
							delegateAgent.SetLogic_EventArges(new EventArges(1));
							delegateAgent.SetListener_Logic_Thread(readSceneListListener);
							delegateAgent.executeEvent_Logic_Thread();
						}else{
							MyToastUtil.getInstance().showToastOnButtom("密码只能为6-12位");
						}
					}else{
						MyToastUtil.getInstance().showToastOnButtom("验证码和密码不能为空");
					}
				break;
				// Resend: swaps the resend label for the countdown and restarts it. setRegist_Text
				// runs before the request raises regis_time, so the wording reflects the count
				// before this request.
				case R.id.tv_repeat_receiver_sms:  
					if(regis_time>=smscounts){
						m_register_time.setVisibility(View.VISIBLE);
						m_register.setVisibility(View.VISIBLE);
						m_register.setText("内未收到验证码可重新收听");
						tv_repeat_receiver_sms.setVisibility(View.GONE);
					}else{
						m_register_time.setVisibility(View.VISIBLE);
						m_register.setVisibility(View.VISIBLE);
						tv_repeat_receiver_sms.setVisibility(View.GONE);
					}
					setDownTimer(1000*30);
					setRegist_Text();
					DelegateAgent delegateAgent=new DelegateAgent();
					delegateAgent.SetLogic_EventArges(new EventArges(2));
					delegateAgent.SetListener_Logic_Thread(readSceneListListener);
					delegateAgent.executeEvent_Logic_Thread();
				break;
				default:
				break;
			}
		}
	};
	/**
	 * Each call starts a new timer that ticks every second; earlier timers are not cancelled here.
	 */
	public void setDownTimer(long isCountDownTimer){ 
		TestTimer testTimer = new TestTimer(isCountDownTimer,1000); 
		testTimer.start();
     } 
	class TestTimer extends CountDownTimer { 
		public TestTimer(long millisInFuture,long countDownInterval) { 
			super(millisInFuture, countDownInterval); 
		}
		@Override
		public void onFinish() { 
			if(areacode.equals("0086")){//中国大陆地区
				if(regis_time>=smscounts){
					m_register_time.setVisibility(View.GONE);
					m_register.setVisibility(View.GONE);
					tv_repeat_receiver_sms.setVisibility(View.VISIBLE);
					if(callcounts==0){
						tv_repeat_receiver_sms.setText("语音收听验证码");
					}else{
						if(islastTime){
							Message msg=Message.obtain();
							msg.what=4;
							msg.obj="";
							m_handler.sendMessage(msg);
						}else{
							tv_repeat_receiver_sms.setText("未接到来电，重新收听");
						}
					}
					callcounts=1;
				}else{
					m_register_time.setVisibility(View.GONE);
					m_register.setVisibility(View.GONE);
					tv_repeat_receiver_sms.setVisibility(View.VISIBLE);
				}
			}else{
				m_register_time.setVisibility(View.GONE);
				m_register.setVisibility(View.GONE);
				tv_repeat_receiver_sms.setVisibility(View.VISIBLE);
				if(callcounts==0){
					tv_repeat_receiver_sms.setText("语音收听验证码");
				}else{
					tv_repeat_receiver_sms.setText("未接到来电，重新收听");
				}
				callcounts=1;
			}
		}
		@Override 
		public void onTick(long millisUntilFinished) {
			// Both branches show the whole seconds left, e.g. 29999 ms shows "29秒".
			if(regis_time>=smscounts){ 
				m_register_time.setText(millisUntilFinished / 1000 +"秒");
			} else{
				m_register_time.setText(millisUntilFinished / 1000 +"秒");
			}
		}
	}
	CallBackListener readSceneListListener=new CallBackListener(){
		@Override
		public void EventActivated(final EventArges eventObject) {
			// Only the background-thread call does work; UI-delegate callbacks fall through
			// untouched.
			if(!eventObject.IsUiDelegateCallBack){
				EventArges result;
				int whatType=(Integer )eventObject.getSender();
				switch (whatType) {
					case 1:
						// Success needs server errno 0 and then a successful web login with the
						// new password. Only then is the password saved and message 5 sent, and
						// the main tab or the user detail screen opened depending on the "isblank"
						// setting; otherwise the loading dialog is only dismissed.
						result = RegisterHelper.RequestFindPwd(areacode,mobile,verifycode,new_pwd);
						if((Boolean) result.getSender()){
							String docs=(String) result.getEventAges();
							JSONObject trainingJsonObject =OperateJson.ReadJsonString(docs,false);
							int errcode=OperateJson.getInt(trainingJsonObject, "errno", -1);
							if(errcode==0 && new UserLoginBiz().loginForWeb(areacode, mobile, new_pwd,true).errno==0){
								SharePreferenceHelp.getInstance(ApplicationBase.ctx).setStringValue("setPassword", new_pwd);
								Message msg=Message.obtain();
								msg.what=5;
								m_handler.sendMessage(msg);
								if (ApplicationBase.settings.getInt("isblank", 0) == 0) {
									Intent intent = new Intent(getBaseActivity(), MainTabActivity.class);
									getBaseActivity().startActivity(intent);
								} else {
									Intent intent = new Intent(getBaseActivity(), UserDetailActivity.class);
									getBaseActivity().startActivity(intent);
								}
							}else if(toast1!=null){
								toast1.dismiss();
							}
						}else {
							// On request failure, errno 301 sends the user to LoginActivity with
							// the number and area code filled in and closes this page; any other
							// error passes the server's "content" text to message 4.
							JSONObject obj_ret=null;
							try{
								obj_ret=OperateJson.ReadJsonString((String) result.getEventAges(),false);
								int errno=OperateJson.getInt(obj_ret, "errno", -1);
								if(errno==301){
									Intent intent=new Intent(getBaseActivity(), LoginActivity.class);
									intent.putExtra("userName", mobile);
									intent.putExtra("userCountry", areacode);
									getBaseActivity().startActivity(intent);
									getBaseActivity().finish();
								}else{
									String errmsg=OperateJson.getString(obj_ret, "content");	
									Message msg=Message.obtain();
									msg.what=4;
									msg.obj=errmsg;
									m_handler.sendMessage(msg);
								}
							} catch (Exception e) {
								AppLogs.PrintException(e);
							}
						}
					break;
					case 2:
						// For "0086", the fourth argument is "1" while regis_time is below
						// smscounts and "2" after that; other area codes always send "2".
						if(areacode.equals("0086")){//中国大陆地区
							if(regis_time>=smscounts){
								result = RegisterHelper.RequestregistetInfo(areacode,mobile,"2","2");
							}else {
								result = RegisterHelper.RequestregistetInfo(areacode,mobile,"2","1");
							}
						}else{
							result = RegisterHelper.RequestregistetInfo(areacode,mobile,"2","2");
						}
						if(result!=null && (Boolean) result.getSender()){
							String docs=(String) result.getEventAges();
							JSONObject trainingJsonObject =OperateJson.ReadJsonString(docs,false);
							int errcode=OperateJson.getInt(trainingJsonObject, "errno", -1);
							if(errcode==0){
								// Only successful sends count, so a failed request never moves the
								// user toward the voice path.
								regis_time++;
								if(OperateJson.getString(trainingJsonObject, "islast").equals("1")){
									islastTime = true;
								}
								Message msg=Message.obtain();
								msg.what=1;
								m_handler.sendMessage(msg);
							}else{
								String errmsg=OperateJson.getString(trainingJsonObject, "content");	
								Message msg=Message.obtain();
								msg.what=4;
								msg.obj=errmsg;
								m_handler.sendMessage(msg);
							}
						}else {
							// On failure, a non-empty "content" text goes to message 4; an
							// unparsable or empty reply falls back to message 3's generic failure
							// toast.
							JSONObject obj_ret=null;
							try{
								String errmsg=(String) result.getEventAges();
								obj_ret=OperateJson.ReadJsonString(errmsg,false);
								if(obj_ret!=null){
									errmsg=OperateJson.getString(obj_ret, "content");
									if(!StringUtil.StringEmpty(errmsg)){
										Message msg=Message.obtain();
										msg.what=4;
										msg.obj=errmsg;
										m_handler.sendMessage(msg);
									}else{
										Message msg=Message.obtain();
										msg.what=3;
										m_handler.sendMessage(msg);
									}
								}else{
									Message msg=Message.obtain();
									msg.what=3;
									msg.obj=errmsg;
									m_handler.sendMessage(msg);
								}
							} catch (Exception E) {
								AppLogs.PrintException(E);
							}
						}
				break;
				}
			}
		}
		
	};
	/**
	 * Built with the no-argument Handler, so it runs on the thread that created the page, and the
	 * background work uses it to reach the UI. It is also handed to SmsContentObserver.
	 */
	Handler m_handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 2:
					if(toast1!=null){
						toast1.dismiss();
					}
					MyToast.SystemToast(getBaseActivity(), "今天获取验超过最大次数", 0);
					break;
				case 3:
					if(toast1!=null){
						toast1.dismiss();
					}
					MyToast.SystemToast(getBaseActivity(), "获取验证码失败", 0);
					break;
				// Hides the countdown and the times layout for good, shows the help text with the
				// "qqgroup" value from AppData, and toasts errmsg only when it is non-empty.
				case 4:
					if(toast1!=null){
						toast1.dismiss();
					}
					String errmsg = (String)msg.obj;
					m_register_time.setVisibility(View.GONE);
					m_register.setVisibility(View.GONE);
					findViewById_EX(R.id.layout_times_sms).setVisibility(View.GONE);
					txt_unreceiverCode.setVisibility(View.VISIBLE);
					txt_unreceiverCode.setText("未接到来电，请加官方Q群"+AppData.getStringData("qqgroup", "123456789"));
					if(!StringUtil.StringEmpty(errmsg)){
						MyToast.SystemToast(getBaseActivity(), errmsg, 0);
					}
					break;
				// Closes the host after a successful reset; the next screen was already started on
				// the background thread.
				case 5:
					if(toast1!=null){
						toast1.dismiss();
					}
					getBaseActivity().finish();
				break;
				default:
					break;
			}
		}
	};
	class UserRegReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on its own action when a network connection is present. A non-empty
			// "number" extra stops the SMS observer and fills the code field, which in turn
			// re-enables the submit button through the text watcher.
			if (intent != null && intent.getAction().equals("yueliao.weiling.userinfo.userreg_2")) {
				if (NetState.CheckNetConnection()) {
					String shownumber = intent.getStringExtra("number");
					if (!StringUtil.stringEmpty(shownumber) && m_user_find_pwd_number != null) {
						smsOperater(1);
						m_user_find_pwd_number.setText(shownumber);
					}
				}
			}

		}
	}

	@Override
	public void onDestroyView(Object ares) {
		// Pairs with the registration in the constructor: the observer is removed through
		// smsOperater(1) and the receiver is unregistered here.
		smsOperater(1);
		getBaseActivity().unregisterReceiver(m_receiver_reg);
	}

	@SuppressWarnings("deprecation")
	private void smsOperater(int index){
		if(index==0){
			if(smsContentObserver==null){
				smsContentObserver = new SmsContentObserver(m_handler, getBaseActivity(),2);
				getBaseActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
			}
			m_receiver_reg = new UserRegReceiver();
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction("yueliao.weiling.userinfo.userreg_2");
			getBaseActivity().registerReceiver(m_receiver_reg, intentFilter);
		}else{
			if(smsContentObserver!=null){
				getBaseActivity().getContentResolver().unregisterContentObserver(smsContentObserver);
				smsContentObserver = null ;
			}
		}
	}
}
