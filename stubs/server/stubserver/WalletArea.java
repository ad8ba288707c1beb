/*
 * Answers signed-in requests by path: wallet balances, the list and choice of per-minute call
 * charges, coin packages and VIP products, new orders, and the task list and task rewards.
 * Requests with no signed-in user get no reply here, and unknown paths get notFound. An order goes
 * into the orders map under a number made from the current second and a running counter, which
 * order() advances under its lock. Its reply carries base64 text or random hex from Store for each
 * pay mode rather than values issued by a payment service, and no path ever marks an order paid. A
 * claimed task reward is recorded in claimed by user and task, with the day for daily tasks, and
 * the coins are credited through Store.credit.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Coins and billing (pay.app.example): a user's wallet (coins "glod" and points "jifen"), the
 * price per minute others pay to call him (call charge), the coin packages, the VIP products and
 * levels, orders for them, and the newbie / daily tasks whose rewards are coins. Nothing is ever
 * paid here (billing can't be had): an order stays unpaid.
 */
public class WalletArea implements StubServer.Area {

	/** One order: a coin package or a VIP product to be paid one way. */
	public static class Order {
		public String orderno, userid, product, paymode;
	}

	/** cid, price per minute; prices above 2 need a verified avatar, 10 needs VIP. */
	static final String[][] CALL_CHARGES = { { "0", "0" }, { "1", "1" }, { "2", "2" }, { "3", "5" }, { "4", "10" } };
	/** id, coins, price in yuan */
	static final String[][] PACKAGES = { { "r6", "60", "6" }, { "r30", "300", "30" }, { "r98", "1000", "98" },
			{ "r298", "3100", "298" } };
	/** product id, level, name, price in yuan */
	private static final String[][] VIPS = { { "vip1", "1", "VIP会员(1个月)", "30" }, { "vip2", "2", "VIP会员(3个月)", "78" } };
	private static final String PAY_MODES = "alipay,wxpay,unionpay";
	/** The app's id at WeChat pay */
	private static final String WX_APPID = "wxapp_weiling";

	private final Store store;
	public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	/** "userid tid" -> the day ("yyyyMMdd") the task reward was taken, or "newbie" */
	private final Map<String, String> claimed = new ConcurrentHashMap<String, String>();
	private long nextOrder = 1;

	public WalletArea(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Req req) throws IOException {
		Store.User me = req.signedIn();
		if (me == null) {
			return;
		}
		switch (req.path) {
		case "/wallet.php":
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			for (String field : req.param("fields").split(",")) {
				if (field.equals("goldcoin")) {
					data.put("goldcoin", me.glod);
				} else if (field.equals("jifen")) {
					data.put("jifen", me.jifen);
				}
			}
			req.reply(Json.of("errno", 0, "data", data));
			break;
		case "/call_charge_list.php":
			List<Object> list = new ArrayList<Object>();
			for (String[] charge : CALL_CHARGES) {
				String selected = !allowed(me, charge[1]) ? "0" : me.goldcoin.equals(charge[1]) ? "2" : "1";
				list.add(Json.of("cid", charge[0], "name", charge[1].equals("0") ? "免费" : charge[1] + "金币/分钟",
						"desc", need(charge[1]), "extdesc", charge[1].equals("0") ? "对方免费和你通话" : "对方每分钟付" + charge[1] + "金币",
						"selected", selected));
			}
			req.reply(Json.of("errno", 0, "data", list));
			break;
		case "/call_charge_set.php":
			setCallCharge(req, me);
			break;
		case "/recharge_list.php":
			List<Object> packages = new ArrayList<Object>();
			for (String[] p : PACKAGES) {
				packages.add(Json.of("id", p[0], "title", p[1] + "金币", "price_text", p[2] + "元", "pay_modes", PAY_MODES));
			}
			req.reply(Json.of("errno", 0, "data", packages));
			break;
		case "/order.php":
			order(req, me);
			break;
		case "/vip_info.php":
			req.reply(Json.of("errno", 0, "data", vipInfo(me)));
			break;
		case "/task_list.php":
			req.reply(Json.of("errno", 0, "data", Json.of("daily", tasks(me, true), "newbie", tasks(me, false))));
			break;
		case "/task_finish.php":
			finishTask(req, me);
			break;
		default:
			req.notFound();
		}
	}

	private static boolean allowed(Store.User u, String price) {
		int p = Integer.parseInt(price);
		return p <= 2 || (p < 10 ? "1".equals(u.avatar_verify) : !"0".equals(u.vip_level));
	}

	static String need(String price) {
		int p = Integer.parseInt(price);
		return p <= 2 ? "" : p < 10 ? "头像认证后可选" : "VIP会员可选";
	}

