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
import com.calmevik.sip.SipRig;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.common.activity.AlertDialogActivity;
import com.obdario.control.init.ApplicationBase;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.ranking.views.activitys.PlayVideoActiviy;
import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.biz.UserLoginBiz;
import com.obdario.user.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import stubserver.SipRelay;
import stubserver.Store;
import yueliao.weiling.R;

/** The chat with another user as the app opens it, with that user's phone played through the SIP relay. */
public class NewChatActivityTest extends ScreenTest {
	private SipRig rig;

	@Before
	public void signIn() throws Exception {
		SipRig.server = server;
		SipRig.relay = (SipRelay) server.areaOf("sip.app.example");
		rig = new SipRig();
		// then a login as the app makes it (a new token, stored, and SIP registered with it)
		Store.User me = rig.me;
		me.areacode = "0086";
		me.mobile = "139" + me.userid;
		me.password = "secret";
		server.store.phones.put(me.areacode + " " + me.mobile, me);
		new UserLoginBiz().loginForWeb(me.areacode, me.mobile, me.password, false);
		UserInfo info = new UserInfo();
		info.setUserid(me.userid);
		info.setNickname("me");
		new UserBiz().insertUserInfo(info);
		ApplicationBase.userInfo = info;
		host.settle();
		SipRig.until(() -> SipManager.getInstance().isLogin());
	}

	@After
	public void signOut() {
		rig.close();
	}

