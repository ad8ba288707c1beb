package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts and profile (user.app.example): SMS codes, registration, login (phone or third
 * party), passwords, the user's info, avatar, voice signature and verification photo, friend
 * remarks, location and settings (the privacy ones only a VIP may turn on); the new users
 * recommended to a user.
 */
public class UserArea implements StubServer.Area {

	/** The keys the app passes to MyCrpty for the new password and for the phone number. */
	static final String PASSWORD_KEY = "REPLACE_WITH_KEY";
	static final String PHONE_KEY = "PHONE_CRYPT_KEY_PLACEHOLDER";
	/** Settings and their values before the user changes them. */
	static final Map<String, String> DEFAULT_SETTINGS = new LinkedHashMap<String, String>();
	static {
		String[] pairs = { "receive_message", "1", "receive_message_nomessage", "0", "system_sound", "0",
				"shake", "0", "not_disturb", "0", "not_disturb_all", "0", "not_disturb_start", "22:00",
				"not_disturb_end", "08:00", "hidden_position", "0", "invisible", "0", "anonymous", "0",
				"msg_style", "0" };
		for (int i = 0; i < pairs.length; i += 2) {
			DEFAULT_SETTINGS.put(pairs[i], pairs[i + 1]);
		}
	}

	/** The privacy settings only a VIP may turn on (see {@link #hides}). */
	static final String[] VIP_SETTINGS = { "hidden_position", "invisible", "anonymous" };

	private final Store store;
	/** "areacode mobile" -> the last code sent */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** "areacode mobile" -> voice calls made */
	private final Map<String, Integer> voiceCalls = new ConcurrentHashMap<String, Integer>();

	public UserArea(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Req req) throws IOException {
		String phone = req.param("areacode") + " " + req.param("mobile");
		Store.User user = store.phones.get(phone);
		switch (req.path) {
		case "/sms_code.php":
			sendCode(req, phone, user);
			return;
		case "/check_user.php":
			req.reply(user != null ? Json.of("errno", 301, "content", "该手机号已注册")
					: Json.of("errno", 0, "content", "该手机号可以注册"));
			return;
		case "/register.php":
			register(req, phone, user);
			return;
		case "/login.php":
			if (user == null) {
				req.reply(Json.of("errno", 312, "content", "该手机号还没有注册"));
			} else if (!user.password.equals(req.param("password"))) {
				req.reply(Json.of("errno", 305, "content", "密码错误"));
			} else {
				login(req, user);
			}
			return;
		case "/login_other.php":
			loginOther(req);
			return;
		case "/find_pwd.php":
			if (user == null) {
				req.reply(Json.of("errno", 312, "content", "该手机号还没有注册"));
			} else if (checkCode(req, phone)) {
				user.password = req.param("password");
				req.reply(Json.of("errno", 0, "content", "密码已重置"));
			}
			return;
		default:
			signedInCall(req);
		}
	}

	/** The calls of a signed-in user. */
	private void signedInCall(Req req) throws IOException {
		Store.User me = req.signedIn();
		if (me == null) {
			return;
		}
		switch (req.path) {
		case "/modify_pwd.php":
			if (!me.password.equals(req.param("oldpwd"))) {
				req.reply(Json.of("errno", 305, "content", "原密码错误"));
			} else {
				me.password = req.param("newpwd");
				req.reply(Json.of("errno", 0, "content", "密码修改成功"));
			}
			break;
		case "/user_info.php":
			Store.User other = store.users.get(req.param("userid"));
			if (other == null) {
				req.reply(Json.of("errno", 310, "content", "用户不存在"));
			} else {
				req.reply(Json.of("errno", 0, "data", info(other, other == me)));
			}
			break;
		case "/update_info.php":
			updateInfo(req, me);
			break;
		case "/upload_avatar.php":
			if (uploaded(req, "avatar")) {
				me.avatar = store.saveFile("avatar/s", req.files.get("avatar"));
				me.avatar_large = me.avatar.replace("/avatar/s/", "/avatar/l/");
				req.reply(Json.of("errno", 0, "content", "头像上传成功", "avatar", me.avatar, "avatar_large", me.avatar_large));
			}
			break;
		case "/upload_signsound.php":
			if (uploaded(req, "sound")) {
				me.signsound = store.saveFile("sound", req.files.get("sound"));
				me.signsoundtime = req.param("seconds");
				req.reply(Json.of("errno", 0, "content", "语音签名上传成功", "signsound", me.signsound));
			}
			break;
		case "/auth_photo.php":
			authPhoto(req, me);
			break;
		case "/remark.php":
			if (store.users.get(req.param("friendid")) == null) {
				req.reply(Json.of("errno", 310, "content", "用户不存在"));
			} else {
				me.remarks.put(req.param("friendid"), req.param("alias"));
				req.reply(Json.of("errno", 0, "content", "备注修改成功"));
			}
			break;
		case "/recommend_list.php":
			recommend(req, me);
			break;
		case "/location.php":
			me.lat = req.param("lat");
			me.lng = req.param("lng");
			req.reply(Json.of("errno", 0));
			break;
		case "/get_setting.php":
			Map<String, Object> data = new LinkedHashMap<String, Object>(DEFAULT_SETTINGS);
			data.putAll(me.settings);
			req.reply(Json.of("errno", 0, "data", data));
			break;
		case "/set_setting.php":
			for (String key : VIP_SETTINGS) {
				if ("1".equals(req.param(key)) && "0".equals(me.vip_level)) {
					req.reply(Json.of("errno", 300, "content", "VIP会员才能设置"));
					return;
				}
			}
			for (String key : DEFAULT_SETTINGS.keySet()) {
				if (req.has(key)) {
					me.settings.put(key, req.param(key));
				}
			}
			req.reply(Json.of("errno", 0, "content", "设置成功"));
			break;
		default:
			req.notFound();
		}
	}

