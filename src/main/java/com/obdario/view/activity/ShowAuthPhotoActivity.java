/*
 * Shows the user's verification photo, with a right button that opens SetYourPhotoActivity to take
 * a new one. The photo's location is cached in the "AuthPhotoPath" preference. A value starting
 * with "http" is loaded with ImageLoader, and any other value is decoded as a local file. With no
 * cached value, a DelegateAgent runs backListener, which asks UserLoginHelper for the photo,
 * caches the returned path and posts it to mHandler for display.
 */
package com.obdario.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.util.BitmapOperate;
import com.obdario.control.util.StringUtil;
import com.obdario.model.net.entry.UserLoginHelper;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.weihua.tools.SharePreferenceHelp;

import yueliao.weiling.R;

/**
 * 显示认证图片
 * 
 */
public class ShowAuthPhotoActivity extends BaseActivity {
	private Button button_left;
	private Button button_right;
	private TextView tv_title_center;
	private ImageView my_auth_photo_img;
	/**
	 * Memory and disk caching with EXACTLY scaling, shared by both ImageLoader calls.
	 */
	private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).
			build();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_auth_photo);
		init();
		getServerAuthPhoto();
	}
	
	/**
	 * 控件初始化
	 */
	private void init() {
		my_auth_photo_img = (ImageView) findViewById(R.id.my_auth_photo_img);					// 认证图片
		tv_title_center = (TextView) findViewById(R.id.tv_title_center);
		button_left = (Button) findViewById(R.id.button_left);									// 返回按钮初始化
		button_left.setOnClickListener(clickListener);
		button_right = (Button) findViewById(R.id.button_right);								// 编辑按钮
		button_right.setOnClickListener(clickListener);
		// The title is the shared user info's nickname followed by a fixed suffix.
		tv_title_center.setText(ApplicationBase.userInfo.getNickname()+"的认证");
	}
	
	// 从服务器获取自己的认证图片
	public void getServerAuthPhoto() {
		String re_path = SharePreferenceHelp.getInstance(ShowAuthPhotoActivity.this).getStringValue("AuthPhotoPath");
		if (StringUtil.stringEmpty(re_path)) {
			DelegateAgent headerDAgent = new DelegateAgent();
			EventArges headerEArges = new EventArges();
			headerDAgent.SetLogic_EventArges(headerEArges);
			headerDAgent.SetListener_Logic_Thread(backListener);
			// backListener posts its result through sendMessage instead of setting the image
			// itself, so the view is only touched inside mHandler.
			headerDAgent.executeEvent_Logic_Thread();
		} else {
			if (re_path.startsWith("http")) {
				ImageLoader.getInstance().displayImage(re_path, my_auth_photo_img,userRoundOptions);
			} else {
				my_auth_photo_img.setImageBitmap(BitmapOperate.GetBitmap(re_path));
			}
		}
	}
	
	CallBackListener backListener = new CallBackListener() {
		
		@Override
		public void EventActivated(EventArges eventObject) {
			String[] arges = UserLoginHelper.getAuthPhoto();
			// arges[0] equal to "0" marks success, with arges[1] as the photo path. Any other
			// status neither caches nor displays anything.
			if (arges[0].equals("0")) {
				SharePreferenceHelp.getInstance(ShowAuthPhotoActivity.this).setStringValue("AuthPhotoPath", arges[1]);
				sendMessage(0, arges[1]);
			}
		}
	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 头像
				String avater = (String) msg.obj;
				// An empty path is skipped, so the image view keeps whatever it showed before.
				if (!StringUtil.stringEmpty(avater)) {
					ImageLoader.getInstance().displayImage(avater, my_auth_photo_img,userRoundOptions);
				}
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
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_left:
				finish();
				break;
			case R.id.button_right:
				startMyActivity(new Intent(ShowAuthPhotoActivity.this, SetYourPhotoActivity.class));
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
