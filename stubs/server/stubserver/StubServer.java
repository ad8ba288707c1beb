package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (which can't be had): a small HTTP server that the app reaches
 * as its HTTP proxy. The JVM setting http.proxyHost=127.0.0.1 / http.proxyPort=&lt;port&gt; makes
 * every HttpURLConnection (HttpNet, xutils, the image loader) send the absolute URL here, and the
 * server routes on its host and path to one handler per area. Data lives in memory.
 *
 * In tests: {@code StubServer server = StubServer.start(0);} ... {@code server.stop();}
 * Alone: {@code java stubserver.StubServer [port]} (a free port when none is given; it is printed).
 */
public class StubServer {

	/** One area of the backend: answers the requests of the hosts it is registered for. */
	public interface Area {
		void handle(Req req) throws IOException;
	}

	public final Store store = new Store();
	private final Map<String, Area> areas = new ConcurrentHashMap<String, Area>();
	private HttpServer http;

	/** Starts the server on the loopback port (0 = a free one) and points the JVM's HTTP proxy at it. */
	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer();
		server.area(new AlbumArea(server.store, new ShareArea(server.store, new UserArea(server.store))), "user.app.example");
		HelpArea pages = new HelpArea(server.store);
		server.area(new SettingArea(pages), "setting.service.example");
		server.area(pages, "user.service.example", "mall.service.example", "payment.service.example", "m.guide.example",
				"m.appguide.example");
		server.area(new RankArea(server.store), "rank.app.example");
		server.area(new SipRelay(server.store, new SipArea()), "sip.app.example");
		server.store.push = (to, json) -> ((SipRelay) server.areaOf("sip.app.example")).push(to, json);
		server.area(new FileArea(server.store), Store.FILE_HOST);
		FriendArea friends = new FriendArea(server.store);
		server.area(friends, "friend.app.example", "nearby.app.example");
		friends.match = new MatchArea(server.store, server, friends);
		((SipRelay) server.areaOf("sip.app.example")).friends = friends;
		server.area(friends.match, "match.example");
		server.area(new WalletArea(server.store), "pay.app.example");
		server.area(new ChatArea(server.store), "chat.app.example");
		friends.chat = (ChatArea) server.areaOf("chat.app.example");
		friends.medals.forEach((id, medal) -> ((SettingArea) server.areaOf("setting.service.example")).medals.put(id,
				(String) medal.get("image_lighten")));
		server.area(new BlogArea(server.store, (ChatArea) server.areaOf("chat.app.example")), "blog.app.example",
				"blog.example", "blog.host.example", "dynamic.example", "chat.app.example");
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.http.createContext("/", exchange -> {
			Req req = new Req(exchange, server.store);
			try {
				Area area = server.areas.get(req.host);
				if (area == null) {
					req.notFound();
				} else {
					area.handle(req);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				req.reply(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} finally {
				exchange.close();
			}
		});
		server.http.setExecutor(Executors.newCachedThreadPool());
		server.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.out.println("[stub-server] listening on 127.0.0.1:" + server.port());
		return server;
	}

	/** Registers an area for one or more hosts; other areas add their endpoints this way. */
	public void area(Area area, String... hosts) {
		for (String host : hosts) {
			areas.put(host, area);
		}
	}

	/** The area registered for a host (null if none). */
	public Area areaOf(String host) {
		return areas.get(host);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
	}
}
