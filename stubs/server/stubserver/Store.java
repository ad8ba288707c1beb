package stubserver;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

/**
 * The data every area shares: users and their sessions, the gifts sent, the coin and point records
 * and the uploaded files.
 */
public class Store {

	/** Host the stored files are served from. */
	public static final String FILE_HOST = "file.app.example";

	/** One account with its profile (the keys the app's UserInfo reads). */
	public static class User {
		public String userid, username, areacode = "", mobile = "", password = "", token;
		public String nickname = "", gender = "0", birthday = "", age = "", constellation = "";
		public String province = "", city = "", signtext = "", signsound = "", signsoundtime = "";
		public String avatar = "", avatar_large = "", job = "", hobby = "", invite_code = "";
		public String vip_level = "0", avatar_verify = "0", auth_photo = "", glod = "0", goldcoin = "0";
		/** points (积分) */
		public String jifen = "0";
		public String followers = "0", following = "0", lat = "", lng = "";
		/** one experience point a coin earned or spent ({@link Store#credit}); each 100 make a level */
		public String experience = "0", level = "1", nextexperience = "100";
		/** Set by hand (server console or a test): login then answers errno 612. */
		public boolean locked;
		public final Map<String, String> settings = new ConcurrentHashMap<String, String>();
		public final Map<String, String> remarks = new ConcurrentHashMap<String, String>();

		/** "1" while the profile the app asks for after sign-up is incomplete. */
		public String isblank() {
			return nickname.isEmpty() || gender.equals("0") || birthday.isEmpty() || avatar.isEmpty() ? "1" : "0";
		}
	}

	/** A gift sent: by whom, to whom, its worth in coins and the friendliness it brought, when. */
	public static class GiftSent {
		public final String from, to;
		public final long coins, time;
		public final double friendly;

		public GiftSent(String from, String to, long coins, double friendly, long time) {
			this.from = from;
			this.to = to;
			this.coins = coins;
			this.friendly = friendly;
			this.time = time;
		}
	}

	/** A change of a user's coins ("goldcoin") or points ("jifen"): by how much, what for, when. */
	public static class Credit {
		public final String userid, kind, what;
		public final long amount, time;

		public Credit(String userid, String kind, long amount, String what, long time) {
			this.userid = userid;
			this.kind = kind;
			this.amount = amount;
			this.what = what;
			this.time = time;
		}
	}

	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	/** every change of coins and points, oldest first (the records pages list them) */
	public final List<Credit> credits = new CopyOnWriteArrayList<Credit>();
	/** Hands the server's push (JSON) to a user; the server points it at its SIP relay. */
	public BiConsumer<String, String> push = (to, json) -> {
	};
	/** every gift sent, oldest first (the rankings count from them) */
	public final List<GiftSent> giftsSent = new CopyOnWriteArrayList<GiftSent>();
	/** "areacode mobile" -> user */
	public final Map<String, User> phones = new ConcurrentHashMap<String, User>();
	/** "type openid" -> user of a third-party sign-in */
	public final Map<String, User> openids = new ConcurrentHashMap<String, User>();
	/** file path on {@link #FILE_HOST} -> bytes */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public final SecureRandom random = new SecureRandom();
	private final AtomicLong nextId = new AtomicLong(100001);
	private final AtomicLong nextFile = new AtomicLong(1);

	public Store() {
		// the secretary accounts the app greets every user with
		for (String id : new String[] { "8000", "9000" }) {
			User secretary = newUser(id);
			secretary.nickname = "小秘书";
			secretary.gender = "2";
		}
	}

	/** A new account with the next free id (or the given one). */
	public User newUser(String id) {
		User user = new User();
		user.userid = id != null ? id : String.valueOf(nextId.getAndIncrement());
		user.username = user.userid;
		users.put(user.userid, user);
		return user;
	}

	/**
	 * Adds amount (below 0: takes it) to the user's coins ("goldcoin") or points ("jifen") and
	 * records it; false, with nothing changed, when he has less than it takes. Each coin earned or
	 * spent gives one experience point, each 100 a level; a new level is pushed ("userlevel").
	 */
	public boolean credit(User u, String kind, long amount, String what) {
		synchronized (u) {
			boolean coins = kind.equals("goldcoin");
			long balance = Long.parseLong(coins ? u.glod : u.jifen) + amount;
			if (balance < 0) {
				return false;
			}
			if (coins) {
				u.glod = String.valueOf(balance);
			} else {
				u.jifen = String.valueOf(balance);
			}
			credits.add(new Credit(u.userid, kind, amount, what, System.currentTimeMillis()));
			if (!coins) {
				return true;
			}
			long experience = Long.parseLong(u.experience) + Math.abs(amount), level = experience / 100 + 1;
			u.experience = String.valueOf(experience);
			u.nextexperience = String.valueOf(level * 100);
			if (!u.level.equals(String.valueOf(level))) {
				u.level = String.valueOf(level);
				push.accept(u.userid, Json.write(Json.of("cmd", "userlevel", "errno", 0, "data", Json.of("level", u.level))));
			}
		}
		return true;
	}

	/** Keeps an uploaded file under dir and gives its URL. */
	public String saveFile(String dir, Req.Upload upload) {
		String name = upload.fileName;
		int dot = name.lastIndexOf('.');
		String path = "/" + dir + "/" + nextFile.getAndIncrement() + (dot < 0 ? "" : name.substring(dot));
		files.put(path, upload.data);
		return "http://" + FILE_HOST + path;
	}

	/** A random string of hex digits, n characters long. */
	public String hex(int n) {
		StringBuilder s = new StringBuilder();
		while (s.length() < n) {
			s.append(Integer.toHexString(random.nextInt(16)));
		}
		return s.toString();
	}
}
