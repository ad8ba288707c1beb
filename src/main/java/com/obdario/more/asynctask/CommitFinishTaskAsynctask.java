/*
 * Posts a task id to the finish endpoint and reports success as a Boolean under "result". The
 * result is tagged with the task number given to the constructor, so one callback can serve
 * several tasks.
 */
package com.obdario.more.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 领取任务奖励(金币): 参数为任务tid。回调构造时给的任务号, result为是否领取成功
 */
public class CommitFinishTaskAsynctask extends AsyncTask<String, Integer, Boolean> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public CommitFinishTaskAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tid", params[0]);
		HttpNet.RequestCallBackInfo info = HttpNet.Post("http://pay.app.example/task_finish.php", map);
		// True only for HTTP 200 with an errno of 0. Unparsable text or a missing errno falls back
		// to -1, so, for example, a 200 with the body "ok" yields false.
		return info.ServerStatusCode == 200
				&& OperateJson.getInt(OperateJson.ReadJsonString(info.ServerCallBackInfo, false), "errno", -1) == 0;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("result", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
