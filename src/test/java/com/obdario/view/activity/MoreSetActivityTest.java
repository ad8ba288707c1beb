package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obdario.more.view.MyInfoActivity;
import com.obdario.start.ScreenTest;

import org.junit.Test;

import stubserver.Store;
import yueliao.weiling.R;

/** The "me" tab: the own profile as the server has it, and the way to complete it. */
public class MoreSetActivityTest extends ScreenTest {

	@Test
	public void theMeTabShowsTheProfileFromTheServer() {
		Store.User me = logIn(account("0086", "13600000001", "secret01", true));
		me.nickname = "阿明";

		host.tap("我");
		// the tab page is a window of its own inside the main screen
		Activity page = ((MainTabActivity) host.top()).getCurrentActivity();
		assertTrue(page instanceof MoreSetActivity);
		assertEquals("阿明", ((TextView) page.findViewById(R.id.more_set_name)).getText().toString());
		assertEquals("约聊号:" + me.username, ((TextView) page.findViewById(R.id.tv_obdario_num)).getText().toString());
		// no city and no signature yet
		View complete = page.findViewById(R.id.more_not_finish_info);
		assertEquals(View.VISIBLE, complete.getVisibility());
		complete.performClick();
		host.settle();
		assertTrue(host.top() instanceof UserBaseInfoActivity);
		assertEquals("阿明", ((TextView) host.view("et_nickname")).getText().toString());
	}

	@Test
	public void myPageStillOpensWhenTheProfileRequestFails() {
		Store.User me = logIn(account("0086", "13600000002", "secret02", true));
		me.token = "expired";

		host.tap("我");
		((MainTabActivity) host.top()).getCurrentActivity().findViewById(R.id.more_set_icon_rel).performClick();
		assertTrue(host.settle() instanceof MyInfoActivity);
	}
}