	/** A new code for the number, printed on the console (the SMS gateway can't be had). */
	private void sendCode(Req req, String phone, Store.User user) throws IOException {
		boolean register = req.param("smstype").equals("1");
		if (req.param("mobile").isEmpty()) {
			req.reply(Json.of("errno", 300, "content", "请输入手机号"));
		} else if (register && user != null) {
			req.reply(Json.of("errno", 301, "content", "该手机号已注册"));
		} else if (!register && user == null) {
			req.reply(Json.of("errno", 312, "content", "该手机号还没有注册"));
		} else {
			String code = String.format("%06d", store.random.nextInt(1000000));
			codes.put(phone, code);
			boolean voice = req.param("codetype").equals("2");
			int calls = voiceCalls.getOrDefault(phone, 0) + (voice ? 1 : 0);
			voiceCalls.put(phone, calls);
			System.out.println("[stub-server] " + (voice ? "语音" : "短信") + "验证码 " + phone + ": " + code);
			req.reply(Json.of("errno", 0, "content", "验证码已发送", "islast", calls >= 3 ? "1" : "0"));
		}
	}

	/** True when the code matches the last one sent (it is then used up); else answers errno 302. */
	private boolean checkCode(Req req, String phone) throws IOException {
		String code = codes.get(phone);
		if (code == null || !code.equals(req.param("verifycode"))) {
			req.reply(Json.of("errno", 302, "content", "验证码错误"));
			return false;
		}
		codes.remove(phone);
		return true;
	}

	/** Creates the account with a new password, which the reply carries encrypted. */
	private void register(Req req, String phone, Store.User user) throws IOException {
		if (user != null) {
			req.reply(Json.of("errno", 301, "content", "该手机号已注册"));
		} else if (checkCode(req, phone)) {
			user = store.newUser(null);
			user.areacode = req.param("areacode");
			user.mobile = req.param("mobile");
			user.password = String.format("%06d", store.random.nextInt(1000000));
			store.phones.put(phone, user);
			req.reply(Json.of("errno", 0, "content", "注册成功", "userid", user.userid,
					"password", serverCrptyEncryp(user.password, PASSWORD_KEY)));
		}
	}

	/** A third-party sign-in keeps one account per service and openid. */
	private void loginOther(Req req) throws IOException {
		if (req.param("openid").isEmpty() || req.param("access_token").isEmpty()) {
			req.reply(Json.of("errno", 300, "content", "授权失败"));
			return;
		}
		String key = req.param("type") + " " + req.param("openid");
		Store.User user = store.openids.get(key);
		if (user == null) {
			user = store.newUser(null);
			store.openids.put(key, user);
		}
		login(req, user);
	}

	/** Opens a new session (the former token stops working). */
	private void login(Req req, Store.User user) throws IOException {
		if (user.locked) {
			req.reply(Json.of("errno", 612, "content", "您的账号存在异常，已被限制登录"));
			return;
		}
		user.token = store.hex(32);
		req.reply(Json.of("errno", 0, "content", "登录成功", "userid", user.userid, "token", user.token,
				"gender", user.gender, "avatar", user.avatar, "isblank", user.isblank()));
	}

