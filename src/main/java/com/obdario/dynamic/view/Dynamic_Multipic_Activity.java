/*
 * Lets the user pick several images from the device's MediaStore and passes them on to either an
 * album-upload screen or a post-publishing screen. onCreate reads the launch extras, then a worker
 * thread scans image/jpeg and image/png rows, fills mImgs and totalCount, and posts to mHandler,
 * which builds the grid adapter on the UI thread. Grid taps come back through pressListListener,
 * and in mode 0 the same toggles can also arrive by broadcast; both keep mImgs_select in step with
 * the count button. Each newly selected image is compressed on its own thread into
 * FileManager.DYNAMIC_IMAGE, and getImageDone makes any copies still missing before launching the
 * next screen.
 */
package com.obdario.dynamic.view;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.Function;
import com.obdario.common.util.StringUtil;
import com.obdario.control.CallBack.FastCallBack;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.tools.MediaManagerBase;
import com.obdario.control.util.Size;
import com.obdario.control.util.multiphotopicker.MultiImageFloder;
import com.obdario.control.util.multiphotopicker.MultiListDirPopup;
import com.obdario.control.util.multiphotopicker.MultiPicsAdapter;
import com.obdario.model.constant.IntentManager;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.more.view.VipActivity;
import com.obdario.user.model.UserPhotos;
import com.obdario.view.BaseActivity;
import com.obdario.view.ViewConfig;
import com.obdario.view.photo.View_UserAlbumUpload;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import yueliao.weiling.R;

public class Dynamic_Multipic_Activity extends BaseActivity implements MultiListDirPopup.OnImageDirSelected {
    private TextView mCountDone;
    private GridView mGirdView;
    private Button mImageCount;
    /**
     * Every path the MediaStore query returned, in the query's ascending DATE_MODIFIED order. The
     * scan thread fills it before posting to mHandler; after that the adapter, the preview list
     * and the broadcast check all read it on the UI thread.
     */
    private LinkedList<String> mImgs;
    private MyBroadcastReceiver 	myBroadcastReceiver;
    //保存选中图片(以待上传)
    private HashMap<String, String> mImgs_select = new HashMap<String, String>();
    private File mImgDir = null;
    /**
     * Sum of .png/.jpg/.jpeg files found on disk in each distinct parent folder of the query rows,
     * not the size of mImgs. data2View treats zero as having no images at all.
     */
    int totalCount = 0;
    /**
     * Mode from the 'tempindex' extra. Mode 0 registers the broadcast receiver, allows the
     * big-image preview and ends at Dynamic_PublicActivity. Mode 1 ends at View_UserAlbumUpload
     * with every flag cleared, and shows the VIP dialog when the limit is passed.
     */
    private int m_index = 0;
    /**
     * Passed to the adapter. It is also the number subtracted in the over-limit check of event 4
     * and shown in the VIP message.
     */
    private int m_count = 0;
    private int m_maxpics = 0;
    private boolean is_upload_me = false;
    /**
     * Folders already counted into totalCount, so each folder is listed only once. The scan thread
     * sets it to null when it finishes.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();

    /**
     * Case-insensitive extension match used only for the per-folder count. The name is lowercased
     * first, so PHOTO.JPG passes.
     */
    private FileFilter filefiter = new FileFilter() {
        @Override
        public boolean accept(File f) {
            String tmp = f.getName().toLowerCase();
            if (tmp.endsWith(".png") || tmp.endsWith(".jpg")
                    || tmp.endsWith(".jpeg"))
                return true;
            return false;
        }
    };

