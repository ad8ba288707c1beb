/*
 * Runs the shared startMatch request in the background and reports only whether its errno was 0.
 * The callback gets the task id given at construction, so one callback can tell this task apart
 * from other tasks.
 */
package com.obdario.match.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 女生开始速配(在线等待来电): 参数(身份"2"女生, "1"开始), 回调构造时给的任务号, result为是否成功
 */
public class AskOnlineAsynctask extends AsyncTask<String, Integer, Boolean> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public AskOnlineAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// params needs at least two entries, type then status, or it throws. A failed request
		// gives -1, which makes the result false.
		return StartMatchingAsyncTask.startMatch(params[0], params[1]) == 0;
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
