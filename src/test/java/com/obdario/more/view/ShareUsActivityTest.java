/*
 * Wraps the server's user.app.example area so that each share_done.php request records its type
 * parameter in reports before being handled as before. Before each test, a user signs in, the
 * invite data is fetched and ShareUsActivity is opened; after each test, the WeChat error code is
 * reset. One test checks the labels and the copied invite link. The other shares to QQ, then to a
 * WeChat group with error code -2, then to moments with code 0, and expects exactly the qq and
 * weixin_moments reports.
 */
package com.obdario.more.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdario.more.util.ShareUtils;
import com.obdario.start.ScreenTest;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The share screen shows the share settings the server keeps for the signed-in user, and reports
 * a share to the server once the app shared to says it was sent (QQ, or WeChat's reply).
 */
public class ShareUsActivityTest extends ScreenTest {

	private Store.User me;
	/** the channels of the share-done reports the server had */
	private final List<String> reports = new CopyOnWriteArrayList<String>();

	@Before
	public void openTheShareScreen() {
		// The original area is fetched before it is replaced, so the wrapper can still hand each
		// request on to it.
		final StubServer.Area user = server.areaOf("user.app.example");
		server.area(req -> {
			if (req.path.equals("/share_done.php"))
				reports.add(req.param("type"));
			// Every request, share_done.php included, still reaches the original handler, so the
			// app gets the same replies as without the wrapper.
			user.handle(req);
		}, "user.app.example");
		me = signedIn(user("me"));
		// what IICallService fetches after sign-in
		ShareUtils.UpdateInvertMessage();
		start(ShareUsActivity.class);
	}

	@After
	public void weChatSendsAgain() {
		// WXAPIFactory.shareErrCode is static, so it is set back to 0 for the next test.
		WXAPIFactory.shareErrCode = 0;
	}

	@Test
	public void theChannelsAndTheInviteTextComeFromTheServerForTheUser() {
		assertEquals(View.VISIBLE, host.view("layout5").getVisibility());
		assertEquals("QQ好友", text("txt2"));
		assertEquals("+10金币", text("txt22"));
		assertEquals("首次分享奖励", text("tv_share1_title"));

		host.click("layout6");
		ClipboardManager clipboard = (ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text must end with the invite link for this user's id.
		assertTrue(clipboard.getText().toString().endsWith("invite.php?uid=" + me.userid));
	}

	@Test
	public void aShareIsReportedWhenQQSaysItIsDoneOrWeChatThatItWasSent() throws Exception {
		host.click("layout2");
		await(() -> reports.contains("qq"));

		// With -2, WeChat's reply is not a sent one: the share screen stays on top and no weixin
		// report is expected.
		WXAPIFactory.shareErrCode = -2;
		host.tap("微信群");
		assertTrue(host.top() instanceof ShareUsActivity);
		WXAPIFactory.shareErrCode = 0;
		host.tap("微信朋友圈");
		await(() -> reports.size() > 1);
		// The pause after the second report lets any late extra report arrive, so the exact list
		// check below would catch it.
		Thread.sleep(300);
		assertEquals(Arrays.asList("qq", "weixin_moments"), reports);
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}
}
