/*
 * Robolectric tests of the comment list page, opened with the blog id, a comment count of "0" and
 * the author's id. The author's first comment is posted straight to the stub server, and the
 * signed-in user then comments through the page's input field and send button. headOf finds a
 * row's avatar by the row's text, which lets the tests compare avatars row by row. The tests check
 * how CommentsInfo equality behaves, that an avatar-less commenter shows no one else's picture,
 * and that a reply is stored without its "@name:" prefix and listed newest first.
 */
package com.obdario.dynamic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshListView;
import com.obdario.dynamic.entity.CommentsInfo;
import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import stubserver.Store;
import yueliao.weiling.R;

public class Dynamic_CommentsListTest extends ScreenTest {

	/**
	 * The page reads the blog id, the comment count and the author's id from these extras.
	 */
	private void open(String blogId, Store.User author) {
		host.start(new Intent(RuntimeEnvironment.getApplication(), Dynamic_CommentsList.class).putExtra("dy_id", blogId)
				.putExtra("dy_comments", "0").putExtra("dy_uid", author.userid));
	}

	/** The avatar of the comment row that shows this text. */
	private ImageView headOf(String text) {
		// Only rows currently laid out as list children are searched; if no row shows the text, an
		// AssertionError is thrown.
		ListView list = ((PullToRefreshListView) host.view("lv_comments_list")).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.texts(list.getChildAt(i)).contains(text))
				return (ImageView) list.getChildAt(i).findViewById(R.id.comments_head);
		throw new AssertionError(text + " is not listed");
	}

	@Test
	public void aLaterCommentOfTheSameUserIsNotTakenForHisFirst() {
		CommentsInfo first = new CommentsInfo();
		first.id = "1";
		first.userid = "7";
		CommentsInfo later = new CommentsInfo();
		later.id = "2";
		later.userid = "7";
		// indexOf uses equals, so finding the later comment at 1 rather than 0 shows that two
		// comments sharing a userid are not equal.
		assertEquals(1, Arrays.asList(first, later).indexOf(later));
	}

	@Test
	public void myCommentWithoutAnAvatarShowsNoOtherUsersAvatar() throws Exception {
		DynamicTestUser.signIn("小雨", "0");
		Store.User author = DynamicTestUser.other("阿杰");
		// A 120×120 red PNG is served from the stub store as the author's avatar, and the author's
		// avatar URL points to it.
		Bitmap avatar = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		avatar.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.store.files.put("/avatar/" + author.userid + ".png", png.toByteArray());
		author.avatar = "http://" + Store.FILE_HOST + "/avatar/" + author.userid + ".png";
		String blogId = DynamicTestUser.publish(author);
		DynamicTestUser.post(author, "http://blog.app.example/comment_publish.php", "blog_id", blogId, "content", "欢迎",
				"replyto_userid", "");
		open(blogId, author);
		// The author's row shows a RoundedDrawable once the image loader has displayed the avatar,
		// so its image is present before my comment is sent.
		await(() -> headOf("欢迎").getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

		host.type("et_input_text", "真好看");
		host.click("sendbutton");
		await(() -> AppHost.texts(host.top().getWindow().getDecorView()).contains("真好看"));
		// A null drawable means my row reused nothing from the author's row.
		assertNull(headOf("真好看").getDrawable());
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
		// Tapping a comment fills the field with the "@name:" prefix for a reply to that comment's
		// author.
		assertEquals("@阿杰:", ((EditText) host.view("et_input_text")).getText().toString());
		host.type("et_input_text", "@阿杰:谢谢");
		host.click("sendbutton");

		// Going back and reopening the page reloads the list from the server; the reply is shown
		// as "回复@阿杰:谢谢".
		host.back();
		open(blogId, author);
		await(() -> AppHost.texts(host.top().getWindow().getDecorView()).contains("回复@阿杰:谢谢"));
		JSONObject list = DynamicTestUser.post(author, "http://blog.app.example/comment_list.php", "blog_id", blogId,
				"offset", "0", "limit", "20");
		// There are three comments: the welcome, mine and the reply. The newest is first, holding
		// only "谢谢" and the author as replyto_userid; my plain comment follows with an empty
		// replyto_userid.
		assertEquals("3", list.getString("count"));
		JSONArray data = list.getJSONArray("data");
		assertEquals("谢谢", data.getJSONObject(0).getString("content"));
		assertEquals(author.userid, data.getJSONObject(0).getString("replyto_userid"));
		assertEquals("真好看", data.getJSONObject(1).getString("content"));
		assertTrue(data.getJSONObject(1).getString("replyto_userid").isEmpty());
	}
}
