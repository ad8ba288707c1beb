/*
 * Drives the message settings screens through the AppHost after a login on the stub server, then
 * checks both sides of each change. A toggled vibrate setting must reach the server's per-user
 * settings map and also land in the device preferences. Quiet hours for sound are set on
 * SetMuteActivity and must be read back when the screen is opened again, from the device database
 * row keyed by the logged-in userid.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdario.control.init.ApplicationBase;
import com.obdario.model.database.DB_UserSet;
import com.obdario.more.view.MoreSettingActivity;
import com.obdario.start.ScreenTest;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.Test;

import stubserver.Store;

/** Message settings go to the server and stay on the device; the quiet hours for sound stay on the device. */
public class SystemSettingsActivityTest extends ScreenTest {

	@Test
	public void aToggledSettingIsSentAndTheQuietHoursAreReadBack() {
		Store.User me = logIn(account("0086", "13600000005", "secret05", true));

		start(MoreSettingActivity.class);
		// The settings list reaches the message settings screen through this row.
		host.click("rl_new_im");
		assertTrue(host.top() instanceof SystemSettingsActivity);
		host.click("set_shake_layout");
		assertTrue(((CheckBox) host.view("set_shake_checkbox")).isChecked());
		// the request runs on a worker thread and reports nothing to the screen
		for (int i = 0; i < 20 && !"1".equals(me.settings.get("shake")); i++)
			host.settle();
		// The loop above gives up after 20 settle passes, so this assertion reports a request that
		// never reached the server.
		assertEquals("1", me.settings.get("shake"));
		assertTrue(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getBooleanValue("set2VibratorMode", false));

		host.click("use_sound_of_layout");
		assertTrue(host.top() instanceof SetMuteActivity);
		// Quiet is turned on, the screen is left and then reopened, so the checked box and the
		// visible time row prove the state was saved on leaving.
		host.click("receive_mute_sound_layout");
		host.click("view_mute_button_return");
		host.click("use_sound_of_layout");
		assertTrue(((CheckBox) host.view("receive_mute_sound_checkbox")).isChecked());
		assertEquals(View.VISIBLE, host.view("mute_sound_rel_text").getVisibility());
	}

	@Test
	public void quietHoursSetBeforeComeBackWhenQuietIsTurnedOnAgain() {
		logIn(account("0086", "13600000015", "secret15", true));
		start(SetMuteActivity.class);
		host.click("receive_mute_sound_layout");
		host.click("mute_sound_time_start_text");
		host.set("23:30");
		// Quiet is switched off again before leaving, so the 23:30 start must be kept even while
		// quiet is off.
		host.click("receive_mute_sound_layout");
		host.click("view_mute_button_return");

		start(SetMuteActivity.class);
		host.click("receive_mute_sound_layout");
		assertEquals("23:30", ((TextView) host.view("mute_sound_time_start_text")).getText().toString());
		// The database row is looked up by the userid that the login stored in the preferences.
		String userid = SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid");
		assertEquals("23:30", DB_UserSet.getUserInfoSet(userid).m_sound_of_start);
	}
}
