/*
 * Uploads a list of selected album photos one at a time and shows each photo's progress in a grid.
 * The list arrives through the starting Intent, and initView starts the chain. Each upload runs on
 * its own thread after the image is copied to a scaled file, and the result comes back through
 * handler, which records the state and starts the next waiting photo. Each item's flag holds its
 * state and is read by both the adapter and the loop: 0 waiting, 1 uploading, 2 done, 3 failed.
 * The screen closes itself once every item is done, and asks for confirmation if the user leaves
 * earlier.
 */
package com.obdario.view.photo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.Function;
import com.obdario.common.util.StringUtil;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.CallBack.FastCallBack;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.tools.MediaManagerBase;
import com.obdario.control.util.Size;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.net.entry.UserAlbumHelper;
import com.obdario.view.BaseActivity;
import com.obdario.view.ViewConfig;
import com.obdario.view.adapter.UserPhotoGridUploadAdapter;
import com.obdario.view.custom.GragGridView;

import java.util.ArrayList;
import java.util.Iterator;

import yueliao.weiling.R;

public class View_UserAlbumUpload extends BaseActivity implements
		View.OnClickListener {

	private GragGridView m_GridView; // 相册列表

	/**
	 * Shared list of photos; updatePicState finds items by m_saveName, so only the first item with
	 * a matching name gets the new state.
	 */
	private ArrayList<DragUserAlbumInfo> data;

	private UserPhotoGridUploadAdapter m_Adapter;

	private CustomizeDialogs customizeDialogs;

	/**
	 * Passed to every upload request; read from the "onleForMe" extra, false when that extra is
	 * absent.
	 */
	private Boolean isForMe = false; // 是否上传给指定的人的(即照片不对外显示)

	private TextView tv_title; // 标题

	/**
	 * Created during activity construction, so its messages are handled on the main thread, where
	 * data and the adapter are touched; upload threads only post to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				// what 1 carries the new state in arg1 and the item in obj; each finished upload
				// thread sends exactly one.
				case 1: // 更新图像状态
					int state = msg.arg1;
					DragUserAlbumInfo m_AlbumInfo = (DragUserAlbumInfo) msg.obj;

					if (m_AlbumInfo != null) {
						updatePicState(m_AlbumInfo.m_saveName, state);
					}
					// 成功或者失败 继续上传下一张
					if (state != 4)
						upLoadPics();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * 照片操作回调方法
	 */
	private FastCallBack callBack = new FastCallBack() {

		@Override
		public void callback(int eventModel, Object ob) {
			// Event model 0 uploads the given photo at once, for example retrying one that ended
			// at 3; it is marked 1 first so the loop in upLoadPics skips it.
			if (eventModel == 0) {
				DragUserAlbumInfo info = (DragUserAlbumInfo) ob;
				if (info != null) {
					// 更新状态
					updatePicState(info.m_saveName, 1);
					upLoadPicToServer(info);
				}
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_user_photo_upload_view);
		// Must run before initView, which hands data to the adapter and starts uploading from it.
		getIntentValues();
		initView();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获得传递过来的值
	 */
	public void getIntentValues() {

		Intent intent = getIntent();

		@SuppressWarnings("unchecked")
		ArrayList<DragUserAlbumInfo> list = (ArrayList<DragUserAlbumInfo>) intent.getSerializableExtra("selectPhotos");

		data = list;
		isForMe = intent.getBooleanExtra("onleForMe", false);

	}

	/**
	 * 初始化View
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.titleTextView);
		tv_title.setText("上传照片");

		m_GridView = (GragGridView) findViewById(R.id.user_photo_gridview_upload);

		m_Adapter = new UserPhotoGridUploadAdapter(View_UserAlbumUpload.this,
				data, callBack);
		// Transparent selector, so grid taps draw no highlight.
		m_GridView.setSelector(new ColorDrawable(0));
		m_GridView.setAdapter(m_Adapter);

		// 开始上传
		upLoadPics();
	}

	// 更新图像状态
	private void updatePicState(String path, int state) {
		if (data != null) {
			int size = data.size();
			if (size > 0) {
				for (DragUserAlbumInfo info : data) {
					if (info != null && info.m_saveName.equals(path)) {
						info.flag = state;
						m_Adapter.NotifAdapter();
						break;
					}
				}
			}
		}
	}

	// 循环上传图片
	private void upLoadPics() {
		if (data != null) {
			int size = data.size();
			if (size > 0) {
				// Counts done items seen before the loop stops, so it reaches size only when no
				// item is waiting. For example, 3 items all at 2 gives 3 == 3 and the screen
				// closes, while one item at 3 leaves it open.
				int num_Up = 0;
				for (DragUserAlbumInfo info : data) {
					if (info != null) {
						if (info.flag == 0) {
							// Marked 1 before the thread starts so the next pass does not pick the
							// same photo; the break keeps this to one upload per call.
							info.flag = 1;
							m_Adapter.NotifAdapter();
							upLoadPicToServer(info);
							break;
						} else if (info.flag == 2) {
							num_Up++;
						}
					}
				}

				// 上传完毕
				if (num_Up == size) {
					finish();
				}

			}
		}
	}

	/**
	 * 将选中图片上传到服务器
	 *
	 * @param info
	 */
	private void upLoadPicToServer(final DragUserAlbumInfo info) {
		new Thread() {
			public void run() {
				String upPath = pressImage(info.m_saveName);
				Message msg = Message.obtain();

				// With no local copy, the upload is not tried and the photo is reported as 3.
				if (StringUtil.stringEmpty(upPath)) {
					msg.what = 1;
					msg.arg1 = 3; // 上传失败
				} else {
					EventArges eventMsg = UserAlbumHelper.uploadUserAlbum(
							upPath, "", isForMe);
					// The sender is the success flag; on success, the returned album record, if
					// any, is broadcast.
					if ((Boolean) eventMsg.getSender()) {
						msg.what = 1;
						msg.arg1 = 2;
						DragUserAlbumInfo m_AlbumInfo = (DragUserAlbumInfo) eventMsg
								.getOtherEventAges();
						if (m_AlbumInfo != null) {
							BoardCastManager
									.sendPicUploaded(m_AlbumInfo);
						}

					} else {
						msg.what = 1;
						msg.arg1 = 3;
					}
				}
				msg.obj = info;
				handler.sendMessage(msg);
			};
		}.start();

	}

	// 上传图片压缩处理
	private String pressImage(String oldPath) {

		// The copy keeps the file name but lives under FileManager.DYNAMIC_IMAGE, e.g. /x/a.jpg
		// becomes DYNAMIC_IMAGE/a.jpg.
		String imagePath = MediaManager.getFileName(oldPath);

		String upfilepath = FileManager.DYNAMIC_IMAGE + "/" + imagePath;

		// A path already in that folder is returned as is; otherwise an existing copy is reused,
		// and only a missing one is written, scaled against the screen size.
		if (oldPath == null || !oldPath.equals(upfilepath)) {
			boolean ret = MediaManagerBase.CheckFileExists(upfilepath);
			AppLogs.PrintAiliaoLog("==相册===oldPath=====" + oldPath + "   upfilepath=="
					+ upfilepath);
			if (!ret) {
				ret = MediaManager.SaveImamgeToNewPath(oldPath, upfilepath, new Size(
						ViewConfig.screenWidth, ViewConfig.screenHeight), 0, 70);
			}
			if (!ret) {
				// Null tells the caller to report failure.
				upfilepath = null;
			}
		}
		return upfilepath;
	}

	/**
	 * 判断剩下的是否还有不能退出的
	 */
	private void showBack() {
		int nums = getNotUpLoadedNums();
		if (nums > 0) {
			// One dialog is kept and refilled each time; an open one is cancelled before it is set
			// up again.
			if (customizeDialogs == null)
				customizeDialogs = new CustomizeDialogs(
						View_UserAlbumUpload.this);
			else
				customizeDialogs.cancel();

			customizeDialogs.setTitle("温馨提示");
			customizeDialogs
					.setMessage(Function
							.getResourcesString(
									R.string.album_photo_upload_cancel_show,
									nums));
			customizeDialogs.setCancelable(true);
			customizeDialogs.setButtonText("确定", "取消", null);
			customizeDialogs.setButtonProperty(
					CustomzieHelp.DialogType.ok_cancel,
					new CustomizeDialogs.IDialogsCallBack() {
						@Override
						public void EventActivated(
								CustomzieHelp.DialogPick dialogtype,
								CustomizeDialogs Dialogs, Object Tag1,
								Object Tag2) {
							// Only OK leaves the screen; cancel keeps it open and the uploads keep
							// going.
							if (CustomzieHelp.DialogPick.ok
									.equals(dialogtype)) {
								customizeDialogs.cancel();
								finish();
							}
						}
					});
			customizeDialogs.show();
		} else {
			if (customizeDialogs != null) {
				customizeDialogs.cancel();
			}
			// Nothing is pending, so the screen finishes without asking.
			finish();
		}
	}

	/**
	 * 获得还未上传完毕的图像数量
	 *
	 * @return
	 */
	private int getNotUpLoadedNums() {
		int count = 0;
		for (int z = 0; z < data.size(); z++) {
			DragUserAlbumInfo info = data.get(z);
			// Counts every item not at 2, so waiting, running and failed photos all count, while
			// null items do not.
			if (info != null && info.flag != 2) {
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;

		// The first back press goes to showBack, and super is not called for it, so closing is
		// left to showBack.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showBack();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftButton:
				showBack();
				break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (customizeDialogs != null) {
			customizeDialogs.cancel();
		}
		customizeDialogs = null;
		// Clears the list received from the Intent, which the adapter was also given.
		if (data != null) {
			data.clear();
			data = null;
		}
		System.gc();
	}

}
