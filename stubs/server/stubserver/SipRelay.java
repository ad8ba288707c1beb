package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The SIP server (sip.app.example) as the app's pjsua replacement reaches it over HTTP: POST forms
 * with user and token (the token of the user's last login). Registration answers 200 or 401;
 * events wait in a queue per registered user and are fetched by /poll. A message is handed to a
 * registered recipient's queue and answered 200 once fetched (408 if not fetched in time), kept
 * for a recipient who is not registered (202; delivered with "is_offline":1 when he registers), or
 * refused for an unknown one (404). Calls: invite, answer (200 or refuse), hang-up and hold, whose
 * states reach the two sides as the numbers SipManager passes on: 3 offline, 4 unreachable,
 * 5 busy, 6 refused, 7 ringing, 9 connected, 10 ended, 51/52 on hold / resumed, 607 refused by a
 * callee who blocked the caller (a blocked sender's message is answered 607 and not delivered), 619
 * the caller's coins don't pay the callee's price for a minute; a call that took place is charged
 * by the minute (see {@link #charge}). The server's own
 * pushes go the same way ({@link #push}). Other paths go to the next area (the server list of
 * {@link SipArea}).
 */
public class SipRelay implements StubServer.Area {

	/** How long a message waits for a registered recipient to fetch it, in ms. */
	public long deliveryTimeout = 32000;
	/** How long /poll waits for an event, in ms. */
	public long pollWait = 20000;

	/** One queued event and, for a message, the sender waiting to hear it was fetched. */
	private static class Event {
		final Map<String, Object> json;
		final CountDownLatch fetched = new CountDownLatch(1);

		Event(Map<String, Object> json) {
			this.json = json;
		}
	}

	private static class Call {
		final String caller, callee;
		/** when it was answered (0 while ringing) */
		long connected;

		Call(String caller, String callee) {
			this.caller = caller;
			this.callee = callee;
		}

		String other(String user) {
			return user.equals(caller) ? callee : caller;
		}
	}

	private final Store store;
	private final StubServer.Area next;
	/** The users' blacklists: a user gets nothing from one he blocked (none when not set). */
	FriendArea friends;
	/** registered user -> his event queue */
	private final Map<String, LinkedBlockingQueue<Event>> registered = new ConcurrentHashMap<String, LinkedBlockingQueue<Event>>();
	/** user -> messages kept until he registers */
	private final Map<String, List<Map<String, Object>>> offline = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	private final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();
	/** user -> id of the call he is in */
	private final Map<String, String> inCall = new ConcurrentHashMap<String, String>();

	public SipRelay(Store store, StubServer.Area next) {
		this.store = store;
		this.next = next;
	}

	@Override
	public void handle(Req req) throws IOException {
		String path = req.path.replaceFirst("^/", "");
		if (!path.matches("register|unregister|poll|message|call|answer|hangup|hold")) {
			next.handle(req);
			return;
		}
		String user = req.param("user");
		Store.User account = store.users.get(user);
		if (account == null || account.token == null || !account.token.equals(req.param("token"))) {
			req.reply(401, "text/plain", new byte[0]);
			return;
		}
		switch (path) {
		case "register":
			register(user);
			req.reply(Json.of("code", 200));
			break;
		case "unregister":
			registered.remove(user);
			req.reply(Json.of("code", 200));
			break;
		case "poll":
			poll(req, user);
			break;
		case "message":
			req.reply(message(user, req.param("to"), req.param("body")));
			break;
		case "call":
			call(user, req.param("to"), req.param("callid"), req.param("type"));
			req.reply(Json.of("code", 200));
			break;
		case "answer":
			answer(req.param("callid"), req.param("code"));
			req.reply(Json.of("code", 200));
			break;
		case "hangup":
			hangUp(req.param("callid"));
			req.reply(Json.of("code", 200));
			break;
		default:
			hold(user, req.param("callid"), "1".equals(req.param("on")));
			req.reply(Json.of("code", 200));
		}
	}

	/** Registers the user and hands him what was kept while he was away. */
	private synchronized void register(String user) {
		LinkedBlockingQueue<Event> queue = registered.get(user);
		if (queue == null) {
			queue = new LinkedBlockingQueue<Event>();
			registered.put(user, queue);
		}
		List<Map<String, Object>> kept = offline.remove(user);
		if (kept != null) {
			for (Map<String, Object> message : kept) {
				queue.add(new Event(message));
			}
		}
	}

	/** Answers the events queued for the user, waiting a while for the first; 408 when not registered. */
	private void poll(Req req, String user) throws IOException {
		LinkedBlockingQueue<Event> queue = registered.get(user);
		if (queue == null) {
			req.reply(408, "text/plain", new byte[0]);
			return;
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		try {
			Event first = queue.poll(pollWait, TimeUnit.MILLISECONDS);
			for (Event e = first; e != null; e = queue.poll()) {
				out.add(e.json);
				e.fetched.countDown();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		req.reply(out);
	}

	private Map<String, Object> message(String from, String to, String body) {
		if (!store.users.containsKey(to)) {
			return Json.of("status", 404, "scode", 0);
		}
		if (friends != null && friends.blocked(to, from)) {
			return Json.of("status", 607, "scode", 0);
		}
		Event event = deliver(from, to, body);
		if (event == null) {
			return Json.of("status", 202, "scode", 0);
		}
		try {
			if (event.fetched.await(deliveryTimeout, TimeUnit.MILLISECONDS)) {
				return Json.of("status", 200, "scode", 1);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		LinkedBlockingQueue<Event> queue = registered.get(to);
		if (queue != null) {
			queue.remove(event);
		}
		return Json.of("status", 408, "scode", 1);
	}

	/**
	 * A push of the server (level up, daily reward, avatar check, match...): the JSON reaches the
	 * user as a message from "system", or is kept until he registers.
	 */
	public void push(String to, String json) {
		deliver("system", to, Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
	}

	/** Queues a message for a registered user and gives its event, or keeps it (null) for one who is not. */
	private synchronized Event deliver(String from, String to, String body) {
		Map<String, Object> message = Json.of("type", "message", "from", from, "to", to, "body", body,
				"time", String.valueOf(System.currentTimeMillis() / 1000));
		LinkedBlockingQueue<Event> queue = registered.get(to);
		if (queue == null) {
			message.put("body", markOffline(body));
			List<Map<String, Object>> kept = offline.get(to);
			if (kept == null) {
				kept = new ArrayList<Map<String, Object>>();
				offline.put(to, kept);
			}
			kept.add(message);
			return null;
		}
		Event event = new Event(message);
		queue.add(event);
		return event;
	}

	/** Adds "is_offline":1 to the JSON inside a Base64 message body. */
	private static String markOffline(String body) {
		String text = new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8);
		int brace = text.indexOf('{');
		if (brace < 0) {
			return body;
		}
		String rest = text.substring(brace + 1).trim();
		text = text.substring(0, brace + 1) + "\"is_offline\":1" + (rest.startsWith("}") ? "" : ",") + rest;
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void call(String caller, String callee, String callId, String type) {
		if (!store.users.containsKey(callee)) {
			state(caller, callId, 4);
		} else if (friends != null && friends.blocked(callee, caller)) {
			state(caller, callId, 607);
		} else if (Long.parseLong(store.users.get(caller).glod) < price(callee)) {
			state(caller, callId, 619);
		} else if (!registered.containsKey(callee)) {
			state(caller, callId, 3);
		} else if (inCall.containsKey(callee)) {
			state(caller, callId, 5);
		} else {
			calls.put(callId, new Call(caller, callee));
			inCall.put(caller, callId);
			inCall.put(callee, callId);
			send(callee, Json.of("type", "incoming", "callid", callId, "from", caller, "to", callee, "calltype", type));
			state(caller, callId, 7);
		}
	}

	private synchronized void answer(String callId, String code) {
		Call call = calls.get(callId);
		if (call == null) {
			return;
		}
		if ("200".equals(code)) {
			call.connected = System.currentTimeMillis();
			state(call.caller, callId, 9);
			state(call.callee, callId, 9);
		} else {
			end(callId);
			state(call.caller, callId, 6);
			state(call.callee, callId, 10);
		}
	}

	private synchronized void hangUp(String callId) {
		Call call = end(callId);
		if (call != null) {
			state(call.caller, callId, 10);
			state(call.callee, callId, 10);
		}
	}

	private synchronized void hold(String user, String callId, boolean on) {
		Call call = calls.get(callId);
		if (call != null) {
			state(call.other(user), callId, on ? 51 : 52);
		}
	}

	private Call end(String callId) {
		Call call = calls.remove(callId);
		if (call != null) {
			inCall.remove(call.caller);
			inCall.remove(call.callee);
			if (call.connected > 0) {
				charge(call, (System.currentTimeMillis() - call.connected + 59999) / 60000);
			}
		}
		return call;
	}

	/** The callee's price per minute (his call charge), in coins. */
	private long price(String callee) {
		return Long.parseLong(store.users.get(callee).goldcoin);
	}

	/**
	 * The caller pays each begun minute of a call at the callee's price, as far as his coins go;
	 * the callee gets as many points, as the wallet area pays.
	 */
	private void charge(Call call, long minutes) {
		Store.User caller = store.users.get(call.caller), callee = store.users.get(call.callee);
		long cost;
		synchronized (caller) {
			cost = Math.min(minutes * price(call.callee), Long.parseLong(caller.glod));
			caller.glod = String.valueOf(Long.parseLong(caller.glod) - cost);
		}
		synchronized (callee) {
			callee.jifen = String.valueOf(Long.parseLong(callee.jifen) + cost);
		}
	}

	private void state(String user, String callId, int state) {
		send(user, Json.of("type", "state", "callid", callId, "state", state));
	}

	/** Queues an event for a registered user; one who is not registered misses it. */
	private void send(String user, Map<String, Object> json) {
		LinkedBlockingQueue<Event> queue = registered.get(user);
		if (queue != null) {
			queue.add(new Event(json));
		}
	}
}
