/*
 * A test base that runs every SIP test against the stub server's relay. The @Before method creates
 * two fresh users, stores "me" as the signed-in account in ApplicationBase and the SDK settings,
 * waits for server info, then keeps calling loginSip until registration succeeds. It then
 * registers "other" with the relay. Helpers send "other"'s requests straight to the relay, always
 * carrying that user's id and token. The @After method logs out, uninitialises the SIP helper and
 * overwrites the stored token and userid.
 */
package com.calmevik.sip;

import com.obdario.control.init.ApplicationBase;
import com.obdario.start.ScreenTest;
import com.obdario.user.model.UserLoginInfo;
import com.weihua.contants.Constants;
import com.weihua.tools.SharePreferenceHelp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import stubserver.SipRelay;
import stubserver.Store;

/**
 * Base of the SIP tests: the stub server's SIP relay, the app signed in over SIP as "me", and the
 * phone of "other", who speaks to the relay directly.
 */
public abstract class SipRig extends ScreenTest {
	protected SipRelay relay;
	protected Store.User me, other;

	/** Signs "me" in as a login does (userid and token in the SDK's settings), then over SIP. */
	@Before
	public void signInOverSip() throws Exception {
		relay = (SipRelay) server.areaOf("sip.app.example");
		relay.pollWait = 500;
		me = sipUser();
		other = sipUser();
		other.nickname = "Lily";
		UserLoginInfo login = new UserLoginInfo();
		login.setUserid(me.userid);
		login.setToken(me.token);
		ApplicationBase.userLoginInfo = login;
		SharePreferenceHelp help = SharePreferenceHelp.getInstance(ApplicationBase.ctx);
		help.setStringValue("userid", me.userid);
		help.setStringValue("token", me.token);
		// The SIP login needs the server info first, so the retries below do not start until it is
		// set.
		await(() -> SipManager.serverInfo != null);
		// A login the app began at its start with an earlier test's account may still be under
		// way (the stack then answers -10): log in again until this account is registered.
		final long[] next = {0};
		await(() -> {
			if (!SipManager.getInstance().isLogin() && System.currentTimeMillis() > next[0]) {
				next[0] = System.currentTimeMillis() + 1000;
				SipManager.getInstance().loginSip();
			}
			return SipManager.getInstance().isLogin();
		});
		otherPost("register");
	}

	/** Signs out as a logout does. */
	@After
	public void signOutOfSip() {
		SipManager.getInstance().logoutSip();
		Constants.m_pjSipHelper.Uninit();
		SharePreferenceHelp.getInstance(ApplicationBase.ctx).setStringValue("token", "");
		SharePreferenceHelp.getInstance(ApplicationBase.ctx).setStringValue("userid", "");
	}

	/** A user whose id no earlier test class used (the SIP stack outlives a test). */
	private static Store.User sipUser() {
		// Ids fall between 200000 and 899999; for example, a random value of 0.5 gives 550000.
		Store.User user = server.store.newUser(String.valueOf(200000 + (int) (Math.random() * 700000)));
		user.token = server.store.hex(16);
		return user;
	}

	/** A request of the other user's phone to the SIP server; gives the reply. */
	protected String otherPost(String path, String... params) throws Exception {
		// The four leading entries carry the user's credentials, followed by the caller's
		// name/value pairs. For example, otherPost("message","to",id,"body",b) posts an
		// eight-entry form.
		String[] form = new String[params.length + 4];
		form[0] = "user";
		form[1] = other.userid;
		form[2] = "token";
		form[3] = other.token;
		System.arraycopy(params, 0, form, 4, params.length);
		return post(other, "http://sip.app.example/" + path, form);
	}

	/** The other user sends me a message body (JSON text); gives its SIP status. */
	protected int otherSends(String json) throws Exception {
		// NO_WRAP keeps the Base64 body on one line, so it travels as a single form value.
		String body = android.util.Base64.encodeToString(json.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		return new JSONObject(otherPost("message", "to", me.userid, "body", body)).getInt("status");
	}

	/** What reached the other user's phone. */
	protected JSONArray otherPolls() throws Exception {
		return new JSONArray(otherPost("poll"));
	}
}
