/*
 * Adds null-tolerant object and array getters to its base class: a null json, a missing key or a
 * value of the wrong type all give null.
 */
package com.obdario.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON读取：解析同model.net.json.OperateJson，键不存在时返回null。
 */
public class OperateJson extends com.obdario.model.net.json.OperateJson {

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}
}
