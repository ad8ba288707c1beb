package stubserver;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * The moments ("blog"): upload of a post's pictures and voice clip and publishing of the post
 * (dynamic.example), the feed (hot or new, by gender) and one user's posts, a post's detail,
 * delete by its author, comments (publish, list, delete by their author or the post's author),
 * and the post's guests: a gift sent with a blog_id (chat.app.example/send_gift.php, which this
 * area hands on to the gift shop) adds its coins to the post's hot value and to the giver's.
 * The app names the blog host in three spellings; all are served here.
 */
public class BlogArea implements StubServer.Area {

	/** How many of the newest comments a post carries in the lists. */
	static final int PREVIEW_COMMENTS = 3;
	static final String SHARE_PAGE = "http://m.app.example/blog.php?id=";

	/** One comment; replyto is "" when it answers the post itself. */
	static class Comment {
		long id, time;
		String blogId, userid, content, replyto = "";
	}

	/** A gift giver of a post: his coins on it and his last gift. */
	static class Guest {
		String userid;
		long hot;
		ChatArea.Gift gift;
	}

	/** One post; pictures are URLs, the cover first. */
	static class Blog {
		long id, time, hot, gifts;
		String owner, sound = "", soundtime = "";
		final List<String> pictures = new ArrayList<String>();
		final List<Comment> comments = new CopyOnWriteArrayList<Comment>();
		final Map<String, Guest> guests = new ConcurrentHashMap<String, Guest>();
	}

	private final Store store;
	private final ChatArea shop;
	/** newest last */
	private final List<Blog> blogs = new CopyOnWriteArrayList<Blog>();
	/** Users who may not publish (set by hand: server console or a test). */
	public final Set<String> banned = ConcurrentHashMap.newKeySet();
	private final AtomicLong nextId = new AtomicLong(1);

	public BlogArea(Store store, ChatArea shop) {
		this.store = store;
		this.shop = shop;
	}

	@Override
	public void handle(Req req) throws IOException {
		if (req.host.equals("chat.app.example")) {
			if (req.path.equals("/send_gift.php") && !req.param("blog_id").isEmpty()) {
				blogGift(req);
			} else {
				shop.handle(req);
			}
			return;
		}
		Store.User me = req.signedIn();
		if (me == null) {
			return;
		}
		switch (req.path) {
		case "/upload.php":
			upload(req);
			return;
		case "/blog_publish.php":
			publish(req, me);
			return;
		case "/blog_list.php":
			list(req);
			return;
		case "/comment_delete.php":
			deleteComment(req, me);
			return;
		case "/blog_perm.php":
			boolean allowed = !banned.contains(me.userid);
			req.reply(Json.of("errno", 0, "data", Json.of("blog_publish",
					Json.of("perm", allowed ? "1" : "0", "url", allowed ? "" : "http://setting.service.example/help.php?name=blog"))));
			return;
		default:
			break;
		}
		Blog blog = find(req.param("blog_id"));
		if (blog == null) {
			req.reply(Json.of("errno", 310, "content", "动态不存在"));
			return;
		}
		switch (req.path) {
		case "/blog_detail.php":
			Map<String, Object> detail = blog(blog);
			detail.put("errno", 0);
			req.reply(detail);
			break;
		case "/blog_delete.php":
			if (!blog.owner.equals(me.userid)) {
				req.reply(Json.of("errno", 403, "content", "只能删除自己的动态"));
			} else {
				blogs.remove(blog);
				req.reply(Json.of("errno", 0, "content", "删除成功"));
			}
			break;
		case "/comment_list.php":
			commentList(req, blog);
			break;
		case "/comment_publish.php":
			comment(req, me, blog);
			break;
		case "/member_list.php":
			guests(req, blog);
			break;
		default:
			req.notFound();
		}
	}

	private Blog find(String id) {
		for (Blog b : blogs) {
			if (String.valueOf(b.id).equals(id)) {
				return b;
			}
		}
		return null;
	}

	/** A picture or voice clip of a post; a picture also gets its thumbnail at url + ".thumb.jpg". */
	private void upload(Req req) throws IOException {
		Req.Upload file = req.files.get("attachment");
		if (file == null) {
			req.reply(Json.of("errno", 300, "content", "请选择要上传的文件"));
			return;
		}
		String url = store.saveFile("blog", file);
		String path = url.substring(("http://" + Store.FILE_HOST).length());
		byte[] thumb = thumbnail(file.data);
		if (thumb != null) {
			store.files.put(path + ".thumb.jpg", thumb);
		}
		req.reply(Json.of("errno", 0, "url", url));
	}

