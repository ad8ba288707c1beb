package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obdario.control.init.ApplicationBase;
import com.obdario.nearby.view.NearbyFilterActivity;
import com.obdario.start.AppHost;
import com.obdario.start.ScreenTest;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.biz.UserLoginBiz;
import com.obdario.user.model.UserInfo;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import stubserver.Store;

/** The first tab: the ranking types as pages, rankings counted by the server, the nearby filter. */
public class RankingActivityTest extends ScreenTest {

	private static final long DAY = 24L * 3600 * 1000;

	private Store.User user(String nickname, String gender) {
		Store.User u = server.store.newUser(null);
		u.nickname = nickname;
		u.gender = gender;
		return u;
	}

	/** Signs in as the app does (session and profile stored), as a man. */
	private void signIn() {
		Store.User me = account("0086", "1380000" + (server.store.users.size() + 1000), "secret", true);
		new UserLoginBiz().loginForWeb(me.areacode, me.mobile, me.password, false);
		UserInfo info = new UserInfo();
		info.setUserid(me.userid);
		info.setGender(me.gender);
		new UserBiz().insertUserInfo(info);
		ApplicationBase.userInfo = info;
	}

	private void gift(Store.User from, Store.User to, long coins, double friendly, long ago) {
		server.store.giftsSent.add(new Store.GiftSent(from.userid, to.userid, coins, friendly, System.currentTimeMillis() - ago));
	}

	private List<String> texts() {
		return AppHost.texts(host.top().getWindow().getDecorView());
	}

	/** The visible texts once the app shows what is awaited (its requests run on worker threads). */
	private List<String> textsWhen(Predicate<List<String>> shown) {
		for (long end = System.currentTimeMillis() + 10000; !shown.test(texts()) && System.currentTimeMillis() < end; ) {
			host.settle();
		}
		return texts();
	}

	@Test
	public void withNoTypesCachedATapFetchesThemAndShowsOneTabEach() {
		ApplicationBase.isRefaulRankList = false;
		start(RankingActivity.class);
		assertTrue(texts().toString(), texts().contains("暂无榜单，点击刷新"));

		host.click("refreshLayout");

		List<String> texts = textsWhen(t -> t.contains("土豪榜"));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("附近", "恩爱榜", "魅力榜", "土豪榜")));
		assertFalse(texts.contains("暂无榜单，点击刷新"));
	}

	@Test
	public void aRankingListsItsUsersByTheCoinsTheirGiftsAreWorthInItsPeriod() {
		signIn();
		Store.User giver = user("giver", "1"), ann = user("Ann", "2"), bea = user("Bea", "2"), cat = user("Cat", "2");
		gift(giver, ann, 50, 5, 0);
		gift(giver, bea, 520, 52, 0);
		gift(giver, ann, 20, 2, 0);
		gift(giver, cat, 1314, 131.4, 3 * DAY);
		ApplicationBase.isRefaulRankList = true;
		start(RankingActivity.class);
		textsWhen(t -> t.contains("魅力榜"));

		host.page("pager", 2);

		List<String> texts = textsWhen(t -> t.contains("Ann"));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("日榜", "周榜", "魅力值 520", "魅力值 70")));
		texts.retainAll(Arrays.asList("Ann", "Bea", "Cat"));
		assertEquals(Arrays.asList("Bea", "Ann"), texts);
	}

	@Test
	public void theLoveRankingShowsEachGiverAndReceiverByTheirFriendliness() {
		signIn();
		Store.User tom = user("Tom", "1"), amy = user("Amy", "2"), joe = user("Joe", "1"), liz = user("Liz", "2");
		gift(tom, amy, 50, 5, 0);
		gift(joe, liz, 520, 52, 0);
		gift(tom, amy, 1314, 131.4, 2 * DAY);
		ApplicationBase.isRefaulRankList = true;
		start(RankingActivity.class);
		textsWhen(t -> t.contains("恩爱榜"));

		host.page("pager", 1);

		List<String> texts = textsWhen(t -> t.contains("Liz"));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Tom", "Amy", "亲密度 136.4", "Joe", "Liz", "亲密度 52")));
		assertTrue(texts.toString(), texts.indexOf("亲密度 136.4") < texts.indexOf("亲密度 52"));
	}

	@Test
	public void choosingBoysInTheFilterShowsOnlyMenNearby() {
		signIn();
		for (Store.User near : new Store.User[] { user("Max", "1"), user("Mia", "2") }) {
			near.lat = "31.001";
			near.lng = "121.001";
		}
		// the device is there (the app's location client reads it) and the app already knows it
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.0);
		here.setLongitude(121.0);
		here.setTime(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		ApplicationBase.setMyLocation(31.0, 121.0);
		ApplicationBase.isRefaulRankList = true;
		try {
			start(RankingActivity.class);
			List<String> texts = textsWhen(t -> t.contains("Mia"));
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Max", "Mia")));

			host.view("leftButton").performClick();
			host.settle();
			assertTrue(host.top() instanceof NearbyFilterActivity);
			host.click("sex_button_boy");

			assertTrue(host.top() instanceof RankingActivity);
			assertEquals("1", SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("sex"));
			texts = textsWhen(t -> !t.contains("Mia"));
			assertTrue(texts.toString(), texts.contains("Max"));
			assertFalse(texts.toString(), texts.contains("Mia"));
		} finally {
			ApplicationBase.setMyLocation(0.0, 0.0);
		}
	}
}
