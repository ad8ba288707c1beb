/*
 * Screen tests of GiftShopActivity against the stub server. They check that the balance shown and
 * cached under "goldcoin" comes from the server. A sent gift must cost unit price times the
 * remembered count and be stored as a chat message. A gift above the balance must open the alert
 * screen and leave both balances unchanged.
 */
package com.obdario.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.common.activity.AlertDialogActivity;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.Store;

public class GiftShopActivityTest extends ScreenTest {

	private Store.User withCoins(String coins) {
		Store.User me = user("me");
		me.glod = coins;
		return signedIn(me);
	}

	private void openShopFor(Store.User friend) {
		host.start(new Intent(RuntimeEnvironment.getApplication(), GiftShopActivity.class).putExtra("userId", friend.userid));
	}

	@Test
	public void theServersGiftsAreShownByTabWithTheServersBalance() {
		// The balance is lowered after sign-in, so showing 35 proves the shop asks the server
		// rather than reusing the login's 200.
		withCoins("200").glod = "35"; // spent on another phone since
		openShopFor(server.store.newUser(null));
		assertEquals("35", ((TextView) host.view("account_tv")).getText().toString());
		assertEquals("35", ApplicationBase.settings.getString("goldcoin", ""));

		List<String> texts = AppHost.texts(host.top().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("热门", "豪华", "玫瑰", "棒棒糖", "香吻")));
		host.page("pager", 1);
		texts = AppHost.texts(host.top().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("钻戒", "跑车")));
	}

	@Test
	public void aSentGiftTakesPriceTimesCountAndIsStoredAsAChatMessage() {
		Store.User me = withCoins("200");
		Store.User friend = server.store.newUser(null);
		// The remembered count of 3 is what the detail screen starts with.
		AppData.setIntegerData("last_sended_gift_number", 3);
		openShopFor(friend);

		host.tap("棒棒糖");
		assertTrue(host.top() instanceof GiftDetailActivity);
		// With count 3, the 60 shown and the 60 taken from 200 (leaving 140) imply a unit price of
		// 20.
		assertTrue(((TextView) host.view("gift_score")).getText().toString().contains("60"));
		host.click("gift_btn");

		assertEquals("140", me.glod);
		assertEquals("140", ApplicationBase.settings.getString("goldcoin", ""));
		assertEquals("140", ((TextView) host.view("account_tv")).getText().toString());
		ChatMessage sent = ChatMessageDao.getInstance(me.userid).getMessageArray(friend.userid, friend.userid, 0, 10).getLast();
		assertEquals(6, sent.getCommType());
		// The count of the sent gift is expected in the message's file length.
		assertEquals(3, sent.getFileLength());
		assertTrue(sent.getBody().contains("棒棒糖"));
	}

	@Test
	public void aGiftBeyondTheBalanceIsRefusedWithTheRechargeAlert() {
		Store.User me = withCoins("15");
		openShopFor(server.store.newUser(null));

		host.tap("棒棒糖");
		host.click("gift_btn");

		assertTrue(host.top() instanceof AlertDialogActivity);
		// The stub server's balance and the local cache both still read 15, so the refused gift
		// took nothing.
		assertEquals("15", me.glod);
		assertEquals("15", ApplicationBase.settings.getString("goldcoin", ""));
	}
}
