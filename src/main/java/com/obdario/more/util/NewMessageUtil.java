/*
 * Keeps per-sender unread counts as a JSON map in AppData: mapParseGson reads, increments and
 * writes it back, setMessageMap empties it, and parseMap sums any map it is given.
 */
package com.obdario.more.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.control.init.AppData;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知栏的未读消息计数：每个发送者收到几条，存成JSON
 */
public class NewMessageUtil {
	private static final String KEY = "new_message_map";

	/** 清空计数 */
	public void setMessageMap() {
		AppData.setStringData(KEY, "");
	}

	/** 给这个发送者的计数加一，返回全部计数 */
	public Map<String, Integer> mapParseGson(String userid) {
		Map<String, Integer> map = new Gson().fromJson(AppData.getStringData(KEY, ""),
				new TypeToken<HashMap<String, Integer>>() {}.getType());
		// An empty stored string makes Gson return null, so the first message after a reset starts
		// a fresh map.
		if (map == null) {
			map = new HashMap<String, Integer>();
		}
		Integer count = map.get(userid);
		// E.g. a stored {"12":2} becomes {"12":3} for sender "12", and a new sender enters with 1.
		map.put(userid, count == null ? 1 : count + 1);
		AppData.setStringData(KEY, new Gson().toJson(map));
		return map;
	}

	/** 未读消息总数 */
	public int parseMap(Map<String, Integer> map) {
		int sum = 0;
		for (Integer count : map.values()) {
			sum += count;
		}
		return sum;
	}
}
