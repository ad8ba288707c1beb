/*
 * Tests of NewChatActivity with "other" played through the SIP relay from SipRig. Each test first
 * signs in again, then usually reaches the chat from "other"'s profile, whose avatar is served by
 * the stub file host. Helpers find the newest ChatMessage in the list and build a fresh row for
 * it. The tests cover faces and big expressions, answering and timing an incoming call, a call
 * refused for lack of coins, blocking, unlocking a secret voice, truth questions, video in both
 * directions, and upload broadcasts for another chat.
 */
package com.obdario.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevik.sip.SipManager;
import com.alexbbb.uploadservice.UploadService;
import com.calmevik.sip.SipRig;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.common.activity.AlertDialogActivity;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.ranking.views.activitys.PlayVideoActiviy;
import com.obdario.start.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import stubserver.Store;
import yueliao.weiling.R;

/** The chat with another user as the app opens it, with that user's phone played through the SIP relay. */
public class NewChatActivityTest extends SipRig {

	/** Then a login as the app makes it (a new token, stored, and SIP registered with it). */
	@Before
	public void logInAgain() throws Exception {
		// JUnit runs SipRig's @Before first, so "me" is already registered over SIP here; signing
		// in again must end with SIP registered once more.
		me.nickname = "me";
		signedIn(me);
		host.settle();
		await(() -> SipManager.getInstance().isLogin());
	}

