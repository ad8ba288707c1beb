/*
 * Shows a full-screen prompt for an app update, reading its title, description and download URL
 * from static fields on Upgrade, so those fields must be set before this activity starts. Choosing
 * to upgrade checks for external storage and starts a FileDownloader, whose callback keeps a
 * progress notification current. When the download succeeds, the callback launches
 * InstallApkActivity with the file path; when it fails, the callback cancels the notification and
 * shows a toast. Either button closes the prompt at once, so the download and its callbacks carry
 * on after this activity has finished.
 */
package com.obdario.common.activity;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.util.FileDownloader;
import com.obdario.common.util.NotifyUtil;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.util.MyToastUtil;
import com.obdario.more.entity.Upgrade;

import yueliao.weiling.R;

public class VersionUpgradeActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_upgrade;//升级 确定
    private LinearLayout ll_no_upgrade;//取消
    private TextView tv_upgrade,tv_upgrade_content;
    private TextView txt_version_upgrade;
    private int upgrade = 0;
    private String version = "";
    private String description = "";
    private String download = "";
    private String title = "";
    CustomizeDialogs dialogs = null;

    /**
     * Created on the first progress callback and reused afterwards to update the same
     * notification.
     */
    private NotificationCompat.Builder mBuilder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.version_upgrade_layout);
        // Read once when the prompt is created; later changes to the Upgrade fields do not reach a
        // prompt that is already open.
        upgrade = Upgrade.update;
        description = Upgrade.update_desc;
        title = Upgrade.title;
        download = Upgrade.downurl;
        initView();
    }

    private void initView(){
        ll_upgrade = (LinearLayout) findViewById(R.id.ll_upgrade);
        ll_no_upgrade = (LinearLayout) findViewById(R.id.ll_no_upgrade);

        tv_upgrade_content =(TextView)findViewById(R.id.tv_upgrade_content);
        txt_version_upgrade=(TextView)findViewById(R.id.txt_version_upgrade);

        txt_version_upgrade.setText(title);
        tv_upgrade_content.setText(description);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_upgrade:
            if (MediaManager.CheckSdCardExists()) {
                FileDownloader fd = new FileDownloader(download,new FileDownloader.DownloaderCallback() {
                            @Override
                            public void downloading(final int progress) {
                                // The first progress report builds and shows the notification
                                // through NotifyUtil. Later reports only rewrite the percentage
                                // text and re-post under the same id 100003, which replaces the
                                // existing notification instead of adding another; for example, a
                                // report of 42 shows "42%".
                                if(mBuilder == null){
                                    mBuilder = NotifyUtil.showDownloadNotifyCompat(100003, "\u7248\u672c\u66f4\u65b0", "\u6b63\u5728\u4e0b\u8f7d...", progress);
                                }else{
                                    mBuilder.setContentInfo(progress+"%");
                                    Notification notification = mBuilder.build();
                                    NotifyUtil.getNotificationManager(getApplication()).notify(100003, notification);
                                }

                            }
                            @Override
                            public void downloadComplete(String filePath) {
                                // Removes the progress notification posted under the same id
                                // before the install screen opens.
                                NotifyUtil.cancelNotify(100003);
                                // Kept in a field and also passed as the "m_strFileApk" extra to
                                // InstallApkActivity.
                                m_strFileApk = filePath;

                                // 跳转到安装界面
                                Intent intent = new Intent(VersionUpgradeActivity.this, InstallApkActivity.class);
                                intent.putExtra("m_strFileApk", m_strFileApk);
                                startActivity(intent);
                            }

                            @Override
                            public void downloadFailed(int errorCode) {
                                // errorCode is not inspected, so every failure gets the same
                                // toast.
                                NotifyUtil.cancelNotify(100003);
                                MyToastUtil.getInstance().showToastOnButtom("\u5347\u7ea7\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25,\u8bf7\u786e\u4fdd\u7f51\u7edc\u8fde\u63a5\u6b63\u5e38");
                            }
                        }, true);

                fd.downFile();
            }else{
                MyToastUtil.getInstance().showToastOnButtom("SD\u5361\u4e0d\u53ef\u7528,\u8bf7\u5148\u63d2\u5165SD\u5361");
            }
            // Runs in both branches, so the prompt closes whether or not a download started.
            finish();
            break;
        case R.id.ll_no_upgrade:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Path of the last completed download; only downloadComplete writes it.
     */
    private String m_strFileApk = "";
}
