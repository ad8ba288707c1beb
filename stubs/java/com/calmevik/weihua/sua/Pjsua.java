/*
 * Stand-in for the native SIP stack of the voice SDK (pjsua), which can't be had. Registration,
 * messages and call signalling go over HTTP to the SIP server given to userLogin ("host:port", the
 * stub server's SIP relay); events are fetched by polling it. Results come back through
 * pjsuaCallBack with SIP codes (register 200/401/408, message status 200/202/404/408, incoming
 * call, call states). Audio is a device: no sound is carried, audio settings are only kept.
 */
package com.calmevik.weihua.sua;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Pjsua {
	private volatile pjsuaCallBack callBack;
	private volatile String server, user, token;
	private volatile boolean registered, registering;
	private volatile Thread pollThread;
	/** Id of the call in progress (outgoing or incoming), null when idle. */
	private volatile String callId;
	private int networkType;
	private boolean speakerOn, micMute, background, g729Fec;
	private int frmsPerPacket, g729FrmsPerPacket;
	private Object noticeSound;
	/** Register and call requests go out one at a time, in order. */
	private final ExecutorService signal = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "pjsua-signal");
		t.setDaemon(true);
		return t;
	});

	public boolean Init(Context context, pjsuaCallBack back, String userAgent, String device, int port, boolean debug) {
		// Only the callback is kept in this stub and the other arguments go unused, where a
		// pjsua-based stack sets up its SIP agent and transport from them.
		callBack = back;
		return true;
	}

	public void Uninit() {
		userDelQuietly();
		callBack = null;
	}

	/** The audio config lives in MyAudioMng.audioConfig; there is no device to apply it to. */
	public void ReSetSoundParam() {
	}

	/** 0 ok, -2 bad parameters, -3 not initialised, -10 a login is already under way. */
	public int userLogin(String user, String pwd, String server, String phone) {
		if (callBack == null) {
			return -3;
		}
		if (user == null || user.length() == 0 || pwd == null || pwd.length() == 0 || server == null || !server.contains(":")) {
			return -2;
		}
		if (registering) {
			return -10;
		}
		registering = true;
		this.user = user;
		this.token = pwd;
		this.server = server;
		signal.execute(this::register);
		return 0;
	}

	private void register() {
		int code;
		try {
			code = post("register").code;
		} catch (IOException e) {
			code = 408;
		}
		registering = false;
		registered = code == 200;
		if (registered) {
			startPolling();
		}
		notifyRegister(code);
	}

	public int userLogout() {
		if (callBack == null) {
			return -3;
		}
		final String u = user, t = token, s = server;
		stopPolling();
		token = null;
		if (t != null) {
			signal.execute(() -> {
				try {
					request(s, "unregister", "user", u, "token", t);
				} catch (IOException e) {
				}
			});
		}
		return 0;
	}

	/** Drops the registration locally, without telling the server. */
	public int userDelQuietly() {
		if (callBack == null) {
			return -3;
		}
		stopPolling();
		return 0;
	}

	public boolean isUserRegistered() {
		return registered;
	}

	public int makeCall(String userId) {
		return makeCall2(userId, null);
	}

	/** hdrJson may carry a "Call-Type" header in its hdr_list. */
	public int makeCall2(String userId, String hdrJson) {
		if (!registered) {
			return -3;
		}
		if (callId != null) {
			return -10;
		}
		String type = "";
		try {
			JSONArray list = new JSONObject(hdrJson).getJSONArray("hdr_list");
			for (int i = 0; i < list.length(); i++) {
				if ("Call-Type".equals(list.getJSONObject(i).optString("Key"))) {
					type = list.getJSONObject(i).optString("Value");
				}
			}
		} catch (Exception e) {
		}
		final String id = UUID.randomUUID().toString();
		final String callType = type;
		callId = id;
		signalCall("call", "callid", id, "to", userId, "type", callType);
		return 0;
	}

	/** 0 when a call was ended, 25 when there was none. */
	public int endCall() {
		String id = callId;
		if (id == null) {
			return 25;
		}
		callId = null;
		signalCall("hangup", "callid", id);
		return 0;
	}

	/** 200 answers the incoming call; any other code (486 busy) refuses it. */
	public int answerCall(int code) {
		String id = callId;
		if (id == null) {
			return -1;
		}
		if (code != 200) {
			callId = null;
		}
		signalCall("answer", "callid", id, "code", String.valueOf(code));
		return 0;
	}

	/** A phone call takes over: the other side is told the call is on hold. */
	public void pauseCall() {
		if (callId != null) {
			signalCall("hold", "callid", callId, "on", "1");
		}
	}

	public void resumeCall() {
		if (callId != null) {
			signalCall("hold", "callid", callId, "on", "0");
		}
	}

	public boolean isEngagedInCall() {
		return callId != null;
	}

	public void playCallNoticeSound(int res, boolean loop) {
		noticeSound = res;
	}

	public void playCallNoticeSound(String name, boolean loop) {
		noticeSound = name;
	}

	public void stopAllCallNoticeSound() {
		noticeSound = null;
	}

	public void setSpeakerOn(boolean on) {
		speakerOn = on;
	}

	public void setMicMute(boolean mute) {
		micMute = mute;
	}

	public void setNetworkType(int type) {
		networkType = type;
	}

	public void onIPChanged(int type) {
		networkType = type;
		reRegister();
	}

	public void checkNetworkConnections(int type) {
		networkType = type;
		if (!registered) {
			reRegister();
		}
	}

	public void appDidEnterBackgroudNotify() {
		background = true;
	}

	public void appDidEnterForegroudNotify(int type) {
		background = false;
		checkNetworkConnections(type);
	}

	/** Registers again with the last account and server, unless the server refused them. */
	private void reRegister() {
		if (token != null && !registering && callBack != null) {
			stopPolling();
			registering = true;
			signal.execute(this::register);
		}
	}

	/**
	 * Sends a message (the body is already Base64) to a user. The relay answers once the
	 * recipient has taken it (200), stored it for an offline recipient (202), or not (404, 408);
	 * the answer goes to onMessageStatus with the call id returned here in the first argument.
	 */
	public int sendMessageEx(final String body, final String to, final String hdrJson) {
		if (callBack == null || user == null) {
			return -3;
		}
		final String id = UUID.randomUUID().toString();
		final String s = server, u = user, t = token;
		Thread sender = new Thread(() -> {
			int status, scode = 0;
			try {
				Reply reply = request(s, "message", "user", u, "token", t, "to", to, "body", body, "hdr", hdrJson == null ? "" : hdrJson);
				if (reply.code == 200) {
					JSONObject o = new JSONObject(reply.body);
					status = o.getInt("status");
					scode = o.optInt("scode");
				} else {
					status = reply.code;
				}
			} catch (Exception e) {
				status = 408;
			}
			pjsuaCallBack back = callBack;
			if (back != null) {
				back.onMessageStatus(id, to, body, status, scode);
			}
		}, "pjsua-message");
		sender.setDaemon(true);
		sender.start();
		return 0;
	}

	public void setG729Fec(boolean on) {
		g729Fec = on;
	}

	public void setFrmsPerPacket(int n) {
		frmsPerPacket = n;
	}

	public void setG729FrmsPerPacket(int n) {
		g729FrmsPerPacket = n;
	}

	private void signalCall(final String path, final String... params) {
		final String s = server, u = user, t = token;
		signal.execute(() -> {
			String[] all = new String[params.length + 4];
			all[0] = "user";
			all[1] = u;
			all[2] = "token";
			all[3] = t;
			System.arraycopy(params, 0, all, 4, params.length);
			try {
				request(s, path, all);
			} catch (IOException e) {
				// The relay is gone: the call can't go on.
				dispatchState(params[1], 11);
			}
		});
	}

	private void startPolling() {
		Thread t = new Thread(this::poll, "pjsua-poll");
		t.setDaemon(true);
		pollThread = t;
		t.start();
	}

	private void stopPolling() {
		registered = false;
		pollThread = null;
	}

	/** Fetches the events queued for this user until the registration ends or is refused. */
	private void poll() {
		Thread me = Thread.currentThread();
		while (pollThread == me) {
			Reply reply;
			try {
				reply = post("poll");
			} catch (IOException e) {
				reply = new Reply(408, null);
			}
			if (reply.code != 200) {
				if (pollThread == me) {
					stopPolling();
					notifyRegister(reply.code);
				}
				return;
			}
			// Events the relay handed over are this user's even if a new registration took over.
			try {
				JSONArray events = new JSONArray(reply.body);
				for (int i = 0; i < events.length(); i++) {
					dispatch(events.getJSONObject(i));
				}
			} catch (Exception e) {
			}
		}
	}

	private void dispatch(JSONObject ev) {
		pjsuaCallBack back = callBack;
		if (back == null) {
			return;
		}
		String type = ev.optString("type");
		if ("message".equals(type)) {
			back.onMessageRecieved(ev.optString("from"), ev.optString("to"), ev.optString("body"), ev.optString("time"));
		} else if ("incoming".equals(type)) {
			callId = ev.optString("callid");
			back.onIncomingCallNotify(ev.optString("from"), ev.optString("from"), callId, ev.optString("to"), ev.optString("calltype"));
		} else if ("state".equals(type)) {
			dispatchState(ev.optString("callid"), ev.optInt("state"));
		}
	}

	/** States other than calling (1), ringing (7), connected (9), hold (51/52) and 61 end the call. */
	private void dispatchState(String id, int state) {
		if (state != 1 && state != 7 && state != 9 && state != 51 && state != 52 && state != 61 && id.equals(callId)) {
			callId = null;
		}
		pjsuaCallBack back = callBack;
		if (back != null) {
			back.onCallStateNotify(state, "");
		}
	}

	private void notifyRegister(int code) {
		if (code == 401) {
			token = null;
		}
		pjsuaCallBack back = callBack;
		if (back != null) {
			back.onRegisterStateNotify(code);
		}
	}

	private Reply post(String path) throws IOException {
		return request(server, path, "user", user, "token", token);
	}

	private static class Reply {
		final int code;
		final String body;

		Reply(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}

	/** POSTs a form to http://server/path and returns the HTTP code and body. */
	private static Reply request(String server, String path, String... params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + server + "/" + path).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0; ) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			return new Reply(code, buf.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
