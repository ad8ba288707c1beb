package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Chat files and the gift shop (chat.app.example): a chat image or voice file is uploaded and
 * served back by its mid; the gift list is the shop's catalogue by tab; sending a gift takes
 * price x number coins from the sender's balance (his coins "glod"). Truth questions: one is drawn
 * for the asker to send (a private "charge" one costs TRUTH_PRICE coins) and answered once by the
 * user it was asked of; unlocking another user's secret voice messages costs UNLOCK_PRICE coins
 * (errno 619 without them).
 */
public class ChatArea implements StubServer.Area {

	/** One gift of the catalogue, with the keys the app's Gift reads. */
	public static class Gift {
		public String id, name, image, price, type, desc, friendly, tag = "";
	}

	/** A truth question drawn for an asker to a user, and the answer he gave (null until then). */
	private static class Question {
		String asker, touid, aid;
		String[] text;
	}

	static final int TRUTH_PRICE = 5, UNLOCK_PRICE = 5;
	/** The questions, each with its answers: free ones, then the private ("charge") ones. */
	private static final String[][] FREE_QUESTIONS = { { "你最喜欢哪个季节？", "春天", "夏天", "秋天", "冬天" },
			{ "周末你最想做什么？", "睡懒觉", "看电影", "出去旅行", "和朋友聚会" },
			{ "你相信一见钟情吗？", "相信", "不相信", "说不好" } };
	private static final String[][] CHARGE_QUESTIONS = { { "你现在有喜欢的人吗？", "有", "没有", "不告诉你" },
			{ "你谈过几次恋爱？", "没有谈过", "一次", "两三次", "很多次" } };

	private final Store store;
	/** qaid -> the question drawn */
	private final Map<String, Question> questions = new java.util.concurrent.ConcurrentHashMap<String, Question>();
	/** "user other": the user unlocked the other's secret voice messages */
	private final java.util.Set<String> unlocked = java.util.concurrent.ConcurrentHashMap.newKeySet();
	public final Map<String, String> tabs = new LinkedHashMap<String, String>();
	/** tab key -> its gifts */
	public final Map<String, List<Gift>> gifts = new LinkedHashMap<String, List<Gift>>();

	public ChatArea(Store store) {
		this.store = store;
		tabs.put("hot", "热门");
		tabs.put("luxury", "豪华");
		gift("hot", "1", "玫瑰", "10", "0", "1", 0xe53950);
		gift("hot", "2", "棒棒糖", "20", "0", "2", 0xf0a030);
		gift("hot", "3", "香吻", "50", "0", "5", 0xd040a0);
		gift("luxury", "4", "钻戒", "520", "0", "52", 0x40a0e0);
		gift("luxury", "5", "跑车", "1314", "0", "131.4", 0x404040);
		gift("luxury", "6", "守护", "100", "1", "10", 0x30a060);
	}

	/** Adds a gift to a tab; its picture is a square of the given colour, kept as a file. */
	private void gift(String tab, String id, String name, String price, String type, String friendly, int rgb) {
		Gift g = new Gift();
		g.id = id;
		g.name = name;
		g.price = price;
		g.type = type;
		g.friendly = friendly;
		// a system gift's description is shown as it is, the others' with {friendly} filled in
		g.desc = "1".equals(type) ? "送出后成为TA的守护" : "亲密度+{friendly}";
		String path = "/gift/" + id + ".png";
		store.files.put(path, square(rgb));
		g.image = "http://" + Store.FILE_HOST + path;
		List<Gift> list = gifts.get(tab);
		if (list == null) {
			list = new ArrayList<Gift>();
			gifts.put(tab, list);
		}
		list.add(g);
	}

	@Override
	public void handle(Req req) throws IOException {
		switch (req.path) {
		case "/download.php":
			byte[] data = store.files.get("/chat/" + req.param("mid"));
			if (data == null) {
				req.notFound();
			} else {
				req.reply(200, "application/octet-stream", data);
			}
			return;
		case "/gift_list.php":
			giftList(req);
			return;
		default:
			break;
		}
		Store.User me = req.signedIn();
		if (me == null) {
			return;
		}
		switch (req.path) {
		case "/upload.php":
			Req.Upload file = req.files.get("file");
			if (file == null) {
				req.reply(Json.of("errno", 300, "content", "请选择要上传的文件"));
			} else {
				String url = store.saveFile("chat", file);
				req.reply(Json.of("errno", 0, "mid", url.substring(url.lastIndexOf('/') + 1)));
			}
			break;
		case "/send_gift.php":
			sendGift(req, me);
			break;
		case "/truth_question.php":
			truthQuestion(req, me);
			break;
		case "/truth_answer.php":
			Question q = questions.get(req.param("qaid"));
			int aid = q == null ? -1 : number(req.param("aid"));
			if (q == null || !q.touid.equals(me.userid) || aid < 1 || aid >= q.text.length) {
				req.reply(Json.of("errno", 310, "content", "问题不存在"));
			} else if (q.aid != null) {
				req.reply(Json.of("errno", 300, "content", "已经回答过了"));
			} else {
				q.aid = req.param("aid");
				req.reply(Json.of("errno", 0, "content", "回答成功"));
			}
			break;
		case "/msg_unlock.php":
			if (store.users.get(req.param("userid")) == null) {
				req.reply(Json.of("errno", 310, "content", "用户不存在"));
			} else if (unlocked.contains(me.userid + " " + req.param("userid")) || pay(me, UNLOCK_PRICE)) {
				unlocked.add(me.userid + " " + req.param("userid"));
				req.reply(Json.of("errno", 0, "content", "解锁成功", "goldcoin", me.glod));
			} else {
				req.reply(Json.of("errno", 619, "content", "金币余额不足，请充值"));
			}
			break;
		default:
			req.notFound();
		}
	}