	private void updateInfo(Req req, Store.User me) throws IOException {
		if (req.has("nickname") && req.param("nickname").trim().isEmpty()) {
			req.reply(Json.of("errno", 303, "content", "请填写昵称"));
			return;
		}
		if (req.has("gender") && !me.gender.equals("0") && !me.gender.equals(req.param("gender"))) {
			req.reply(Json.of("errno", 303, "content", "性别设置后不能修改"));
			return;
		}
		for (String key : new String[] { "nickname", "gender", "birthday", "age", "constellation", "province",
				"city", "signtext", "job", "hobby", "invite_code", "avatar", "avatar_large" }) {
			if (req.has(key)) {
				set(me, key, req.param(key));
			}
		}
		if (req.has("avatar_large") && !req.has("avatar")) {
			me.avatar = me.avatar_large.replace("/avatar/l/", "/avatar/s/");
		}
		req.reply(Json.of("errno", 0, "content", "资料保存成功"));
	}

	private void authPhoto(Req req, Store.User me) throws IOException {
		if (req.method.equals("GET")) {
			req.reply(me.auth_photo.isEmpty() ? Json.of("errno", 310, "content", "还没有认证照片")
					: Json.of("errno", 0, "url", me.auth_photo));
		} else if (uploaded(req, "photo")) {
			me.auth_photo = store.saveFile("auth", req.files.get("photo"));
			me.avatar_verify = "3";
			req.reply(Json.of("errno", 0, "url", me.auth_photo, "content", "认证照片已提交，请等待审核"));
		}
	}

	private static boolean uploaded(Req req, String name) throws IOException {
		if (req.files.get(name) == null) {
			req.reply(Json.of("errno", 300, "content", "请选择要上传的文件"));
			return false;
		}
		return true;
	}

	/** The profile as UserInfo reads it; the phone number only to its owner, encrypted. */
	static Map<String, Object> info(Store.User u, boolean self) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (java.lang.reflect.Field f : Store.User.class.getFields()) {
			if (f.getType() == String.class && !f.getName().matches("areacode|mobile|password|token|auth_photo|lat|lng")) {
				try {
					map.put(f.getName(), f.get(u));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// the age and constellation follow from the birthday ("1990-3-21"), when it is a date
		try {
			String[] ymd = u.birthday.split("-");
			java.time.LocalDate born = java.time.LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
			map.put("age", String.valueOf(java.time.Period.between(born, java.time.LocalDate.now()).getYears()));
			int[] start = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
			map.put("constellation", CONSTELLATIONS[born.getDayOfMonth() < start[born.getMonthValue() - 1]
					? born.getMonthValue() - 1 : born.getMonthValue()]);
		} catch (RuntimeException notADate) {
			// the stored age and constellation stay
		}
		map.put("mobile", self ? serverCrptyEncryp(u.areacode + u.mobile, PHONE_KEY) : "");
		map.put("online", u.token != null ? "1" : "0");
		return map;
	}

	/**
	 * The server's side of the voice SDK's MyCrpty scheme, which the app decrypts with
	 * MyCrpty.serverCrptyDecryp: each UTF-8 byte XORed with the key's bytes in turn, as Base64 text.
	 */
	static String serverCrptyEncryp(String value, String key) {
		byte[] data = value.getBytes(StandardCharsets.UTF_8), k = key.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			data[i] ^= k[i % k.length];
		}
		return Base64.getEncoder().encodeToString(data);
	}

	/** Whether the user, a VIP, has this privacy setting on: his distance, presence or name stays hidden. */
	static boolean hides(Store.User u, String setting) {
		return !"0".equals(u.vip_level) && "1".equals(u.settings.get(setting));
	}

	/** The signs: the i-th is a birthday's in month i+1 before that month's start day, the next one from it on. */
	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

	/**
	 * New users for the asker: up to 9 users online (signed in) of the other sex, those with a place
	 * nearest first, with the greeting he may send them all.
	 */
	private void recommend(Req req, Store.User me) throws IOException {
		java.util.List<Store.User> online = new java.util.ArrayList<Store.User>();
		for (Store.User u : store.users.values()) {
			if (u != me && u.token != null && !u.gender.equals("0") && !u.gender.equals(me.gender)) {
				online.add(u);
			}
		}
		online.sort(java.util.Comparator.comparingDouble(u -> FriendArea.km(FriendArea.distance(me, u))));
		java.util.List<Object> data = new java.util.ArrayList<Object>();
		for (Store.User u : online.subList(0, Math.min(9, online.size()))) {
			data.add(Json.of("userid", u.userid, "nickname", u.nickname, "avatar", u.avatar));
		}
		req.reply(Json.of("errno", 0, "data", data, "custom_contact", "你好，我是" + me.nickname + "，很高兴认识你！",
				"description", "为你找到" + data.size() + "位在线的" + (me.gender.equals("1") ? "女生" : "男生") + "，打个招呼吧"));
	}

	private static void set(Store.User u, String field, String value) {
		try {
			Store.User.class.getField(field).set(u, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
