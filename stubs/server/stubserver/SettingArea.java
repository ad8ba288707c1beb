package stubserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide service (setting.service.example): the version check, the start-up configuration,
 * feedback and error logs; the help pages (help.php) go on to the web pages' area.
 */
public class SettingArea implements StubServer.Area {

	/** The release the version check offers (a test may publish a newer one). */
	public String version = "1.0";
	public String title = "发现新版本";
	public String updateDesc = "";
	public String downurl = "";
	/** medal id -> icon URL (the medal area adds its medals) */
	public final Map<String, String> medals = new ConcurrentHashMap<String, String>();
	public final List<String> feedback = new CopyOnWriteArrayList<String>();
	public final List<String> errorLogs = new CopyOnWriteArrayList<String>();
	/** the web pages (HelpArea) */
	private final StubServer.Area pages;

	public SettingArea(StubServer.Area pages) {
		this.pages = pages;
	}

	@Override
	public void handle(Req req) throws IOException {
		switch (req.path) {
		case "/updata.php":
			boolean newer = compare(version, req.param("version")) > 0;
			req.reply(Json.of("errno", 0, "data", Json.of("update", newer ? 1 : 0, "version", version, "title", title,
					"update_desc", updateDesc, "downurl", downurl)));
			break;
		case "/first_info.php":
			req.reply(Json.of("errno", 0, "data", Json.of("smscounts", 2, "qqgroup", "123456789", "max_pictrues", "9",
					"avatar_verify_enable", "1", "watchme_enable", "1", "user_tips", "完善资料，让更多人认识你",
					"medal_img", medals)));
			break;
		case "/feedback.php":
			Store.User me = req.signedIn();
			if (me == null) {
				break;
			}
			if (req.param("description").trim().isEmpty()) {
				req.reply(Json.of("errno", 300, "content", "请填写反馈内容"));
			} else {
				feedback.add(me.userid + " [" + req.param("contact") + "] " + req.param("description"));
				req.reply(Json.of("errno", 0, "content", "感谢您的反馈"));
			}
			break;
		case "/help.php":
			pages.handle(req);
			break;
		case "/error_log.php":
			errorLogs.add(req.param("msg"));
			req.reply(Json.of("errno", 0));
			break;
		default:
			req.notFound();
		}
	}

	/** Compares dotted version names number by number. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = number(x, i) - number(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
	}
}
