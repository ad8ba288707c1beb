/*
 * A first password-recovery step: the user picks a country code, types a phone number, and
 * confirms a verification code request. Next starts task 1 on a logic thread through
 * DelegateAgent, and readSceneListListener turns each server reply into a Message for m_handler on
 * the UI thread. Message 1 offers registration, 2 asks to send a code and on OK starts task 2, 3
 * shows a toast, and 4 opens the code-login screen. The fields areacode, mobile and codetype are
 * written on the UI thread and read by the logic thread, so they must be set before a task starts.
 */
package com.obdario.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.util.SimpleTextWatcher;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.AppData;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.StringUtil;
import com.obdario.model.net.NetState;
import com.obdario.model.net.entry.RegisterHelper;
import com.obdario.model.net.json.OperateJson;
import com.obdario.view.BaseView;
import com.obdario.view.Container_Activity;
import com.obdario.view.ViewEventTag;
import com.obdario.view.ViewInstance;
import com.obdario.view.ViewIntent;

import org.json.JSONObject;

import yueliao.weiling.R;

/**
 * 找回密码第一步Activity
 */
public class FindPasswodActivity extends BaseView{
	private TextView m_user_find_password_countries = null;
	private TextView tv_select_country = null;
	private EditText m_user_find_password_number = null;
	private Button m_find_password_next_button = null;
	private Button find_password_button_return = null;
	private RelativeLayout user_input_country_layout = null;
	CustomizecLoadingProgress toast1;
	CustomizecLoadingProgress toast2;
	private ImageView clearNumberImageView;
	/**
	 * Defaults to "0086" until the country picker returns a code. "0086" turns on the 11-digit
	 * length check, and any other code forces codetype "2".
	 */
	private String areacode = "0086";
	private String mobile;
	/**
	 * Sent with the code request in task 2; message 2 rewrites it to "1" or "2" just before that
	 * task can start.
	 */
	private String codetype = "1";
	/**
	 * Static, so it counts successful code requests across every instance of this screen in the
	 * process. It is compared with smscounts in message 2.
	 */
	private static int toltimes = 0;
	/**
	 * Replaced in init from the stored "smscounts" value, with 2 as the fallback. With 2, the
	 * first two successful requests use codetype "1" and the third uses "2".
	 */
	private int smscounts = 2;
	public FindPasswodActivity(Context context,Container_Activity bas) {
		super(context,bas);
		// Only the layout is set here; the widgets are bound later in init, so nothing may touch
		// them before onCreateView.
		setViewLayout(R.layout.find_password);
	}

	@Override
	public void onDestroyView(Object ares) {
		 
		 
	}

	@Override
	public void onCreateView(Object ares) { 
		
		init();
		// Routes the hosting activity's key events to backIntent, so a back press returns to the
		// login screen instead of leaving the flow.
		getBaseActivity().setActivityKeyDownListener(new CallBackListener() {
			
			@Override
			public void EventActivated(EventArges eventObject) {
				backIntent();
			}
		});
	}
	
