/*
 * Checks that the about page shows the app's version name, then drives the update check through
 * the server's setting area. With the same version published, the check toasts that the app is
 * current. With a higher one, it opens VersionUpgradeActivity.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obdario.common.activity.VersionUpgradeActivity;
import com.obdario.control.tools.AppTool;
import com.obdario.start.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.SettingArea;

/** About: the version, and the check for a newer one. */
public class SetAboutActivityTest extends ScreenTest {

	@Test
	public void theCheckSaysLatestUntilANewerVersionIsPublished() {
		start(SetAboutActivity.class);
		assertEquals("版本:" + AppTool.getVersionName(), ((TextView) host.view("set_about_liaoba_text")).getText().toString());
		SettingArea settings = (SettingArea) server.areaOf("setting.service.example");
		settings.version = AppTool.getVersionName();
		host.click("set_about_updata_layout");
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		// 99.0 is newer than the app's version, and the description is given for the upgrade
		// screen to show.
		settings.version = "99.0";
		settings.updateDesc = "修复了若干问题";
		host.click("set_about_updata_layout");
		assertTrue(host.top() instanceof VersionUpgradeActivity);
	}
}
