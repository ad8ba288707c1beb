/*
 * Checks UserBiz's friend records for one user, with the userid me3 stored before UserBiz is built
 * and the same id given to FriendDao. Follow codes written by insertOrUpdateFriend and
 * insertOrUpdateFans are read back through getFansList and FriendDao's relation lookup. A profile
 * stored by changeObject then shows in the blacklist with its date, and can still be looked up by
 * itself.
 */
package com.obdario.user.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obdario.control.init.AppSetting;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.user.dao.FriendDao;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserBizTest {

    /**
     * Turns each user into "userid:isfollowed", e.g. "a:2", so a list compares as one string in
     * its order.
     */
    private static List<String> ids(List<UserBaseInfo> users) {
        List<String> ids = new ArrayList<String>();
        for (UserBaseInfo u : users) {
            ids.add(u.getUserid() + ":" + u.getIsfollowed());
        }
        return ids;
    }

    @Test
    public void followCodesSortFriendsIntoFocusAndFansAndTheBlacklistKeepsProfiles() {
        Application app = RuntimeEnvironment.getApplication();
        AppSetting.init(app);
        SharePreferenceHelp.getInstance(app).setStringValue("userid", "me3");
        UserBiz biz = new UserBiz();

        biz.insertOrUpdateFriend("a", "2", "2015-12-01 10:00:00"); // I follow a
        biz.insertOrUpdateFans("b", "0", "2015-12-02 10:00:00");   // b follows me
        biz.insertOrUpdateFans("c", "1", "2015-12-03 10:00:00");   // c and I follow each other
        // List "2" holds a with code 2 and c with code 1. List "3" holds b, whose fans code 0
        // reads back as 3, and c again, so a mutual code 1 is in both lists.
        assertEquals("[a:2, c:1]", ids(biz.getFansList("2")).toString());
        assertEquals("[b:3, c:1]", ids(biz.getFansList("3")).toString());
        assertEquals(1, FriendDao.getInstance("me3").selectUserRelationShip("c"));

        // I unfollow c: he still follows me
        biz.insertOrUpdateFriend("c", "3", "2015-12-04 10:00:00");
        // After code 3 for c, c leaves list "2" and its relation reads 3; an id never recorded, x,
        // gives 0.
        assertEquals("[a:2]", ids(biz.getFansList("2")).toString());
        assertEquals(3, FriendDao.getInstance("me3").selectUserRelationShip("c"));
        assertEquals(0, FriendDao.getInstance("me3").selectUserRelationShip("x"));

        UserBaseInfo d = new UserBaseInfo();
        d.setUserid("d");
        d.setNickname("Dee");
        // The profile is stored before the blacklist entry, which is how the entry can show the
        // nickname Dee.
        biz.changeObject(d);
        biz.addBlackUser("d", "2015-12-05 10:00:00");
        ArrayList<UserBaseInfo> black = biz.getBlcakList();
        assertEquals(1, black.size());
        assertEquals("Dee", black.get(0).getNickname());
        assertEquals("2015-12-05 10:00:00", black.get(0).getDateline());
        assertEquals("Dee", biz.selectUserInfo("d").getNickname());
        biz.removeBlackUser("d");
        // Removing d empties the blacklist.
        assertTrue(biz.getBlcakList().isEmpty());
    }
}
