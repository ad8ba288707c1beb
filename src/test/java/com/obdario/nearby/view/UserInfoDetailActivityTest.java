/*
 * Opens UserInfoDetailActivity through host for another user's id, usually signed in as a fresh
 * account. One test checks the profile fields and that following toggles her follower count on the
 * server. Another checks her uploaded photos and that tapping one opens her album. A third sends a
 * guard gift through HttpInterfaceUri, then checks the guard line, gift, medal, guard dialog and
 * guard list. The last blocks the user, expecting the profile to close and him to appear in
 * UserBiz's blacklist.
 */
package com.obdario.nearby.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.common.activity.GuardDialogActivity;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.entry.UserAlbumHelper;
import com.obdario.nearby.entity.MyGift;
import com.obdario.start.ScreenTest;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserGuardInfo;
import com.obdario.view.activity.GuardListActivity;
import com.obdario.nearby.entity.UserBaseInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

/** Another user's profile, as the lists open it: his data from the server and what can be done there. */
public class UserInfoDetailActivityTest extends ScreenTest {

	/**
	 * Logs in as a new account with the given number, so profiles are seen by someone other than
	 * their owner.
	 */
	private Store.User signIn(String mobile) {
		return logIn(account("0086", mobile, "secret", true));
	}

	private void open(Store.User user) {
		host.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class).putExtra("userid", user.userid));
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	@Test
	public void theProfileComesFromTheServerAndFollowingIsKeptThere() throws Exception {
		signIn("13600000101");
		Store.User her = account("0086", "13600000102", "secret", true);
		her.nickname = "小红";
		// The expected age is worked out from the same birthday at run time. Period counts whole
		// years, so the day before a birthday gives one year fewer.
		her.birthday = "2000-1-1";
		her.signtext = "听风的歌";
		open(her);
		assertEquals("小红", text("tv_nickname"));
		assertEquals(String.valueOf(java.time.Period.between(java.time.LocalDate.of(2000, 1, 1), java.time.LocalDate.now())
				.getYears()) + "岁", text("tv_age"));
		assertEquals("听风的歌", text("tv_signtext"));
		// The first click follows her, making her follower count "1" and the button text 取消关注. The
		// second click unfollows, taking the count back to "0".
		host.click("btn_follow");
		assertEquals("1", her.followers);
		assertEquals("取消关注", text("btn_follow"));
		host.click("btn_follow");
		assertEquals("0", her.followers);
	}

	@Test
	public void theUsersPhotosAreShownAndOneOpensHisAlbum() throws Exception {
		// Signing in as her first makes both uploads go into her album. A different account then
		// opens her profile.
		Store.User her = signedIn(user("小红"));
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			FileOutputStream out = new FileOutputStream(photo);
			out.write(name.getBytes("UTF-8"));
			out.close();
			assertEquals(true, UserAlbumHelper.uploadUserAlbum(photo.getPath(), "", false).getSender());
		}
		signIn("13600000104");
		open(her);
		assertEquals(2, ((GridView) host.view("gv_photos")).getCount());
		// Tapping grid item 1 opens UserPhotoActivity, which lists both photos again.
		host.item("gv_photos", 1);
		assertTrue(host.top() instanceof UserPhotoActivity);
		assertEquals(2, ((GridView) host.view("gv_user_photo")).getCount());
	}

	@Test
	public void aGuardGiftMakesTheGiverHerGuardShownOnHerProfileWithTheGiftAndMedal() throws Exception {
		Store.User me = signIn("13600000105");
		Store.User her = account("0086", "13600000106", "secret", true);
		// 100 coins cover the gift. The existing level note explains why no level-up screen
		// appears.
		me.glod = "100";
		me.level = "2"; // the gift's 100 experience points bring no new level, so no level-up screen
		// The gift is sent by the HTTP helper directly, not through the gift shop, and must return
		// 200 before the profile is opened.
		assertEquals(200, HttpInterfaceUri.sendGift(her.userid, "6", "1", "").ServerStatusCode);
		open(her);
		assertEquals("守护天使 " + me.nickname, text("tv_guard"));
		MyGift gift = (MyGift) ((GridView) host.view("gv_gifts")).getItemAtPosition(0);
		// The first gift cell's name and count are joined the way the profile shows them.
		assertEquals("守护 x1", gift.getName() + " x" + gift.getNum());
		assertEquals("勋章 1/3", text("tv_medal"));

		host.click("btn_guard");
		assertTrue(host.top() instanceof GuardDialogActivity);
		// The dialog's intent carries a UserGuardInfo whose user id is mine, the current guard.
		assertEquals(me.userid, ((UserGuardInfo) host.top().getIntent().getSerializableExtra("guardInfo")).getUserid());
		assertEquals("提升亲密度", text("txt_gurad_btn_one"));
		// layout_btn2 leaves the dialog, so tv_guard on the profile beneath it can be clicked.
		host.click("layout_btn2");
		host.click("tv_guard");
		assertTrue(host.top() instanceof GuardListActivity);
		assertEquals(1, ((ListView) host.view("plv_guard_user_list")).getCount());
	}

	@Test
	public void blockingTheUserPutsHimInTheBlacklistAndClosesHisProfile() throws Exception {
		signIn("13600000107");
		Store.User him = account("0086", "13600000108", "secret", true);
		open(him);
		host.click("btn_black");
		// Confirming the block closes the profile, so it is no longer on top.
		host.tap("确认");
		assertFalse(host.top() instanceof UserInfoDetailActivity);
		boolean listed = false;
		// The blacklist is read through UserBiz, and any entry with his id sets listed.
		for (UserBaseInfo black : new UserBiz().getBlcakList()) {
			listed |= black.getUserid().equals(him.userid);
		}
		assertTrue(listed);
	}
}
