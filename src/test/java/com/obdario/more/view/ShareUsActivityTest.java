package com.obdario.more.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obdario.control.init.AppSetting;
import com.obdario.more.util.ShareUtils;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Store;
import stubserver.StubServer;
import yueliao.weiling.R;

/**
 * The share screen shows the share settings the server keeps for the signed-in user, and a share
 * that QQ reports done gives the channel's prize once.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUsActivityTest {

    private StubServer server;
    private Store.User me;
    /** share-done reports the server has answered */
    private final AtomicInteger reports = new AtomicInteger();

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        final StubServer.Area user = server.areaOf("user.app.example");
        server.area(req -> {
            user.handle(req);
            if (req.path.equals("/share_done.php")) {
                reports.incrementAndGet();
            }
        }, "user.app.example");
        me = server.store.newUser(null);
        me.token = "token-of-" + me.userid;
        SharePreferenceHelp help = SharePreferenceHelp.getInstance(AppSetting.ThisApplication);
        help.setStringValue("userid", me.userid);
        help.setStringValue("token", me.token);
        // what IICallService fetches after sign-in
        ShareUtils.UpdateInvertMessage();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theChannelsAndTheInviteTextComeFromTheServerForTheUser() {
        ShareUsActivity activity = Robolectric.buildActivity(ShareUsActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout5).getVisibility());
        assertEquals("QQ好友", text(activity, R.id.txt2));
        assertEquals("+10金币", text(activity, R.id.txt22));
        assertEquals("首次分享奖励", text(activity, R.id.tv_share1_title));

        activity.findViewById(R.id.layout6).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().endsWith("invite.php?uid=" + me.userid));
    }

    @Test
    public void aQQShareReportedDoneGivesItsCoinsOnlyOnce() throws Exception {
        ShareUsActivity activity = Robolectric.buildActivity(ShareUsActivity.class).setup().get();

        activity.findViewById(R.id.layout2).performClick();
        waitForReports(1);
        assertEquals("10", me.glod);

        activity.findViewById(R.id.layout2).performClick();
        waitForReports(2);
        assertEquals("10", me.glod);
    }

    private void waitForReports(int n) throws InterruptedException {
        for (int i = 0; i < 200 && reports.get() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(n, reports.get());
    }

    private static String text(ShareUsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
