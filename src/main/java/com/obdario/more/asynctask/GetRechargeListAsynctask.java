/*
 * Loads the gold-coin recharge options. The raw response is saved under "rechargelist" in
 * settings, and the same text goes to the callback under "result" with the caller's task number.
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
 * 金币充值项: 回应data[{id, title, price_text, pay_modes}]存入设置"rechargelist",
 * 回调构造时给的任务号, result为回应文本(失败时为"")
 */
public class GetRechargeListAsynctask extends AsyncTask<Void, Integer, String> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public GetRechargeListAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://pay.app.example/recharge_list.php", null);
		// Failure of any kind, whether bad status, unparsable text or nonzero errno, returns ""
		// and leaves the stored copy unchanged. Only a 200 with errno 0 overwrites it.
		if (info.ServerStatusCode != 200
				|| OperateJson.getInt(OperateJson.ReadJsonString(info.ServerCallBackInfo, false), "errno", -1) != 0) {
			return "";
		}
		ApplicationBase.settings.edit().putString("rechargelist", info.ServerCallBackInfo).commit();
		return info.ServerCallBackInfo;
	}

	@Override
	protected void onPostExecute(String result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("result", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