	/** Opens the other user's profile (with an avatar) and taps 聊天 there. */
	private NewChatActivity chatFromProfile() {
		Bitmap avatar = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		avatar.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.store.files.put("/avatar/" + rig.other.userid + ".png", png.toByteArray());
		rig.other.avatar = "http://" + Store.FILE_HOST + "/avatar/" + rig.other.userid + ".png";
		host.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class).putExtra("userid", rig.other.userid));
		host.click("btn_chat");
		return (NewChatActivity) host.top();
	}

	private static int last(ListView list) {
		int i = list.getCount() - 1;
		while (!(list.getAdapter().getItem(i) instanceof ChatMessage))
			i--;
		return i;
	}

	/** The newest message in the list, and its row as the list draws it. */
	private static ChatMessage lastMessage(ListView list) {
		return (ChatMessage) list.getAdapter().getItem(last(list));
	}

	private static View lastRow(ListView list) {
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
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);

		chat.onBigExpressClicked(new com.obdario.chat.view.gif.FaceListInfo("鼓掌", 0));
		host.settle();
		assertEquals("[/鼓掌]", lastMessage(list).getBody());
		ImageView picture = (ImageView) lastRow(list).findViewById(R.id.newchat_item_image);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(View.GONE, lastRow(list).findViewById(R.id.newchat_item_text).getVisibility());
	}

	@Test
	public void anIncomingCallIsAnsweredByDraggingDownAndItsLengthKeptAtTheHangUp() throws Exception {
		rig.otherPost("call", "to", rig.me.userid, "callid", "c1", "type", "");
		SipRig.until(() -> host.settle() instanceof NewChatActivity);
		NewChatActivity chat = (NewChatActivity) host.waitFor(Duration.ofMillis(600));
		assertEquals(rig.other.userid, chat.friendId);
		host.drag("callUserHead", 2000, Duration.ZERO);
		SipRig.until(chat::isTalking);
		Thread.sleep(2100);
		rig.otherPost("hangup", "callid", "c1");
		SipRig.until(() -> !chat.isTalking());
		host.settle();

		ChatMessage call = lastMessage((ListView) host.view("list"));
		assertEquals(3, call.getCommType());
		assertEquals(16, call.getState());
		assertTrue(call.getBody(), call.getBody().matches("00:0[2-9]"));
	}

	@Test
	public void aCallTheCallerCantPayIsRefusedWith619AndTheRechargePromptShown() throws Exception {
		rig.other.goldcoin = "5";
		rig.me.glod = "3";
		rig.me.avatar_verify = "1";
		ChatMessageDao messages = ChatMessageDao.getInstance(rig.me.userid);
		messages.add(ChatTestUser.received(rig.other.userid, rig.me.userid, rig.other.userid + "1", "hi"));
		messages.add(ChatTestUser.received(rig.other.userid, rig.me.userid, rig.other.userid + "2", "在吗"));
		chatFromProfile();

		host.click("btn_call");
		SipRig.until(() -> host.settle() instanceof AlertDialogActivity);
		assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).contains("金币余额不足"));
		host.back();
		assertTrue(lastMessage((ListView) host.view("list")).getCommType() != 3);
	}

	@Test
	public void afterABlockTheBlockedUsersMessagesAreNotDelivered() throws Exception {
		chatFromProfile();
		host.click("rightImage");
		host.tap("拉黑");
		host.tap("确认");
		assertEquals("拉黑成功", ShadowToast.getTextOfLatestToast());

		String message = "{\"cmd\":\"ClientMsg\",\"MsgID\":\"b1\",\"MsgType\":\"LongText\",\"CommType\":7,\"Body\":\"在吗\",\"To\":\""
				+ rig.me.userid + "\",\"FileLength\":0}";
		rig.otherSends(message);
		host.waitFor(Duration.ofMillis(1500));
		assertNull(ChatMessageDao.getInstance(rig.me.userid).getChatMessageByMsgID("b1"));
	}

	@Test
	public void aSecretVoiceIsUnlockedOnlyWithCoins() throws Exception {
		ChatMessage voice = ChatTestUser.received(rig.other.userid, rig.me.userid, rig.other.userid + "v", "v1");
		voice.setCommType(2);
		voice.setState(5);
		voice.setFileLength(3000);
		ChatMessageDao.getInstance(rig.me.userid).add(voice);
		chatFromProfile();
		ListView list = (ListView) host.view("list");
		TextView state = (TextView) lastRow(list).findViewById(R.id.newchat_item_state);
		assertEquals("秘密语音，点击解锁", state.getText().toString());

		lastRow(list).findViewById(R.id.newchat_item_bubble).performClick();
		host.click("control_customize_dialog_button_ok");
		assertTrue(host.top() instanceof AlertDialogActivity);
		host.back();

		rig.me.glod = "5";
		lastRow(list).findViewById(R.id.newchat_item_bubble).performClick();
		host.click("control_customize_dialog_button_ok");
		assertEquals("未听", ((TextView) lastRow(list).findViewById(R.id.newchat_item_state)).getText().toString());
	}

	@Test
	public void aTruthQuestionPickedFromTheFunctionsIsDrawnAndSent() throws Exception {
		chatFromProfile();
		host.click("plusCheckBox");
		host.item("functionGridView", 4);
		ListView list = (ListView) host.view("list");
		SipRig.until(() -> lastMessage(list).getCommType() == 11);

		View row = lastRow(list);
		assertTrue(((TextView) row.findViewById(R.id.newchat_item_text)).getText().toString().endsWith("？"));
		assertEquals(rig.other.userid, lastMessage(list).getToUserid());
	}

	@Test
	public void aRecordedVideoIsSentWithItsThumbnailAndAReceivedOneIsFetchedAndPlayed() throws Exception {
		chatFromProfile();
		host.click("plusCheckBox");
		host.item("functionGridView", 3);
		host.drag("button_start", 0, Duration.ofSeconds(3));
		ListView list = (ListView) host.view("list");
		SipRig.until(() -> host.settle() != null && lastMessage(list).getCommType() == 10 && lastMessage(list).getState() == 1);
		assertEquals(1, rig.otherPolls().length());
		SipRig.until(() -> host.settle() != null && lastMessage(list).getState() == 2);
		ChatMessage sent = lastMessage(list);
		assertTrue(((ImageView) lastRow(list).findViewById(R.id.newchat_item_image)).getDrawable() instanceof BitmapDrawable);

		rig.otherSends("{\"cmd\":\"ClientMsg\",\"MsgID\":\"v2\",\"MsgType\":\"Video\",\"CommType\":10,\"Body\":\""
				+ sent.getBody() + "\",\"To\":\"" + rig.me.userid + "\",\"FileLength\":0}");
		SipRig.until(() -> host.settle() != null && "v2".equals(lastMessage(list).getMsgID()));
		lastRow(list).findViewById(R.id.newchat_item_bubble).performClick();
		host.settle();
		assertTrue(host.top() instanceof PlayVideoActiviy);
		assertEquals(5, ChatMessageDao.getInstance(rig.me.userid).getChatMessageByMsgID("v2").getState());
	}
}
