/*
 * Checks UserLoginBiz against a stub server started in the test and stopped in finally, so a
 * failed assertion still stops it. A wrong password gives errno 305. The right one gives errno 0
 * and leaves the same object in ApplicationBase.userLoginInfo. It also stores the userid, token
 * and phone through SharePreferenceHelp. selectUserLoginInfo then returns the stored area code,
 * phone and token, and updateUserPwd changes the stored password.
 */
package com.obdario.user.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.obdario.control.init.AppSetting;
import com.obdario.control.init.ApplicationBase;
import com.obdario.user.model.UserLoginInfo;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserLoginBizTest {

    @Test
    public void aLoginIsKeptForTheSipLoginAndSelectedForTheNextLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppSetting is set up on the test's plain Application before any login.
        AppSetting.init(app);
        StubServer server = StubServer.start(0);
        try {
            Store.User user = server.store.newUser(null);
            user.password = "secret1";
            server.store.phones.put("0086 13800000001", user);
            UserLoginBiz biz = new UserLoginBiz();

            assertEquals(305, biz.loginForWeb("0086", "13800000001", "wrong", false).errno);
            UserLoginInfo info = biz.loginForWeb("0086", "13800000001", "secret1", false);
            assertEquals(0, info.errno);
            // The login keeps the very object it returns, not a copy.
            assertSame(info, ApplicationBase.userLoginInfo);
            SharePreferenceHelp help = SharePreferenceHelp.getInstance(app);
            assertEquals(user.userid, help.getStringValue("userid"));
            assertEquals(user.token, help.getStringValue("token"));
            assertEquals("13800000001", help.getStringValue("PhoneNum"));

            // what IICallService logs in again with
            UserLoginInfo stored = biz.selectUserLoginInfo();
            assertEquals("0086", stored.getUserCountry());
            assertEquals("13800000001", stored.getLoginUserName());
            assertEquals(user.token, stored.getToken());
            biz.updateUserPwd("secret2");
            // The stored password is read back after updateUserPwd with a new select call.
            assertEquals("secret2", biz.selectUserLoginInfo().getUserPassword());
        } finally {
            server.stop();
        }
    }
}
