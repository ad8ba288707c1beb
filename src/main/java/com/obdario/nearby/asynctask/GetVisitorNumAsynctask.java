/*
 * Fetches, in the background, the number of new visitors with a parameterless GET and passes it to
 * the callback on the UI thread under the task number given at construction. A non-200 status, an
 * unparsable body or a nonzero errno all give an empty string instead of a count.
 */
package com.obdario.nearby.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 上次询问以来新增的访客次数。回调构造时给的任务号, visitorNum为次数(失败时为"")
 */
public class GetVisitorNumAsynctask extends AsyncTask<String, Integer, String> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	/**
	 * This number is handed back unchanged, so one callback can tell apart several instances of
	 * this task.
	 */
	private int taskId;

	public GetVisitorNumAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://friend.app.example/visitor_num.php", null);
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		// The -1 fallback stands for a missing reply or a missing errno, so only an explicit errno
		// of 0 returns the num field.
		return OperateJson.getInt(json, "errno", -1) == 0 ? OperateJson.getString(json, "num") : "";
	}

	@Override
	protected void onPostExecute(String result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("visitorNum", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