    private class FileComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            return lhs.lastModified() < rhs.lastModified() ? 1 : -1;
        }
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it runs data2View on the UI thread. The message's what value is not checked, so any message
     * ends the loading state.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetLoadingProgress(1);
            data2View();
        }
    };

    private MultiPicsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_multiphotopicker_activity_main);
        TextView titleText = (TextView)findViewById(R.id.titleTextView);
        titleText.setText(R.string.album_photo);
        getIntentValues();
        initView();
        getImages();
        // The receiver is registered only in mode 0, which is why onDestroy unregisters it only
        // when it is non-null.
        if (m_index == 0) {
            myBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("yueliao.weiling.dynamic.pic.choose.action");
            registerReceiver(myBroadcastReceiver, intentFilter);
        }
    }

    /**
     * 获取值
     */
    private void getIntentValues() {
        Intent intent = getIntent();
        // Missing extras default to 0 or false, so a launch with no extras behaves as mode 0 with
        // zero counts.
        m_index = intent.getIntExtra("tempindex", 0);
        m_count = intent.getIntExtra("tempcount", 0);
        m_maxpics = intent.getIntExtra("maxpics", 0);
        is_upload_me = intent.getBooleanExtra("onleForMe", false);
    }

    private void initView() {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mImageCount = (Button) findViewById(R.id.id_total_count);
        mCountDone = (TextView) findViewById(R.id.id_total_done);

        mImgs = new LinkedList<String>();
    }

    /**
     * Shows the loading state, then queries on a worker thread. mImgs, mDirPaths and totalCount
     * are written only by that thread until it posts to mHandler.
     */
    private void getImages() {
        GetLoadingProgress(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = Dynamic_Multipic_Activity.this
                        .getContentResolver();
                // A null projection returns all columns. The selection matches either MIME type,
                // and DATE_MODIFIED with no direction sorts oldest first.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    File parentFile = new File(path).getParentFile();
                    // A path with no parent folder is skipped entirely and never reaches mImgs.
                    if (parentFile == null)
                        continue;
                    String dirPath = parentFile.getAbsolutePath();
                    // Every remaining row goes into mImgs, but the folder listing below runs only
                    // for the first row seen from each folder. For example, 30 rows from one
                    // folder cause a single listFiles call.
                    mImgs.add(path);
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                    }

                    File[] picFiles = parentFile.listFiles(filefiter);
                    // listFiles returns null for an unreadable folder, which counts as zero.
                    int picSize = picFiles == null ? 0 : picFiles.length;
                    totalCount += picSize;

                }
                mCursor.close();
                mDirPaths = null;
                // 通知Handler扫描图片完成
                mHandler.sendEmptyMessage(0x110);
            }
        }).start();
    }

    /**
     * Runs on the UI thread after the scan. If totalCount is zero it only shows a toast and sets
     * no adapter. Otherwise the adapter gets mImgs, pressListListener and the three launch counts,
     * and the count button starts from the current selection size.
     */
    private void data2View() {
        if (totalCount == 0) {
            Toast.makeText(getApplicationContext(), "一张图片都没有~",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        mAdapter = new MultiPicsAdapter(this, mImgs,
                R.layout.control_multiphotopicker_griditem,pressListListener,m_index,m_count,m_maxpics);
        mGirdView.setAdapter(mAdapter);
        mImageCount.setText(String.valueOf(mImgs_select.size()));
    }

    /**
     * Non-cancelable dialog whose message formats m_count and canNum into the
     * dynampic_pic_max_photo string. Only the OK button acts, opening VipActivity.
     */
    private void showVipTips(final int canNum) {
    	CustomizeDialogs customizeDialogs = new CustomizeDialogs(Dynamic_Multipic_Activity.this);
    	customizeDialogs.setTitle("温馨提示");
    	customizeDialogs.setMessage(Function.getResourcesString(R.string.dynampic_pic_max_photo, m_count, canNum));
    	customizeDialogs.setCancelable(false);
    	customizeDialogs.setButtonText("开通VIP", "取消", null);
    	customizeDialogs.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
			@Override
			public void EventActivated(CustomzieHelp.DialogPick pickType,
					CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
				if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
					Dynamic_Multipic_Activity.this.startMyActivity(new Intent(Dynamic_Multipic_Activity.this, VipActivity.class));
				}
			}
		});
    	customizeDialogs.show();
    }

    /**
     * 图片选择后操作的回调
     */
    FastCallBack pressListListener = new FastCallBack() {
        @Override
        public void callback(int eventModel, Object ob) {

            // Every event needs a non-null ob. eventModel picks the action: ob is a path for
            // events 1 to 3 and an Integer for event 4.
            if (ob != null) {
                switch (eventModel) {
                    case 1: // 点击图片放大显示
                        //mImgs 需要查看的图片列表
                        if (m_index == 0) {
                            String pathImage = (String) ob;
                            if(!StringUtil.stringEmpty(pathImage))
                            {
                                // Builds a list over all of mImgs, with flag 1 for selected paths.
                                // tempCount is the clicked path's position in mImgs; if several
                                // entries equal pathImage, the last one wins.
                                int length = mImgs.size();
                                int tempCount = 0;
                                UserPhotos photos = new UserPhotos();
                                ArrayList<DragUserAlbumInfo> albumInfos = new ArrayList<DragUserAlbumInfo>();
                                if(length > 0)
                                {
                                    for (int i = 0; i < length; i++) {
                                        String path = mImgs.get(i);
                                        if(!StringUtil.stringEmpty(path))
                                        {
                                            DragUserAlbumInfo albumInfo = new DragUserAlbumInfo();
                                            albumInfo.m_saveName = path;
                                            if (mImgs_select != null && mImgs_select.containsKey(path)) {
                                                albumInfo.flag = 1;
                                            }
                                            else
                                            {
                                                albumInfo.flag = 0;
                                            }

                                            albumInfos.add(albumInfo);
                                            photos.setAlbumInfos(albumInfos);
                                            if(pathImage.equals(path))
                                            {
                                                tempCount = i;
                                            }
                                        }
                                    }
                                }
                                // Passes the list, the start position, 0 and the current selection
                                // size to IntentManager.MultiPicLook.
                                IntentManager.MultiPicLook(photos, tempCount,0,mImgs_select.size());
                            }
                        }
                        break;
                    case 2:// 标示点击了选择按钮，需要增加
                        String pathImage = (String) ob;

                        if (!StringUtil.stringEmpty(pathImage)) {
                            // A duplicate add is ignored. A new path is stored with an empty
                            // value, which means its compressed copy is not ready yet; pressImage
                            // fills the value in later.
                            if (!mImgs_select.containsKey(pathImage)) {
                                mImgs_select.put(pathImage, "");
                                pressImage(pathImage);
                                mImageCount.setText(String.valueOf(mImgs_select.size()));
                            }
                        }
                        break;
                    case 3:// 标示点击了选择按钮，需要去掉
                        String pathImage1 = (String) ob;
                        if (!StringUtil.stringEmpty(pathImage1)) {
                            // Removing the key also keeps a pending pressImage result from being
                            // recorded, because updateList only rewrites keys that still exist.
                            if (mImgs_select.containsKey(pathImage1)) {
                                mImgs_select.remove(pathImage1);
                                mImageCount.setText(String.valueOf(mImgs_select.size()));
                            }
                        }
                        break;
                    case 4: // 超过可选张数
                        // In mode 1, ob is the requested total. For example, ob 7 with m_count 3
                        // opens the VIP dialog with 4. Mode 0 just shows the dynampic_pic_max
                        // toast.
                        if (m_index == 1) {
                            int temp = (Integer)ob;
                            if (temp - m_count > 0) {
                                showVipTips(temp - m_count);
                            }
                        } else {
                            GetToast(true).SetShowLocationOnButtom(true);
                            GetToast(true).SetShowText(Function.getResourcesString(R.string.dynampic_pic_max)).Show(3);
                        }
                        break;
                }
            }
        }
    };

    /**
     * The three count and done views all lead to getImageDone; the back button only closes the
     * screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;

            case R.id.layout_total_count:
            case R.id.id_total_count:
            case R.id.id_total_done:
                getImageDone();
                break;

            default:
                break;
        }
    }

    /**
     * 压缩图片，保存至新路径
     */
    private void getImageDone() {
        AppLogs.PrintAiliaoLog("=============图片选择完毕===========");
        int count = mImgs_select.size();
        // With nothing selected, the multipic_error toast shows and the screen stays open.
        if (count > 0) {
            UserPhotos photos = new UserPhotos();
            ArrayList<DragUserAlbumInfo> albumInfos = new ArrayList<DragUserAlbumInfo>();
            // HashMap order is unspecified, so the album list does not follow the order in which
            // images were selected.
            for (Map.Entry<String, String> entry : mImgs_select.entrySet()) {
                String path = entry.getKey();
                String newpath = entry.getValue();
                String upfilepath;

                // An empty value means pressImage has not recorded a copy yet, so the copy is made
                // here on the calling thread. A stored value is used as it is.
                if(StringUtil.stringNotEmpty(path) && StringUtil.stringEmpty(newpath))
                {
                    String imagePath = MediaManager.getFileName(path);
                    upfilepath = FileManager.DYNAMIC_IMAGE + "/" + imagePath;
                    // If the original already sits at the target path, it is used directly without
                    // copying.
                    if (path != null && !path.equals(upfilepath)) {//上传图片不等于本地路径时候
                        boolean created;
                        // Waits for pressImage's thread if it is still writing the same copy.
                        synchronized (Dynamic_Multipic_Activity.this) {
                            created = MediaManagerBase.CheckFileExists(upfilepath);
                            if (!created) {// 判断输出文件是否存在
                                // 线程自己本身压缩图片生成本地图片
                                created = MediaManager.SaveImamgeToNewPath(path, upfilepath,
                                        new Size(ViewConfig.screenWidth,
                                                ViewConfig.screenHeight), 0, 50);
                            }
                        }
                        // A failed compression drops this image from the result instead of sending
                        // the original path.
                        if (!created) {
                            upfilepath = null;
                        }

                    }
                }
                else
                {
                    upfilepath = newpath;
                }
                if (!StringUtil.stringEmpty(upfilepath)) {

                    DragUserAlbumInfo albumInfo = new DragUserAlbumInfo();
                    // Mode 1 clears every flag; in mode 0 the flag keeps DragUserAlbumInfo's
                    // default.
                    if (m_index == 1) {//只选择照片上传时，flag 都置为 0
                        albumInfo.flag = 0;
                    }
                    albumInfo.m_saveName = upfilepath;
                    albumInfos.add(albumInfo);
                }
            }

            photos.setAlbumInfos(albumInfos);

            // Both targets start with FLAG_ACTIVITY_NEW_TASK, and this screen then finishes. Mode
            // 1 sends the bare list; mode 0 wraps it in UserPhotos.
            if (m_index == 1) {
                //只选择照片支持，到上传的地方
                Intent intent = new Intent(this, View_UserAlbumUpload.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("selectPhotos", albumInfos);
                intent.putExtra("onleForMe", is_upload_me);
                startActivity(intent);
            } else {//发表动态
                Intent intent = new Intent(this, Dynamic_PublicActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("userPhotos", photos);
                startActivity(intent);
            }
            finish();
        } else {
            GetToast(true).SetShowLocationOnButtom(true);
            GetToast(true).SetShowText(Function.getResourcesString(R.string.multipic_error)).Show(3);
        }
    }

    public void selected(MultiImageFloder floder) {
    }

    /**
     * 更新集合
     *
     * @param oldpath  原始路径
     * @param newnpath 保存的名字
     */
    private void updateList(String oldpath, String newnpath) {
        // Runs on the UI thread from pressImage. Replacing the value of an existing key during
        // entry iteration is not a structural change, so the loop does not fail. If the path was
        // deselected in the meantime, no key matches and nothing is added back.
        if (mImgs_select != null && mImgs_select.size() > 0) {
            for (Map.Entry<String, String> entry : mImgs_select.entrySet()) {
                String path = entry.getKey();
                if (oldpath.equals(path)) {
                    mImgs_select.put(oldpath, newnpath);
                }
            }
        }
    }

    /**
     * 动态中选择图片的时候压缩存储图片
     *
     * @param imagePath
     */
    private void pressImage(final String imagePath) {
        if (StringUtil.stringNotEmpty(imagePath)) {
            new Thread(){
                public void run() {
                    String imgname = MediaManager.getFileName(imagePath);
                    final String imgLocalPath = FileManager.DYNAMIC_IMAGE + "/" + imgname;
                    boolean created;
                    // Locking on the activity serializes this check-and-write with getImageDone
                    // and with other pressImage threads. For example, if getImageDone wrote the
                    // file first, the exists check here passes and the file is reused.
                    synchronized (Dynamic_Multipic_Activity.this) {
                        created = MediaManagerBase.CheckFileExists(imgLocalPath);
                        if (!created) {// 判断输出文件是否存在
                            // 线程自己本身压缩图片生成本地图片
                            created = MediaManager.SaveImamgeToNewPath(imagePath, imgLocalPath,
                                    new Size(ViewConfig.screenWidth,
                                            ViewConfig.screenHeight), 0, 50);
                        }
                    }
                    // Only a successful copy is recorded. On failure the value stays empty and
                    // getImageDone tries again.
                    if (created) {
                        // The selection map is read and changed on the UI thread only.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateList(imagePath, imgLocalPath);
                            }
                        });
                    }
                }
            }.start();
        }
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myBroadcastReceiver!=null){
			unregisterReceiver(myBroadcastReceiver);
		}
		myBroadcastReceiver = null;
	}


	/**
	 * A receiver registered in code runs onReceive on the main thread, so it can change
	 * mImgs_select and views directly.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("yueliao.weiling.dynamic.pic.choose.action".equals(intent.getAction())) {
				int model = intent.getIntExtra("event_tag", -1);
				switch (model) {
					case 1://选中取消时间
						String path = intent.getStringExtra("pic_path");
	                    // Only paths in the scanned list are handled. event_tag 1 toggles the path
	                    // the same way grid events 2 and 3 do, then asks the adapter to refresh
	                    // that path's state.
	                    if(StringUtil.stringNotEmpty(path) && mImgs != null && mImgs.contains(path)) {
		                    if(mImgs_select != null){
		                    	if (!mImgs_select.containsKey(path)) {
		                    		//如果需要，做保存动作
		                            mImgs_select.put(path, "");
	    							pressImage(path);
	    						} else if (mImgs_select.containsKey(path)) {
	    							//如果需要，做删除动作
	    							mImgs_select.remove(path);
	    						}
	    						mImageCount.setText(String.valueOf(mImgs_select.size()));
	    						mAdapter.updataStatues(path);
		                    }
	                    }
						break;

					default:
						break;
				}
			}
		}

	}

}
