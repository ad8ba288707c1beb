/*
 * Static helpers that turn server response text into a JSONObject and read fields with fallbacks,
 * so callers can chain them without null checks. A null or unparsable text gives null, and both
 * getters treat a null object like a missing key.
 */
package com.obdario.model.net.json;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的JSON读取
 */
public class OperateJson {

	/**
	 * 解析JSON文本, 不是JSON时返回null
	 * @param showLog 解析失败时是否打印日志
	 */
	public static JSONObject ReadJsonString(String json, boolean showLog) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			if (showLog) {
				Log.w("OperateJson", e);
			}
			return null;
		}
	}

	/** 取整数, 没有或不是整数时返回defValue */
	public static int getInt(JSONObject json, String key, int defValue) {
		return json == null ? defValue : json.optInt(key, defValue);
	}

	/** 取字符串, 没有时返回"" */
	public static String getString(JSONObject json, String key) {
		return json == null || json.isNull(key) ? "" : json.optString(key, "");
	}
}
