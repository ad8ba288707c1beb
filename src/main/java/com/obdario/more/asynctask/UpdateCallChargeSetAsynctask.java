/*
 * Sets the user's call charge option: doInBackground posts the chosen cid from params[0] and
 * treats HTTP 200 with JSON errno 0 as success. onPostExecute reports that boolean under "suc",
 * tagged with the task number given to the constructor, so one caller can tell several of these
 * tasks apart.
 */
package com.obdario.more.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置通话收费: 参数为收费项cid("0"免费), 回调构造时给的任务号, suc为是否成功
 */
public class UpdateCallChargeSetAsynctask extends AsyncTask<String, Integer, Boolean> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	/**
	 * Passed back unchanged in doAfterAscTask.
	 */
	private int taskId;

	public UpdateCallChargeSetAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", params[0]);
		HttpNet.RequestCallBackInfo info = HttpNet.Post("http://pay.app.example/call_charge_set.php", map);
		return info.ServerStatusCode == 200
				&& OperateJson.getInt(OperateJson.ReadJsonString(info.ServerCallBackInfo, false), "errno", -1) == 0;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("suc", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
