package com.obdario.more.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdario.control.init.ApplicationBase;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.start.ScreenTest;
import com.obdario.view.activity.LoginActivity;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import yueliao.weiling.R;

/** A VIP's privacy switch reaches the server, and others then see it in effect. */
public class VipRightsSettingsActivityTest extends ScreenTest {

	@Test
	public void aVipHidingHisPositionShowsNoDistanceToOthers() throws Exception {
		Store.User me = account("0086", "13600001506", "secret", true);
		me.vip_level = "1";
		me.lat = "39.9";
		me.lng = "116.4";
		Store.User her = account("0086", "13600001507", "secret", true);
		her.token = server.store.hex(32);
		start(LoginActivity.class);
		host.type("login_phone", "13600001506");
		host.type("login_password", "secret");
		host.click("login_user_btn");

		start(VipRightsSettingsActivity.class);
		// the first switch: 隐藏位置
		((CheckBox) host.view("checkBox")).setChecked(true);
		host.back();
		for (int i = 0; i < 50 && !"1".equals(me.settings.get("hidden_position")); i++)
			Thread.sleep(100);
		assertEquals("1", me.settings.get("hidden_position"));

		// her phone opens my profile
		SharePreferenceHelp help = SharePreferenceHelp.getInstance(ApplicationBase.ctx);
		help.setStringValue("userid", her.userid);
		help.setStringValue("token", her.token);
		host.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class).putExtra("userid", me.userid));
		assertEquals("n13600001506", ((TextView) host.view("tv_nickname")).getText().toString());
		assertEquals("", ((TextView) host.view("tv_distance")).getText().toString());
	}
}
