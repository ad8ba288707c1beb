/*
 * Signs in a woman with 200 coins and opens another user's post from the moments list. She sends
 * the gift "玫瑰" from the details screen, which leaves her 190 coins. After backing out to the
 * details screen, the test checks that she is listed as a guest with heat 10 and the gift's name,
 * and that the post's hot value is 10 and its gift count 1.
 */
package com.obdario.dynamic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;

import org.junit.Test;

import stubserver.Store;

public class Dynamic_Details_ActivityTest extends ScreenTest {

	@Test
	public void aGiftOnAPostMakesItsGiverAGuestAndRaisesItsHotValue() throws Exception {
		Store.User me = DynamicTestUser.signIn("小雨", "200");
		Store.User author = DynamicTestUser.other("阿杰");
		DynamicTestUser.publish(author);
		start(DynamicActivity.class);
		await(() -> AppHost.texts(host.top().getWindow().getDecorView()).contains("阿杰"));
		host.tap("阿杰");
		assertTrue(host.top() instanceof Dynamic_Details_Activity);

		host.click("layout_blog_send_gift");
		host.tap("玫瑰");
		host.click("gift_btn");
		assertEquals("190", me.glod);
		// The gift flow can leave other screens on top, so back is pressed until the details
		// screen is the top activity again.
		while (!(host.top() instanceof Dynamic_Details_Activity)) {
			host.back();
		}

		await(() -> AppHost.texts(host.top().getWindow().getDecorView()).contains("小雨"));
		assertEquals("热度 10", ((TextView) host.view("comments_heat")).getText().toString());
		assertEquals("赠送:玫瑰", ((TextView) host.view("comments_giftname")).getText().toString());
		assertEquals("10", ((TextView) host.view("tv_dynamic_hot")).getText().toString());
		assertEquals("1", ((TextView) host.view("tv_blog_gift")).getText().toString());
	}
}
