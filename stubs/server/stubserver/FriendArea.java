package stubserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Users among each other: another user's profile (friend.app.example/user_detail.php, with the
 * distance from the asker and a visit recorded), visitors, follow / unfollow, fans and follows,
 * the blacklist, reports and guards; and (nearby.app.example) the users nearby sorted by distance,
 * the search by id and the ad slots. A VIP's privacy settings hold: a hidden position shows no
 * distance, an invisible user is not listed nearby, an anonymous visitor is listed without name.
 * A user's gifts received and his medals are counted from the gifts sent (Store.giftsSent): giving the guard gift (type "1") makes the giver a guard of the
 * receiver, and a guard's later gifts add their friendliness.
 */
public class FriendArea implements StubServer.Area {

	/** One stored relation to another user, with its time. */
	private static class Mark {
		final String userid;
		final long time;

		Mark(String userid, long time) {
			this.userid = userid;
			this.time = time;
		}
	}

	/** Friendliness a call needs, unless the asker is VIP or verified or they follow each other. */
	static final int CALL_FRIENDLY = 10;

	private final Store store;
	/** The matching area, for the number of users in matching shown above the nearby list. */
	MatchArea match;
	/** The gift shop, for the names, pictures and prices of the gifts counted here. */
	ChatArea chat;
	/** How many of Store.giftsSent are counted into the guards. */
	private int giftsCounted;
	/** user -> the users he follows (newest last) */
	private final Map<String, List<Mark>> following = new ConcurrentHashMap<String, List<Mark>>();
	/** user -> the users he blocked */
	private final Map<String, List<Mark>> blacks = new ConcurrentHashMap<String, List<Mark>>();
	/** user -> his visitors */
	private final Map<String, List<Mark>> visitors = new ConcurrentHashMap<String, List<Mark>>();
	/** user -> when he last asked for his number of new visitors */
	private final Map<String, Long> visitorsAsked = new ConcurrentHashMap<String, Long>();
	/** guarded user -> (guard -> friendliness); the areas of calls and gifts add guards */
	public final Map<String, Map<String, Integer>> guards = new ConcurrentHashMap<String, Map<String, Integer>>();
	/** "reporter reported reason text" */
	public final List<String> reports = new CopyOnWriteArrayList<String>();
	/** medal id -> {name, desc, charm, image, image_lighten}: the catalogue, made with the area */
	public final Map<String, Map<String, Object>> medals = new ConcurrentHashMap<String, Map<String, Object>>();
	/** user -> the ids of his medals, awarded by MEDALS' rules when his medals are asked for */
	public final Map<String, List<String>> medalsOwned = new ConcurrentHashMap<String, List<String>>();
	/** ad slot ("1" nearby, "2" recharge page, "3" recent chats) -> {aid, url}; none until set */
	public final Map<String, Map<String, Object>> ads = new ConcurrentHashMap<String, Map<String, Object>>();

	/**
	 * The medals: id, name, what earns it (one of the gifts received: "gifts" of them, "coins" worth
	 * of them, or gifts from "givers" different users, at least the number), the charm it adds,
	 * its colour.
	 */
	static final String[][] MEDALS = { { "1", "初露锋芒", "gifts", "1", "10", "e5a030" },
			{ "2", "魅力之星", "coins", "520", "52", "d040a0" }, { "3", "万人迷", "givers", "10", "100", "e53950" } };

	public FriendArea(Store store) {
		this.store = store;
		for (String[] m : MEDALS) {
			String what = m[2].equals("gifts") ? "个礼物" : m[2].equals("coins") ? "金币的礼物" : "位用户的礼物";
			store.files.put("/medal/" + m[0] + ".png", ChatArea.square(0xb0b0b0));
			store.files.put("/medal/" + m[0] + "_l.png", ChatArea.square(Integer.parseInt(m[5], 16)));
			medals.put(m[0], Json.of("name", m[1], "desc", "收到" + m[3] + what, "charm", m[4], "image", "http://"
					+ Store.FILE_HOST + "/medal/" + m[0] + ".png", "image_lighten", "http://" + Store.FILE_HOST + "/medal/" + m[0] + "_l.png"));
		}
	}