	private void publish(Req req, Store.User me) throws IOException {
		if (banned.contains(me.userid)) {
			req.reply(Json.of("errno", 403, "content", "你暂时不能发布动态"));
			return;
		}
		if (req.params("pic[]").isEmpty()) {
			req.reply(Json.of("errno", 300, "content", "请至少选择一张图片"));
			return;
		}
		Blog blog = new Blog();
		blog.id = nextId.getAndIncrement();
		blog.owner = me.userid;
		blog.time = System.currentTimeMillis();
		blog.pictures.addAll(req.params("pic[]"));
		blog.sound = req.param("sound");
		blog.soundtime = req.param("soundtime");
		blogs.add(blog);
		req.reply(Json.of("errno", 0, "blog_id", String.valueOf(blog.id)));
	}

	/** userid given: his posts, newest first; else the feed: "hot" by hot value, else newest first. */
	private void list(Req req) throws IOException {
		String userid = req.param("userid");
		String sex = req.param("sex");
		List<Blog> found = new ArrayList<Blog>();
		for (Blog b : blogs) {
			Store.User owner = store.users.get(b.owner);
			if (owner == null || (!userid.isEmpty() && !userid.equals(b.owner))
					|| ((sex.equals("1") || sex.equals("2")) && !sex.equals(owner.gender))) {
				continue;
			}
			found.add(b);
		}
		final boolean hot = userid.isEmpty() && req.param("type").equals("hot");
		Collections.sort(found, new Comparator<Blog>() {
			public int compare(Blog a, Blog b) {
				int byHot = hot ? Long.compare(b.hot, a.hot) : 0;
				// the newest first; posts of the same millisecond by their order of publishing
				return byHot != 0 ? byHot : b.time != a.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id);
			}
		});
		List<Object> page = new ArrayList<Object>();
		int from = number(req.param("offset"), 0), count = number(req.param("limit"), 20);
		for (int i = from; i < found.size() && i < from + count; i++) {
			page.add(blog(found.get(i)));
		}
		req.reply(Json.of("errno", 0, "data", page));
	}

	private void commentList(Req req, Blog blog) throws IOException {
		List<Object> page = new ArrayList<Object>();
		int from = number(req.param("offset"), 0), count = number(req.param("limit"), 20);
		List<Comment> newest = newestFirst(blog);
		for (int i = from; i < newest.size() && i < from + count; i++) {
			page.add(comment(newest.get(i)));
		}
		req.reply(Json.of("errno", 0, "count", String.valueOf(blog.comments.size()), "data", page));
	}

	private void comment(Req req, Store.User me, Blog blog) throws IOException {
		String content = req.param("content").trim();
		String replyto = req.param("replyto_userid");
		if (content.isEmpty()) {
			req.reply(Json.of("errno", 300, "content", "评论内容不能为空"));
			return;
		}
		if (!replyto.isEmpty() && store.users.get(replyto) == null) {
			req.reply(Json.of("errno", 310, "content", "回复的用户不存在"));
			return;
		}
		Comment c = new Comment();
		c.id = nextId.getAndIncrement();
		c.time = System.currentTimeMillis();
		c.blogId = String.valueOf(blog.id);
		c.userid = me.userid;
		c.content = content;
		c.replyto = replyto;
		blog.comments.add(c);
		req.reply(Json.of("errno", 0, "content", "评论成功", "comment_id", String.valueOf(c.id), "dateline", dateline(c.time)));
	}

	private void deleteComment(Req req, Store.User me) throws IOException {
		for (Blog b : blogs) {
			for (Comment c : b.comments) {
				if (String.valueOf(c.id).equals(req.param("comment_id"))) {
					if (!c.userid.equals(me.userid) && !b.owner.equals(me.userid)) {
						req.reply(Json.of("errno", 403, "content", "不能删除别人的评论"));
					} else {
						b.comments.remove(c);
						req.reply(Json.of("errno", 0, "content", "删除成功"));
					}
					return;
				}
			}
		}
		req.reply(Json.of("errno", 310, "content", "评论不存在"));
	}

	/** The gift givers of a post, most coins first. */
	private void guests(Req req, Blog blog) throws IOException {
		List<Object> all = members(blog);
		List<Object> page = new ArrayList<Object>();
		int from = number(req.param("offset"), 0), count = number(req.param("limit"), 20);
		for (int i = from; i < all.size() && i < from + count; i++) {
			page.add(all.get(i));
		}
		req.reply(Json.of("errno", 0, "content", "还没有贵宾哟! \n 送礼物即可成为贵宾", "data", page));
	}

	/** The gift givers of a post as the app reads them (a post's member_list), most coins first. */
	private List<Object> members(Blog blog) {
		List<Guest> sorted = new ArrayList<Guest>(blog.guests.values());
		Collections.sort(sorted, new Comparator<Guest>() {
			public int compare(Guest a, Guest b) {
				return Long.compare(b.hot, a.hot);
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Guest g : sorted) {
			Store.User u = store.users.get(g.userid);
			list.add(Json.of("userid", u.userid, "nickname", u.nickname, "hot", String.valueOf(g.hot), "gift_id", g.gift.id,
					"gift_img", g.gift.image, "gift_name", g.gift.name, "avatar_verify", u.avatar_verify, "avatar", u.avatar,
					"gender", u.gender, "vip_level", u.vip_level));
		}
		return list;
	}

	/** The shop takes the coins; when it did, the gift counts on the post and for its giver. */
	private void blogGift(Req req) throws IOException {
		Store.User me = store.users.get(String.valueOf(req.header("X-API-USERID")));
		Blog blog = find(req.param("blog_id"));
		String before = me == null ? null : me.glod;
		shop.handle(req);
		if (blog == null || me == null || me.glod.equals(before)) {
			return;
		}
		long coins = Long.parseLong(before) - Long.parseLong(me.glod);
		synchronized (blog) {
			blog.hot += coins;
			blog.gifts += Long.parseLong(req.param("number"));
			Guest guest = blog.guests.get(me.userid);
			if (guest == null) {
				guest = new Guest();
				guest.userid = me.userid;
				blog.guests.put(me.userid, guest);
			}
			guest.hot += coins;
			for (List<ChatArea.Gift> tab : shop.gifts.values()) {
				for (ChatArea.Gift g : tab) {
					if (g.id.equals(req.param("giftid"))) {
						guest.gift = g;
					}
				}
			}
		}
	}

	private static List<Comment> newestFirst(Blog blog) {
		List<Comment> list = new ArrayList<Comment>(blog.comments);
		Collections.reverse(list);
		return list;
	}

	/** A post with the keys the app's BlogEntity reads. */
	private Map<String, Object> blog(Blog b) {
		Store.User u = store.users.get(b.owner);
		List<Object> pictures = new ArrayList<Object>();
		for (String url : b.pictures) {
			pictures.add(Json.of("thumb", url + ".thumb.jpg", "large", url));
		}
		List<Object> preview = new ArrayList<Object>();
		for (Comment c : newestFirst(b)) {
			if (preview.size() < PREVIEW_COMMENTS) {
				preview.add(comment(c));
			}
		}
		String cover = b.pictures.isEmpty() ? "" : b.pictures.get(0) + ".thumb.jpg";
		return Json.of("id", String.valueOf(b.id), "sound", b.sound, "soundtime", b.soundtime, "userid", u.userid,
				"avatar", u.avatar, "nickname", u.nickname, "avatar_verify", u.avatar_verify, "vip_level", u.vip_level,
				"gender", u.gender, "age", u.age, "hot", String.valueOf(b.hot), "gifts", String.valueOf(b.gifts),
				"comments", String.valueOf(b.comments.size()), "dateline", dateline(b.time), "pictures", pictures,
				"member_list", members(b), "comment_list", preview,
				"share", Json.of("type", "weixin", "appid", "", "title", u.nickname + "的动态", "imgurl", cover,
						"url", SHARE_PAGE + b.id, "body", "来约聊听听我的声音："));
	}

	private Map<String, Object> comment(Comment c) {
		Store.User u = store.users.get(c.userid);
		Store.User to = c.replyto.isEmpty() ? null : store.users.get(c.replyto);
		return Json.of("id", String.valueOf(c.id), "blog_id", c.blogId, "content", c.content, "userid", u.userid,
				"avatar", u.avatar, "nickname", u.nickname, "avatar_verify", u.avatar_verify, "vip_level", u.vip_level,
				"gender", u.gender, "replyto_userid", c.replyto, "replyto_nickname", to == null ? "" : to.nickname,
				"dateline", dateline(c.time));
	}

	private static String dateline(long time) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** A JPEG at most 200 pixels wide of an uploaded picture; null when it is no picture. */
	private static byte[] thumbnail(byte[] data) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null) {
			return null;
		}
		int w = Math.min(200, image.getWidth());
		int h = Math.max(1, image.getHeight() * w / image.getWidth());
		BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		thumb.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(thumb, "jpg", out);
		return out.toByteArray();
	}
}
