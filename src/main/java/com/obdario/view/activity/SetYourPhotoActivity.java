/*
 * Takes a camera photo for avatar verification, crops it to a square and opens
 * ShowYourPhotoActivity with the cropped file's path. openCamera picks two new JPG paths, one for
 * the camera output and one for the crop output. It keeps both in fields so that onActivityResult
 * can use them when each step returns. A successful capture starts cropping with request code
 * PHOTORESOULT, and a returned crop opens the preview and closes this screen.
 */
package com.obdario.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.control.crop.CropPhoto;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.tools.MediaManagerBase;
import com.obdario.view.BaseActivity;

import java.io.File;

import yueliao.weiling.R;

public class SetYourPhotoActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell the capture result from the crop result.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTORESOULT = 3;// 结果
	private Button btn_Auth_photo;
	private Button button_left;
	private TextView tv_setphotoTips;
	CustomizecLoadingProgress toast1;
	CustomizecLoadingProgress toast2;
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_left: // 返回
				finish();
				break;
			case R.id.btn_Auth_photo: // 拍照
				openCamera();
				break;
			}
		}
	};
	Bitmap m_bm_cameraBitmap = null;
	private String m_camerHeaderPath = null; // 照片路径
	private String m_camerHeaderPathTemp = null; // 剪切后临时照片路径

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yourseft);
		init();
	}

	private void init() {
		tv_setphotoTips = (TextView) findViewById(R.id.tv_setphotoTips);
		button_left = (Button) findViewById(R.id.button_left);
		button_left.setOnClickListener(clickListener);
		btn_Auth_photo = (Button) findViewById(R.id.btn_Auth_photo);
		btn_Auth_photo.setOnClickListener(clickListener);
		
		// The "isGirl" preference, defaulting to true, picks which of the two tip texts is shown;
		// only an explicit false gives the first one.
		if (!AppData.getBooleanData("isGirl", true)) { // 男
			tv_setphotoTips.setText("美女喜欢认证头像的帅哥哦");
		} else { // 女
			tv_setphotoTips.setText("土豪最喜欢认证头像的美女哦");
		}
	}

	private void openCamera() {
		// Fresh paths are generated on every capture, so a retake writes to new files instead of
		// reusing the previous ones.
		m_camerHeaderPath = MediaManager.CreateJPGPath();
		m_camerHeaderPathTemp = MediaManager.CreateJPGPath();
		// The crop target file is created up front, before the crop step is asked to write into
		// it.
		MediaManagerBase.createNewFile(m_camerHeaderPathTemp);
		Intent mCapture = new Intent("android.media.action.IMAGE_CAPTURE");
		mCapture.putExtra("camerasensortype", 2);
		mCapture.putExtra("autofocus", true);
		mCapture.putExtra("fullScreen", false);
		mCapture.putExtra("showActionIcons", false);
		// The camera writes the full image to m_camerHeaderPath, so the capture result intent's
		// data is not read afterwards.
		mCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(m_camerHeaderPath)));
		startActivityForResult(mCapture, PHOTOHRAPH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTOHRAPH:
			try {
				// Cropping starts from the capture file only when the capture succeeded; any
				// exception is ignored and the screen stays.
				if (resultCode == RESULT_OK) {
					startPhotoZoom(Uri.fromFile(new File(m_camerHeaderPath)));
				}
			} catch (Exception e) {
			}
			break;
		case PHOTORESOULT:
			// A crop result without an intent is ignored; otherwise the preview is opened with the
			// crop output path, not with anything from data.
			if (data != null) {
				try {
					Uri uri = Uri.fromFile(new File(m_camerHeaderPathTemp));
					if (uri != null) {
						Intent intent = new Intent(SetYourPhotoActivity.this, ShowYourPhotoActivity.class);
						intent.putExtra("path", m_camerHeaderPathTemp);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
				}
			}
			break;
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Size comes from ApplicationBase. aspectX/Y of 1 with equal outputX/Y asks for a square
		// crop. return-data false plus EXTRA_OUTPUT has the result written to
		// m_camerHeaderPathTemp instead of returned in the intent.
		int localHeadBigSize = ApplicationBase.getUserHeaderBigSize();
		try {
			Intent intent = new Intent(SetYourPhotoActivity.this, CropPhoto.class);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", true);
			intent.putExtra("quality", 85);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", localHeadBigSize);
			intent.putExtra("outputY", localHeadBigSize);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(m_camerHeaderPathTemp)));
			startActivityForResult(intent, PHOTORESOULT);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
