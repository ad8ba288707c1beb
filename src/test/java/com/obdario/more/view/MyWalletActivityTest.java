/*
 * Drives the wallet screens, starting from the 我 tab. Claiming the 上传头像 newbie task credits 10
 * coins on the server, and after reopening the row shows done with its button disabled, so the
 * coins come only once. A gift sent from 100 coins appears in the coin records as -20. A daily
 * sign-in made with 95 experience opens UserUpgradeActivity with level "2".
 */
package com.obdario.more.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.chat.activity.GiftShopActivity;
import com.obdario.common.activity.UserUpgradeActivity;
import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;
import com.obdario.view.activity.SetHelpActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.Store;
import yueliao.weiling.R;

/** The wallet: free coins from the tasks, the coin records, and the level the coins bring. */
public class MyWalletActivityTest extends ScreenTest {

	/**
	 * Every account shares one password; each test passes its own number.
	 */
	private Store.User signIn(String mobile) {
		return logIn(account("0086", mobile, "secret", true));
	}

	/** Me › 我的钱包 › 免费赚金币 */
	private void openTasks() {
		host.tap("我");
		host.click("rl_my_wallet");
		host.click("rl_wallet_earn");
		assertTrue(host.top() instanceof FreeEarnCoinActivity);
	}

	/**
	 * Searches only the list's child views, the rows that are laid out, by their tv_name text. A
	 * task that has no child view yet fails with an AssertionError.
	 */
	private View row(String list, String task) {
		ListView rows = (ListView) host.view(list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(task))
				return rows.getChildAt(i);
		}
		throw new AssertionError("no task " + task);
	}

	@Test
	public void aDoneNewbieTaskGivesItsCoinsOnceAndIsShownDone() {
		Store.User me = signIn("13600001501");
		openTasks();
		host.click("rl_newbie");
		row("lv_newbie_task", "上传头像").findViewById(R.id.btn_goldcoin).performClick();
		// Settle lets the claim's reply be applied before the balance and the row are checked.
		host.settle();

		assertEquals("10", me.glod);
		assertEquals(View.VISIBLE, row("lv_newbie_task", "上传头像").findViewById(R.id.iv_finish_get).getVisibility());
		host.back();
		// Going back to the wallet shows the new balance, so the wallet screen reflects the claim.
		assertEquals("10", ((TextView) host.view("tv_wallet_goldcoin")).getText().toString());

		host.click("rl_wallet_earn");
		host.click("rl_newbie");
		View row = row("lv_newbie_task", "上传头像");
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_finish_get).getVisibility());
		assertFalse(row.findViewById(R.id.btn_goldcoin).isEnabled());
		// A second click on the claimed row still leaves the server balance at 10.
		row.findViewById(R.id.btn_goldcoin).performClick();
		host.settle();
		assertEquals("10", me.glod);
	}

	@Test
	public void theCoinRecordsListAGiftSent() {
		Store.User me = signIn("13600001502");
		// Starting at 100 coins, the 20-coin 棒棒糖 leaves 80: 100 - 20 = 80.
		me.glod = "100";
		Store.User friend = account("0086", "13600001503", "secret", true);
		friend.nickname = "小美";
		host.start(new Intent(RuntimeEnvironment.getApplication(), GiftShopActivity.class).putExtra("userId", friend.userid));
		host.tap("棒棒糖");
		host.click("gift_btn");
		assertEquals("80", me.glod);

		host.start(new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class));
		host.click("rl_wallet_goldlist");
		assertTrue(host.top() instanceof SetHelpActivity);
		// Gathers every text shown in the records page's window, so the checks below need no view
		// ids.
		List<String> texts = AppHost.texts(host.top().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("金币明细") && texts.contains("金币余额: 80"));
		// Only the end of the record line is matched; the text before the space is not checked.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(" 送礼物给小美: 棒棒糖x1 -20")));
	}

	@Test
	public void aTaskThatBringsANewLevelOpensTheLevelUpScreen() throws Exception {
		Store.User me = signIn("13600001504");
		// With 95 experience, the sign-in task's points are expected to lift the level to 2, which
		// the last assertion checks.
		me.experience = "95";
		openTasks();
		row("lv_daily_task", "每日签到").findViewById(R.id.btn_goldcoin).performClick();

		// Polls up to 60 times, 100 ms apart (about 6 s), and stops as soon as settle leaves
		// UserUpgradeActivity on top.
		for (int i = 0; i < 60 && !(host.settle() instanceof UserUpgradeActivity); i++) {
			Thread.sleep(100);
		}
		assertTrue(host.screenName(), host.top() instanceof UserUpgradeActivity);
		assertEquals("2", host.top().getIntent().getStringExtra("level"));
	}
}
