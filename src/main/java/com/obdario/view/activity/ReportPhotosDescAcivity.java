/*
 * Lets the user write a report description, optionally attach one gallery photo after cropping it,
 * and submit both for the user id and report type given by the launching intent. Tapping the photo
 * opens the picker, and the picked image goes to CropPhoto. CropPhoto writes into a file created
 * in advance, and that file's path becomes the attached photo only once a crop result arrives. The
 * submit button shows a loading dialog and starts ReportAsynctask with this activity as its
 * callback. When the task completes, the callback closes both the dialog and the screen.
 */
package com.obdario.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.control.crop.CropPhoto;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.tools.MediaManagerBase;
import com.obdario.control.util.StringUtil;
import com.obdario.nearby.asynctask.ReportAsynctask;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.view.BaseActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import yueliao.weiling.R;

public class ReportPhotosDescAcivity extends BaseActivity implements View.OnClickListener, IAscTaskCallBack {

	EditText editText;
	Button button_left, button_right;
	TextView tv_title;
	private ImageView img_report_photo, img_report_clear;
	/**
	 * Id of the reported user, taken from the "userid" extra in onCreate, so it is null when that
	 * extra is absent.
	 */
	String userid = "";
	int reportType = 0;
	public static final int ASYNC_REPORT_USER = 1;
	/**
	 * SELECT_PICTURE and PHOTORESOULT are the request codes that onActivityResult uses to tell the
	 * gallery result from the crop result.
	 */
	public static final int SELECT_PICTURE = 1;
	public static final int PHOTORESOULT = 2;
	Bitmap m_bm_cameraBitmap = null;
	/** 保存照片的临时地址 */
	private String m_camerHeaderPathTemp = null;
	/** 正在选择/裁剪的照片地址 */
	private String m_camerHeaderPathPending = null;
	/**
	 * Kept so that showLoadingDialog can replace it and dismissLoadingDialog can close it while
	 * the report is being sent.
	 */
	private CustomizecLoadingProgress mLoadingDialog;
	CustomizecLoadingProgress toast1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_photos_layout);
		userid = getIntent().getStringExtra("userid");
		reportType = getIntent().getIntExtra("reportType", 0);
		// Resizes the layout around the keyboard and asks for the keyboard to be shown at once, so
		// the description can be typed straight away.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		init();
	}

	private void submitReport() {
		// Passes the id, the report type as a string, the description and the attached photo path,
		// which is null if no crop has finished or the photo was cleared.
		new ReportAsynctask(this).execute(userid, reportType + "", editText.getText().toString(), m_camerHeaderPathTemp);
	}

	//打开相册
	private void openAlblum() {
		// A new file is created before picking so the crop step has a destination. Its path stays
		// pending until a crop result makes it the attached photo.
		m_camerHeaderPathPending = MediaManager.CreateJPGPath();
		MediaManagerBase.createNewFile(m_camerHeaderPathPending);
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setType("image/*");
		startActivityForResult(Intent.createChooser(openAlbumIntent, getResources().getString(R.string.public_user_head_set_photo)),SELECT_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The picked image is forwarded to the crop screen; a null intent leaves the preview and
		// paths unchanged.
		if (requestCode == SELECT_PICTURE) {
			try {
				if (intent != null)
					startPhotoZoom(intent.getData());
			} catch (Exception e) {
			}
		} else if (requestCode == PHOTORESOULT) {
			try {
				// On a crop result, the pending file is shown in the preview, the clear icon
				// appears, and the pending path becomes the one submitted with the report.
				if (intent != null)
				{
					Uri uri =Uri.fromFile(new File(m_camerHeaderPathPending));
					if (uri == null) {
						return;
					}
					img_report_clear.setVisibility(View.VISIBLE);
					img_report_photo.setImageURI(uri);
					m_camerHeaderPathTemp = m_camerHeaderPathPending;
				}
			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	public void startPhotoZoom(Uri uri) {
		// 动态获取头像尺寸
		int size = ApplicationBase.getUserHeaderBigSize(); 
		try {
			Intent intent = new Intent(this, CropPhoto.class);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", false);
			intent.putExtra("quality", 85);
			// 1:1 输出图片比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// 真正的照片大小
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			// 临时文件保存地址
			intent.putExtra("output", Uri.fromFile(new File(m_camerHeaderPathPending)));
			startActivityForResult(intent, PHOTORESOULT);
		} catch (ActivityNotFoundException e) {
		}
	}

	public void init() {
		editText = (EditText) findViewById(R.id.et_input);
		button_left = (Button) findViewById(R.id.button_left);
		button_right = (Button) findViewById(R.id.button_right);
		tv_title = (TextView) findViewById(R.id.tv_title_center);
		img_report_photo = (ImageView) findViewById(R.id.img_report_photo);
		img_report_clear = (ImageView) findViewById(R.id.img_report_clear);

		button_right.setOnClickListener(this);
		button_left.setOnClickListener(this);
		img_report_clear.setOnClickListener(this);
		img_report_photo.setOnClickListener(this);
		editText.setFilters(new InputFilter[] { inputFilter });
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				editText.setTextColor(Color.BLACK);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Caps the description at 200 bytes in GB18030, where ASCII characters take one byte and
	 * common Chinese characters take two. The kept text is dest without the replaced range
	 * dstart..dend. If that plus the new source exceeds 200, the whole insertion is rejected
	 * rather than cut short. For example, with 190 bytes kept, pasting five Chinese characters
	 * gives 200 and is accepted, while six give 202 and nothing is inserted.
	 */
	InputFilter inputFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			try {
				int destCount = (dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString()).getBytes("GB18030").length;
				int sourceCount = source.toString().getBytes("GB18030").length;
				if (destCount + sourceCount > 200) {
					source = "";
				} else {
					// For a pure deletion the empty replacement is returned, so the removal goes
					// through.
					if (source.length() < 1 && (dend - dstart) >= 1) {
						source = "";
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If the charset lookup fails, every insertion is blocked.
				source = "";
			}
			return source;
		}
	};

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			finish();
			break;
		case R.id.img_report_photo:
			openAlblum();
			break;
		case R.id.button_right:
			// Only the description is required; the photo is optional.
			if (StringUtil.StringEmpty(editText.getText().toString())) {
				Toast.makeText(this, "请输入描述", Toast.LENGTH_LONG).show();
			} else {
				// The dialog is shown before the task starts so it covers the whole submission; it
				// can be cancelled and closes on an outside touch.
				showLoadingDialog(true, true);
				submitReport();
			}
			break;
		case R.id.img_report_clear:
			img_report_photo.setImageBitmap(null);
			img_report_clear.setVisibility(View.GONE);
			// Restores the placeholder background so the slot looks empty again and can be tapped
			// to pick another photo.
			img_report_photo.setBackgroundResource(R.drawable.select_report_photos);
			// 清除后不再随举报提交该照片
			m_camerHeaderPathTemp = null;
			break;
		default:
			break;
		}

	}

	@Override
	public void dobeforeAscTask(int TaskID, Map<String, Object> Par) {

	}

	@Override
	public void doInAscTask(int TaskID, Map<String, Object> Par) {
	}

	@Override
	public void doAfterAscTask(int TaskID, Map<String, Object> Par) {
		// Runs for every TaskID and result: the dialog is closed and the screen finishes.
		dismissLoadingDialog();
		finish();
	}

	@Override
	public void doWhenCancelAscTask(int TaskID, Map<String, Object> Par) {
		

	}

	private void showLoadingDialog(boolean cancelable, boolean isTouchOutside) {
		// Any earlier dialog is dismissed first, so only one is tracked at a time.
		dismissLoadingDialog();
		mLoadingDialog = new CustomizecLoadingProgress(ReportPhotosDescAcivity.this);
		mLoadingDialog.setCancelable(cancelable);
		mLoadingDialog.setCanceledOnTouchOutside(isTouchOutside);
		mLoadingDialog.setSmallLayout();
		mLoadingDialog.showLoading();
	}

	private void dismissLoadingDialog() {
		// The reference is cleared only when the dialog was showing; a dialog that is already
		// closed stays referenced until the next show replaces it.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
}
