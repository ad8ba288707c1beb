/*
 * Creates users for the moments tests and sends requests in their name. signIn and other differ in
 * gender, "2" against "1", and in whether ScreenTest.signedIn logs the user in on this phone. post
 * and publish act for any user, so a test can make another person's posts and comments on the
 * server directly.
 */
package com.obdario.dynamic.view;

import com.obdario.start.ScreenTest;

import org.json.JSONObject;

import stubserver.Store;

/** The users of the moments tests: the one logged in on this phone, and others posting from theirs. */
final class DynamicTestUser {

	private DynamicTestUser() {
	}

	/** A woman with these coins, logged in as the app does it. */
	static Store.User signIn(String nickname, String coins) {
		Store.User me = ScreenTest.user(nickname);
		me.gender = "2";
		me.glod = coins;
		return ScreenTest.signedIn(me);
	}

	/** Another user, a man, signed in on his own phone. */
	static Store.User other(String nickname) {
		Store.User user = ScreenTest.user(nickname);
		user.gender = "1";
		return user;
	}

	/** A request of a user's phone to the server (form parameters); gives the reply. */
	static JSONObject post(Store.User user, String url, String... params) throws Exception {
		return new JSONObject(ScreenTest.post(user, url, params));
	}

	/** A post the user publishes from his phone (one picture, already uploaded); gives its id. */
	static String publish(Store.User user) throws Exception {
		// The picture URL points at the stub's file host, and sound and soundtime are sent empty,
		// so the post has no voice clip.
		return post(user, "http://dynamic.example/blog_publish.php", "pic[]", "http://" + Store.FILE_HOST + "/blog/x.jpg",
				"sound", "", "soundtime", "").getString("blog_id");
	}
}
