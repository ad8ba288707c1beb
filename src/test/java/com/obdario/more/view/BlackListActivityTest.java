/*
 * Signs in through ScreenTest and blocks another user directly on the stub server. It then opens
 * the blacklist from MoreSettingActivity and drives it through host. The first test deletes the
 * only entry and reopens the screen to see that it stays gone. The second unblocks the only entry
 * and expects the empty list to hide and the placeholder to show.
 */
package com.obdario.more.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.obdario.start.ScreenTest;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.Store;

/** The blacklist as the server keeps it; a deleted entry stays deleted. */
public class BlackListActivityTest extends ScreenTest {

	@Test
	public void theServerListShowsAtOnceAndADeletedUserDoesNotComeBack() throws Exception {
		Store.User me = account("0086", "13600000010", "secret10", true);
		Store.User him = account("0086", "13600000011", "secret11", true);
		him.nickname = "阿强";
		logIn(me);
		// blocked earlier, from another phone
		HttpURLConnection block = (HttpURLConnection) new URL("http://friend.app.example/black_add.php").openConnection();
		block.setRequestProperty("X-API-USERID", me.userid);
		block.setRequestProperty("X-API-TOKEN", me.token);
		block.setDoOutput(true);
		try (OutputStream out = block.getOutputStream()) {
			out.write(("userid=" + him.userid).getBytes("UTF-8"));
		}
		// A 200 confirms the stub accepted the block before any screen is opened.
		assertEquals(200, block.getResponseCode());

		start(MoreSettingActivity.class);
		host.click("rl_block_layout");
		assertTrue(host.top() instanceof BlackListActivity);
		ListView list = (ListView) host.view("block_persons");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getCount());

		// The long-click listener is called directly for position 0, with no row view. The settle
		// afterwards lets the dialog it opens appear before a button in it is tapped.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		host.settle();
		host.tap("删除");
		// The row disappears at once after 删除, without the screen being reopened.
		assertEquals(0, list.getCount());
		host.back();
		host.click("rl_block_layout");
		// the server list comes back empty and leaves the stored one on screen
		assertEquals(0, ((ListView) host.view("block_persons")).getCount());
	}

	@Test
	public void unblockingTheLastUserShowsThePlaceholder() throws Exception {
		Store.User me = logIn(account("0086", "13600000012", "secret12", true));
		Store.User him = account("0086", "13600000013", "secret13", true);
		// The ScreenTest post helper sends the same block request as the raw connection in the
		// first test.
		post(me, "http://friend.app.example/black_add.php", "userid", him.userid);

		start(MoreSettingActivity.class);
		host.click("rl_block_layout");
		ListView list = (ListView) host.view("block_persons");
		assertEquals(1, list.getCount());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		host.settle();
		host.tap("取消拉黑");
		// With the last entry gone, the list becomes GONE and block_not_person becomes VISIBLE.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, host.view("block_not_person").getVisibility());
	}
}
