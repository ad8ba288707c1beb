/*
 * Robolectric tests of the dynamic feed, driven through the host screen. pendingPost writes a post
 * the way the composer leaves it: one TaskBlogDao row plus two TaskDao rows for a picture and a
 * voice clip, all keyed by one task id. publishInBackground adds the composer's broadcasts and
 * waits until the upload turns the pending first row of DynamicActivity's static newBlogList into
 * a published one under a server-issued id. The tests then check the two title tabs' lists, a
 * second user on the same phone, the picture picker when the camera folder is gone, and deleting
 * one's own post.
 */
package com.obdario.dynamic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.obdario.common.util.FileManager;
import com.obdario.control.init.ApplicationBase;
import com.obdario.dynamic.dao.TaskBlogDao;
import com.obdario.dynamic.dao.TaskDao;
import com.obdario.dynamic.entity.BlogEntity;
import com.obdario.dynamic.entity.TaskEntity;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.service.IICallService;
import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.Store;

public class DynamicActivityTest extends ScreenTest {

	/**
	 * The blog argument is the task id, and it is stored as both the task type and the blog start
	 * time, which links each row to its TaskBlogDao entry.
	 */
	private static TaskEntity task(String blog, String path, int sound, int first, String soundTime) {
		TaskEntity t = new TaskEntity();
		t.setTaskType(blog);
		t.setTaskUploadPath(path);
		t.setIsSoundTask(sound);
		t.setIsFirstBlog(first);
		t.setSoundTime(soundTime);
		t.setBlogStartTime(blog);
		return t;
	}

