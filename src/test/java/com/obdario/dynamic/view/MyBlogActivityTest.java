/*
 * Opens MyBlogActivity for another user's posts, writes a comment through the inline edit bar
 * under his post, and checks both the screen and the server. Clicking layout_blog_comment shows
 * layout_dynamic_edit, and tv_dynamic sends the text. Once the comment appears, the bar is hidden
 * again, and blog_detail reports one comment with that content.
 */
package com.obdario.dynamic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

public class MyBlogActivityTest extends ScreenTest {

	@Test
	public void aCommentWrittenUnderAPostInAUsersListIsPostedAndShownUnderIt() throws Exception {
		DynamicTestUser.signIn("小雨", "0");
		Store.User author = DynamicTestUser.other("阿杰");
		String blogId = DynamicTestUser.publish(author);
		host.start(new Intent(RuntimeEnvironment.getApplication(), MyBlogActivity.class).putExtra("userid", author.userid)
				.putExtra("userName", author.nickname));
		await(() -> AppHost.texts(host.top().getWindow().getDecorView()).contains("阿杰"));

		host.click("layout_blog_comment");
		assertEquals(View.VISIBLE, host.view("layout_dynamic_edit").getVisibility());
		host.type("edit_dynamic", "拍得不错");
		host.click("tv_dynamic");

		// The row shows a comment as the commenter's nickname, a colon and a space, then the text.
		await(() -> AppHost.texts(host.top().getWindow().getDecorView()).contains("小雨: 拍得不错"));
		assertEquals(View.GONE, host.view("layout_dynamic_edit").getVisibility());
		JSONObject detail = DynamicTestUser.post(author, "http://blog.app.example/blog_detail.php", "blog_id", blogId);
		assertEquals("1", detail.getString("comments"));
		assertTrue(detail.getJSONArray("comment_list").getJSONObject(0).getString("content").equals("拍得不错"));
	}
}
