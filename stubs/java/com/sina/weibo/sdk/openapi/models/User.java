/*
 * Stand-in for the Weibo SDK's user model (com.sina.weibo.sdk, outside code), read from the JSON
 * of the users API.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only id, name, gender and avatar_large are read here; the Weibo SDK's User also fills its other
 * profile fields.
 */
public class User {
	public String id;
	public String name;
	public String gender;
	public String avatar_large;

	public static User parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			User user = new User();
			user.id = object.optString("id");
			user.name = object.optString("name");
			user.gender = object.optString("gender");
			user.avatar_large = object.optString("avatar_large");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