	/** What the composer leaves for the upload service (a picture and a 3 s voice clip); gives the task id. */
	private static String pendingPost(Store.User me) throws Exception {
		// The task id is the current time in milliseconds, written as a string.
		String taskId = String.valueOf(System.currentTimeMillis());
		File picture = new File(FileManager.TEMP_PATH, "blog.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// The picture is a 40×30 PNG written to the app's temp folder.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File clip = new File(FileManager.TEMP_PATH, "blog.amr");
		// The clip starts with the AMR file header "#!AMR\n", followed by three more bytes.
		Files.write(clip.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		TaskBlogDao.getInstance(me.userid).insertTask(taskId);
		// Picture row: not a sound task, first blog 1, empty sound time. Clip row: sound task with
		// sound time "3", the value the first test later reads back from the server.
		TaskDao.getInstance(me.userid).insertTask(task(taskId, picture.getPath(), 0, 1, ""));
		TaskDao.getInstance(me.userid).insertTask(task(taskId, clip.getPath(), 1, 0, "3"));
		return taskId;
	}

	/** A pending post, then the composer's broadcasts; gives the id the server gave the post. */
	private static String publishInBackground(Store.User me) throws Exception {
		String taskId = pendingPost(me);
		// The blog broadcast goes first, then the service notice with event_tag 9 naming the same
		// task id.
		BoardCastManager.sendBlogBoardCast(taskId);
		ApplicationBase.ctx.sendBroadcast(new Intent("yueliao.weiling.IICallService.nofince").putExtra("event_tag", 9)
				.putExtra("blogTaskId", taskId));
		// An isUploadSuccess of 0 on the first row is the state the tests treat as published.
		await(() -> !DynamicActivity.newBlogList.isEmpty() && DynamicActivity.newBlogList.get(0).getIsUploadSuccess() == 0);
		// After upload the first row carries the server's id instead of the task id, and no
		// pending blog task is left.
		assertNotEquals(taskId, DynamicActivity.newBlogList.get(0).getId());
		assertTrue(TaskBlogDao.getInstance(me.userid).getAllTaskByType().isEmpty());
		return DynamicActivity.newBlogList.get(0).getId();
	}

	/**
	 * rowsOf counts the rows in newBlogList with the given id, which lets a test see that a post
	 * is listed exactly once.
	 */
	private int rowsOf(String blogId) {
		int n = 0;
		for (BlogEntity b : DynamicActivity.newBlogList) {
			n += b.getId().equals(blogId) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aPostPublishedInTheBackgroundTurnsItsPendingRowPublishedAndIsListedByTheServer() throws Exception {
		Store.User me = DynamicTestUser.signIn("小雨", "0");
		start(DynamicActivity.class);
		// Opening the feed starts IICallService, and the host records it in startedServices.
		assertTrue(host.startedServices().contains(IICallService.class.getName()));

		String published = publishInBackground(me);
		// Once the post is published, the in-progress label "发布中" is no longer among the visible
		// texts.
		assertFalse(AppHost.texts(host.settle().getWindow().getDecorView()).contains("发布中"));

		// The first title tab loads the server list into blogList; its first entry must be the
		// published post with the user's id, sound time "3", a sound URL on the stub file host,
		// and one picture whose thumb is the large URL plus ".thumb.jpg".
		host.click("img_blog_title_one");
		await(() -> !DynamicActivity.blogList.isEmpty());
		BlogEntity listed = DynamicActivity.blogList.get(0);
		assertEquals(published, listed.getId());
		assertEquals(me.userid, listed.getUserid());
		assertEquals("3", listed.getSoundtime());
		assertTrue(listed.getSound().startsWith("http://" + Store.FILE_HOST + "/"));
		assertEquals(1, listed.getPictures().size());
		assertEquals(listed.getPictures().get(0).getLarge() + ".thumb.jpg", listed.getPictures().get(0).getThumb());
		assertTrue(AppHost.texts(host.settle().getWindow().getDecorView()).contains("小雨"));
	}

	@Test
	public void aPostPendingAtTheStartIsPublishedWhileTheHotTabShows() throws Exception {
		Store.User me = DynamicTestUser.signIn("小雨", "0");
		String taskId = pendingPost(me);
		start(DynamicActivity.class);
		// A post already pending when the feed opens is shown as the first row, still under its
		// task id.
		assertEquals(taskId, DynamicActivity.newBlogList.get(0).getId());

		// Only the service notice is sent here; the post was queued before the activity started.
		ApplicationBase.ctx.sendBroadcast(new Intent("yueliao.weiling.IICallService.nofince").putExtra("event_tag", 9)
				.putExtra("blogTaskId", taskId));
		await(() -> DynamicActivity.newBlogList.get(0).getIsUploadSuccess() == 0);
		assertTrue(TaskBlogDao.getInstance(me.userid).getAllTaskByType().isEmpty());
	}

	@Test
	public void theNewTabListsAJustPublishedPostOnce() throws Exception {
		Store.User me = DynamicTestUser.signIn("小雨", "0");
		start(DynamicActivity.class);
		String mine = publishInBackground(me);
		// The other user's post is published after mine, so the second tab has to list both.
		String others = DynamicTestUser.publish(DynamicTestUser.other("阿杰"));

		// The test waits for the other user's post to arrive, then checks that each post appears
		// exactly once.
		host.click("img_blog_title_two");
		await(() -> rowsOf(others) > 0);
		assertEquals(1, rowsOf(mine));
		assertEquals(1, rowsOf(others));
	}

	@Test
	public void aSecondUserOnThePhonePublishesToo() throws Exception {
		Store.User first = DynamicTestUser.signIn("小雨", "0");
		start(DynamicActivity.class);
		publishInBackground(first);

		// Signing in a second account on the same phone must still publish, and the server's
		// blog_detail must report the second user as the author.
		Store.User second = DynamicTestUser.signIn("小云", "0");
		String published = publishInBackground(second);
		assertEquals(second.userid, DynamicTestUser.post(second, "http://blog.app.example/blog_detail.php", "blog_id", published)
				.getString("userid"));
	}

	@Test
	public void aListAskedForTheOtherTabStaysOutOfTheTabShowing() throws Exception {
		DynamicTestUser.signIn("小雨", "0");
		String others = DynamicTestUser.publish(DynamicTestUser.other("阿杰"));
		// Both list requests are made back to back, and the host settles only afterwards; the
		// other user's post must appear exactly once in blogList.
		DynamicActivity page = (DynamicActivity) start(DynamicActivity.class);
		page.getNewBlog();
		page.getHotBlog();
		host.settle();
		int rows = 0;
		for (BlogEntity b : DynamicActivity.blogList) {
			rows += b.getId().equals(others) ? 1 : 0;
		}
		assertEquals(1, rows);
	}

	@Test
	public void thePickerGetsThroughAPictureWhoseFolderIsGone() {
		DynamicTestUser.signIn("小雨", "0");
		host.picture();
		// host.picture() has just saved a photo in DCIM/Camera; deleting its files and then the
		// folder leaves the picker with nothing, so it shows the no-pictures toast.
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		for (File picture : camera.listFiles()) {
			picture.delete();
		}
		camera.delete();
		start(Dynamic_Multipic_Activity.class);
		assertEquals("一张图片都没有~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletingOwnPostRemovesItFromTheFeedAndTheServer() throws Exception {
		Store.User me = DynamicTestUser.signIn("小雨", "0");
		Store.User other = DynamicTestUser.other("阿杰");
		DynamicTestUser.publish(other);
		String mine = DynamicTestUser.publish(me);
		start(DynamicActivity.class);
		// The test waits for both published posts before counting the rows.
		await(() -> DynamicActivity.blogList.size() >= 2);
		int before = DynamicActivity.blogList.size();

		// The delete link is clicked and then confirmed in the dialog; the list must lose one row,
		// and that row must be mine.
		host.click("tv_delete");
		host.tap("确定");

		await(() -> DynamicActivity.blogList.size() == before - 1);
		for (BlogEntity b : DynamicActivity.blogList) {
			assertNotEquals(mine, b.getId());
		}
		// After the delete, blog_detail for the removed post answers with errno 310.
		assertEquals(310, DynamicTestUser.post(me, "http://blog.app.example/blog_detail.php", "blog_id", mine).getInt("errno"));
	}
}
