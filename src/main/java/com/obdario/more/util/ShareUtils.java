package com.obdario.more.util;

import com.obdario.control.init.AppData;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;

import org.json.JSONObject;

/**
 * 分享：分享的配置(渠道、奖励说明、邀请文字)从服务器取来存在AppData
 */
public class ShareUtils {

	/**
	 * 更新分享配置(工作线程里调用)。整个回复存为 "share_info"，其中个人资料的分享内容
	 * data.share_conf 另存为 "share_conf"。
	 */
	public static void UpdateInvertMessage() {
		HttpNet.RequestCallBackInfo info = HttpNet.Get(HttpInterfaceUri.USER_HOST + "/share_info.php", null);
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		if (json != null && OperateJson.getInt(json, "errno", -1) == 0) {
			AppData.setStringData("share_info", info.ServerCallBackInfo);
			JSONObject data = json.optJSONObject("data");
			JSONObject conf = data == null ? null : data.optJSONObject("share_conf");
			if (conf != null) {
				AppData.setStringData("share_conf", conf.toString());
			}
		}
	}
}
