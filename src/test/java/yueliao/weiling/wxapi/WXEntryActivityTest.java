package yueliao.weiling.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdario.more.view.ShareUsActivity;
import com.obdario.start.ScreenTest;
import com.obdario.view.activity.LoginActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Store;
import stubserver.StubServer;

/** A WeChat share earns its prize when WeChat answers it was sent, not when it was only handed over. */
public class WXEntryActivityTest extends ScreenTest {

	@After
	public void weChatSendsAgain() {
		WXAPIFactory.shareErrCode = 0;
	}

	@Test
	public void aShareCancelledInWeChatPaysNothingASentOnePaysItsPrize() throws Exception {
		final List<String> reports = new CopyOnWriteArrayList<String>();
		final StubServer.Area user = server.areaOf("user.app.example");
		server.area(req -> {
			if (req.path.equals("/share_done.php"))
				reports.add(req.param("type"));
			user.handle(req);
		}, "user.app.example");
		Store.User me = account("0086", "13600001505", "secret", true);
		start(LoginActivity.class);
		host.type("login_phone", "13600001505");
		host.type("login_password", "secret");
		host.click("login_user_btn");
		start(ShareUsActivity.class);

		WXAPIFactory.shareErrCode = -2;
		host.tap("微信群");
		assertTrue(host.top() instanceof ShareUsActivity);
		WXAPIFactory.shareErrCode = 0;
		host.tap("微信朋友圈");
		for (int i = 0; i < 50 && !me.glod.equals("20"); i++)
			Thread.sleep(100);
		Thread.sleep(300);

		assertEquals("[weixin_moments]", reports.toString());
		assertEquals("20", me.glod);
	}
}