	private void setCallCharge(Req req, Store.User me) throws IOException {
		for (String[] charge : CALL_CHARGES) {
			if (charge[0].equals(req.param("cid"))) {
				if (!allowed(me, charge[1])) {
					req.reply(Json.of("errno", 300, "content", need(charge[1])));
				} else {
					me.goldcoin = charge[1];
					req.reply(Json.of("errno", 0, "content", "设置成功"));
				}
				return;
			}
		}
		req.reply(Json.of("errno", 300, "content", "收费项不存在"));
	}

	/** An unpaid order with what each way of paying needs to start. */
	private synchronized void order(Req req, Store.User me) throws IOException {
		String id = req.param("id"), paymode = req.param("paymode");
		String subject = null, price = null;
		for (String[] p : PACKAGES) {
			if (p[0].equals(id)) {
				subject = p[1] + "金币";
				price = p[2];
			}
		}
		for (String[] v : VIPS) {
			if (v[0].equals(id)) {
				subject = v[2];
				price = v[3];
			}
		}
		if (subject == null || !PAY_MODES.contains(paymode) || paymode.isEmpty()) {
			req.reply(Json.of("errno", 300, "content", "参数错误"));
			return;
		}
		Order order = new Order();
		order.orderno = String.format("%d%06d", System.currentTimeMillis() / 1000, nextOrder++);
		order.userid = me.userid;
		order.product = id;
		order.paymode = paymode;
		orders.put(order.orderno, order);
		String alipay = "out_trade_no=\"" + order.orderno + "\"&subject=\"" + subject + "\"&total_fee=\"" + price + "\"";
		req.reply(Json.of("errno", 0, "data", Json.of("paymode", paymode, "orderno", order.orderno,
				"alipay_sign", base64(alipay), "unionpay_tn", base64(order.orderno),
				"wxpay_args", Json.of("appid", WX_APPID, "partnerid", "1000000001", "prepayid", "wx" + order.orderno,
						"package", "Sign=WXPay", "noncestr", store.hex(16),
						"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", store.hex(32)))));
	}

	private Map<String, Object> vipInfo(Store.User me) {
		List<Object> products = new ArrayList<Object>();
		Map<String, Object> images = new LinkedHashMap<String, Object>();
		for (String[] v : VIPS) {
			products.add(Json.of("name", v[2], "level", v[1], "price", v[3], "price_text", v[3] + "元",
					"product_id", v[0], "pay_modes", PAY_MODES, "icon", "", "description", "<p>" + v[2] + "</p>"));
			images.put(v[1], Json.of("img_url", "", "img_info", "", "img_list", ""));
		}
		List<Object> rights = new ArrayList<Object>();
		for (String right : new String[] { "隐身访问", "隐藏位置", "匿名", "通话收费10金币/分钟" }) {
			rights.add(Json.of("img_url", "", "description", "<p>" + right + "</p>"));
		}
		return Json.of("vip_level", me.vip_level, "limit_time", "0".equals(me.vip_level) ? "" : "有效", "products",
				products, "rights", rights, "level_images", images);
	}

	/** tid, name, reward, daily; a newbie task is done when its part of the profile is there. */
	static final String[][] TASKS = { { "1", "每日签到", "5", "daily" }, { "2", "上传头像", "10", "newbie" },
			{ "3", "录制语音签名", "10", "newbie" }, { "4", "完善资料(城市和签名)", "10", "newbie" } };

	private List<Object> tasks(Store.User me, boolean daily) {
		List<Object> list = new ArrayList<Object>();
		for (String[] t : TASKS) {
			if (t[3].equals("daily") == daily) {
				list.add(Json.of("tid", t[0], "name", t[1], "goldcoin", "+" + t[2] + "金币", "status", status(me, t), "go_to", ""));
			}
		}
		return list;
	}

	/** "1" reward to take, "2" not done, "3" taken */
	private String status(Store.User me, String[] task) {
		String taken = claimed.get(me.userid + " " + task[0]);
		if (task[3].equals("daily")) {
			return today().equals(taken) ? "3" : "1";
		}
		if (taken != null) {
			return "3";
		}
		boolean done = task[0].equals("2") ? !me.avatar.isEmpty()
				: task[0].equals("3") ? !me.signsound.isEmpty() : !me.city.isEmpty() && !me.signtext.isEmpty();
		return done ? "1" : "2";
	}

	private synchronized void finishTask(Req req, Store.User me) throws IOException {
		for (String[] t : TASKS) {
			if (t[0].equals(req.param("tid"))) {
				if (!status(me, t).equals("1")) {
					req.reply(Json.of("errno", 300, "content", "任务未完成或奖励已领取"));
				} else {
					claimed.put(me.userid + " " + t[0], t[3].equals("daily") ? today() : "newbie");
					store.credit(me, "goldcoin", Integer.parseInt(t[2]), "任务奖励: " + t[1]);
					req.reply(Json.of("errno", 0, "content", "领取成功, 获得" + t[2] + "金币", "goldcoin", me.glod));
				}
				return;
			}
		}
		req.reply(Json.of("errno", 300, "content", "任务不存在"));
	}

	private static String today() {
		return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
	}

	private static String base64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
