/*
 * Makes a visit by posting to the user detail endpoint with the other user's credentials. Logged
 * in as a member (vip_level 1), the me tab shows one new visitor, and the record lists her and
 * opens her profile. Opening her profile counts as my own visit, which then shows in the list read
 * after paging to 1.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.model.entity.VisitorEntity;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.start.ScreenTest;

import org.junit.Test;

import stubserver.Store;

/** The visitor record: who looked at my profile and whose profiles I looked at. */
public class VisitorRecordActivityTest extends ScreenTest {

	@Test
	public void visitorsAreCountedListedAndOpenedByAMember() throws Exception {
		Store.User me = account("0086", "13600000006", "secret06", true);
		me.vip_level = "1";
		Store.User her = user("小红");
		// she opens my profile on her phone
		post(her, "http://friend.app.example/user_detail.php", "userid", me.userid);

		logIn(me);
		host.tap("我");
		assertEquals("+1", ((TextView) host.view("visitor_record_new")).getText().toString());

		host.click("rl_visitor_record");
		assertTrue(host.top() instanceof VisitorRecordActivity);
		assertEquals(0, ((ListView) ((ViewPager) host.view("pager")).getChildAt(1)).getCount());
		host.tap("小红");
		assertTrue(host.top() instanceof UserInfoDetailActivity);
		host.back();
		// Two backs leave the profile and then the record, returning to the me tab for the second
		// round.
		host.back();

		// opening her profile was a visit of mine
		host.click("rl_visitor_record");
		host.page("pager", 1);
		ListView mine = (ListView) ((ViewPager) host.view("pager")).getChildAt(1);
		assertEquals(View.VISIBLE, mine.getVisibility());
		assertEquals(her.userid, ((VisitorEntity) mine.getItemAtPosition(0)).getUserid());
	}
}
