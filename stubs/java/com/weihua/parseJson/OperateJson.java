/*
 * Stand-in for the voice SDK's JSON helper (com.weihua, outside code), over org.json.
 */
package com.weihua.parseJson;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateJson {
	/** The object, or null when the text is not a JSON object; printError logs why. */
	public static JSONObject ReadJsonString(String json, boolean printError) {
		try {
			return new JSONObject(json);
		} catch (JSONException | NullPointerException e) {
			if (printError) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/** The value as text, or "" when the object or key is missing. */
	public static String getString(JSONObject obj, String key) {
		return obj == null ? "" : obj.optString(key);
	}
}
