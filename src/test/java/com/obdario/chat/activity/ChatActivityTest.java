/*
 * Screen tests of ChatActivity. Messages are seeded through ChatMessageDao before the screen
 * opens, and the tests act through the host's view-id helpers. They cover listing the stored
 * history and sending typed text, which must reach both the message store and the
 * recent-conversation entry. They also cover picking, cropping and uploading a photo whose body
 * becomes the server file id, and pulling the list down to load older messages.
 */
package com.obdario.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.control.crop.CropPhoto;
import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import yueliao.weiling.R;

import stubserver.Store;

public class ChatActivityTest extends ScreenTest {

	private Activity openChatWith(String friendId) {
		return host.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userid", friendId));
	}

	@Test
	public void theHistoryIsShownAndATypedMessageIsSentStoredAndListed() {
		Store.User me = signedIn(user("me"));
		ChatMessageDao.getInstance(me.userid).add(ChatTestUser.received("8000", me.userid, "8000-1", "欢迎来到这里"));
		openChatWith("8000");
		// The history comes only from the DAO, since the message was stored before the screen
		// opened.
		assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).contains("欢迎来到这里"));

		host.type("et_input_text", "你好呀");
		host.click("btn_send");

		List<String> texts = AppHost.texts(host.top().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("你好呀"));
		// The test expects the just-sent message as the last entry of the array read back for this
		// friend.
		ChatMessage sent = ChatMessageDao.getInstance(me.userid).getMessageArray("8000", "8000", 0, 10).getLast();
		assertEquals("你好呀", sent.getBody());
		assertEquals("send", sent.getMsgSendType());
		assertEquals("你好呀", RecentMessageDao.getInstance(me.userid).findRecentMessageByUserid("8000").getMessage());
	}

	@Test
	public void aPickedPhotoIsCroppedUploadedSentAsItsFileIdAndOpensInThePager() throws Exception {
		signedIn(user("me"));
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		// A 400×300 solid-colour JPEG in the cache folder stands in for the gallery pick, whose
		// result is answered below with the file's URI.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		openChatWith("8000");

		host.click("btn_under_add2");
		host.click("btn_under_photo");
		host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(host.top() instanceof CropPhoto);
		host.click("crop_confirm");

		assertTrue(host.top() instanceof ChatActivity);
		ListView list = (ListView) host.view("lv_message_list");
		ChatMessage sent = (ChatMessage) list.getAdapter().getItem(list.getCount() - 1);
		// The body stays empty until the upload finishes; the test polls up to 100 times at 100
		// ms, about ten seconds, before asserting.
		for (int i = 0; i < 100 && sent.getBody().isEmpty(); i++) {
			host.waitFor(Duration.ofMillis(100));
		}
		assertEquals(1, sent.getCommType());
		byte[] local = Files.readAllBytes(new File(sent.getLocalFileName()).toPath());
		assertEquals(local.length, sent.getFileLength());
		// The bytes the server stored under /chat/ plus the body must equal the local file, so the
		// body is the uploaded file's id.
		assertArrayEquals(local, server.store.files.get("/chat/" + sent.getBody()));

		// Tapping the bubble in the last visible row opens the image pager.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_item_bubble).performClick();
		host.settle();
		assertTrue(host.top() instanceof ChatImagePagerActivity);
	}

	@Test
	public void pullingDownAtTheTopListsTheOlderHistory() {
		Store.User me = signedIn(user("me"));
		// Eleven messages are stored, so the first screen cannot list all of them.
		for (int i = 1; i <= 11; i++) {
			ChatMessageDao.getInstance(me.userid).add(ChatTestUser.received("8000", me.userid, "8000-" + i, "消息" + i));
		}
		openChatWith("8000");
		ListView list = (ListView) host.view("lv_message_list");
		list.setSelection(0);
		host.settle();
		int shown = list.getCount();

		host.drag("lv_message_list", 300, Duration.ZERO);
		host.waitFor(Duration.ofMillis(600));
		// Exactly one more row after the pull, with 消息1 as the first item after the headers, means
		// the first screen left out only the oldest message.
		assertEquals(shown + 1, list.getCount());
		assertEquals("消息1", ((ChatMessage) list.getItemAtPosition(list.getHeaderViewsCount())).getBody());
	}
}
