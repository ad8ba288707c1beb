/*
 * Plays a looping short video from a chat message, given a local path or an http URL. For a URL it
 * looks up a saved download record and its DownloadManager status. If the file is not finished, it
 * registers a completion receiver, enqueues a download when none is active, and polls progress
 * every 500 ms. When the download completes, it notifies the chat screen, plays the file, and
 * after 15 seconds marks the message, deletes the file, broadcasts the message id and closes. The
 * receiver and the poller are released once the download finishes or in onDestroy.
 */
package com.obdario.ranking.views.activitys;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.obdario.chat.activity.NewChatActivity;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.DownloadsDao;
import com.obdario.chat.view.RoundProgressBar;
import com.obdario.common.db.DBManager;
import com.obdario.common.util.DownloadManagerPro;
import com.obdario.common.util.FileManager;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.view.BaseActivity;
import com.weihua.tools.SharePreferenceHelp;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sz.itguy.utils.FileUtil;

import yueliao.weiling.R;

/**
 * 播放视频Activity
 */
public class PlayVideoActiviy extends BaseActivity {
    public static final String TAG = "PlayVideoActiviy";
    /**
     * Both intent extras must be non-empty, or the activity shows a toast and finishes without
     * setting a layout.
     */
    public static final String KEY_MSG_ID =      "msgId";
    public static final String KEY_FILE_PATH =   "file_path";
    private ScalableVideoView mScalableVideoView;
    private RoundProgressBar      mProgressView;
    /**
     * -1 means no download is known yet; the completion receiver ignores broadcasts whose id does
     * not match this field.
     */
    private long                  mDownloadId          = -1;
    private String                mFilePath            = null;
    private DownloadManager       mDownloadManager;
    private DownloadManagerPro    mDownloadManagerPro;
    private String                mFileSourcePath;
    private ScheduledExecutorService mExecutorService;
    private CompleteReceiver mCompleteReceiver;
    private DownloadsDao          mDownloadsDao;
    private String mMsgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMsgId = getIntent().getStringExtra(KEY_MSG_ID);
        mFileSourcePath = getIntent().getStringExtra(KEY_FILE_PATH);
        AppLogs.PrintLog(TAG, "file source path: " + mFileSourcePath);
        if (TextUtils.isEmpty(mFileSourcePath) || TextUtils.isEmpty(mMsgId)) {
            showShortToast(R.string.video_file_not_exists);
            finish();
        } else {
            setContentView(R.layout.activity_play_video);
            mScalableVideoView = (ScalableVideoView) findViewById(R.id.video_view);
            try {
                mScalableVideoView.setDataSource("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProgressView = (RoundProgressBar) findViewById(R.id.progressView);
            mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            mDownloadManagerPro = new DownloadManagerPro(mDownloadManager);
            // Download records come from the database of the user id stored in shared preferences,
            // so each user has separate records.
            mDownloadsDao = new DownloadsDao(DBManager.getInstant().getUserDb(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid")), this);
            // Only sources starting with http are downloaded; any other value is played directly
            // as a local path.
            if (mFileSourcePath.startsWith("http")) {
                boolean downloading = false;
                DownloadsDao.DownloadInfo downloadInfo = mDownloadsDao.getDownload(mFileSourcePath);
                if (downloadInfo != null) {
                    mDownloadId = downloadInfo.getDownloadId();
                    mFilePath = downloadInfo.getFilePath();
                }

                int status = -1;
                if (mDownloadId != -1) {
                    status = mDownloadManagerPro.getStatusById(mDownloadId);
                }
                // Playback starts at once only when a record exists and its status is successful.
                // With no record, status stays -1 and the video is downloaded.
                if (downloadInfo != null && !isDownloading(status)) {
                    downloading = false;
                } else {
                    downloading = true;
                }
                if (downloading) {
                    mCompleteReceiver = new CompleteReceiver();
                    registerReceiver(mCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    // Paused or failed downloads, or ones without a known status, are enqueued
                    // again into a new file; pending or running ones keep their existing id.
                    if(status == -1 || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_FAILED) {
                        addDownload();
                    }
                    mExecutorService = Executors.newScheduledThreadPool(3);
                    // The runnable holds the activity weakly, so the scheduled task does not keep
                    // it reachable after it is destroyed.
                    mExecutorService.scheduleAtFixedRate(new UpdateProgressRunnable(this), 0, 500, TimeUnit.MILLISECONDS);
                } else {
                    playVideo(downloadInfo.getFilePath());
                }
            } else {
                playVideo(mFileSourcePath);
            }
        }
    }

    /**
     * Enqueues a hidden DownloadManager request into the received video directory, creating it if
     * needed. It then saves the id, target path and URL so that a later launch with the same URL
     * finds this record.
     */
    private void addDownload() {
        File dir = new File(FileManager.RECEIVED_SMALL_VIDEO_DIR);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        // The current time in milliseconds is the file name, so each enqueue writes to a new .mp4
        // file.
        File file = new File(dir, String.valueOf(System.currentTimeMillis() + ".mp4"));
        mFilePath = file.getPath();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mFileSourcePath));
        request.setDestinationUri(Uri.fromFile(file));
        request.setVisibleInDownloadsUi(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        mDownloadId = mDownloadManager.enqueue(request);
        AppLogs.PrintLog(TAG, "download file path = " + mFilePath);
        AppLogs.PrintLog(TAG, "download file downloadId = " + mDownloadId);
        DownloadsDao.DownloadInfo downloadInfo = new DownloadsDao.DownloadInfo();
        downloadInfo.setDownloadId(mDownloadId);
        downloadInfo.setFilePath(mFilePath);
        downloadInfo.setFileUrl(mFileSourcePath);
        mDownloadsDao.update(downloadInfo);
    }

    /**
     * Posting to the view runs the setup on the UI thread. If the file cannot be opened, the
     * IOException shows a toast instead of crashing.
     */
    private void playVideo(final String path) {
        mScalableVideoView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mScalableVideoView.setDataSource(path);
                    mScalableVideoView.setLooping(true);
                    mScalableVideoView.prepare();
                    mScalableVideoView.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    showShortToast(R.string.play_video_failed);
                }
            }
        });
    }

    /**
     * Closes the screen on any click it receives.
     */
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseListenTask();
    }

    /**
     * Fields are set to null after release, so the second call (from the receiver, then onDestroy)
     * does not unregister the receiver twice.
     */
    private void releaseListenTask() {
        if (mCompleteReceiver != null) {
            unregisterReceiver(mCompleteReceiver);
            mCompleteReceiver = null;
        }
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }
    
    /**
     * The broadcast arrives for every system download, so it is filtered by id, and only a
     * successful status leads to playback.
     */
    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (completeDownloadId != -1 && completeDownloadId == mDownloadId) {
              int statusById = mDownloadManagerPro.getStatusById(completeDownloadId);
                if (statusById == DownloadManager.STATUS_SUCCESSFUL) {
                    NewChatActivity.newChatActivity.hanlerRemoteDownloadVideoComplete(mMsgId, mFilePath);
                    // Polling is stopped before the progress view is hidden, since each poll sets
                    // it visible again.
                    releaseListenTask();
                    mProgressView.setVisibility(View.GONE);
                    playVideo(mFilePath);

                    // Waits 15 one-second steps on a background thread, then marks the message,
                    // deletes the file and broadcasts. An interrupt skips the rest of the wait but
                    // still runs these steps.
                    new Thread() {
                        public int second = 15;

                        public void run() {

                            try {
                                while (second > 0) {
                                    Thread.sleep(1000);
                                    second--;
                                }
                            } catch (InterruptedException e) {
                            }

                            ChatMessageDao mChatMessageDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
                            // Sets the message state to 6 for this message id.
                            mChatMessageDao.updataMessageState(mMsgId, 6);
                            FileUtil.deleteFile(mFilePath);
                            Intent chatintent = new Intent("yueliao.weiling.intent.action.ACTION_FIRE_MESSAGE");
                            chatintent.putExtra("msgId", mMsgId);
                            BoardCastManager.send_ACTION_FIRE_MESSAGE_Broadcast(chatintent);
                            // finish is sent through the main-thread handler rather than called
                            // from this background thread.
                            mHandler.sendEmptyMessage(1);
                        }
                    }.start();

                }
            }
        }
    }


    static class UpdateProgressRunnable implements Runnable {
        private WeakReference<Activity> mActivityWeakReference;

        public UpdateProgressRunnable(Activity activity) {
            mActivityWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void run() {
            Activity activity = mActivityWeakReference.get();
            if (activity != null && activity instanceof PlayVideoActiviy) {
                ((PlayVideoActiviy) activity).updateProgress();
            }
        }
    }

    /**
     * Reads the download's byte counts and shows them as a percent on the UI thread.
     */
    public void updateProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressView.setVisibility(View.VISIBLE);
                int[] bytesAndStatus = mDownloadManagerPro.getBytesAndStatus(mDownloadId);
                // The first two values from getBytesAndStatus are used as progress and maximum;
                // for example, 512 of 2048 shows 25.
                mProgressView.setProgress(getNotiPercent(bytesAndStatus[0], bytesAndStatus[1]));
            }
        });

    }


    /**
     * 下载中
     */
    public static boolean isDownloading(int downloadManagerStatus) {
        // Any status other than successful counts as downloading, including -1, paused and failed.
        return downloadManagerStatus != DownloadManager.STATUS_SUCCESSFUL;
    }

    /**
     * Returns 0 when either value is zero or negative and 100 when progress exceeds max. Otherwise
     * it truncates the ratio; for example, 999 of 1000 gives 99.
     */
    public static int getNotiPercent(long progress, long max) {
        if (progress > 0 && max > 0) {
            if (progress > max) {
                return 100;
            }

            return (int) ((double) progress / (double) max * 100);
        } else {
            return 0;
        }
    }

    /**
     * Created with the activity on the main thread, so message 1 finishes it there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    finish();
                    break;
            }
        };
    };


}
