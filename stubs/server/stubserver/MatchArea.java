package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Random voice matching (match.example). Girls go online (type 2) and wait for calls; boys
 * (type 1) wait to be matched. A waiting boy is paired with the girl online longest whose price
 * per minute (goldcoin) his coins (glod) cover; if girls are online but he can afford none, he is
 * told 502. A pair reaches the boy as the "trueheart" push (through the SIP relay, when it is
 * registered for sip.app.example) and takes him out of the queue; a paired girl waits for that
 * boy until he starts again or quits. Also the avatars of the users matching and the page of
 * girls online shown under the radar.
 */
public class MatchArea implements StubServer.Area {

	private final Store store;
	private final StubServer server;
	private final FriendArea friends;
	/** boys waiting, longest first */
	private final List<String> boys = new CopyOnWriteArrayList<String>();
	/** girls online, longest first */
	private final List<String> girls = new CopyOnWriteArrayList<String>();
	/** boy -> girl he was last paired with */
	private final Map<String, String> pairs = new java.util.concurrent.ConcurrentHashMap<String, String>();
	private long nextMatch = 1;

	public MatchArea(Store store, StubServer server, FriendArea friends) {
		this.store = store;
		this.server = server;
		this.friends = friends;
	}

	@Override
	public void handle(Req req) throws IOException {
		if (req.path.equals("/matchlist.php")) {
			matchList(req);
			return;
		}
		Store.User me = req.signedIn();
		if (me == null) {
			return;
		}
		switch (req.path) {
		case "/start_match.php":
			start(req, me);
			break;
		case "/quit_match.php":
			quit(me.userid);
			req.reply(Json.of("errno", 0, "content", "已退出速配"));
			break;
		case "/matching_users.php":
			List<Object> users = new ArrayList<Object>();
			List<String> all = new ArrayList<String>(boys);
			all.addAll(girls);
			for (int i = all.size() - 1; i >= 0 && users.size() < 5; i--) {
				Store.User u = store.users.get(all.get(i));
				if (u != null && u != me) {
					users.add(Json.of("userid", u.userid, "nickname", u.nickname, "avatar", u.avatar));
				}
			}
			req.reply(Json.of("errno", 0, "data", users));
			break;
		default:
			req.notFound();
		}
	}

	/** The number of users matching now. */
	int matchingCount() {
		return boys.size() + girls.size();
	}

	private synchronized void start(Req req, Store.User me) throws IOException {
		quit(me.userid);
		if (req.param("type").equals("2")) {
			girls.add(me.userid);
			req.reply(Json.of("errno", 0, "content", "已开始速配"));
			for (String boy : boys) {
				if (pair(store.users.get(boy), me)) {
					break;
				}
			}
			return;
		}
		boolean girlsFree = false;
		for (String girl : girls) {
			girlsFree |= !pairs.containsValue(girl);
		}
		boys.add(me.userid);
		for (String girl : girls) {
			if (!pairs.containsValue(girl) && pair(me, store.users.get(girl))) {
				req.reply(Json.of("errno", 0, "content", "已开始速配"));
				return;
			}
		}
		if (girlsFree) {
			boys.remove(me.userid);
			req.reply(Json.of("errno", 502, "content", "金币余额不足"));
		} else {
			req.reply(Json.of("errno", 0, "content", "已开始速配"));
		}
	}

	/** Pairs the boy with the girl when his coins cover her price: he leaves the queue and is told. */
	private boolean pair(Store.User boy, Store.User girl) {
		if (boy == null || girl == null || pairs.containsValue(girl.userid) || number(boy.glod) < number(girl.goldcoin)) {
			return false;
		}
		boys.remove(boy.userid);
		pairs.put(boy.userid, girl.userid);
		Map<String, Object> data = Json.of("matchid", String.valueOf(nextMatch++), "userid", girl.userid,
				"nickname", girl.nickname, "age", girl.age, "avatar", girl.avatar, "avatar_verify", girl.avatar_verify,
				"distance", FriendArea.distance(boy, girl), "vip_level", girl.vip_level, "flower", "0",
				"gender", girl.gender, "goldcoin", girl.goldcoin, "iscalled", "0",
				"isfollowed", friends.follows(boy, girl) ? "1" : "0", "star_level", "0", "calltype", "0",
				"assess", girl.signtext, "signsound", girl.signsound);
		Object sip = server.areaOf("sip.app.example");
		if (sip instanceof SipRelay) {
			((SipRelay) sip).push(boy.userid, Json.write(Json.of("cmd", "trueheart", "errno", 0, "data", data)));
		}
		return true;
	}

	private synchronized void quit(String userid) {
		boys.remove(userid);
		girls.remove(userid);
		pairs.remove(userid);
		pairs.values().remove(userid);
	}

	/** The page under the radar: girls online, each a link whose text after "=" is her userid. */
	private void matchList(Req req) throws IOException {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>速配</title></head><body>");
		int count = req.param("count").matches("\\d+") ? Integer.parseInt(req.param("count")) : 5;
		for (int i = 0; i < girls.size() && i < count; i++) {
			Store.User girl = store.users.get(girls.get(i));
			if (girl != null) {
				html.append("<p><a href=\"http://match.example/user.php?userid=").append(girl.userid).append("\">")
						.append(girl.nickname.replace("<", "&lt;")).append("</a></p>");
			}
		}
		req.reply(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static int number(String s) {
		return s != null && s.matches("\\d+") ? Integer.parseInt(s) : 0;
	}
}
