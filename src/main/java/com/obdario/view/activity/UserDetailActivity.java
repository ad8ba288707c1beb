/*
 * Collects a new user's nickname, birthday, sex, avatar and optional invite code, uploads them,
 * then opens the main tab screen. The avatar goes from a gallery or camera pick through CropPhoto
 * to a background upload in updateHeaderLostener, whose UI-thread half stores the returned bitmap
 * and avatar names. The profile goes from submitUserInfo to backListener on a logic thread, then
 * to mHandler on the main thread. The shared fields m_bm_cameraBitmap and select, with the
 * birthday and nickname text, decide in checkIfLoginButtonEnable whether next_button is enabled.
 * Values from a third-party login in OtherLoginInfo prefill the form when it is created.
 */
package com.obdario.view.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.util.SimpleTextWatcher;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.crop.CropPhoto;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.tools.MediaManagerBase;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.BitmapOperate;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.StringUtil;
import com.obdario.model.constant.OtherLoginInfo;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.net.NetState;
import com.obdario.model.net.entry.UserLoginHelper;
import com.obdario.model.net.json.OperateJson;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.biz.UserLoginBiz;
import com.obdario.user.model.UserInfo;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import yueliao.weiling.R;

/**
 * 完成用户详细信息的填写
 */
public class UserDetailActivity extends BaseActivity{
	
	private Button bt_back;	//返回按钮
	private Button next_button;	//下一步按钮
	private RelativeLayout ll_man;	//男性布局
	private RelativeLayout ll_women;	//女性布局
	private EditText et_nickname;	//昵称编辑框
	private EditText et_invitecode;	//邀请码编辑框
	private TextView et_birthday;	//生日编辑框
	private TextView tv_man;		//男性文字
	private TextView tv_woman;		//女性文字
	private ImageView imIcon;		//头像图标
	public Boolean        m_HeadIsUpdate = false;
	/**
	 * Holds the avatar bitmap from the third-party image load or from a finished upload; null
	 * means no avatar yet, which keeps next_button disabled and blocks submission.
	 */
	private Bitmap 		m_bm_cameraBitmap=null;
	private String 		m_camerHeaderPath=null;
	/**
	 * Avatar reference sent as avatar_large on submit: the third-party image URL, or name[1] from
	 * a successful upload; a failed upload sets it to an empty string.
	 */
	private String 		m_camerHeaderPathTemp=null;
	private String 		m_cropHeaderPath=null;
	
	/**
	 * Request code carried as the sender of the submit event; backListener switches on it. It
	 * shares the value 0 with DATA_PICKER_ID, but that one is a dialog id on a separate channel.
	 */
	private static final int REQ_BASEINFO = 0;
	/**
	 * Request codes checked in onActivityResult: camera capture, gallery pick and crop result.
	 */
	public static final int PHOTOHRAPH = 1;
	public static final int SELECT_PICTURE = 2;
	public static final int PHOTORESOULT = 3;
	/**
	 * toast1 covers the avatar upload and toast2 the profile submission; mHandler dismisses and
	 * nulls whichever one is showing.
	 */
	private CustomizecLoadingProgress toast1;
	private CustomizecLoadingProgress toast2;
	/**
	 * Set once the warning that sex is fixed after registration has been shown, so showSexDialog
	 * shows it at most once per activity instance.
	 */
	private boolean isShowSelectSexAlert=false;
	