	private void giftList(Req req) throws IOException {
		List<Object> type = new ArrayList<Object>();
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> tab : tabs.entrySet()) {
			type.add(Json.of("key", tab.getKey(), "name", tab.getValue()));
			List<Object> list = new ArrayList<Object>();
			for (Gift g : gifts.get(tab.getKey())) {
				list.add(Json.of("id", g.id, "name", g.name, "image", g.image, "price", g.price, "type", g.type,
						"desc", g.desc, "friendly", g.friendly, "tag", g.tag));
			}
			data.put(tab.getKey(), list);
		}
		req.reply(Json.of("errno", 0, "type", type, "data", data));
	}

	/** errno 0 sent; 502 not enough coins; 503 no such gift; 310 no such receiver; 300 bad number. */
	private void sendGift(Req req, Store.User me) throws IOException {
		Gift gift = null;
		for (List<Gift> list : gifts.values()) {
			for (Gift g : list) {
				if (g.id.equals(req.param("giftid"))) {
					gift = g;
				}
			}
		}
		if (gift == null) {
			req.reply(Json.of("errno", 503, "content", "礼物已下架"));
		} else if (store.users.get(req.param("touserid")) == null) {
			req.reply(Json.of("errno", 310, "content", "用户不存在"));
		} else if (!req.param("number").matches("[1-9]\\d{0,5}")) {
			req.reply(Json.of("errno", 300, "content", "礼物数量不正确"));
		} else {
			long cost = Long.parseLong(gift.price) * Integer.parseInt(req.param("number"));
			if (!store.credit(me, "goldcoin", -cost, "送礼物给" + store.users.get(req.param("touserid")).nickname
					+ ": " + gift.name + "x" + req.param("number"))) {
				req.reply(Json.of("errno", 502, "content", "金币不足"));
				return;
			}
			Store.GiftSent sent = new Store.GiftSent(me.userid, req.param("touserid"), cost,
					Double.parseDouble(gift.friendly) * Integer.parseInt(req.param("number")), System.currentTimeMillis());
			sent.giftid = gift.id;
			store.giftsSent.add(sent);
			req.reply(Json.of("errno", 0, "content", "赠送成功", "goldcoin", me.glod));
		}
	}

	/**
	 * Draws the question the asker has asked the user least often, free or private ("charge", paid
	 * with TRUTH_PRICE coins); errno 619 when he can't pay.
	 */
	private void truthQuestion(Req req, Store.User me) throws IOException {
		boolean charge = "charge".equals(req.param("type"));
		if (store.users.get(req.param("touid")) == null) {
			req.reply(Json.of("errno", 310, "content", "用户不存在"));
			return;
		}
		String[][] bank = charge ? CHARGE_QUESTIONS : FREE_QUESTIONS;
		String[] pick = bank[0];
		long fewest = Long.MAX_VALUE;
		for (String[] text : bank) {
			long asked = questions.values().stream().filter(q -> q.text == text && q.asker.equals(me.userid)
					&& q.touid.equals(req.param("touid"))).count();
			if (asked < fewest) {
				fewest = asked;
				pick = text;
			}
		}
		if (charge && !pay(me, TRUTH_PRICE)) {
			req.reply(Json.of("errno", 619, "content", "金币余额不足，请充值"));
			return;
		}
		Question q = new Question();
		q.asker = me.userid;
		q.touid = req.param("touid");
		q.text = pick;
		String qaid = store.hex(12);
		questions.put(qaid, q);
		List<Object> answers = new ArrayList<Object>();
		for (int i = 1; i < pick.length; i++) {
			answers.add(Json.of("aid", String.valueOf(i), "acontent", pick[i]));
		}
		req.reply(Json.of("errno", 0, "qaid", qaid, "type", req.param("type"), "question",
				Json.of("qid", (charge ? "c" : "f") + java.util.Arrays.asList(bank).indexOf(pick), "qcontent", pick[0]),
				"answer", answers));
	}

	/** Takes the coins from the user's balance; false when he has too few. */
	private static boolean pay(Store.User u, long coins) {
		synchronized (u) {
			if (Long.parseLong(u.glod) < coins) {
				return false;
			}
			u.glod = String.valueOf(Long.parseLong(u.glod) - coins);
			return true;
		}
	}

	private static int number(String s) {
		return s.matches("\\d{1,3}") ? Integer.parseInt(s) : -1;
	}

	/** A 200x200 PNG of one colour (the gift animation needs a picture wider than 100). */
	static byte[] square(int rgb) {
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				image.setRGB(x, y, new Color(rgb).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
