package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The users' photo albums (user.app.example/album_*.php): upload (public or private), list,
 * delete, private on/off, order, praise, report, and unlocking another user's private photo with
 * coins (its owner gets as many points). Other paths of the host go on to the next area.
 */
public class AlbumArea implements StubServer.Area {

	/** Coins a private photo costs to unlock. */
	static final int PRIVATE_PRICE = 10;

	/** One photo; status "1" public, "0" private. */
	static class Photo {
		long id;
		String owner, url, desc = "", status;
		final Set<String> praisers = ConcurrentHashMap.newKeySet();
		final Set<String> unlockers = ConcurrentHashMap.newKeySet();
	}

	private final Store store;
	private final StubServer.Area next;
	/** owner -> his photos, in the album's order */
	private final Map<String, List<Photo>> albums = new ConcurrentHashMap<String, List<Photo>>();
	/** "reporter id reason text" */
	public final List<String> complaints = new CopyOnWriteArrayList<String>();
	private final AtomicLong nextId = new AtomicLong(1);

	public AlbumArea(Store store, StubServer.Area next) {
		this.store = store;
		this.next = next;
	}

	@Override
	public void handle(Req req) throws IOException {
		if (!req.path.startsWith("/album_")) {
			next.handle(req);
			return;
		}
		Store.User me = req.signedIn();
		if (me == null) {
			return;
		}
		if (req.path.equals("/album_list.php")) {
			list(req, me);
		} else if (req.path.equals("/album_upload.php")) {
			upload(req, me);
		} else if (req.path.equals("/album_sort.php")) {
			sort(req, me);
		} else if (req.path.matches("/album_(delete|edit|praise|complain|unlock)\\.php")) {
			Photo photo = find(req.param("id"));
			if (photo == null) {
				req.reply(Json.of("errno", 310, "content", "照片不存在"));
			} else {
				photoCall(req, me, photo);
			}
		} else {
			req.notFound();
		}
	}

	private List<Photo> album(String owner) {
		List<Photo> album = albums.get(owner);
		if (album == null) {
			albums.putIfAbsent(owner, new CopyOnWriteArrayList<Photo>());
			album = albums.get(owner);
		}
		return album;
	}

	private Photo find(String id) {
		for (List<Photo> album : albums.values()) {
			for (Photo p : album) {
				if (String.valueOf(p.id).equals(id)) {
					return p;
				}
			}
		}
		return null;
	}

	/** A photo as the viewer sees it: a private photo he unlocked is public to him. */
	private static Map<String, Object> json(Photo p, Store.User viewer) {
		String status = p.unlockers.contains(viewer.userid) ? "1" : p.status;
		return Json.of("id", p.id, "thumb", p.url, "large", p.url, "status", status,
				"price", p.status.equals("1") ? "0" : String.valueOf(PRIVATE_PRICE), "desc", p.desc,
				"praise", p.praisers.size(), "is_praise", p.praisers.contains(viewer.userid) ? "1" : "0",
				"unlock_times", String.valueOf(p.unlockers.size()));
	}

	/** One page (offset, limit) of a user's album; type "0" is all of it. */
	private void list(Req req, Store.User me) throws IOException {
		List<Photo> album = album(req.param("userid"));
		int offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
		int limit = req.param("limit").isEmpty() ? album.size() : Integer.parseInt(req.param("limit"));
		List<Object> data = new ArrayList<Object>();
		for (int i = offset; i < album.size() && i < offset + limit; i++) {
			data.add(json(album.get(i), me));
		}
		req.reply(Json.of("errno", 0, "data", data));
	}

	/** A new photo goes first in the album. */
	private void upload(Req req, Store.User me) throws IOException {
		if (req.files.get("photo") == null) {
			req.reply(Json.of("errno", 300, "content", "请选择要上传的照片"));
			return;
		}
		Photo p = new Photo();
		p.id = nextId.getAndIncrement();
		p.owner = me.userid;
		p.url = store.saveFile("album", req.files.get("photo"));
		p.desc = req.param("desc");
		p.status = req.param("private").equals("1") ? "0" : "1";
		album(me.userid).add(0, p);
		req.reply(Json.of("errno", 0, "content", "上传成功", "data", json(p, me)));
	}

	/** Puts the named photos of my album in the given order; the others keep theirs, after them. */
	private void sort(Req req, Store.User me) throws IOException {
		List<Photo> album = album(me.userid);
		List<Photo> sorted = new ArrayList<Photo>();
		for (String id : req.param("ids").split(",")) {
			for (Photo p : album) {
				if (String.valueOf(p.id).equals(id) && !sorted.contains(p)) {
					sorted.add(p);
				}
			}
		}
		for (Photo p : album) {
			if (!sorted.contains(p)) {
				sorted.add(p);
			}
		}
		synchronized (album) {
			album.clear();
			album.addAll(sorted);
		}
		req.reply(Json.of("errno", 0, "content", "排序成功"));
	}

	private void photoCall(Req req, Store.User me, Photo p) throws IOException {
		boolean mine = p.owner.equals(me.userid);
		if (req.path.equals("/album_delete.php") || req.path.equals("/album_edit.php")) {
			if (!mine) {
				req.reply(Json.of("errno", 303, "content", "只能修改自己的照片"));
			} else if (req.path.equals("/album_delete.php")) {
				album(me.userid).remove(p);
				req.reply(Json.of("errno", 0, "content", "删除成功"));
			} else {
				// status is the photo's state as the app shows it: "1" makes it private
				p.status = req.param("status").equals("1") ? "0" : "1";
				p.desc = req.param("desc");
				req.reply(Json.of("errno", 0, "status", p.status, "content", p.status.equals("1") ? "已取消私照" : "已设为私照"));
			}
		} else if (req.path.equals("/album_praise.php")) {
			if (!p.praisers.add(me.userid)) {
				req.reply(Json.of("errno", 620, "content", "你已经赞过了"));
			} else {
				req.reply(Json.of("errno", 0, "content", "点赞成功", "praise", p.praisers.size()));
			}
		} else if (req.path.equals("/album_complain.php")) {
			complaints.add(me.userid + " " + p.id + " " + req.param("reason") + " " + req.param("text"));
			req.reply(Json.of("errno", 0, "content", "举报成功，我们会尽快处理"));
		} else {
			unlock(req, me, p);
		}
	}

	private void unlock(Req req, Store.User me, Photo p) throws IOException {
		if (p.status.equals("1") || p.owner.equals(me.userid) || p.unlockers.contains(me.userid)) {
			req.reply(Json.of("errno", 0, "content", "照片已解锁"));
			return;
		}
		Store.User owner = store.users.get(p.owner);
		if (!store.credit(me, "goldcoin", -PRIVATE_PRICE, "解锁私照: " + owner.nickname)) {
			req.reply(Json.of("errno", 619, "content", "金币余额不足，请充值"));
			return;
		}
		store.credit(owner, "jifen", PRIVATE_PRICE, "私照被解锁: " + me.nickname);
		p.unlockers.add(me.userid);
		req.reply(Json.of("errno", 0, "content", "解锁成功", "goldcoin", me.glod));
	}
}