	/**
	 * Starts LoginActivity first and then finishes the host, so the user lands on login rather
	 * than on whatever lay underneath.
	 */
	public void backIntent() {
		Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
		getBaseActivity().startMyActivity(intent);
		getBaseActivity().finish();
	}
	private void init() {
		smscounts = AppData.getIntegerData("smscounts",2);
		m_user_find_password_countries = (TextView) findViewById_EX(R.id.user_find_password_countries);
		tv_select_country = (TextView) findViewById_EX(R.id.tv_select_country);
		user_input_country_layout = (RelativeLayout) findViewById_EX(R.id.user_input_country_layout);
		m_user_find_password_number = (EditText) findViewById_EX(R.id.user_find_password_number);
		m_find_password_next_button = (Button) findViewById_EX(R.id.find_password_next_button);
		find_password_button_return = (Button) findViewById_EX(R.id.find_password_button_return);
		clearNumberImageView = (ImageView) findViewById_EX(R.id.clearNumberImageView);
		// A disabled button is drawn at half opacity (127 of 255). checkIfRegisterButtonEnable
		// keeps this in step with later state changes.
		if(!m_find_password_next_button.isEnabled()){
			m_find_password_next_button.getBackground().setAlpha(127);
		}else{
			m_find_password_next_button.getBackground().setAlpha(255);
		}
		// The keyboard action presses Next only when it is enabled. Returning false lets the
		// default editor handling run as well.
		m_user_find_password_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(m_find_password_next_button.isEnabled()){
					m_find_password_next_button.performClick();
				}
				return false;
			}
		});
		m_user_find_password_number.addTextChangedListener(new SimpleTextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only when there is text. INVISIBLE keeps its space, so the
				// input field does not shift.
				clearNumberImageView.setVisibility(s.length() > 0?View.VISIBLE:View.INVISIBLE);
				checkIfRegisterButtonEnable();
			}
		});
		initListener();
	}
	/**
	 * Enables Next from the two labels and the number. The "+" is stripped from the country label,
	 * so a label of just "+" counts as empty. It runs only from the number's text watcher, so
	 * choosing a country alone does not re-evaluate it.
	 */
	private void checkIfRegisterButtonEnable() {
		m_find_password_next_button.setEnabled(!"".equals(tv_select_country.getText()) 
				&& !"".equals(m_user_find_password_countries.getText().toString().replace("+", ""))
				&& m_user_find_password_number.getText().length() > 0);
		if(!m_find_password_next_button.isEnabled()){
			m_find_password_next_button.getBackground().setAlpha(127);
		}else{
			m_find_password_next_button.getBackground().setAlpha(255);
		}
	}
	
	private void initListener(){
		// The country picker's result reaches callBackResultListener through this hook, not
		// through onActivityResult here.
		getBaseActivity().setActivityResultCallBack(callBackResultListener);
		m_user_find_password_countries.setOnClickListener(clickListener);
		m_find_password_next_button.setOnClickListener(clickListener);
		find_password_button_return.setOnClickListener(clickListener);
		user_input_country_layout.setOnClickListener(clickListener);
		tv_select_country.setOnClickListener(clickListener);
		clearNumberImageView.setOnClickListener(clickListener);
	}
	
	/**
	 * Created during construction, so it is bound to that thread's looper. The logic thread posts
	 * here so that dialogs and toasts are built on the UI thread.
	 */
	Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			// Task 1 succeeded with errno 0, which is treated as an unregistered number. OK opens
			// RegisterActivity and finishes this screen; cancel just closes the dialog.
			case 1:{
				if(toast2 != null){
					toast2.dismiss();
				}
				CustomizeDialogs dialogs = new CustomizeDialogs(getBaseActivity());
				dialogs.setTitle("手机号码未注册");
				dialogs.setMessage("你填写的号码"+mobile+"尚未注册，请先注册账号");
				dialogs.setCancelable(true);
				dialogs.setCancelListenerIsButtonCancelListener(true);
				dialogs.setButtonText("马上注册","继续找回","");
				dialogs.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, 
						new CustomizeDialogs.IDialogsCallBack(){

							@Override
							public void EventActivated(
									com.obdario.common.dialog.CustomzieHelp.DialogPick pickType,
									CustomizeDialogs thisDialogs, Object Tag1,
									Object Tag2) {
								if(CustomzieHelp.DialogPick.ok.equals(pickType)){
		               		    	Intent intent = new Intent(getBaseActivity(), RegisterActivity.class);
		               		    	getBaseActivity().startMyActivity(intent);
		               		        getBaseActivity().finish();
								}else if(CustomzieHelp.DialogPick.cancel.equals(pickType)){
									thisDialogs.cancel();
								}
								
							}});
				dialogs.show();
				break;
			}
			// The number is treated as registered (errno 301). Example: with toltimes 2 and
			// smscounts 2, codetype becomes "2". With areacode "0044" it becomes "2" even when
			// toltimes is 0, because the area-code test runs last and overrides.
			case 2:{
				if(toast2 != null){
					toast2.dismiss();
				}
				CustomizeDialogs dialogs = new CustomizeDialogs(getBaseActivity());
				dialogs.setTitle("提示信息");
				if(toltimes >= smscounts){
					codetype = "2";
					dialogs.setMessage("我们将发送语音验证到这个手机号："+areacode+mobile);
				}else{
					codetype = "1";
					dialogs.setMessage("我们将发送验证码到这个手机号："+areacode+mobile);
				}
				if(!"0086".equals(areacode)){
					codetype = "2";
					dialogs.setMessage("我们将发送语音验证到这个手机号："+areacode+mobile);
				}
				dialogs.setCancelable(true);
				dialogs.setCancelListenerIsButtonCancelListener(true);
				dialogs.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, 
						new CustomizeDialogs.IDialogsCallBack(){

							@Override
							public void EventActivated(
									com.obdario.common.dialog.CustomzieHelp.DialogPick pickType,
									CustomizeDialogs thisDialogs, Object Tag1,
									Object Tag2) {
								if(CustomzieHelp.DialogPick.ok.equals(pickType)){
					              		// Starts task 2 in the background and then shows toast1.
					              		// Message 3 or 4 dismisses it later.
					              		DelegateAgent delegateAgent = new DelegateAgent();
					              		delegateAgent.SetLogic_EventArges(new EventArges(2));
					              		delegateAgent.SetListener_Logic_Thread(readSceneListListener);
					              		delegateAgent.executeEvent_Logic_Thread();
					              		toast1 = new CustomizecLoadingProgress(getBaseActivity());
					              		toast1.setSmallLayout();
					              		toast1.showLoading();
					              		thisDialogs.cancel();
								}else if(CustomzieHelp.DialogPick.cancel.equals(pickType)){
									thisDialogs.cancel();
								}
								
							}});
				dialogs.show();
				break;
			}
			// Dismisses both loaders, because the message can come from either task. msg.obj holds
			// the server's "content" text or the local network-error text.
			case 3:{
				if(toast2 != null){
					toast2.dismiss();
				}
				if(toast1 != null){
					toast1.dismiss();
				}
				String content = (String)msg.obj;
				MyToast.SystemToast(getBaseActivity(), content, 0);
				break;
			}
			
			case 4:{
				if(toast1 != null){
					toast1.dismiss();
				}
				// Passes the current areacode and mobile on, so the next screen can log in with
				// the code sent to that number.
				ViewInstance.StartActivity(ViewEventTag.FindPasLoginActivity,
						getBaseActivity(), 
						ViewIntent.FindPwdLogin(areacode, mobile));
				getBaseActivity().finish();
				break;
			}
			}
		}
		
	};
	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			case R.id.find_password_button_return:{
				backIntent();
				break;
			}
			// The layout and tv_select_country both open the picker with request code 0. The
			// choice returns through callBackResultListener.
			case R.id.user_input_country_layout:{
				intent = new Intent(getBaseActivity(), CounryPositionActivity.class);
				getBaseActivity().startActivityForResult(intent, 0);
				break;
			}
			case R.id.tv_select_country:{
				intent = new Intent(getBaseActivity(), CounryPositionActivity.class);
				getBaseActivity().startActivityForResult(intent, 0);
				break;
			}
			case R.id.clearNumberImageView:{
				m_user_find_password_number.getText().clear();
				break;
			}
			case R.id.find_password_next_button:{
				if(NetState.CheckNetConnection()){
					// mobile is captured here and later read by the logic thread for both tasks.
					mobile = m_user_find_password_number.getText().toString();
					if(StringUtil.StringEmpty(mobile)){
						MyToast.SystemToast(getBaseActivity(), "请输入手机号码", 0);
					}else if("0086".equals(areacode)){
						// Only "0086" numbers are length-checked: 10 characters is rejected, while
						// 11 or more pass. Other area codes skip this check and go straight to
						// task 1.
						if(mobile.length() < 11){
							MyToast.SystemToast(getBaseActivity(), "请输入11位手机号码", 0);
							return;
						}
		              	DelegateAgent delegateAgent = new DelegateAgent();
		              	delegateAgent.SetLogic_EventArges(new EventArges(1));
		              	delegateAgent.SetListener_Logic_Thread(readSceneListListener);
		              	delegateAgent.executeEvent_Logic_Thread();
		              	// toast2 stays up until message 1, 2 or 3 dismisses it.
		              	toast2 = new CustomizecLoadingProgress(getBaseActivity());
		              	toast2.setSmallLayout();
		              	toast2.showLoading();
					}else{
		              	DelegateAgent delegateAgent = new DelegateAgent();
		              	delegateAgent.SetLogic_EventArges(new EventArges(1));
		              	delegateAgent.SetListener_Logic_Thread(readSceneListListener);
		              	delegateAgent.executeEvent_Logic_Thread();
		              	toast2 = new CustomizecLoadingProgress(getBaseActivity());
		              	toast2.setSmallLayout();
		              	toast2.showLoading();
					}
					
				}else{
					MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
				}
				break;
			}
			}
			
		}
		
	};
	
	CallBackListener callBackResultListener = new CallBackListener(){

		@Override
		public void EventActivated(EventArges eventObject) {
			// The sender is the picker's result Intent. areacode and both labels change only when
			// "name" and "num" are both non-empty; otherwise the earlier choice is kept.
			Intent intent = (Intent)eventObject.getSender();
			if(intent != null){
				String CountryName = intent.getStringExtra("name");
				String Number = intent.getStringExtra("num");
				
				if(!StringUtil.StringEmpty(CountryName) && !StringUtil.StringEmpty(Number)){
					areacode = Number;
					m_user_find_password_countries.setText(CountryName);
					tv_select_country.setText(Number);
				}
			}
		}
	};
	
	CallBackListener readSceneListListener = new CallBackListener(){
		/***
	     * eventObject.getSender()中保存任务ID
	     * **/
		@Override
		public void EventActivated(final EventArges eventObject) {
			// Only the logic-thread invocation does any work. Its sender carries the task id, 1 or
			// 2, set through EventArges when the task was started.
			if(!eventObject.IsUiDelegateCallBack){
				int taskId = (Integer) eventObject.getSender();
				switch (taskId) {
				case 2:{
					
					try{
						// Requests a code for areacode and mobile with the fixed value "2" and the
						// chosen codetype.
						EventArges ares = RegisterHelper.RequestregistetInfo(areacode,mobile,"2",codetype);
						if((Boolean)ares.getSender()){
							JSONObject temp = OperateJson.ReadJsonString((String) ares.getEventAges(), false);
							int errono = OperateJson.getInt(temp, "errno",-1);
							// Only errno 0 counts as sent: toltimes is raised before message 4, so
							// the next confirmation sees the new count.
							if(0 == errono){
								toltimes = toltimes + 1;
								Message msg = Message.obtain();
			            		msg.what = 4;
			            		m_handler.sendMessage(msg);
			            		
							}
		           	     }else{
		           	    	 // On a failed request, the response body's "content" text becomes the
		           	    	 // toast.
		           	    	 String content = OperateJson.getString(OperateJson.ReadJsonString((String) ares.getEventAges(), false), "content");
		           	    	 Message msg = Message.obtain();
		           	    	 msg.what = 3;
		           	    	 msg.obj = content;
		           	    	 m_handler.sendMessage(msg);
		           	    	 
		           	     }
						
					}catch (Exception e) {
						AppLogs.PrintException(e);
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = "网络异常，请检查网络";
						m_handler.sendMessage(msg);
					}
					
					break;
				}
				case 1:{
					try {
						EventArges ares = RegisterHelper.RequestcheckUsername(areacode,mobile);
						if((Boolean)ares.getSender()){
							JSONObject temp = OperateJson.ReadJsonString((String) ares.getEventAges(), false);
							int errono = OperateJson.getInt(temp, "errno",-1);
							if(0 == errono){
								Message msg = Message.obtain();
			            		msg.what = 1;
			            		m_handler.sendMessage(msg);
							}
		           	     }else{
							JSONObject temp = OperateJson.ReadJsonString((String) ares.getEventAges(), false);
							// On the failure path, errno 301 leads to the code confirmation
							// dialog; any other errno shows the server's "content".
							if(301 == OperateJson.getInt(temp, "errno",-1)){
								Message msg = Message.obtain();
			            		msg.what = 2;
			            		m_handler.sendMessage(msg);
							}else{
								String content = OperateJson.getString(temp, "content");
								Message msg = Message.obtain();
			            		msg.what = 3;
			            		msg.obj = content;
			            		m_handler.sendMessage(msg);
							}
		           	     }
						
					} catch (Exception e) {
						AppLogs.PrintException(e);
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = "网络异常，请检查网络";
						m_handler.sendMessage(msg);
					}
				}
					break;

				default:
					break;
				}
				
				return;
			}
		}
	};
}
