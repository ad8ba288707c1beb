/*
 * Requests the wallet fields named in params[0] and hands the response's data object to the
 * callback under "result" with the caller's task number.
 */
package com.obdario.more.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 钱包: 参数为要取的项, 如"goldcoin,jifen"(金币, 积分)。
 * 回调构造时给的任务号, result为data{goldcoin, jifen}(失败时为null)
 */
public class GetWalletDataAsynctask extends AsyncTask<String, Integer, JSONObject> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public GetWalletDataAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("fields", params[0]);
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://pay.app.example/wallet.php", map);
		// Only a 200 response is parsed; any other status leaves json null.
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		// A null json or a missing errno reads as -1, so json is non-null past this check.
		if (OperateJson.getInt(json, "errno", -1) != 0) {
			return null;
		}
		// optJSONObject returns null when data is absent or not an object, which the caller sees
		// the same way as a failure.
		return json.optJSONObject("data");
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("result", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
