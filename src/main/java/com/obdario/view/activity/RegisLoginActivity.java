/*
 * Runs the step where a newly registered user enters the verification code sent to their phone,
 * using the "areacode" and "mobile" extras from the launching intent. The submit button, the
 * editor action and an incoming code broadcast all dispatch EventArges(1) to
 * readSceneListListener. That path sends the code, decrypts and stores the returned password, logs
 * in and opens UserDetailActivity. The resend link dispatches EventArges(2), which asks the server
 * to send the code again. A 30-second TestTimer then decides what the resend link shows.
 * regis_time, smscounts, callcounts and islastTime are shared by the click handler, the worker
 * listener and the timer. UI feedback from the worker goes back through m_handler. The constructor
 * registers the SMS observer and receiver, and onDestroyView must undo both.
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
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.util.SimpleTextWatcher;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.StringUtil;
import com.obdario.model.net.NetState;
import com.obdario.model.net.entry.RegisterHelper;
import com.obdario.model.net.json.OperateJson;
import com.obdario.user.biz.UserLoginBiz;
import com.obdario.user.view.SmsContentObserver;
import com.obdario.view.BaseView;
import com.obdario.view.Container_Activity;
import com.weihua.http.MyCrpty;
import com.weihua.tools.SharePreferenceHelp;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

public class RegisLoginActivity extends BaseView {
	/**
	 * Number of successful resend requests; it is raised only in case 2 of readSceneListListener
	 * when the server answers errno 0. Once it reaches smscounts, the screen text, the timer
	 * labels and the request argument switch to the voice-call form. For example, with smscounts 2
	 * this happens after two accepted resends.
	 */
	private int regis_time = 0;
	/**
	 * Overwritten in init from AppData key "smscounts", which also defaults to 2.
	 */
	private int smscounts = 2;
	/**
	 * Stays 0 until the timer finishes once on a voice-call branch; after that it is 1, so later
	 * finishes show the re-listen label instead of the first voice label.
	 */
	private int callcounts = 0;// 语音重拨次数
	private String areacode;
	private String mobile;
	private String verifycode;
	private Button register_login_view_button_return;
	private Button m_register_login_view_info_button;// 输入信息按钮
	private TextView register_login_text;// 验证码文字说明
	private TextView register_login_text_title;// 验证码文字说明-标题
	private EditText m_user_register_login_number;// 验证码
	private TextView m_register_time;// 倒计时
	private TextView m_register;// 注册已发送第一个验证码的文本
	CustomizecLoadingProgress toast1;
	private TextView tv_repeat_receiver_sms;// 是否可重复接收短信

	private SmsContentObserver smsContentObserver; 
	private UserRegReceiver m_receiver_reg;// 接收短信的广播接收者
	private TextView txt_unreceiverCode;// 接收不到验证码时显示
	/**
	 * Set true only when a resend reply carries islast "1". TestTimer.onFinish reads it to replace
	 * the resend link with the group-contact text.
	 */
	boolean islastTime = false;
	/**
	 * Message codes: 3 dismisses the progress dialog and toasts msg.obj; 2 toasts a fixed
	 * daily-limit message; 4 hides the countdown views and shows txt_unreceiverCode with the
	 * "qqgroup" value from AppData, toasting msg.obj only if it is non-empty; 1 does nothing.
	 * Messages run on the Looper of the thread that built this object.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: {
				if (toast1 != null) {
					toast1.dismiss();
					toast1 = null;
				}
				String err = (String) msg.obj;
				MyToast.SystemToast(ApplicationBase.ctx, err, Toast.LENGTH_LONG);
			}
				break;
			case 2:
				MyToast.SystemToast(ApplicationBase.ctx,"今天获取验证码超过最大次数", Toast.LENGTH_LONG);
				if (toast1 != null) {
					toast1.dismiss();
					toast1 = null;
				}
				break;
			case 4: {
				if (toast1 != null) {
					toast1.dismiss();
					toast1 = null;
				}
				m_register_time.setVisibility(View.GONE);
				m_register.setVisibility(View.GONE);
				findViewById_EX(R.id.layout_times_sms).setVisibility(View.GONE);
				txt_unreceiverCode.setVisibility(View.VISIBLE);
				String serverGroupName= AppData.getStringData("qqgroup", "123456789");
				txt_unreceiverCode.setText("未接到来电，请加官方Q群" +serverGroupName);

				String err = (String) msg.obj;
				if (!StringUtil.StringEmpty(err)) {
					MyToast.SystemToast(ApplicationBase.ctx, err, Toast.LENGTH_LONG);
				}
			}
				break;
			case 1:
				break;
			}

		};
	};
	/**
	 * Shared by the submit button, the resend link and the return button, which initListener wires
	 * up.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.register_login_view_info_button: // 验证码
				YouMengTools.setUMeng(5);
				if (!NetState.CheckNetConnection()) {
					MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
					return;

				}
				// An empty field is reported through m_handler code 3 instead of a direct toast,
				// so the same handler path also dismisses any open progress dialog.
				verifycode = m_user_register_login_number.getText().toString();
				if (StringUtil.StringEmpty(verifycode)) {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = "请输入验证码";
					m_handler.sendMessage(msg);
				} else {
					// The dialog is stored in toast1 so the handler or the worker listener can
					// dismiss it when the request ends.
					toast1 = new CustomizecLoadingProgress(getBaseActivity());
					toast1.setSmallLayout();
					toast1.showLoading();
					//在此进行登录操作
					DelegateAgent delegateAgent = new DelegateAgent();
					delegateAgent.SetLogic_EventArges(new EventArges(1));
					delegateAgent.SetListener_Logic_Thread(readSceneListListener);
					delegateAgent.executeEvent_Logic_Thread();
				
				}
				break;
			case R.id.register_login_view_button_return:
				backIntent();
				break;
			case R.id.tv_repeat_receiver_sms:
				// At or past the smscounts limit the countdown caption switches to the re-listen
				// wording. Below it, the existing caption is just shown again.
				if (regis_time >= smscounts) {
					m_register_time.setVisibility(View.VISIBLE);
					m_register.setVisibility(View.VISIBLE);
					m_register.setText("内未收到验证码可重新收听");
					tv_repeat_receiver_sms.setVisibility(View.GONE);
				} else {
					m_register_time.setVisibility(View.VISIBLE);
					m_register.setVisibility(View.VISIBLE);
					tv_repeat_receiver_sms.setVisibility(View.GONE); //把"tv_repeat_receiver_sms"变成不可见
				}
				// setRegist_Text runs here before the worker raises regis_time, so the text
				// reflects the count before this request. For example, with regis_time 1 and
				// smscounts 2 the SMS wording stays, the request sends "1", and only then does
				// regis_time become 2.
				setDownTimer(30000);
				setRegist_Text();
			
				DelegateAgent delegateAgent = new DelegateAgent();
				delegateAgent.SetLogic_EventArges(new EventArges(2));
				delegateAgent.SetListener_Logic_Thread(readSceneListListener);
				delegateAgent.executeEvent_Logic_Thread();	
				break;
			}
		}
	};

	/**
	 * Runs the two network jobs named by the integer sender of EventArges: 1 submits the code, 2
	 * requests a resend. Calls flagged IsUiDelegateCallBack are ignored. Results reach the UI
	 * through m_handler or by starting another activity.
	 */
	CallBackListener readSceneListListener = new CallBackListener() {
		@Override
		public void EventActivated(EventArges eventObject) {
			if (!eventObject.IsUiDelegateCallBack) {
				int i = (Integer) eventObject.getSender();
				switch (i) {
				case 1:// 验证码登录
					EventArges arges0 = RegisterHelper.RequestregistetLogin(areacode, mobile, verifycode);
					if ((Boolean) arges0.getSender()) {
						// The transport succeeded, but the body's errno decides the outcome: only
						// errno 0 proceeds to store the password and log in.
						JSONObject docsss0 = OperateJson.ReadJsonString((String) arges0.getEventAges(), false);
						int errno = OperateJson.getInt(docsss0, "errno", -1);
						if (errno == 0) {
							try {
								String password = docsss0.getString("password");
								// The server returns the password encrypted. It is decrypted with
								// MyCrpty and saved under "setPassword" before loginForWeb uses
								// it.
								String pwd = MyCrpty.serverCrptyDecryp(password, "REPLACE_WITH_KEY");
								SharePreferenceHelp.getInstance(getContext()).setStringValue("setPassword", pwd);
								// 注册完成之后，第一次登录，处理好几种情况。
								SharePreferenceHelp.getInstance(getContext()).setStringValue("isFirstRegiser", "true");
								UserLoginBiz loginBiz = new UserLoginBiz();

								// 登录成功后跳转进入引导完善个人信息页面
								if (loginBiz.loginForWeb(areacode, mobile, pwd, true).errno == 0) {
									Intent intent = new Intent(getBaseActivity(), UserDetailActivity.class);
									intent.putExtra("isRegister", true);
									getBaseActivity().startActivity(intent);
									getBaseActivity().finish();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Dismissed without clearing toast1, on both the errno-0 and non-zero
						// paths of a successful transport.
						if (toast1 != null) {
							toast1.dismiss();
						}
					} else {
						JSONObject docsss0 = OperateJson.ReadJsonString((String) arges0.getEventAges(), false);
						int errno = OperateJson.getInt(docsss0, "errno", -1);
						// errno 301 forwards to LoginActivity with the phone number and area code
						// pre-filled, then returns without dismissing the progress dialog or
						// showing any message.
						if (errno == 301) {
							Intent intent = new Intent(getBaseActivity(),
									LoginActivity.class);
							intent.putExtra("userName", mobile);
							intent.putExtra("userCountry", areacode);
							getBaseActivity().startActivity(intent);
							getBaseActivity().finish();
							return;
						}
						// Any other failure toasts the server's "content" text through handler
						// code 3.
						String err = OperateJson.getString(docsss0, "content");
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = err;
						m_handler.sendMessage(msg);

					}
					break;

				case 2: {
					//重新获取验证码
					EventArges arges1;
					// Only area code "0086" sends "1" as the last argument while regis_time is
					// below smscounts; at or past the limit, and for every other area code, it
					// sends "2". This matches the SMS and voice wording chosen in setRegist_Text.
					if (areacode.equals("0086")) {
						if (regis_time >= smscounts) {
							arges1 = RegisterHelper.RequestregistetInfo(areacode, mobile, "1", "2");
						} else {
							arges1 = RegisterHelper.RequestregistetInfo(areacode, mobile, "1", "1");
						}

					} else {
						arges1 = RegisterHelper.RequestregistetInfo(areacode, mobile, "1", "2");
					}
					// arges1 is tested for null here; in the else branch a null arges1 makes
					// getEventAges throw, and the catch below only logs it.
					if (arges1 != null && (Boolean) arges1.getSender()) {

						JSONObject docsss1 = OperateJson.ReadJsonString((String) arges1.getEventAges(), false);
						int val = OperateJson.getInt(docsss1, "errno", -1);
						if (val == 0) {
							String islast = OperateJson.getString(docsss1, "islast");
							if (islast.equals("1")) {
								islastTime = true;
							}
							// The count rises only after an errno-0 reply, so failed resends never
							// move the user toward the voice-call path.
							regis_time = regis_time + 1;
							Message msg = Message.obtain();
							msg.what = 1;
							m_handler.sendMessage(msg);
						} else {
							// A server-side refusal uses code 4, which hides the countdown and
							// shows the group-contact text along with the reason.
							String err = OperateJson.getString(docsss1, "content");
							Message msg = Message.obtain();
							msg.what = 4;
							msg.obj = err;
							m_handler.sendMessage(msg);
						}

					} else {
						try {
							String info = (String) arges1.getEventAges();
							JSONObject jsonObject1 = OperateJson.ReadJsonString(info, false);
							// A parsable body with empty "content" sends code 3 with no obj. A
							// body that does not parse is toasted raw.
							if (jsonObject1 != null) {
								String err = OperateJson.getString(jsonObject1, "content");
								if (!StringUtil.StringEmpty(err)) {
									Message msg = Message.obtain();
									msg.what = 4;
									msg.obj = err;
									m_handler.sendMessage(msg);
								} else {
									Message msg = Message.obtain();
									msg.what = 3;
									m_handler.sendMessage(msg);

								}
							} else {
								Message msg = Message.obtain();
								msg.what = 3;
								msg.obj = info;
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
		}
	};
	
	/**
	 * Registers the SMS content observer and the broadcast receiver as soon as the view is built,
	 * before onCreateView.
	 */
	public RegisLoginActivity(Context context,Container_Activity baseWindows)
	{
		super(context,baseWindows);
		this.setViewLayout(R.layout.register_login_view);
    	//注册短信广播监听
        smsOperater(0); 
	}

	/**
	 * init must run here because it reads the intent and looks up every view the listeners and
	 * timer use.
	 */
	@Override
	public void onCreateView(Object ares) {
		//进行初始化
		init();

		//点击返回按钮时的事件
        getBaseActivity().setActivityKeyDownListener(new CallBackListener() {
			@Override
			public void EventActivated(EventArges eventObject) {
				backIntent();
			}
		});
		
	}
    
	/**
	 * smsOperater(1) releases only the content observer, so the receiver is unregistered
	 * separately here. If the receiver has already released the observer, its null check makes
	 * this call do nothing.
	 */
	@Override
	public void onDestroyView(Object ares) {
		//注销短信广播监听
        smsOperater(1);
		//取消广播接收
		getBaseActivity().unregisterReceiver(m_receiver_reg);
	}
    
	
    /**
     * areacode must be non-null, because setRegist_Text, the timer and case 2 all call equals on
     * it.
     */
    private void init() {
  
    	Intent in=this.getIntent();
    	areacode = in.getStringExtra("areacode");
    	mobile = in.getStringExtra("mobile");
    	smscounts=AppData.getIntegerData("smscounts", 2);
    	
        register_login_view_button_return = (Button) findViewById_EX(R.id.register_login_view_button_return);
        m_register_login_view_info_button = (Button) findViewById_EX(R.id.register_login_view_info_button);
        m_user_register_login_number = (EditText) findViewById_EX(R.id.user_register_login_number);
        m_register_time = (TextView) findViewById_EX(R.id.register_login_text_get_verification_code_time);
        m_register = (TextView) findViewById_EX(R.id.register_login_text_get_verification_code);
        tv_repeat_receiver_sms = (TextView) findViewById_EX(R.id.tv_repeat_receiver_sms);

        txt_unreceiverCode=(TextView) findViewById_EX(R.id.txt_unreceiverCode);

        register_login_text = (TextView) findViewById_EX(R.id.register_login_text);
        register_login_text_title = (TextView) findViewById_EX(R.id.register_login_text_title);

        // Alpha 127 draws a disabled button at about half opacity; 255 is fully opaque.
        // checkIfRegisterButtonEnable repeats this rule on every edit.
        if (!m_register_login_view_info_button.isEnabled()) {
            m_register_login_view_info_button.getBackground().setAlpha(127);
        } else {
            m_register_login_view_info_button.getBackground().setAlpha(255);
        }

        m_user_register_login_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
               // The keyboard action submits only when the button is enabled, which means the
               // field is non-empty. Returning false leaves the default editor handling in place.
               if (m_register_login_view_info_button.isEnabled()){
                   m_register_login_view_info_button.performClick();
               }
                return false;
            }
        });

        m_user_register_login_number.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkIfRegisterButtonEnable();
            }
        });

        // 初始化控件监听事件
        initListener();
        // 设置显示文本内容
        setRegist_Text();
        // 启动倒计时
        setDownTimer(30 * 1000);
    }

    private void checkIfRegisterButtonEnable() {
        // The button is enabled exactly when the field holds at least one character; text set by
        // UserRegReceiver triggers this too.
        m_register_login_view_info_button.setEnabled(m_user_register_login_number.getText().length() > 0);
        if (!m_register_login_view_info_button.isEnabled()) {
            m_register_login_view_info_button.getBackground().setAlpha(127);
        } else {
            m_register_login_view_info_button.getBackground().setAlpha(255);
        }
    }

    private void setRegist_Text() {

        // 区分国内与国外号码的文本显示
        if (areacode.equals("0086")) {
            // The voice-call wording with the visible title appears when "0086" has reached the
            // smscounts limit, and always for other area codes. areacode passes through
            // StringUtil.ReplaceStr with "00" and "+" before display.
            if (regis_time >= smscounts) {
                register_login_text_title.setVisibility(View.VISIBLE);
                register_login_text.setText("已向" + StringUtil.ReplaceStr(areacode, "00", "+") + " "
                        + mobile + "呼出语音验证码电话，请");
            } else {
                register_login_text_title.setVisibility(View.GONE);
                register_login_text
                        .setText("验证码短信已经发送至" + StringUtil.ReplaceStr(areacode, "00", "+") + " " + mobile);
            }
        } else {
            register_login_text_title.setVisibility(View.VISIBLE);
            register_login_text.setText("已向" + StringUtil.ReplaceStr(areacode, "00", "+") + " " + mobile
                    + "呼出语音验证码电话，请");
        }
    }

    /**
     * 初始化监听事件
     **/

    private void initListener() {
        // One clickListener serves three views and tells them apart by view id.
        m_register_login_view_info_button.setOnClickListener(clickListener);
        tv_repeat_receiver_sms.setOnClickListener(clickListener);
        register_login_view_button_return.setOnClickListener(clickListener);
        m_user_register_login_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Each instance counts down once; onTick updates the seconds label and onFinish decides which
     * retry option to show.
     */
    class TestTimer extends CountDownTimer {
        /**
         * @Des 用来计算时间的一个类
         *      有两个参数 millisInFuture,countDownInterval
         *      第一个参数是计时的总时间   countDownInterval 计时的间距
         *      所以如果要实现60秒倒数一次就是：
         *      StartTime = new TestTimer(60000, 1000);
         *      StartTime.start();
         **/
        public TestTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // For example, with "0086", regis_time 2 and smscounts 2: the first finish shows the
            // voice-listen label and sets callcounts to 1. A later finish with islastTime true
            // sends code 4 with an empty obj, so the group text appears without a toast.
            if (areacode.equals("0086")) {
                if (regis_time >= smscounts) {//获取验证码次数达到上限

                    m_register_time.setVisibility(View.GONE);
                    m_register.setVisibility(View.GONE);
                    tv_repeat_receiver_sms.setVisibility(View.VISIBLE);//把"tv_repeat_receiver_sms"变成可见
                    if (callcounts == 0) {
                        tv_repeat_receiver_sms
                                .setText("语音收听验证码");
                    } else {
                        if (islastTime) {
                            Message msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = "";
                            m_handler.sendMessage(msg);
                        } else {

                            tv_repeat_receiver_sms.setText("未接到来电，重新收听");
                        }
                    }
                    callcounts = 1;

                } else {//获取验证，目前显示重新发送
                    // Below the limit only the resend link is revealed; its existing text and
                    // callcounts stay unchanged.
                    m_register_time.setVisibility(View.GONE);
                    m_register.setVisibility(View.GONE);
                    tv_repeat_receiver_sms.setVisibility(View.VISIBLE);//把"tv_repeat_receiver_sms"变成可见

                }

            } else {
                // Other area codes never send code 4 from here, whatever islastTime holds; they
                // only alternate between the two voice labels.
                m_register_time.setVisibility(View.GONE);
                m_register.setVisibility(View.GONE);
                tv_repeat_receiver_sms.setVisibility(View.VISIBLE);//把"tv_repeat_receiver_sms"变成可见
                if (callcounts == 0) {
                    tv_repeat_receiver_sms
                            .setText("语音收听验证码");
                } else {

                    tv_repeat_receiver_sms.setText("未接到来电，重新收听");
                }
                callcounts = 1;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (regis_time >= smscounts) {

                // Integer division drops partial seconds, so 29500 ms left shows "29秒".
                m_register_time.setText(millisUntilFinished / 1000 + "秒");
            } else {
                m_register_time.setText(millisUntilFinished / 1000 + "秒");
            }
        }
    }

    /**
     * @Description 开启倒计时
     **/
    public void setDownTimer(long isCountDownTimer) {
        // Ticks every 1000 ms. Each call creates and starts a separate TestTimer and keeps no
        // reference to it.
        TestTimer testTimer = new TestTimer(isCountDownTimer,
                1 * 1000);
        testTimer.start();
    }

    /**
     * @Description 返回注册页面
     **/
    public void backIntent() {

        // Used by the return button and the hardware key; it reopens RegisterActivity through
        // startMyActivity and finishes the host activity.
        Intent intent = new Intent(getBaseActivity(), RegisterActivity.class);
        getBaseActivity().startMyActivity(intent);

        getBaseActivity().finish();//销毁当前页面
    }

    /**
     * 注册短信广播监听
     * 要根据操作，采取注册和注销操作
     **/
	private void smsOperater(int oprateType) {
		//0	注册		1	注销
		if (oprateType==0) {
			//内容观察者的处理
			if (smsContentObserver ==null) {
				// The observer gets m_handler so it can post messages into the same switch. The
				// null check keeps a repeat call with 0 from registering a second observer.
				smsContentObserver =new SmsContentObserver(m_handler, getBaseActivity(),1);
				//内容解析者，监听短信的变化
				getBaseActivity().getContentResolver().registerContentObserver( Uri.parse( "content://sms/"), true, smsContentObserver);
			}
			//广播接收者的处理
			// 实例化过滤器并设置要过滤的广播
			m_receiver_reg = new UserRegReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("yueliao.weiling.userinfo.userreg");
			// Type 1 never unregisters this receiver; onDestroyView does that.
			getBaseActivity().registerReceiver(m_receiver_reg, intentFilter);
		}else {//注销
			if (smsContentObserver!=null) {
				getBaseActivity().getContentResolver().unregisterContentObserver(smsContentObserver); 
				smsContentObserver = null ;
			}
		}
	}
    /**
     * Receives a code delivered in the "number" extra of the registration broadcast and submits it
     * without user input.
     */
    class UserRegReceiver extends BroadcastReceiver {//接收验证码广播
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("yueliao.weiling.userinfo.userreg")) {
                if (NetState.CheckNetConnection()) {
                    String shownumber = intent.getStringExtra("number");
                    if (!StringUtil.stringEmpty(shownumber) && m_user_register_login_number != null) {
                            // SMS observation stops before submitting, so a second incoming
                            // message cannot start another submit. Filling the field also enables
                            // the button through the text watcher.
                            smsOperater(1);
                            m_user_register_login_number.setText(shownumber);
                            verifycode = shownumber;
                            YouMengTools.setUMeng(5);
                            if (!NetState.CheckNetConnection()) {
                                MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
                                return;

                            }
                            toast1 = new CustomizecLoadingProgress(getBaseActivity());
                            toast1.setSmallLayout();
                            toast1.showLoading();

							// Same dispatch as the submit button: verifycode has just been set, so
							// case 1 sends the received code.
							DelegateAgent delegateAgent = new DelegateAgent();
							delegateAgent.SetLogic_EventArges(new EventArges(1));
							delegateAgent.SetListener_Logic_Thread(readSceneListListener);
							delegateAgent.executeEvent_Logic_Thread();
                    }
                }
            }
        }

    }
}
