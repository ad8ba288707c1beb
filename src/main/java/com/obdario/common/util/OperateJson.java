package com.obdario.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON读取：解析失败或键不存在时返回null。
 */
public class OperateJson {

	/**
	 * @param printError 是否打印解析错误
	 */
	public static JSONObject ReadJsonString(String json, boolean printError) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			if (printError) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}
}
