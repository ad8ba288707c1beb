/*
 * Shows the upgrade prompt from the static Upgrade fields, clicks update, and waits for the
 * install screen to start with the downloaded file. The stub server holds an uploaded APK whose
 * URL becomes Upgrade.downurl. Storage and the base paths of MediaManager and FileManager are set
 * up first so the download has a place to land. The test ends by comparing the saved bytes with
 * the upload.
 */
package com.obdario.common.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.obdario.common.util.FileManager;
import com.obdario.control.init.AppSetting;
import com.obdario.control.tools.MediaManager;
import com.obdario.more.entity.Upgrade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.Req;
import stubserver.StubServer;
import yueliao.weiling.R;

/**
 * The update prompt shows the new version's notes; "update" downloads the APK and hands it on to
 * the install screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionUpgradeActivityTest {

    /**
     * A new server starts before each test and is stopped after it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        AppSetting.init(RuntimeEnvironment.getApplication());
        // a phone with its SD card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs after storage is reported mounted, so the path setup sees an SD card.
        MediaManager.InitBasePath();
        FileManager.getInstance().InitBasePath(RuntimeEnvironment.getApplication());
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        Req.Upload apk = new Req.Upload();
        apk.fileName = "yueliao.apk";
        apk.data = "new version".getBytes("UTF-8");
        // The activity reads these static fields, so they must be set before it is built.
        Upgrade.title = "发现新版本 2.0";
        Upgrade.update_desc = "修复了一些问题";
        Upgrade.downurl = server.store.saveFile("apk", apk);

        VersionUpgradeActivity activity = Robolectric.buildActivity(VersionUpgradeActivity.class).setup().get();
        assertEquals("发现新版本 2.0", ((TextView) activity.findViewById(R.id.txt_version_upgrade)).getText().toString());
        assertEquals("修复了一些问题", ((TextView) activity.findViewById(R.id.tv_upgrade_content)).getText().toString());

        activity.findViewById(R.id.ll_upgrade).performClick();
        // The prompt closes at once, and the download carries on after it finishes.
        assertTrue(activity.isFinishing());
        Intent install = null;
        // Polls up to 100 times, 50 ms apart (about five seconds in all), running queued
        // main-looper work each time, because the download completes on its own schedule.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(InstallApkActivity.class.getName(), install.getComponent().getClassName());
        // m_strFileApk names the saved file, whose bytes must equal the uploaded "new version"
        // bytes.
        assertArrayEquals(apk.data, Files.readAllBytes(new File(install.getStringExtra("m_strFileApk")).toPath()));
    }
}
