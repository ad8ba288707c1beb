/*
 * Calls FriendHelper.editNoteName directly, with no UI, against a StubServer that is started
 * before each test and stopped after it. signIn creates a user in the stub store and writes its
 * userid and token into SharePreferenceHelp, standing for a completed login. The result is an
 * EventArges whose sender is the success flag and whose event text is the message to show.
 */
package com.obdario.model.net.entry;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obdario.control.CallBack.EventArges;
import com.obdario.control.init.AppSetting;

import com.weihua.tools.SharePreferenceHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import stubserver.Store;
import stubserver.StubServer;
import yueliao.weiling.R;

/**
 * editNoteName against the stub backend: the alias is kept for the signed-in user, and the
 * server's errno decides the result its callers show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendHelperEditNoteNameTest {

    private StubServer server;
    private Store.User me;

    @Before
    public void signIn() throws Exception {
        AppSetting.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port for the stub server.
        server = StubServer.start(0);
        me = server.store.newUser(null);
        me.token = "token-of-" + me.userid;
        // what a login leaves in the preferences
        SharePreferenceHelp help = SharePreferenceHelp.getInstance(AppSetting.ThisApplication);
        help.setStringValue("userid", me.userid);
        help.setStringValue("token", me.token);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theAliasIsSavedForTheSignedInUserAndTheServersMessageComesBack() {
        EventArges result = FriendHelper.editNoteName(8000, "客服小秘书");

        assertEquals(true, result.getSender());
        assertEquals("备注修改成功", result.getEventAges());
        // The stub store records the alias in the signed-in user's remarks, keyed by the friend id
        // as the string "8000".
        assertEquals("客服小秘书", me.remarks.get("8000"));
    }

    @Test
    public void aNonZeroErrnoFailsWithTheServersReason() {
        // For friend id 42 the stub replies with a non-zero errno and the reason "用户不存在", which
        // comes back unchanged as the message.
        EventArges result = FriendHelper.editNoteName(42, "无人");

        assertEquals(false, result.getSender());
        assertEquals("用户不存在", result.getEventAges());
    }

    @Test
    public void anUnreachableServerFailsWithTheNetworkMessage() throws Exception {
        // Binding and then closing a socket yields a local port with nothing listening on it;
        // pointing http.proxyPort there makes the request fail to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));

        EventArges result = FriendHelper.editNoteName(8000, "客服小秘书");

        assertEquals(false, result.getSender());
        // The failure text comes from the app's http_network_response string resource, not from
        // the server.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.http_network_response), result.getEventAges());
    }
}
