package com.obdario.dynamic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

public class Dynamic_CommentsListTest extends ScreenTest {

	private void open(String blogId, Store.User author) {
		host.start(new Intent(RuntimeEnvironment.getApplication(), Dynamic_CommentsList.class).putExtra("dy_id", blogId)
				.putExtra("dy_comments", "0").putExtra("dy_uid", author.userid));
	}

	@Test
	public void aCommentAndAReplyAreStoredAndListedNewestFirst() throws Exception {
		DynamicTestUser.signIn("小雨", "0");
		Store.User author = DynamicTestUser.other("阿杰");
		String blogId = DynamicTestUser.publish(author);
		DynamicTestUser.post(author, "http://blog.app.example/comment_publish.php", "blog_id", blogId, "content", "欢迎",
				"replyto_userid", "");
		open(blogId, author);
		await(() -> AppHost.texts(host.top().getWindow().getDecorView()).contains("欢迎"));

		host.type("et_input_text", "真好看");
		host.click("sendbutton");
		await(() -> AppHost.texts(host.top().getWindow().getDecorView()).contains("真好看"));

		// a tap on a comment answers its author: the "@name:" prefix is not sent
		host.tap("欢迎");
		assertEquals("@阿杰:", ((EditText) host.view("et_input_text")).getText().toString());
		host.type("et_input_text", "@阿杰:谢谢");
		host.click("sendbutton");

		host.back();
		open(blogId, author);
		await(() -> AppHost.texts(host.top().getWindow().getDecorView()).contains("回复@阿杰:谢谢"));
		JSONObject list = DynamicTestUser.post(author, "http://blog.app.example/comment_list.php", "blog_id", blogId,
				"offset", "0", "limit", "20");
		assertEquals("3", list.getString("count"));
		JSONArray data = list.getJSONArray("data");
		assertEquals("谢谢", data.getJSONObject(0).getString("content"));
		assertEquals(author.userid, data.getJSONObject(0).getString("replyto_userid"));
		assertEquals("真好看", data.getJSONObject(1).getString("content"));
		assertTrue(data.getJSONObject(1).getString("replyto_userid").isEmpty());
	}
}
