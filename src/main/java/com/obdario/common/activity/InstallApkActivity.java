/*
 * Passes the APK path from the "m_strFileApk" extra to the system installer as a content URI, then
 * finishes at once, so this activity never stays on screen.
 */
package com.obdario.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 安装下载好的新版本: 把APK(extra m_strFileApk)交给系统安装程序, 然后关闭。
 * 文件经FileProvider(yueliao.weiling.fileprovider)给出
 */
public class InstallApkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File apk = new File(getIntent().getStringExtra("m_strFileApk"));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider". It must match a provider
        // declared in the manifest, or getUriForFile throws IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        // The read grant is what lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        finish();
    }
}
