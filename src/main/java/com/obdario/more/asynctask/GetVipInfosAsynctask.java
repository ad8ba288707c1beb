/*
 * Fetches VIP information and stores the raw response under "vipInfo" in settings. The callback
 * gets only a Boolean under "suc" with task number 1, so readers must load the stored text after a
 * true result.
 */
package com.obdario.more.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * VIP信息: 回应data{vip_level, limit_time, products[], rights[], level_images{}}存入设置"vipInfo"
 * (ParseServerInfo从那里读)。回调任务号1, suc为是否取到
 */
public class GetVipInfosAsynctask extends AsyncTask<Void, Integer, Boolean> {

	private IAscTaskCallBack iAscTaskCallBack = null;

	public GetVipInfosAsynctask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://pay.app.example/vip_info.php", null);
		// Any failure returns false before the store happens, so the previously saved copy is
		// kept.
		if (info.ServerStatusCode != 200
				|| OperateJson.getInt(OperateJson.ReadJsonString(info.ServerCallBackInfo, false), "errno", -1) != 0) {
			return false;
		}
		// The stored text is the whole response, not just its data object.
		ApplicationBase.settings.edit().putString("vipInfo", info.ServerCallBackInfo).commit();
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("suc", result);
			iAscTaskCallBack.doAfterAscTask(1, data);
		}
	}
}
