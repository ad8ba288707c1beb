/*
 * Fetches one ad slot. doInBackground requests it by slot flag, parses it with ParseServerInfo
 * and, on success, stores the raw reply under a per-slot settings key. onPostExecute reports the
 * parsed ad. flag is kept in a field because the callback's task number depends on it.
 */
package com.obdario.nearby.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.net.HttpNet;
import com.obdario.nearby.entity.AdInfo;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告位信息: 参数为广告位("1"附近, "2"金币充值, "3"最近聊天), 回应data{aid, url}存入设置
 * (nearbyAdInfo / adInfo / chatAdInfo, 下次先显示)。服务器回应后回调: 充值页的任务号为5,
 * 其余为2; adInfo为广告(aid为空表示没有广告)
 */
public class GetAdInfoAsynctask extends AsyncTask<String, Integer, AdInfo> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private String flag;

	public GetAdInfoAsynctask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected AdInfo doInBackground(String... params) {
		// Saved for onPostExecute, which chooses the task number from it.
		flag = params[0];
		Map<String, String> map = new HashMap<String, String>();
		map.put("flag", flag);
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://nearby.app.example/ad.php", map);
		AdInfo adInfo = info.ServerStatusCode == 200 ? new ParseServerInfo().parseAdInfo(info.ServerCallBackInfo) : null;
		if (adInfo != null) {
			// Any flag other than "1" or "2" falls through to chatAdInfo.
			String key = "1".equals(flag) ? "nearbyAdInfo" : "2".equals(flag) ? "adInfo" : "chatAdInfo";
			// The whole reply text is stored, not the parsed AdInfo.
			ApplicationBase.settings.edit().putString(key, info.ServerCallBackInfo).commit();
		}
		return adInfo;
	}

	@Override
	protected void onPostExecute(AdInfo result) {
		// A null result sends no callback at all, so a failed request is silent.
		if (iAscTaskCallBack != null && result != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("adInfo", result);
			iAscTaskCallBack.doAfterAscTask("2".equals(flag) ? 5 : 2, data);
		}
	}
}
