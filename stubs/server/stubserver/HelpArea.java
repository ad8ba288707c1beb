package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's web pages, plain HTML titled after their topic, with what the server holds on it: the
 * help pages (setting.service.example/help.php by act, through SettingArea), the agreement
 * (user.service.example/policy.php), the points mall (mall.service.example: the server has nothing
 * to spend points on, so it shows the points), the asking user's coin or point records
 * (payment.service.example/credit_list.php?type=goldcoin|jifen, from Store.credits) and the guides
 * (m.guide.example, m.appguide.example). Each page ends with the "ui://close" link the help screen
 * closes on.
 */
public class HelpArea implements StubServer.Area {

	/** help act -> title */
	private static final Map<String, String> TOPICS = new LinkedHashMap<String, String>();
	static {
		String[] pairs = { "flowers", "鲜花说明", "charm", "魅力值说明", "tuhao", "土豪值说明", "star", "明星说明",
				"voice_value", "语音值说明", "experience", "经验值说明", "mycredit", "金币说明", "callcharge", "通话计费说明",
				"watch", "守护说明", "weibo", "微博分享", "blog", "发布动态说明" };
		for (int i = 0; i < pairs.length; i += 2) {
			TOPICS.put(pairs[i], pairs[i + 1]);
		}
	}

	private final Store store;

	public HelpArea(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Req req) throws IOException {
		StringBuilder body = new StringBuilder();
		String title;
		if (req.path.equals("/help.php")) {
			title = help(req, body);
		} else if (req.path.equals("/policy.php")) {
			title = "约聊用户协议";
		} else if (req.path.startsWith("/guide/")) {
			title = guide(req.path, body);
		} else if (req.path.equals("/credit_list.php") || req.host.startsWith("mall.") && req.path.equals("/index.php")) {
			Store.User me = req.signedIn();
			if (me == null) {
				return;
			}
			if (req.host.startsWith("mall.")) {
				title = "积分商城";
				line(body, "你的积分: " + me.jifen + "。暂时没有可以兑换的物品。");
			} else {
				title = records(me, req.param("type").equals("jifen") ? "jifen" : "goldcoin", body);
			}
		} else {
			req.notFound();
			return;
		}
		String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "<p><a href=\"ui://close\">返回</a></p></body></html>";
		req.reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** A help page by act (or name); without one, the list of topics. */
	private String help(Req req, StringBuilder body) {
		String act = req.has("act") ? req.param("act") : req.param("name");
		Store.User me = asker(req);
		if (!TOPICS.containsKey(act)) {
			for (Map.Entry<String, String> topic : TOPICS.entrySet()) {
				line(body, "<a href=\"http://setting.service.example/help.php?act=" + topic.getKey() + "\">" + topic.getValue() + "</a>");
			}
			return "使用帮助";
		}
		if (act.equals("experience")) {
			line(body, "每得到或花出1金币得1经验, 每100经验升一级。");
			if (me != null) {
				line(body, "你的经验: " + me.experience + ", 等级: Lv" + me.level + ", 下一级: " + me.nextexperience + "经验");
			}
		} else if (act.equals("callcharge")) {
			for (String[] charge : WalletArea.CALL_CHARGES) {
				line(body, (charge[1].equals("0") ? "免费" : charge[1] + "金币/分钟") + " " + WalletArea.need(charge[1]));
			}
		} else if (act.equals("mycredit")) {
			for (String[] p : WalletArea.PACKAGES) {
				line(body, p[1] + "金币: " + p[2] + "元");
			}
			for (String[] t : WalletArea.TASKS) {
				line(body, t[1] + ": +" + t[2] + "金币");
			}
			for (String[] c : ShareArea.CHANNELS) {
				line(body, "第一次分享到" + c[0] + ": +" + c[1] + "金币");
			}
		} else if ((act.equals("charm") || act.equals("tuhao")) && me != null) {
			boolean charm = act.equals("charm");
			long coins = 0;
			for (Store.GiftSent g : store.giftsSent) {
				coins += (charm ? g.to : g.from).equals(me.userid) ? g.coins : 0;
			}
			line(body, (charm ? "收到的礼物价值" : "送出的礼物价值") + "1金币计1点。你的" + (charm ? "魅力值: " : "土豪值: ") + coins);
		}
		return TOPICS.get(act);
	}

	private static String guide(String path, StringBuilder body) {
		if (path.equals("/guide/rule.html")) {
			line(body, "魅力榜按收到的礼物价值, 土豪榜按送出的礼物价值, 恩爱榜按礼物带来的亲密度排名; 日榜计24小时, 周榜计7天。");
			return "排行榜规则";
		}
		for (String[] t : WalletArea.TASKS) {
			line(body, t[1] + ": +" + t[2] + "金币");
		}
		line(body, "邀请好友注册时填写你的约聊号: +" + ShareArea.INVITE_POINTS + "积分");
		line(body, "别人解锁你的私照: 每张得" + AlbumArea.PRIVATE_PRICE + "积分");
		return "赚钱攻略";
	}

	/** The user's coin or point records, the newest first. */
	private String records(Store.User me, String kind, StringBuilder body) {
		boolean coins = kind.equals("goldcoin");
		line(body, (coins ? "金币余额: " + me.glod : "积分: " + me.jifen));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<Store.Credit> all = store.credits;
		int shown = 0;
		for (int i = all.size() - 1; i >= 0; i--) {
			Store.Credit c = all.get(i);
			if (c.userid.equals(me.userid) && c.kind.equals(kind)) {
				line(body, format.format(new Date(c.time)) + " " + escape(c.what) + " " + (c.amount > 0 ? "+" : "") + c.amount);
				shown++;
			}
		}
		if (shown == 0) {
			line(body, "还没有记录");
		}
		return coins ? "金币明细" : "积分明细";
	}

	/** The signed-in user the page is for, or null. */
	private Store.User asker(Req req) {
		Store.User u = store.users.get(String.valueOf(req.header("X-API-USERID")));
		return u != null && u.token != null && u.token.equals(req.header("X-API-TOKEN")) ? u : null;
	}

	private static void line(StringBuilder body, String html) {
		body.append("<p>").append(html).append("</p>");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