	private static final int DATA_PICKER_ID = 0;
	/**
	 * 0 means no choice, 1 man and 2 woman; its string form is sent as gender, and isGirl is
	 * stored as select != 1.
	 */
	int select = 0;	//记录用户选择的性别
	/**
	 * Filled only by onDateSetListener and sent on submit, rather than re-read from et_birthday.
	 */
	private String birthday = "";
	private EditText m_uid = null;
	private EditText  m_et_phone=null;
	private Button m_btn = null;
	private Button m_btn2 = null;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Handler message
	 */
	private final int SUCCESS=0;	//提交成功
	/**
	 * what codes handled by mHandler: SUCCESS finishes registration, ERROR and ERROR_TOASTHINT
	 * show msg.obj as a toast, HEAD_CHENGED shows the new avatar.
	 */
	private final int ERROR=1;		//有错误
	private final int HEAD_CHENGED=4;	//更新头像
	private final int ERROR_TOASTHINT=3;	//错误提示
	/**
	 * Options for the third-party avatar: the default header while loading or on failure, memory
	 * and disc caching, and a circle display scaled exactly to the view.
	 */
	private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new com.obdario.common.display.CircleBitmapDisplayer())
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_detail);
		// setRegisterUser runs after setContentView because it looks up the decorative image views
		// in that layout; init then wires the form and applies the prefill.
		setRegisterUser();
		init();  
	}		
	
	@Override
	protected void onResume() {
		super.onResume();
	} 
	
	public void init(){
		bt_back = (Button) findViewById(R.id.bt_back);
		// The back button is made visible only when the caller passed isRegister=true; otherwise
		// it keeps its layout visibility.
		if (getIntent().getBooleanExtra("isRegister", false)) {
			bt_back.setVisibility(View.VISIBLE);
		}
		next_button = (Button) findViewById(R.id.next_button);
		ll_man = (RelativeLayout) findViewById(R.id.ll_man);
		ll_women = (RelativeLayout) findViewById(R.id.ll_women);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_birthday = (TextView) findViewById(R.id.et_birthday);
		tv_man = (TextView) findViewById(R.id.tv_man);
		tv_woman = (TextView) findViewById(R.id.tv_woman);
		imIcon =(ImageView) findViewById(R.id.imIcon);
		et_invitecode = (EditText) findViewById(R.id.et_invitecode);
		et_birthday.setOnClickListener(clickListener);
		bt_back.setOnClickListener(clickListener);
		imIcon.setOnClickListener(clickListener);
		ll_man.setOnClickListener(clickListener);
		ll_women.setOnClickListener(clickListener);
		et_nickname.setOnClickListener(clickListener);
		next_button.setOnClickListener(clickListener);
		// setFilters replaces any filters the layout put on the nickname field with the
		// byte-length filter.
		et_nickname.setFilters(new InputFilter[]{inputFilter});
		// Both watchers recheck the submit button after every edit, so clearing either field
		// disables it again.
		et_nickname.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				checkIfLoginButtonEnable();
			}
		});
		et_birthday.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				checkIfLoginButtonEnable();
			}
		});
		// 第三方登陆  设置名称 头像 和 性别
		setUserInfo();
		
	}
	
	// 设置名称 头像 和 性别
	public void setUserInfo() {
		// Each third-party value is applied only when non-empty, so a plain registration starts
		// with a blank form.
		if (!StringUtil.stringEmpty(OtherLoginInfo.nickName)) {
			et_nickname.setText(OtherLoginInfo.nickName);
			checkIfLoginButtonEnable();
		}
		if (!StringUtil.stringEmpty(OtherLoginInfo.sex)) {
			// Sex matches m, 1 or 男 for man and f, 2 or 女 for woman; any other value leaves select
			// at 0. setMan and setWomen are called directly, so a prefilled value does not trigger
			// the one-time sex warning.
			if (OtherLoginInfo.sex.equals("m") || OtherLoginInfo.sex.equals("1") || OtherLoginInfo.sex.equals("男") ) {
				setMan();
			}else if(OtherLoginInfo.sex.equals("f")  || OtherLoginInfo.sex.equals("2") || OtherLoginInfo.sex.equals("女")){
				setWomen();
			}
		}
		if (!StringUtil.stringEmpty(OtherLoginInfo.headImage)) {
			 ImageLoader.getInstance().displayImage(OtherLoginInfo.headImage,imIcon, userRoundOptions,
					 new ImageLoadingListener() {
				 	 @Override
				     public void onLoadingStarted(String imageUri, View view) {

					 }

					 @Override
					 public void onLoadingFailed(String imageUri, View view,FailReason failReason) {

				     }

					 @Override
					 public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
						 // Only this callback sets the bitmap. The checkIfLoginButtonEnable call
						 // below can run before it fires, and in that case the button is
						 // reevaluated at the next nickname, birthday or sex change.
						 m_bm_cameraBitmap = loadedImage;
					 }
		 
				   @Override
				   public void onLoadingCancelled(String imageUri, View view) {
				   }
			 });
			// The remote URL is kept as the avatar to submit unless the user later uploads their
			// own.
			m_camerHeaderPathTemp = OtherLoginInfo.headImage;
			checkIfLoginButtonEnable();
    	}
	}
	
	/**
	 * 检查是否能点击提交
	 * 昵称、生日、性别、头像都填写后才可提交，其余可选填
	 */
	private void checkIfLoginButtonEnable() {
		// The button is enabled only when the birthday text is non-empty, the nickname is
		// non-empty after every '+' is removed, a bitmap is held and a sex is chosen. The nickname
		// counts only once a birthday exists: "Tom" with no birthday gives false, and "++" with a
		// birthday also gives false.
		boolean isNicknameInputted = false;
		boolean isBirthdayInputted = false;
		boolean isHeadUpladed = false;
		boolean isSelectSex = false;
		isBirthdayInputted = !"".equals(et_birthday.getText().toString());
		String userNickName = et_nickname.getText().toString();
		if (!isBirthdayInputted) 
			isNicknameInputted = false;
		else{
			isNicknameInputted = "".equals(userNickName.replace("+", "")) ? false : true;
		}
		isHeadUpladed = m_bm_cameraBitmap !=null ?true :false;
		isSelectSex = select == 0 ? false :true;
		next_button.setEnabled(isNicknameInputted && isHeadUpladed && isSelectSex);
	}
	
	/**
	 * 昵称长度限制：GB18030 编码下不超过 20 字节
	 */
	private InputFilter inputFilter = new InputFilter() {


		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				// Byte length, in GB18030, of the text that remains once the replaced range
				// dstart..dend is removed; ASCII takes 1 byte there and common Chinese characters
				// take 2.
				int destlen = (dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString()).getBytes("GB18030").length;
				int sourcelen = source.toString().getBytes("GB18030").length;
				// Rejects the whole insertion when the result would pass 20 bytes. With 18 bytes
				// kept, one Chinese character (2 bytes) is accepted; a second one (22 in total)
				// returns "" and nothing is inserted.
				if((destlen + sourcelen) > 20)
				{
					return "";
				}
				// A pure deletion, with an empty source over a non-empty range, returns an empty
				// sequence and lets the deletion go through.
				if (source.length() < 1 && (dend - dstart) >= 1) {
					CharSequence cs= dest.subSequence(dstart, dstart);
					return cs;
				}
			} catch (UnsupportedEncodingException e) {
				// If the charset is unavailable, every insertion is rejected by returning an empty
				// string.
				e.printStackTrace();
				return "";
			}

			return source;
		}

	};
	
	/**
	 * 选择男
	 */
	public void select_man(){
		// The warning is shown before the selection is applied; the first tap does both, and later
		// taps only change the selection.
		showSexDialog();
		setMan();
	}
	
	public void setMan(){
		ll_man.setBackgroundResource(R.drawable.ms_gender_male_pressed);
		ll_women.setBackgroundResource(R.drawable.ms_gender_normal);
		tv_man.setTextColor(getResources().getColor(R.color.blug_delault));
		tv_woman.setTextColor(getResources().getColor(R.color.defaultcolor));
		// select is set before the recheck so the button sees the new sex.
		select = 1;
		checkIfLoginButtonEnable();
	}
	//点击性别选择时弹出不能修改性别的提示框（只弹一次）
	public void showSexDialog(){
		if(!isShowSelectSexAlert)
		{
			isShowSelectSexAlert=true;
			showPayDialog("注册完成后不能修改性别");
		}
	}
	/**
	 * 选择女
	 */
	public void select_woman(){
		showSexDialog();
		setWomen();
	}
	public void setWomen(){
		ll_man.setBackgroundResource(R.drawable.ms_gender_normal);
		ll_women.setBackgroundResource(R.drawable.ms_gender_female_pressed);
		tv_man.setTextColor(getResources().getColor(R.color.defaultcolor));
		tv_woman.setTextColor(getResources().getColor(R.color.redTxt_default));
		select = 2;
		checkIfLoginButtonEnable();
	}
	
	@SuppressLint("NewApi")
	@Override protected Dialog onCreateDialog(int id)
	{
	    Dialog dialog;
	    switch(id)
	    {
	        case DATA_PICKER_ID:
	        	Date date = new Date();
	        	// Date.getYear is years since 1900, and the deprecated Date(int,int,int)
	        	// constructor takes the same offset. So if getYear() returns 120, minYear is 104,
	        	// the same month and day 16 years earlier, and setMaxDate forbids any later pick.
	        	int minYear = date.getYear() - 16;
	        	int minMonth = date.getMonth();
	        	int minDay = date.getDate();
	        	// The picker opens at 1990 with today's month and day; 1990 here is a full year,
	        	// unlike the offset years above.
	        	DatePickerDialog dialog1 =new DatePickerDialog(this,onDateSetListener, 1990, date.getMonth(), date.getDate());
	        	dialog = dialog1;
	        	DatePicker datePicker = dialog1.getDatePicker();
	        	Date mindate = new Date(minYear , minMonth, minDay);
	        	datePicker.setMaxDate(mindate.getTime());
	            break;
	        default:
	            dialog = super.onCreateDialog(id);
	            break;
	    }
	    
	    return dialog;
	}
	
	/**
	 * 提交用户详细信息
	 */
	public void submitUserInfo() {
		DelegateAgent delegateAgent = new DelegateAgent();
		// The request code travels as the event sender, and backListener reads it back as an
		// Integer to choose the request. The work runs on the DelegateAgent logic thread, so
		// results come back through mHandler.
		delegateAgent.SetLogic_EventArges(new EventArges(Integer.valueOf(REQ_BASEINFO)));
		delegateAgent.SetListener_Logic_Thread(backListener);
		delegateAgent.executeEvent_Logic_Thread();
	}
	
	public void sendMessage(int what, Object obj) {
		// Wraps what and obj in a Message posted to mHandler, so logic-thread callers get toasts
		// and dialogs handled on the main thread where the activity created the handler.
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		mHandler.sendMessage(message);
	}

	/**
	 * 点击事件监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent mainIntent;
			switch (v.getId()) {
			case R.id.bt_back:
					// Back leaves registration by opening LoginActivity and finishing this screen,
					// so it is not left on the back stack.
					mainIntent = new Intent(UserDetailActivity.this, LoginActivity.class);
					startActivity(mainIntent);
					UserDetailActivity.this.finish();
				break;
			case R.id.ll_man:
				select_man();
				break;
			case R.id.ll_women:
				select_woman();
				break;
			case R.id.next_button://提交某些信息
				// Checks run in order and stop at the first failure with a toast: network, trimmed
				// nickname, birthday, sex, avatar, then invite code.
				YouMengTools.setUMeng(6);
				// 判断网络是否可用
				if (!NetState.CheckNetConnection()) {
					MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
					return;
				}
				if (StringUtil.StringEmpty(et_nickname.getText().toString().trim())) {
					MyToastUtil.getInstance().showToastOnButtom("昵称不能为空");
					return;
				}
				if (StringUtil.StringEmpty(et_birthday.getText().toString())) {
					MyToastUtil.getInstance().showToastOnButtom("年龄不能为空");
					return;
				}
				if (select == 0) {
					MyToastUtil.getInstance().showToastOnButtom("请选择性别");
					return;
				}
				if (m_bm_cameraBitmap==null) {
					MyToastUtil.getInstance().showToastOnButtom("请上传头像");
					return;
				}
				// The invite code is optional; when given, only its length is checked, 6 to 9
				// characters inclusive, so "12345" is rejected and "123456" passes.
				if (StringUtil.stringEmpty(et_invitecode.getText().toString())) {
				}
				else {
					if(et_invitecode.getText().toString().length()<6 || et_invitecode.getText().toString().length()>9)
					{
						MyToastUtil.getInstance().showToastOnButtom("请输入6－9位数字的邀请码");
						return;
					}
				}
				// toast2 stays up until mHandler receives SUCCESS, ERROR or ERROR_TOASTHINT for
				// this submission.
				toast2 = new CustomizecLoadingProgress(UserDetailActivity.this);
				toast2.setSmallLayout();
				toast2.showLoading();
				// 悄悄的提交用户信息吧
				submitUserInfo();
				break;
			case R.id.et_birthday:
				// Uses the managed-dialog API: onCreateDialog builds the picker the first time
				// this id is shown.
				showDialog(DATA_PICKER_ID);
				break;
			case R.id.imIcon:
				chooseUserPicture();	//	选择用户头像
				break;
			default:
				break;
			}
			
		}
	};
	
	DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            int i = monthOfYear+1;    
            // monthOfYear is zero-based, hence +1. The parts are not zero-padded, so year 1990,
            // monthOfYear 4 and day 3 give "1990-5-3".
            birthday = year + "-" + i + "-" + dayOfMonth;
            et_birthday.setText(birthday);
        }
    };
	
    /** 
     * 有关网络的响应
     */
	private CallBackListener backListener = new CallBackListener() {

		public void EventActivated(EventArges eventObject) {
			// 用户信息实体类 ，用于数据封装
			UserInfo myUser = new UserInfo();
			// The UserInfo is rebuilt from the widgets on each call; an empty
			// m_camerHeaderPathTemp is sent as an empty avatar_large.
			myUser.setInvite_code(et_invitecode.getText().toString().trim());
			myUser.setNickname(et_nickname.getText().toString());
			myUser.setBirthday(birthday);
			myUser.setGender(String.valueOf(select));
			if (StringUtil.stringEmpty(m_camerHeaderPathTemp))
				myUser.setAvatar_large("");
			else
				myUser.setAvatar_large(m_camerHeaderPathTemp);
			// Work is done only for the logic-thread call; results reach the UI only through
			// mHandler messages.
			if (!eventObject.IsUiDelegateCallBack) {// 回调
				int up_down_type = (Integer) eventObject.getSender();
				EventArges event = null;
				switch (up_down_type) {
				case REQ_BASEINFO://提交基本信息
					event = UserLoginHelper.uploadBaseInfo(myUser);//向网络提交信息
					// The helper's sender is a Boolean request-success flag, and its event args
					// hold the raw response text.
					if ((Boolean) event.getSender()) {
						String responseString = (String) event.getEventAges();
						try {
							if (!StringUtil.StringEmpty(responseString)) {
								JSONObject jsonObject = OperateJson.ReadJsonString(responseString, false);
								// content is read before errno is checked, so a response without
								// content throws and ends in the generic network message.
								String userinfo = jsonObject.getString("content");
								// errno 0 finishes registration and errno 303 shows the server's
								// content text. Any other errno, a missing errno (default -1), an
								// empty body or a parse failure shows the generic message.
								if (OperateJson.getInt(jsonObject, "errno", -1) == 0) {// 成功
									mHandler.sendEmptyMessage(SUCCESS);
								} else if(OperateJson.getInt(jsonObject, "errno", -1)==303) {
									sendMessage(ERROR, userinfo);
								} else {
									sendMessage(ERROR_TOASTHINT, "网络异常");
								}
							} else {
								sendMessage(ERROR_TOASTHINT, "网络异常");
							}
						} catch (Exception e) {
							sendMessage(ERROR_TOASTHINT, "网络异常");
						}
					} else {
						sendMessage(ERROR_TOASTHINT, "网络异常");
					}
					break;
				default:
					break;
				}
			}
		}

	};

	/**
	 * Handler 接受消息
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				if (toast2 != null) {
					toast2.dismiss();
					toast2 = null;
				}
				// On success, isblank is stored as 0 and the in-memory user is updated with the
				// submitted nickname, birthday and gender before UserBiz writes it.
				ApplicationBase.settings.edit().putInt("isblank", 0).commit();
				ApplicationBase.userInfo.setUserid(ApplicationBase.userLoginInfo.getUserid());
				ApplicationBase.userInfo.setNickname(et_nickname.getText().toString());
				ApplicationBase.userInfo.setBirthday(birthday);
				ApplicationBase.userInfo.setGender(String.valueOf(select));
				ApplicationBase.userLoginInfo.setGender(String.valueOf(select));
				// isGirl is true for any select other than 1, for example 2 for woman.
				AppData.setBooleanData("isGirl", select != 1);
				new UserBiz().insertUserInfo(ApplicationBase.userInfo);
				new UserLoginBiz().updateUserSex(String.valueOf(select));
				BoardCastManager.getNewRecommendBoardCast();//发送新推荐广播
				// Opens the main tabs and finishes, so back does not return to this form.
				Intent mainIntent = new Intent(UserDetailActivity.this, MainTabActivity.class);
				startMyActivity(mainIntent);
				UserDetailActivity.this.finish();
				break;
			case ERROR:
				if (toast2 != null) {
					toast2.dismiss();
					toast2 = null;
				}
				String errorMsg = (String) msg.obj;
				MyToastUtil.getInstance().showToastOnButtom(errorMsg);
				break;
			case ERROR_TOASTHINT:
				// Both progress dialogs are closed because this code serves both the profile
				// submission and the avatar upload.
				if (toast1 != null) {
					toast1.dismiss();
					toast1 = null;
				}
				if (toast2 != null) {
					toast2.dismiss();
					toast2 = null;
				}
				String error = (String) msg.obj;
				MyToastUtil.getInstance().showToastOnButtom(error);
				break;
			case HEAD_CHENGED:
				if (toast1 != null) {
					toast1.dismiss();
					toast1 = null;
				}
				if (toast2 != null) {
					toast2.dismiss();
					toast2 = null;
				}
				// toRoundBitmap rounds the bitmap first, then setContactHeader applies a further
				// rounding with 8 before showing it; the recheck may now enable next_button.
				setContactHeader(BitmapOperate.toRoundBitmap(m_bm_cameraBitmap));
				checkIfLoginButtonEnable();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 点击选择用户头像
	 */
	private void chooseUserPicture() {
		// The camera writes to m_camerHeaderPath and the crop writes to m_cropHeaderPath.
		// Both are new paths each time the avatar is tapped.
		m_camerHeaderPath = MediaManager.CreateJPGPath();			//照相之后存放图片的路劲
		m_cropHeaderPath = MediaManager.CreateJPGPath();
		// The crop output file is created up front at the path later passed to the crop as
		// EXTRA_OUTPUT.
		MediaManagerBase.createNewFile(m_cropHeaderPath);
		CustomizeDialogMenu customizeDialogMenu = new CustomizeDialogMenu(this);
		List<DialogsMenuItemInfo> menuItems = new ArrayList<DialogsMenuItemInfo>();
		DialogsMenuItemInfo dialogsItemInfo1 = new DialogsMenuItemInfo(1, "本地图片");
		DialogsMenuItemInfo dialogsItemInfo2 = new DialogsMenuItemInfo(2, "手机拍摄");
		menuItems.add(dialogsItemInfo1);
		menuItems.add(dialogsItemInfo2);
		customizeDialogMenu.setItems(menuItems, false);
		customizeDialogMenu.setTitle("请选择上传头像方式");
		customizeDialogMenu.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {

			@Override
			public void CallBack(int menuPick, CustomizeDialogMenu thisDiaLogs,
					Object Tag1, Object Tag2) {
				Intent intent;
				// Item 1 picks from the gallery with result code SELECT_PICTURE, and item 2
				// captures to m_camerHeaderPath with result code PHOTOHRAPH; onActivityResult
				// passes both on to startPhotoZoom.
				switch (menuPick) {
				case 1:
					intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.public_user_head_set_photo)),
							UserDetailActivity.SELECT_PICTURE);
					break;
				case 2:
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(m_camerHeaderPath)));
					startActivityForResult(intent, UserDetailActivity.PHOTOHRAPH);
					break;
				}
			}
		});
		customizeDialogMenu.show();
	}
	
	/**
	 * 裁切图片，并指定存储路径
	 * @param uri1
	 */
	public void startPhotoZoom(Uri uri1) {
		// The crop output is square at the app's big header size with quality 85. It is written to
		// m_cropHeaderPath instead of being returned in the Intent, since return-data is false.
		int size = ApplicationBase.getUserHeaderBigSize();
		try {
			Intent intent = new Intent(this, CropPhoto.class);
			intent.setDataAndType(uri1, "image/*");
             //设置裁剪
			intent.putExtra("crop", true);
			// 设置压缩
			intent.putExtra("quality", 85);
			// aspectX aspectY是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY是裁剪图片宽高
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(m_cropHeaderPath)));
			startActivityForResult(intent, UserDetailActivity.PHOTORESOULT);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	/**
	 * 设置圆角头像
	 * @param headerBitmap
	 */
	public void setContactHeader(Bitmap headerBitmap) {
		// Returns without changing the view if the input or the rounded result is null, keeping
		// the previous image.
		if (BitmapOperate.checkBitmapIsNULL(headerBitmap)) {
			return;
		}
		Bitmap m_contactPicture = BitmapOperate.getRoundedBitmap(headerBitmap,8, false);
		if (BitmapOperate.checkBitmapIsNULL(m_contactPicture)) {
			return;
		}
		imIcon.setImageBitmap(m_contactPicture);
	}
	
	/**
	 * 响应启动的相机和选择图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 0 is RESULT_CANCELED, so a cancelled camera, gallery or crop step changes
		// nothing. PHOTOHRAPH and SELECT_PICTURE start the crop, and PHOTORESOULT starts the
		// avatar upload.
		if (resultCode != 0) {// 判断照片是否保存
			if (requestCode == PHOTOHRAPH) {// 判断是否是拍照回来的
				try {
					startPhotoZoom(Uri.fromFile(new File(m_camerHeaderPath)));// 这个是来裁切拍好的照片，保存在初始的路径,进行裁剪

				} catch (Exception e) {
				}
			} else if (requestCode == PHOTORESOULT) {// 裁剪完成，上传头像
				try {
					// The crop writes to m_cropHeaderPath through EXTRA_OUTPUT. data is only
					// checked to see whether the crop returned at all.
					if (data != null && !StringUtil.stringEmpty(m_cropHeaderPath)) {
						Uri uri = Uri.fromFile(new File(m_cropHeaderPath));
						if (uri == null) {
							return;
						}
						// mHandler dismisses toast1 on HEAD_CHENGED or ERROR_TOASTHINT.
						toast1 = new CustomizecLoadingProgress(UserDetailActivity.this);
						toast1.setSmallLayout();
						toast1.showLoading();
						checkIfLoginButtonEnable();
						DelegateAgent headerDAgent = new DelegateAgent();
						// The crop file path is the event sender, and updateHeaderLostener serves
						// as both the logic listener and the UI listener.
						headerDAgent.SetLogic_EventArges(new EventArges(m_cropHeaderPath));
						headerDAgent.SetThreadListener(updateHeaderLostener, updateHeaderLostener);
						headerDAgent.executeEvent_Logic_Thread();
					}
				} catch (Exception e) {
				}
			} else if (requestCode == SELECT_PICTURE) {// 判断是否是获取图片后返回的
				if (data != null) {
					try {
						startPhotoZoom(data.getData());
					} catch (Exception e) {
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 改变头像的异步事件
	 */
	CallBackListener updateHeaderLostener = new CallBackListener() {

		@Override
		public void EventActivated(EventArges eventObject) {
			if (!eventObject.IsUiDelegateCallBack) {
				EventArges returnAgrs ;
				// On the logic thread, uploads the file named by the sender, then hands the
				// helper's result to the UI delegate, so the else branch runs on the UI thread
				// with that result.
				returnAgrs= UserLoginHelper.updateUserInfoHeader(eventObject.getSender().toString(), true);
				eventObject.getUI_DelegateAgent().SetUI_EventArges(returnAgrs);
				eventObject.getUI_DelegateAgent().executeEvent_UI_Thread();
			} else {
				// The sender is the success flag; the bitmap arrives in otherEventAges and the
				// avatar names as a String array in eventAges.
				if (eventObject.getSender().equals(true)) {
					m_bm_cameraBitmap = (Bitmap) eventObject.getOtherEventAges();
					String[] name = (String[]) eventObject.getEventAges();
					// On success, index 1 holds the large avatar and index 2 the normal one. The
					// large one is kept in m_camerHeaderPathTemp so it is submitted later.
					ApplicationBase.userInfo.setAvatar_large(name[1]);
					ApplicationBase.userInfo.setAvatar(name[2]);
					m_camerHeaderPathTemp = name[1];
					ApplicationBase.userInfo.setUserid(ApplicationBase.userLoginInfo.getUserid());
					// The updated user, with the new avatar names and the current user id, is
					// stored at once, before the profile itself is submitted.
					new UserBiz().insertUserInfo(ApplicationBase.userInfo);
					mHandler.sendEmptyMessage(HEAD_CHENGED);
				} else {
					// A failed upload clears the avatar reference but leaves m_bm_cameraBitmap as
					// it was; the error text is shown only when the helper supplied one.
					m_camerHeaderPathTemp = "";
					if (eventObject.getEventAges() != null) {
						sendMessage(ERROR_TOASTHINT, eventObject.getEventAges().toString());
					}
				}
			}
		}
	};

	/**   
	 * 初始化用户头像（4种）,并动态获取的初始化
	 */

	public void setRegisterUser() {
		ImageView userdetial_image_one = (ImageView) findViewById(R.id.userdetial_image_one);//获取所有的图片
		ImageView userdetial_image_two = (ImageView) findViewById(R.id.userdetial_image_two);
		ImageView userdetial_image_three = (ImageView) findViewById(R.id.userdetial_image_three);
		ImageView userdetial_image_four = (ImageView) findViewById(R.id.userdetial_image_four);
		// Ten drawables form the pool; each chosen entry is removed, so the four views show
		// different images.
		ArrayList<Integer> imgHead = new ArrayList<Integer>();
		imgHead.add(R.drawable.man_one);
		imgHead.add(R.drawable.man_two);
		imgHead.add(R.drawable.man_three);
		imgHead.add(R.drawable.women_one);
		imgHead.add(R.drawable.women_two);
		imgHead.add(R.drawable.women_three);
		imgHead.add(R.drawable.women_four);
		imgHead.add(R.drawable.women_five);
		imgHead.add(R.drawable.women_sex);
		imgHead.add(R.drawable.women_seven);
		Random random = new Random();
		// nextInt(size - 1) gives an index from 0 to size - 2, so from 10 entries the first draw
		// is 0..8, then 0..7, 0..6 and 0..5.
		int img1 = random.nextInt(imgHead.size() - 1);
		userdetial_image_one.setBackgroundResource(imgHead.get(img1));
		imgHead.remove(img1);
		int img2 = random.nextInt(imgHead.size() - 1);
		userdetial_image_two.setBackgroundResource(imgHead.get(img2));
		imgHead.remove(img2);
		int img3 = random.nextInt(imgHead.size() - 1);
		userdetial_image_three.setBackgroundResource(imgHead.get(img3));
		imgHead.remove(img3);
		int img4 = random.nextInt(imgHead.size() - 1);
		userdetial_image_four.setBackgroundResource(imgHead.get(img4));
		imgHead.remove(img4);
		// RotateAnimation(from, to) turns in degrees around the view's top-left corner; fillAfter
		// keeps each view at its final tilt of 7, 8, -1 or -9 degrees after the 50 ms run.
		RotateAnimation ra1 = new RotateAnimation(0, 7);
		ra1.setFillAfter(true);
		ra1.setDuration(50);
		userdetial_image_one.startAnimation(ra1);

		RotateAnimation ra2 = new RotateAnimation(0, 8);
		ra2.setFillAfter(true);
		ra2.setDuration(50);
		userdetial_image_two.startAnimation(ra2);

		RotateAnimation ra3 = new RotateAnimation(0, -1);
		ra3.setFillAfter(true);
		ra3.setDuration(50);
		userdetial_image_three.startAnimation(ra3);

		RotateAnimation ra4 = new RotateAnimation(0, -9);
		ra4.setFillAfter(true);
		ra4.setDuration(50);
		userdetial_image_four.startAnimation(ra4);
	}
	
	/**
	 * 弹出只有确定按钮的提示框
	 * @param conString
	 */
	public void showPayDialog(String conString) {
		// A single OK-button dialog that cancels itself when OK is picked; showSexDialog uses it
		// for the one-time sex warning.
		CustomizeDialogs dialog=new CustomizeDialogs(this);
		dialog.setMessage(conString);
		dialog.setButtonProperty(CustomzieHelp.DialogType.ok, new CustomizeDialogs.IDialogsCallBack(){

			@Override
            public void EventActivated(CustomzieHelp.DialogPick pickType,
                    CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
            	if(CustomzieHelp.DialogPick.ok.equals(pickType))
            	{
            		thisDialogs.cancel();
            	}
            }
		});
		dialog.setButtonText("确定", "", "");
		dialog.show();		
	}
	
}
