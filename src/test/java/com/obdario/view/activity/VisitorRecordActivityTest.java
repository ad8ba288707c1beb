package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.model.entity.VisitorEntity;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.start.ScreenTest;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.Store;
import yueliao.weiling.R;

/** The visitor record: who looked at my profile and whose profiles I looked at. */
public class VisitorRecordActivityTest extends ScreenTest {

	@Test
	public void visitorsAreCountedListedAndOpenedByAMember() throws Exception {
		Store.User me = account("0086", "13600000006", "secret06", true);
		me.vip_level = "1";
		Store.User her = account("0086", "13600000007", "secret07", true);
		her.nickname = "小红";
		her.token = server.store.hex(32);
		// she opens my profile on her phone
		HttpURLConnection visit = (HttpURLConnection) new URL("http://friend.app.example/user_detail.php?userid=" + me.userid).openConnection();
		visit.setRequestProperty("X-API-USERID", her.userid);
		visit.setRequestProperty("X-API-TOKEN", her.token);
		assertEquals(200, visit.getResponseCode());

		start(LoginActivity.class);
		host.type("login_phone", "13600000006");
		host.type("login_password", "secret06");
		host.click("login_user_btn");
		host.tap("我");
		Activity page = ((MainTabActivity) host.top()).getCurrentActivity();
		assertEquals("+1", ((TextView) page.findViewById(R.id.visitor_record_new)).getText().toString());

		page.findViewById(R.id.rl_visitor_record).performClick();
		host.settle();
		assertTrue(host.top() instanceof VisitorRecordActivity);
		assertEquals(0, ((ListView) ((ViewPager) host.view("pager")).getChildAt(1)).getCount());
		host.tap("小红");
		assertTrue(host.top() instanceof UserInfoDetailActivity);
		host.back();
		host.back();

		// opening her profile was a visit of mine
		page.findViewById(R.id.rl_visitor_record).performClick();
		host.settle();
		host.page("pager", 1);
		ListView mine = (ListView) ((ViewPager) host.view("pager")).getChildAt(1);
		assertEquals(View.VISIBLE, mine.getVisibility());
		assertEquals(her.userid, ((VisitorEntity) mine.getItemAtPosition(0)).getUserid());
	}
}
