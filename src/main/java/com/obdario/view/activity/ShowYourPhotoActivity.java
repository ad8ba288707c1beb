/*
 * Previews the cropped verification photo passed in the "path" extra beside the current avatar,
 * and uploads it on request. uploadAuthPhoto shows a loading dialog and starts a DelegateAgent
 * carrying the path. It also stores the local path in the "AuthPhotoPath" preference right away.
 * updateHeaderLostener calls UserLoginHelper.UpdatePhoto, replaces the stored path with the
 * server's on success, and posts code 0 or 1 to mHandler. Code 0 marks the avatar as under
 * verification and closes the screen; code 1 only dismisses the dialog and shows the message.
 */
package com.obdario.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.util.BitmapOperate;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.StringUtil;
import com.obdario.model.net.entry.UserLoginHelper;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.weihua.tools.SharePreferenceHelp;

import yueliao.weiling.R;

public class ShowYourPhotoActivity extends BaseActivity {
	private Button button_left;
	private Button btn_Auth_photo;
	private Button btn_edit_head;
	private ImageView img_of_my_head;
	private ImageView img_of_my_auth_head;
	/**
	 * Holds the "path" extra read in getIntentValue, which runs before init so that init can show
	 * the image.
	 */
	private String path = "";
	Bitmap m_bm_cameraBitmap = null;
	CustomizecLoadingProgress toast;
	private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).build();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_yourseft);
		getIntentValue();
		init();
	}
	
	public void getIntentValue() {
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to this screen, for example after the edit button's
		// UserBaseInfoActivity, so the avatar view is reloaded from the shared user info.
		if (!StringUtil.stringEmpty(ApplicationBase.userInfo.getAvatar())) {
			ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(), img_of_my_head,userRoundOptions);
		}
		super.onResume();
	}
	
	private void init() {
		img_of_my_head = (ImageView) findViewById(R.id.img_of_my_head);
		img_of_my_auth_head = (ImageView) findViewById(R.id.img_of_my_auth_head);
		button_left = (Button) findViewById(R.id.button_left);
		button_left.setOnClickListener(clickListener);
		btn_Auth_photo = (Button) findViewById(R.id.btn_Auth_photo);
		btn_Auth_photo.setOnClickListener(clickListener);
		btn_edit_head = (Button) findViewById(R.id.btn_edit_head);
		btn_edit_head.setOnClickListener(clickListener);
		// The local crop file is decoded directly, and nothing is shown when no path was passed.
		if (!StringUtil.stringEmpty(path)) {
			img_of_my_auth_head.setImageBitmap(BitmapOperate.GetBitmap(path));
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_left:
				finish();
				break;
			case R.id.btn_edit_head:
				Intent intent = new Intent(ShowYourPhotoActivity.this,UserBaseInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_Auth_photo:
				uploadAuthPhoto();
				break;
			}
		}
	};
	
	public void uploadAuthPhoto() {
		// Without a path, nothing is uploaded and no dialog is shown.
		if (StringUtil.stringEmpty(path)) {
			return;
		}
		toast = new CustomizecLoadingProgress(this);
		toast.setSmallLayout();
		toast.showLoading();
		DelegateAgent headerDAgent = new DelegateAgent();
		// The path travels as the EventArges sender, and updateHeaderLostener reads it back with
		// getSender().toString().
		EventArges headerEArges = new EventArges(path);
		headerDAgent.SetLogic_EventArges(headerEArges);
		headerDAgent.SetThreadListener(updateHeaderLostener, updateHeaderLostener);
		headerDAgent.executeEvent_Logic_Thread();
		// Stores the local path at once, so ShowAuthPhotoActivity can show the local file until a
		// successful upload overwrites it with the server path.
		SharePreferenceHelp.getInstance(ShowYourPhotoActivity.this).setStringValue("AuthPhotoPath", path);
	}
	
	CallBackListener updateHeaderLostener = new CallBackListener() {
		@Override
		public void EventActivated(EventArges eventObject) {
			String[] arges = UserLoginHelper.UpdatePhoto(eventObject.getSender().toString());
			// arges[0] equal to "0" means success and arges[1] is the server path. arges[2] is the
			// message text shown in both outcomes.
			if (arges[0].equals("0")) {
				SharePreferenceHelp.getInstance(ShowYourPhotoActivity.this).setStringValue("AuthPhotoPath", arges[1]);
				sendMessage(0, arges[2]);
			} else {
				sendMessage(1, arges[2]);
			}
		}
	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// On success the avatar_verify field is set to "3" locally, the message is shown,
				// and the dialog is dismissed before the screen closes.
				ApplicationBase.userInfo.setAvatar_verify("3");
				MyToastUtil.getInstance().showToastOnCenter((String)msg.obj);
				// toast is the dialog created in uploadAuthPhoto; messages 0 and 1 are only posted
				// by the upload listener, which runs after it is created.
				ShowYourPhotoActivity.this.toast.dismiss();
				ShowYourPhotoActivity.this.finish();
				break;
			case 1:
				// A failed upload closes the loading dialog and shows why; the screen stays.
				ShowYourPhotoActivity.this.toast.dismiss();
				MyToastUtil.getInstance().showToastOnCenter((String)msg.obj);
				break;
			}
		}
	};

	public void sendMessage(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		mHandler.sendMessage(message);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
