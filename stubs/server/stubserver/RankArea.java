package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Rankings (rank.app.example): the list of ranking types the ranking tab shows as pages, and a page
 * of one ranking, counted from the gifts sent (Store.giftsSent): "charm" ranks users by the coins
 * their gifts received are worth, "tuhao" (wealth) by the coins they spent on gifts, "love" the
 * pairs giver -> receiver by the friendliness their gifts brought. A name ending in _day / _week
 * counts the last 24 hours / 7 days only.
 */
public class RankArea implements StubServer.Area {

	private static final long DAY = 24L * 3600 * 1000;
	private final Store store;

	public RankArea(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Req req) throws IOException {
		if (req.path.equals("/ranklist_type.php")) {
			req.reply(Json.of("errno", 0, "ranklist", Arrays.asList(
					Json.of("name", "nearbyUser", "title", "附近"),
					Json.of("name", "love_new", "title", "恩爱榜"),
					Json.of("name", "charm", "title", "魅力榜", "subrank", Arrays.asList(
							Json.of("name", "charm_day", "title", "日榜"),
							Json.of("name", "charm_week", "title", "周榜"))),
					Json.of("name", "tuhao", "title", "土豪榜", "subrank", Arrays.asList(
							Json.of("name", "tuhao_day", "title", "日榜"),
							Json.of("name", "tuhao_week", "title", "周榜"))))));
		} else if (req.path.equals("/ranklist.php")) {
			ranking(req);
		} else {
			req.notFound();
		}
	}

	/** errno 0, data[a page of the ranking, the highest first]; 310 no such ranking. */
	private void ranking(Req req) throws IOException {
		String type = req.param("type");
		String kind = type.replaceAll("_.*", "");
		long now = System.currentTimeMillis();
		long since = type.endsWith("_day") ? now - DAY : type.endsWith("_week") ? now - 7 * DAY : 0;
		int from = number(req.param("offset"), 0), count = number(req.param("limit"), 20);
		List<Object> page = new ArrayList<Object>();
		if (kind.equals("charm") || kind.equals("tuhao")) {
			boolean charm = kind.equals("charm");
			List<Map.Entry<String, Double>> ranked = ranked(totals(since, now, g -> charm ? g.to : g.from, true));
			for (int i = from; i < ranked.size() && i < from + count; i++) {
				page.add(row(store.users.get(ranked.get(i).getKey()),
						(charm ? "魅力值 " : "财富值 ") + number(ranked.get(i).getValue())));
			}
		} else if (kind.equals("love")) {
			List<Map.Entry<String, Double>> ranked = ranked(totals(since, now, g -> g.from + " " + g.to, false));
			List<Map.Entry<String, Double>> dayBefore = ranked(totals(since, now - DAY, g -> g.from + " " + g.to, false));
			List<String> before = new ArrayList<String>();
			for (Map.Entry<String, Double> pair : dayBefore) {
				before.add(pair.getKey());
			}
			for (int i = from; i < ranked.size() && i < from + count; i++) {
				String[] pair = ranked.get(i).getKey().split(" ");
				Store.User giver = store.users.get(pair[0]), receiver = store.users.get(pair[1]);
				int was = before.indexOf(ranked.get(i).getKey());
				// trend: "1" up (or new) since a day ago, "2" down, "0" the same
				String trend = was < 0 || was > i ? "1" : was < i ? "2" : "0";
				page.add(Json.of("userid", receiver.userid, "username", receiver.username, "nickname", receiver.nickname,
						"avatar", receiver.avatar, "vip_level", receiver.vip_level, "friendly", number(ranked.get(i).getValue()),
						"from_userid", giver.userid, "from_username", giver.username, "from_nickname", giver.nickname,
						"from_avatar", giver.avatar, "from_vip_level", giver.vip_level, "trend", trend));
			}
		} else {
			req.reply(Json.of("errno", 310, "content", "排行榜不存在"));
			return;
		}
		req.reply(Json.of("errno", 0, "data", page));
	}

	/**
	 * Sums the coins (or the friendliness) of the gifts sent in [since, until) between users still
	 * stored, by the key of each gift (its receiver, its giver, or the pair).
	 */
	private Map<String, Double> totals(long since, long until, Function<Store.GiftSent, String> key, boolean coins) {
		Map<String, Double> totals = new HashMap<String, Double>();
		for (Store.GiftSent gift : store.giftsSent) {
			if (gift.time >= since && gift.time < until && store.users.containsKey(gift.from)
					&& store.users.containsKey(gift.to)) {
				totals.merge(key.apply(gift), coins ? gift.coins : gift.friendly, Double::sum);
			}
		}
		return totals;
	}

	/** The highest value first; equal values by key. */
	private static List<Map.Entry<String, Double>> ranked(Map<String, Double> totals) {
		List<Map.Entry<String, Double>> list = new ArrayList<Map.Entry<String, Double>>(totals.entrySet());
		list.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey())
				: Double.compare(b.getValue(), a.getValue()));
		return list;
	}

	/** A ranked user with the keys the app's RankingUser reads. */
	private Map<String, Object> row(Store.User u, String description) {
		return Json.of("userid", u.userid, "nickname", u.nickname, "avatar", u.avatar, "gender", u.gender, "age", u.age,
				"signsound", u.signsound, "duration", u.signsoundtime, "signtext", u.signtext, "vip_level", u.vip_level,
				"avatar_verify", u.avatar_verify, "description", description);
	}

	/** 12.0 -> "12", 131.4 -> "131.4" */
	private static String number(double value) {
		return String.format(Locale.ROOT, "%.1f", value).replaceAll("\\.0$", "");
	}

	private static int number(String s, int def) {
		return s.matches("\\d+") ? Integer.parseInt(s) : def;
	}
}