	@Override
	public void handle(Req req) throws IOException {
		Store.User me = req.signedIn();
		if (me == null) {
			return;
		}
		Store.User other = store.users.get(req.param("userid"));
		countGuards();
		switch (req.path) {
		case "/user_detail.php":
			if (other == null) {
				req.reply(Json.of("errno", 310, "content", "用户不存在"));
			} else {
				me.lat = req.param("lat");
				me.lng = req.param("lng");
				if (other != me) {
					list(visitors, other.userid).add(new Mark(me.userid, System.currentTimeMillis()));
				}
				req.reply(Json.of("errno", 0, "data", detail(other, me)));
			}
			break;
		case "/visitor_num.php":
			long asked = visitorsAsked.getOrDefault(me.userid, 0L);
			int num = 0;
			for (Mark visit : list(visitors, me.userid)) {
				num += visit.time > asked ? 1 : 0;
			}
			visitorsAsked.put(me.userid, System.currentTimeMillis());
			req.reply(Json.of("errno", 0, "num", String.valueOf(num)));
			break;
		case "/visitor_list.php":
			// rtype visitme: who visited me; myvisit: whom I visited. Each user once, at his last visit.
			Map<String, Mark> last = new java.util.LinkedHashMap<String, Mark>();
			for (Map.Entry<String, List<Mark>> e : visitors.entrySet()) {
				for (Mark visit : e.getValue()) {
					boolean mine = req.param("rtype").equals("myvisit") ? visit.userid.equals(me.userid)
							: e.getKey().equals(me.userid);
					String who = req.param("rtype").equals("myvisit") ? e.getKey() : visit.userid;
					if (mine && (last.get(who) == null || last.get(who).time < visit.time)) {
						last.put(who, new Mark(who, visit.time));
					}
				}
			}
			List<Map<String, Object>> rows = users(me, new ArrayList<Mark>(last.values()), req.param("offset"), req.param("limit"));
			for (Map<String, Object> row : rows) {
				if (!req.param("rtype").equals("myvisit") && UserArea.hides(store.users.get(row.get("userid")), "anonymous")) {
					// an anonymous visitor: only the time of his visit
					row.replaceAll((key, value) -> key.equals("dateline") ? value : "");
					row.put("nickname", "匿名访客");
				}
			}
			req.reply(Json.of("errno", 0, "data", rows, "num", String.valueOf(last.size())));
			break;
		case "/follow.php":
			if (other == null || other == me) {
				req.reply(Json.of("errno", 310, "content", "用户不存在"));
			} else {
				follow(me, other, true);
				req.reply(Json.of("errno", 0, "content", "关注成功"));
			}
			break;
		case "/unfollow.php":
			follow(me, other, false);
			req.reply(Json.of("errno", 0, "content", "已取消关注"));
			break;
		case "/fans_list.php":
		case "/focus_list.php":
			req.reply(Json.of("errno", 0, "data", users(me, req.path.equals("/fans_list.php") ? fans(me.userid)
					: list(following, me.userid), req.param("offset"), req.param("limit"))));
			break;
		case "/black_add.php":
			if (other == null || other == me) {
				req.reply(Json.of("errno", 310, "content", "用户不存在"));
			} else {
				remove(list(blacks, me.userid), other.userid);
				list(blacks, me.userid).add(new Mark(other.userid, System.currentTimeMillis()));
				follow(me, other, false);
				req.reply(Json.of("errno", 0, "content", "拉黑成功"));
			}
			break;
		case "/black_list.php":
			req.reply(Json.of("errno", 0, "data", users(me, list(blacks, me.userid), req.param("offset"), req.param("limit"))));
			break;
		case "/black_remove.php":
		case "/black_delete.php":
			remove(list(blacks, me.userid), req.param("userid"));
			req.reply(Json.of("errno", 0, "content", "已移出黑名单"));
			break;
		case "/report.php":
			report(req, me, other);
			break;
		case "/watch_list.php":
			// the asker's guards, or those of the user named
			Store.User guarded = other != null ? other : me;
			req.reply(Json.of("errno", 0, "data", watchList(guarded), "title", Json.of("0", "守护我的人", "2", "曾经守护我的人"),
					"need_gold", String.valueOf(needGold(guarded, me))));
			break;
		case "/user_gift.php":
			req.reply(Json.of("errno", 0, "data", giftsReceived(req.param("userid"))));
			break;
		case "/watch_dissolve.php":
		case "/watch_reject.php":
			// dissolve: I stop guarding userid; reject: userid stops guarding me
			boolean dissolve = req.path.equals("/watch_dissolve.php");
			Map<String, Integer> of = guards.get(dissolve ? req.param("userid") : me.userid);
			if (of == null || of.remove(dissolve ? me.userid : req.param("userid")) == null) {
				req.reply(Json.of("errno", 310, "content", "守护关系不存在"));
			} else {
				req.reply(Json.of("errno", 0, "content", dissolve ? "已解除守护" : "已踢出守护"));
			}
			break;
		case "/nearby.php":
			nearby(req, me);
			break;
		case "/search.php":
			Store.User found = store.users.get(req.param("keyword"));
			req.reply(found == null ? Json.of("errno", 404, "content", "约聊号" + req.param("keyword") + "不存在")
					: Json.of("errno", 0, "userid", found.userid));
			break;
		case "/medal_list.php":
			award(req.param("userid"));
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, Map<String, Object>> medal : medals.entrySet()) {
				Map<String, Object> row = new java.util.LinkedHashMap<String, Object>(medal.getValue());
				row.put("id", medal.getKey());
				row.put("is_own", medalsOwned.getOrDefault(req.param("userid"), new ArrayList<String>())
						.contains(medal.getKey()) ? "1" : "0");
				list.add(row);
			}
			req.reply(Json.of("errno", 0, "data", list));
			break;
		case "/topics.php":
			// the signatures users wrote are the topics others may pick up
			List<String> topics = new ArrayList<String>();
			for (Store.User u : store.users.values()) {
				if (!u.signtext.trim().isEmpty() && !topics.contains(u.signtext) && topics.size() < 10) {
					topics.add(u.signtext);
				}
			}
			req.reply(Json.of("errno", 0, "data", topics));
			break;
		case "/ad.php":
			Map<String, Object> ad = ads.get(req.param("flag"));
			req.reply(Json.of("errno", 0, "data", ad != null ? ad : Json.of("aid", "", "url", "")));
			break;
		default:
			req.notFound();
		}
	}

	/**
	 * The user's guards, the friendliest first as his angel ("1"), the others "0"; each level takes
	 * 100 friendliness, the frame turns from purple ("2") to orange ("3") at level 10.
	 */
	private List<Map<String, Object>> watchList(Store.User me) {
		List<Map.Entry<String, Integer>> sorted = new ArrayList<Map.Entry<String, Integer>>(
				guards.getOrDefault(me.userid, new ConcurrentHashMap<String, Integer>()).entrySet());
		sorted.sort((a, b) -> b.getValue() - a.getValue());
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Integer> guard : sorted) {
			Store.User u = store.users.get(guard.getKey());
			if (u != null) {
				int friendly = guard.getValue(), level = friendly / 100 + 1;
				list.add(Json.of("userid", u.userid, "avatar", u.avatar, "nickname", u.nickname, "username", u.username,
						"gender", u.gender, "is_angel", list.isEmpty() ? "1" : "0",
						"description", u.nickname + "守护着你", "watch_honor", "Lv" + level, "friendly", String.valueOf(friendly),
						"watch_name", u.nickname, "percent", String.valueOf(friendly % 100), "watch_type", level < 10 ? "2" : "3"));
			}
		}
		return list;
	}

	/** The gifts of the shop's catalogue, tab after tab. */
	private List<ChatArea.Gift> catalogue() {
		List<ChatArea.Gift> all = new ArrayList<ChatArea.Gift>();
		for (List<ChatArea.Gift> tab : chat == null ? new ArrayList<List<ChatArea.Gift>>() : chat.gifts.values()) {
			all.addAll(tab);
		}
		return all;
	}

	/** The gift of the catalogue with this id (or, with id null, the guard gift), null if none. */
	private ChatArea.Gift gift(String id) {
		for (ChatArea.Gift g : catalogue()) {
			if (id == null ? "1".equals(g.type) : g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** Counts the gifts sent since last time into the guards: see the class comment. */
	private synchronized void countGuards() {
		for (; giftsCounted < store.giftsSent.size(); giftsCounted++) {
			Store.GiftSent sent = store.giftsSent.get(giftsCounted);
			ChatArea.Gift g = gift(sent.giftid);
			Map<String, Integer> of = guards.computeIfAbsent(sent.to, k -> new ConcurrentHashMap<String, Integer>());
			if (g != null && "1".equals(g.type) || of.containsKey(sent.from)) {
				of.merge(sent.from, (int) Math.round(sent.friendly), Integer::sum);
			}
		}
	}

	/**
	 * The coins of gifts the asker must give to become the user's angel: the guard gift's price, or
	 * more when the angel's friendliness is above his own (each point worth what it is in that gift).
	 */
	private long needGold(Store.User u, Store.User asker) {
		ChatArea.Gift guardGift = gift(null);
		if (guardGift == null) {
			return 0;
		}
		Map<String, Integer> of = guards.getOrDefault(u.userid, new ConcurrentHashMap<String, Integer>());
		int angel = of.values().stream().max(Integer::compare).orElse(0), mine = of.getOrDefault(asker.userid, 0);
		double coinsPerPoint = Double.parseDouble(guardGift.price) / Double.parseDouble(guardGift.friendly);
		return Math.max(Long.parseLong(guardGift.price), (long) Math.ceil((angel - mine + 1) * coinsPerPoint));
	}

	/** The gifts the user received, one row a gift of the catalogue: {id, name, image, num}. */
	private List<Map<String, Object>> giftsReceived(String userid) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (ChatArea.Gift g : catalogue()) {
			long coins = 0;
			for (Store.GiftSent sent : store.giftsSent) {
				coins += sent.to.equals(userid) && sent.giftid.equals(g.id) ? sent.coins : 0;
			}
			if (coins > 0) {
				rows.add(Json.of("id", g.id, "name", g.name, "image", g.image, "num", String.valueOf(coins / Long.parseLong(g.price))));
			}
		}
		return rows;
	}

	/** Gives the user the medals whose rule (MEDALS) the gifts he received meet. */
	private void award(String userid) {
		long gifts = 0, coins = 0;
		java.util.Set<String> givers = new java.util.HashSet<String>();
		for (Store.GiftSent sent : store.giftsSent) {
			if (sent.to.equals(userid)) {
				ChatArea.Gift g = gift(sent.giftid);
				gifts += g == null ? 1 : sent.coins / Long.parseLong(g.price);
				coins += sent.coins;
				givers.add(sent.from);
			}
		}
		List<String> owned = new CopyOnWriteArrayList<String>();
		for (String[] m : MEDALS) {
			long has = m[2].equals("gifts") ? gifts : m[2].equals("coins") ? coins : givers.size();
			if (has >= Long.parseLong(m[3])) {
				owned.add(m[0]);
			}
		}
		medalsOwned.put(userid, owned);
	}

	/** Whether a follows b. */
	boolean follows(Store.User a, Store.User b) {
		for (Mark mark : list(following, a.userid)) {
			if (mark.userid.equals(b.userid)) {
				return true;
			}
		}
		return false;
	}

	/** The distance between two users in km ("1.25km"), "" when one has no place. */
	static String distance(Store.User a, Store.User b) {
		try {
			double lat1 = Math.toRadians(Double.parseDouble(a.lat)), lat2 = Math.toRadians(Double.parseDouble(b.lat));
			double dLng = Math.toRadians(Double.parseDouble(b.lng) - Double.parseDouble(a.lng));
			double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng);
			double km = 6371 * Math.acos(Math.max(-1, Math.min(1, cos)));
			return String.format("%.2fkm", Math.max(km, 0.01));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** The profile as the asker sees it: with his distance and whether he follows the user. */
	private Map<String, Object> detail(Store.User u, Store.User asker) {
		Map<String, Object> map = UserArea.info(u, u == asker);
		map.put("distance", u != asker && UserArea.hides(u, "hidden_position") ? "" : distance(asker, u));
		map.put("isfollowed", follows(asker, u) ? "1" : "0");
		if (u != asker) {
			map.putAll(rights(u, asker));
		}
		return map;
	}

	/**
	 * What the asker may do in a chat with the user: he may call at once ("allow_call" "1") when
	 * they follow each other; "friendly" is what the gifts between them brought; each act needs
	 * that much friendliness ({status, content}, the content says how to get it). A call needs
	 * CALL_FRIENDLY unless the asker is VIP, has a verified avatar or they follow each other;
	 * pictures and videos are open to all.
	 */
	private Map<String, Object> rights(Store.User u, Store.User asker) {
		double friendly = 0;
		for (Store.GiftSent gift : store.giftsSent) {
			if (gift.from.equals(asker.userid) && gift.to.equals(u.userid) || gift.from.equals(u.userid) && gift.to.equals(asker.userid)) {
				friendly += gift.friendly;
			}
		}
		boolean mutual = follows(asker, u) && follows(u, asker);
		boolean free = mutual || !"0".equals(asker.vip_level) || "1".equals(asker.avatar_verify);
		Map<String, Object> map = Json.of("friendly", String.format(java.util.Locale.ROOT, "%.1f", friendly).replaceAll("\\.0$", ""),
				"allow_call", mutual ? "1" : "0", "make_call", right(free ? 0 : CALL_FRIENDLY, "和TA通话"));
		String[][] acts = { { "send_image", "给TA发图片" }, { "send_private_image", "给TA发私密照片" }, { "send_video", "给TA发小视频" },
				{ "receive_private_image", "查看TA的私密照片" }, { "receive_video", "观看TA的小视频" } };
		for (String[] act : acts) {
			map.put(act[0], right(0, act[1]));
		}
		return map;
	}

	private static Map<String, Object> right(int friendly, String act) {
		return Json.of("status", String.valueOf(friendly), "content", "亲密度达到" + friendly + "才能" + act
				+ "，送TA礼物可以增加亲密度；开通VIP会员不受限制");
	}

	/** Whether the user blocked the other. */
	boolean blocked(String user, String other) {
		for (Mark mark : list(blacks, user)) {
			if (mark.userid.equals(other)) {
				return true;
			}
		}
		return false;
	}

	private void follow(Store.User me, Store.User other, boolean on) {
		if (other == null || follows(me, other) == on) {
			return;
		}
		if (on) {
			list(following, me.userid).add(new Mark(other.userid, System.currentTimeMillis()));
		} else {
			remove(list(following, me.userid), other.userid);
		}
		me.following = String.valueOf(list(following, me.userid).size());
		other.followers = String.valueOf(fans(other.userid).size());
	}

	/** The users who follow the user, with the time they began. */
	private List<Mark> fans(String userid) {
		List<Mark> fans = new ArrayList<Mark>();
		for (Map.Entry<String, List<Mark>> e : following.entrySet()) {
			for (Mark mark : e.getValue()) {
				if (mark.userid.equals(userid)) {
					fans.add(new Mark(e.getKey(), mark.time));
				}
			}
		}
		return fans;
	}

	/** A page of a list of users (newest first) as the list rows read them. */
	private List<Map<String, Object>> users(Store.User me, List<Mark> marks, String offset, String limit) {
		List<Mark> sorted = new ArrayList<Mark>(marks);
		Collections.sort(sorted, new Comparator<Mark>() {
			public int compare(Mark a, Mark b) {
				return Long.compare(b.time, a.time);
			}
		});
		int from = number(offset, 0), count = number(limit, 20);
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = from; i < sorted.size() && i < from + count; i++) {
			Store.User u = store.users.get(sorted.get(i).userid);
			if (u != null) {
				Map<String, Object> row = detail(u, me);
				row.put("dateline", format.format(new Date(sorted.get(i).time)));
				page.add(row);
			}
		}
		return page;
	}

	private void report(Req req, Store.User me, Store.User other) throws IOException {
		if (other == null) {
			req.reply(Json.of("errno", 310, "content", "用户不存在"));
			return;
		}
		String key = me.userid + " " + other.userid + " ";
		for (String report : reports) {
			if (report.startsWith(key)) {
				req.reply(Json.of("errno", 103, "content", "您已经举报过该用户"));
				return;
			}
		}
		String photo = req.files.get("photo") == null ? "" : " " + store.saveFile("report", req.files.get("photo"));
		reports.add(key + req.param("reason") + " " + req.param("text") + photo);
		req.reply(Json.of("errno", 0, "content", "举报成功"));
	}

	/**
	 * Users with a place, nearest first, of the chosen sex ("0" all), without the asker and those
	 * he blocked; the first page fixes the timestamp the next pages send back.
	 */
	private void nearby(Req req, final Store.User me) throws IOException {
		me.lat = req.param("lat");
		me.lng = req.param("lng");
		String sex = req.param("sex");
		List<Store.User> near = new ArrayList<Store.User>();
		for (Store.User u : store.users.values()) {
			boolean blocked = false;
			for (Mark mark : list(blacks, me.userid)) {
				blocked |= mark.userid.equals(u.userid);
			}
			if (u != me && !blocked && !UserArea.hides(u, "invisible") && !distance(me, u).isEmpty()
					&& (sex.isEmpty() || sex.equals("0") || sex.equals(u.gender))) {
				near.add(u);
			}
		}
		Collections.sort(near, new Comparator<Store.User>() {
			public int compare(Store.User a, Store.User b) {
				return Double.compare(km(distance(me, a)), km(distance(me, b)));
			}
		});
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		int from = number(req.param("offset"), 0), count = number(req.param("limit"), 20);
		for (int i = from; i < near.size() && i < from + count; i++) {
			page.add(detail(near.get(i), me));
		}
		String timestamp = req.param("timestamp").isEmpty() ? String.valueOf(System.currentTimeMillis() / 1000)
				: req.param("timestamp");
		int matching = match == null ? 0 : match.matchingCount();
		req.reply(Json.of("errno", 0, "data", page, "timestamp", timestamp, "match",
				Json.of("num", matching, "title", "缘分速配", "desc", "有{num}人正在速配, 点击加入")));
	}

	/** The kilometres of a distance as detail gives it; none (no place) is farthest. */
	static double km(String distance) {
		return distance.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(distance.replace("km", ""));
	}

	private static int number(String s, int def) {
		return s.matches("\\d+") ? Integer.parseInt(s) : def;
	}

	private static List<Mark> list(Map<String, List<Mark>> map, String userid) {
		return map.computeIfAbsent(userid, k -> new CopyOnWriteArrayList<Mark>());
	}

	private static void remove(List<Mark> marks, String userid) {
		for (Mark mark : marks) {
			if (mark.userid.equals(userid)) {
				marks.remove(mark);
			}
		}
	}
}