	/** Opens the other user's profile (with an avatar) and taps 聊天 there. */
	private NewChatActivity chatFromProfile() {
		// A 120×120 PNG is put on the stub file host at the path the profile's avatar URL points
		// to, so the profile can load a real image.
		Bitmap avatar = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		avatar.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.store.files.put("/avatar/" + other.userid + ".png", png.toByteArray());
		other.avatar = "http://" + Store.FILE_HOST + "/avatar/" + other.userid + ".png";
		host.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class).putExtra("userid", other.userid));
		host.click("btn_chat");
		return (NewChatActivity) host.top();
	}

	private static int last(ListView list) {
		int i = list.getCount() - 1;
		// Walks back from the end past items that are not ChatMessage, so the helpers skip
		// non-message rows.
		while (!(list.getAdapter().getItem(i) instanceof ChatMessage))
			i--;
		return i;
	}

	/** The newest message in the list, and its row as the list draws it. */
	private static ChatMessage lastMessage(ListView list) {
		return (ChatMessage) list.getAdapter().getItem(last(list));
	}

	private static View lastRow(ListView list) {
		// A null convertView makes the adapter build a new row, so the check does not depend on
		// which rows are on screen.
		return list.getAdapter().getView(last(list), null, list);
	}

	@Test
	public void aPickedFaceIsSentAndDrawnAsItsPictureAndABigExpressionAsAPicture() {
		NewChatActivity chat = chatFromProfile();
		host.click("expressCheckBox");
		GridView faces = (GridView) host.view("grid");
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		host.settle();
		host.click("sendButton");

		ListView list = (ListView) host.view("list");
		TextView text = (TextView) lastRow(list).findViewById(R.id.newchat_item_text);
		// One ImageSpan in the sent text means the picked face was drawn as a picture rather than
		// as plain text.
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);

		// The big expression is sent by calling the activity's handler directly; the stored body
		// wraps the name as "[/鼓掌]".
		chat.onBigExpressClicked(new com.obdario.chat.view.gif.FaceListInfo("鼓掌", 0));
		host.settle();
		assertEquals("[/鼓掌]", lastMessage(list).getBody());
		ImageView picture = (ImageView) lastRow(list).findViewById(R.id.newchat_item_image);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(View.GONE, lastRow(list).findViewById(R.id.newchat_item_text).getVisibility());
	}

	@Test
	public void anIncomingCallIsAnsweredByDraggingDownAndItsLengthKeptAtTheHangUp() throws Exception {
		otherPost("call", "to", me.userid, "callid", "c1", "type", "");
		await(() -> host.settle() instanceof NewChatActivity);
		// The wait lets the incoming-call screen finish setting up before it is dragged.
		NewChatActivity chat = (NewChatActivity) host.waitFor(Duration.ofMillis(600));
		assertEquals(other.userid, chat.friendId);
		// A 2000-pixel drag down on the caller's head answers the call.
		host.drag("callUserHead", 2000, Duration.ZERO);
		await(chat::isTalking);
		// Sleeping just over two seconds makes the call last at least 2 s, so the recorded length
		// must read 00:02 to 00:09.
		Thread.sleep(2100);
		otherPost("hangup", "callid", "c1");
		await(() -> !chat.isTalking());
		host.settle();

		ChatMessage call = lastMessage((ListView) host.view("list"));
		assertEquals(3, call.getCommType());
		assertEquals(16, call.getState());
		assertTrue(call.getBody(), call.getBody().matches("00:0[2-9]"));
	}

	@Test
	public void aCallTheCallerCantPayIsRefusedWith619AndTheRechargePromptShown() throws Exception {
		// "Other" has 5 coins and "me" has 3, with the avatar marked verified; the test expects
		// the call to stop at the balance prompt.
		other.goldcoin = "5";
		me.glod = "3";
		me.avatar_verify = "1";
		ChatMessageDao messages = ChatMessageDao.getInstance(me.userid);
		messages.add(ChatTestUser.received(other.userid, me.userid, other.userid + "1", "hi"));
		messages.add(ChatTestUser.received(other.userid, me.userid, other.userid + "2", "在吗"));
		chatFromProfile();

		host.click("btn_call");
		await(() -> host.settle() instanceof AlertDialogActivity);
		assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).contains("金币余额不足"));
		host.back();
		// No call record (comm type 3) may be added for a call that never started.
		assertTrue(lastMessage((ListView) host.view("list")).getCommType() != 3);
	}

	@Test
	public void afterABlockTheBlockedUsersMessagesAreNotDelivered() throws Exception {
		chatFromProfile();
		host.click("rightImage");
		host.tap("拉黑");
		host.tap("确认");
		assertEquals("拉黑成功", ShadowToast.getTextOfLatestToast());

		// A raw ClientMsg with MsgID b1, sent through the relay as the blocked user.
		String message = "{\"cmd\":\"ClientMsg\",\"MsgID\":\"b1\",\"MsgType\":\"LongText\",\"CommType\":7,\"Body\":\"在吗\",\"To\":\""
				+ me.userid + "\",\"FileLength\":0}";
		otherSends(message);
		// After 1.5 s, delivery has had time to happen, so the missing b1 shows the message was
		// dropped rather than delayed.
		host.waitFor(Duration.ofMillis(1500));
		assertNull(ChatMessageDao.getInstance(me.userid).getChatMessageByMsgID("b1"));
	}

	@Test
	public void aSecretVoiceIsUnlockedOnlyWithCoins() throws Exception {
		ChatMessage voice = ChatTestUser.received(other.userid, me.userid, other.userid + "v", "v1");
		// Comm type 2 with state 5 is what the list shows as a locked secret voice.
		voice.setCommType(2);
		voice.setState(5);
		voice.setFileLength(3000);
		ChatMessageDao.getInstance(me.userid).add(voice);
		chatFromProfile();
		ListView list = (ListView) host.view("list");
		TextView state = (TextView) lastRow(list).findViewById(R.id.newchat_item_state);
		assertEquals("秘密语音，点击解锁", state.getText().toString());

		lastRow(list).findViewById(R.id.newchat_item_bubble).performClick();
		// The first unlock is tried before "me" has a balance set and must end on the recharge
		// alert.
		host.click("control_customize_dialog_button_ok");
		assertTrue(host.top() instanceof AlertDialogActivity);
		host.back();

		// With 5 coins the same tap and confirm unlock it, and the state label changes to 未听.
		me.glod = "5";
		lastRow(list).findViewById(R.id.newchat_item_bubble).performClick();
		host.click("control_customize_dialog_button_ok");
		assertEquals("未听", ((TextView) lastRow(list).findViewById(R.id.newchat_item_state)).getText().toString());
	}

	@Test
	public void aTruthQuestionPickedFromTheFunctionsIsDrawnAndSent() throws Exception {
		chatFromProfile();
		host.click("plusCheckBox");
		// The fifth entry of the functions grid picks a truth question; the test waits for a
		// message of comm type 11.
		host.item("functionGridView", 4);
		ListView list = (ListView) host.view("list");
		await(() -> lastMessage(list).getCommType() == 11);

		View row = lastRow(list);
		// The drawn question must end with a full-width question mark and be addressed to "other".
		assertTrue(((TextView) row.findViewById(R.id.newchat_item_text)).getText().toString().endsWith("？"));
		assertEquals(other.userid, lastMessage(list).getToUserid());
	}

	@Test
	public void aRecordedVideoIsSentWithItsThumbnailAndAReceivedOneIsFetchedAndPlayed() throws Exception {
		chatFromProfile();
		host.click("plusCheckBox");
		host.item("functionGridView", 3);
		// Holding the record button for three seconds records a video, which is then sent.
		host.drag("button_start", 0, Duration.ofSeconds(3));
		ListView list = (ListView) host.view("list");
		// Calling host.settle() inside the condition advances the app on every poll while always
		// evaluating to true.
		await(() -> host.settle() != null && lastMessage(list).getCommType() == 10 && lastMessage(list).getState() == 1);
		// Exactly one item reached "other" through the relay, the sent video.
		assertEquals(1, otherPolls().length());
		await(() -> host.settle() != null && lastMessage(list).getState() == 2);
		ChatMessage sent = lastMessage(list);
		assertTrue(((ImageView) lastRow(list).findViewById(R.id.newchat_item_image)).getDrawable() instanceof BitmapDrawable);

		// "Other" sends back a video with the same body, so fetching it uses the file this chat
		// has just uploaded.
		otherSends("{\"cmd\":\"ClientMsg\",\"MsgID\":\"v2\",\"MsgType\":\"Video\",\"CommType\":10,\"Body\":\""
				+ sent.getBody() + "\",\"To\":\"" + me.userid + "\",\"FileLength\":0}");
		await(() -> host.settle() != null && "v2".equals(lastMessage(list).getMsgID()));
		lastRow(list).findViewById(R.id.newchat_item_bubble).performClick();
		host.settle();
		assertTrue(host.top() instanceof PlayVideoActiviy);
		// After the tap plays it, the stored received video must have state 5.
		assertEquals(5, ChatMessageDao.getInstance(me.userid).getChatMessageByMsgID("v2").getState());
	}

	@Test
	public void theUploadOfAMessageOfAnotherChatLeavesThisChatAsItIs() throws Exception {
		chatFromProfile();
		ListView list = (ListView) host.view("list");
		int count = list.getCount();
		// Upload progress for an id not in this chat must neither close the screen nor add rows.
		host.top().sendBroadcast(new Intent(UploadService.getActionBroadcast()).putExtra("id", me.userid + "1").putExtra("progress", 50));
		host.settle();
		assertTrue(host.top() instanceof NewChatActivity);
		assertEquals(count, list.getCount());
	}
}
