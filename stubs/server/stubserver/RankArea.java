package stubserver;

import java.io.IOException;
import java.util.Arrays;

/** Rankings (rank.app.example): the list of ranking types the ranking tab shows as pages. */
public class RankArea implements StubServer.Area {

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
		} else {
			req.notFound();
		}
	}
}
