/*
 * Opens the ranking screen and reads back the texts of the top window's views. The screen's
 * requests run on worker threads, so every check goes through textsWhen, which settles the host
 * until the awaited text shows or ten seconds pass. ApplicationBase.isRefaulRankList decides the
 * start: false shows the empty-list prompt, true shows the ranking tabs. The nearby test also sets
 * the app's shared location, so each test sets these statics itself before starting.
 */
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
import com.weihua.tools.SharePreferenceHelp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import stubserver.Store;

/** The first tab: the ranking types as pages, the rankings the server counts, the nearby filter. */
public class RankingActivityTest extends ScreenTest {

	/**
	 * Overloads the base class's user(nickname) to set a gender code as well. These tests use 1
	 * for men and 2 for women, which the boys filter confirms by hiding the 2.
	 */
	private Store.User user(String nickname, String gender) {
		Store.User u = user(nickname);
		u.gender = gender;
		return u;
	}

	private List<String> texts() {
		return AppHost.texts(host.top().getWindow().getDecorView());
	}

	/** The visible texts once the app shows what is awaited (its requests run on worker threads). */
	private List<String> textsWhen(Predicate<List<String>> shown) {
		// Polls for at most ten seconds and re-tests after each settle. On timeout it does not
		// fail; it returns the current texts, so the next assertion prints what was actually
		// shown.
		for (long end = System.currentTimeMillis() + 10000; !shown.test(texts()) && System.currentTimeMillis() < end; ) {
			host.settle();
		}
		return texts();
	}

	@Test
	public void withNoTypesCachedATapFetchesThemAndShowsOneTabEach() {
		// With false, no ranking types are available at start, so only the tap on refreshLayout
		// can fetch them.
		ApplicationBase.isRefaulRankList = false;
		start(RankingActivity.class);
		assertTrue(texts().toString(), texts().contains("暂无榜单，点击刷新"));

		host.click("refreshLayout");

		List<String> texts = textsWhen(t -> t.contains("土豪榜"));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("附近", "恩爱榜", "魅力榜", "土豪榜")));
		assertFalse(texts.contains("暂无榜单，点击刷新"));
	}

	@Test
	public void theRankingPagesShowTheUsersAndValuesTheServerRanks() {
		signedIn(user("me", "1"));
		Store.User tom = user("Tom", "1"), amy = user("Amy", "2");
		// One gift from Tom to Amy with values 520 and 52. The pages below show it as Amy's charm
		// 520, the pair's intimacy 52 and Tom's wealth 520.
		server.store.giftsSent.add(new Store.GiftSent(tom.userid, amy.userid, 520, 52, System.currentTimeMillis()));
		ApplicationBase.isRefaulRankList = true;
		start(RankingActivity.class);
		textsWhen(t -> t.contains("魅力榜"));

		// Page 0 is nearby, and the ranking pages follow in tab order, so 1 is intimacy, 2 charm
		// and 3 wealth.
		host.page("pager", 1);
		List<String> texts = textsWhen(t -> t.contains("亲密度 52"));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Tom", "Amy", "亲密度 52")));
		host.page("pager", 2);
		texts = textsWhen(t -> t.contains("魅力值 520"));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Amy", "魅力值 520")));
	}

	@Test
	public void aRankingWithSubRanksShowsItsFirstPageEachTimeTheScreenOpens() {
		signedIn(user("me", "1"));
		Store.User tom = user("Tom", "1"), amy = user("Amy", "2");
		server.store.giftsSent.add(new Store.GiftSent(tom.userid, amy.userid, 520, 52, System.currentTimeMillis()));
		ApplicationBase.isRefaulRankList = true;
		// The wealth page has sub-rankings. Opening the screen twice checks that after a close and
		// reopen it still starts on a sub-page listing Tom with 520.
		for (int opened = 0; opened < 2; opened++) {
			start(RankingActivity.class);
			textsWhen(t -> t.contains("土豪榜"));
			host.page("pager", 3);
			List<String> texts = textsWhen(t -> t.contains("财富值 520"));
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Tom", "财富值 520")));
			host.top().finish();
			host.settle();
		}
	}

	@Test
	public void choosingBoysInTheFilterShowsOnlyMenNearby() {
		signedIn(user("me", "1"));
		for (Store.User near : new Store.User[] { user("Max", "1"), user("Mia", "2") }) {
			// About 0.001 degrees from the position set below, so both users count as nearby.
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
		// The finally block resets the shared location to 0,0, so a failed assertion cannot leave
		// it set for later tests.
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
			// Waits for Mia to disappear, because the list is fetched again off the main thread
			// after the filter returns.
			texts = textsWhen(t -> !t.contains("Mia"));
			assertTrue(texts.toString(), texts.contains("Max"));
			assertFalse(texts.toString(), texts.contains("Mia"));
		} finally {
			ApplicationBase.setMyLocation(0.0, 0.0);
		}
	}
}
