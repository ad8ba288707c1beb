/*
 * Fetches the SIP server list with an HTTP GET that sends the connection type as the "type"
 * parameter. Each element of the JSON "data" array becomes a SipServerInfo built from its ip, port
 * and proto strings. A non-200 status, a null result from ReadJsonString or a missing "data" array
 * yields an empty list, never null. getVoipList always asks for type 1.
 */
package com.calmevik.sip;

import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.weihua.entity.SipServerInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从服务器取SIP服务器列表: errno 0, data[{ip, port, proto}]
 */
public class GetVoipBiz {

	private static final String VOIP_LIST_URL = "http://sip.app.example/voip_list.php";

	/** 取列表(connectType为连接方式), 取不到时为空列表 */
	public List<SipServerInfo> parseVoipList(int connectType) {
		List<SipServerInfo> list = new ArrayList<SipServerInfo>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(connectType));
		HttpNet.RequestCallBackInfo info = HttpNet.Get(VOIP_LIST_URL, params);
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		JSONArray data = json == null ? null : json.optJSONArray("data");
		// The null check sits in the loop condition, so a missing array simply means zero passes
		// and the empty list is returned.
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject server = data.optJSONObject(i);
			list.add(new SipServerInfo(OperateJson.getString(server, "ip"), OperateJson.getString(server, "port"),
					OperateJson.getString(server, "proto"), false));
		}
		return list;
	}

	/** 重新取列表 */
	public List<SipServerInfo> getVoipList() {
		return parseVoipList(1);
	}
}
