package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sharing and inviting (user.app.example): the share settings per user (channels with their
 * prize, invite link and text carrying his id, the two prize texts, the profile share), the
 * report of a share done (the channel's prize in coins, once per channel and user) and the invite
 * prize (points to the inviter, once per invited user, when the invited user's profile names the
 * inviter's id as invite code). Other paths of the host go on to the next area.
 */
public class ShareArea implements StubServer.Area {

	/** channel, coins for its first share */
	static final String[][] CHANNELS = { { "weixin", "20" }, { "weixin_moments", "20" }, { "qq", "10" },
			{ "qzone", "10" }, { "sms", "10" }, { "sina_weibo", "10" } };
	/** points the inviter gets for each user who registers with his invite code */
	static final int INVITE_POINTS = 50;
	static final String INVITE_PAGE = "http://m.app.example/invite.php?uid=";

	private final Store store;
	private final StubServer.Area next;
	/** "userid channel" of the shares already rewarded */
	private final Set<String> rewarded = ConcurrentHashMap.newKeySet();
	/** users whose inviter has had his prize */
	private final Set<String> invited = ConcurrentHashMap.newKeySet();

	public ShareArea(Store store, StubServer.Area next) {
		this.store = store;
		this.next = next;
	}

	@Override
	public void handle(Req req) throws IOException {
		if (req.path.equals("/update_info.php")) {
			invitePrize(req);
			next.handle(req);
			return;
		}
		if (!req.path.equals("/share_info.php") && !req.path.equals("/share_done.php")) {
			next.handle(req);
			return;
		}
		Store.User me = req.signedIn();
		if (me == null) {
			return;
		}
		if (req.path.equals("/share_info.php")) {
			req.reply(Json.of("errno", 0, "data", shareInfo(me)));
			return;
		}
		for (String[] c : CHANNELS) {
			if (c[0].equals(req.param("type"))) {
				if (!rewarded.add(me.userid + " " + c[0])) {
					req.reply(Json.of("errno", 0, "content", "分享成功", "goldcoin", me.glod));
				} else {
					store.credit(me, "goldcoin", Long.parseLong(c[1]), "分享奖励: " + c[0]);
					req.reply(Json.of("errno", 0, "content", "分享成功, 获得" + c[1] + "金币", "goldcoin", me.glod));
				}
				return;
			}
		}
		req.reply(Json.of("errno", 300, "content", "分享渠道不存在"));
	}

	private Object shareInfo(Store.User me) {
		String link = INVITE_PAGE + me.userid;
		String body = "最真实、最即时的语音社区，注册时填写我的邀请码" + me.userid + "，点击下载：";
		List<Object> list = new ArrayList<Object>();
		for (String[] c : CHANNELS) {
			String prize = rewarded.contains(me.userid + " " + c[0]) ? "已领取" : "+" + c[1] + "金币";
			list.add(Json.of("type", c[0], "prize", prize, "url", link, "imgurl", "", "title", "约聊，如此之快你敢试吗？",
					"body", body, "appid", ""));
		}
		return Json.of("list", list,
				"onetime_prize", Arrays.asList("首次分享奖励", "每个渠道第一次分享成功都送金币[/微笑]"),
				"reg_prize", Arrays.asList("邀请注册奖励", "好友注册时填写你的邀请码" + me.userid + "，你得" + INVITE_POINTS + "积分[/微笑]"),
				"invite_url", body + link,
				"share_conf", Json.of("type", "", "prize", "", "url", "http://m.app.example/user.php?uid=", "imgurl", "",
						"title", "{nickname}在约聊等你", "body", "来约聊听听我的声音：", "appid", ""));
	}

	/** A signed-in user naming another user's id as invite code gives that user his points, once. */
	private void invitePrize(Req req) {
		Store.User me = store.users.get(String.valueOf(req.header("X-API-USERID")));
		Store.User inviter = store.users.get(req.param("invite_code"));
		if (me == null || me.token == null || !me.token.equals(req.header("X-API-TOKEN")) || inviter == null
				|| inviter == me || !invited.add(me.userid)) {
			return;
		}
		store.credit(inviter, "jifen", INVITE_POINTS, "邀请注册: " + me.userid);
	}
}
