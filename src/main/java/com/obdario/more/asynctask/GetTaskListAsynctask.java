/*
 * Requests the task lists for the comma-separated types in params[0] and stores the raw response
 * under "TaskInfo" in settings. It reports ParseServerInfo's parse of that response under "result"
 * with the caller's task number.
 */
package com.obdario.more.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赚金币任务: 参数为任务类型, 如"newbie,daily"。回应data{daily[], newbie[]}存入设置"TaskInfo",
 * 回调构造时给的任务号, result为{每日任务列表, 新手任务列表}(失败时为null)
 */
public class GetTaskListAsynctask extends AsyncTask<String, Integer, List> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public GetTaskListAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected List doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("types", params[0]);
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://pay.app.example/task_list.php", map);
		// Any failure returns null before the cache is written, so the previously stored task info
		// survives a failed request.
		if (info.ServerStatusCode != 200
				|| OperateJson.getInt(OperateJson.ReadJsonString(info.ServerCallBackInfo, false), "errno", -1) != 0) {
			return null;
		}
		ApplicationBase.settings.edit().putString("TaskInfo", info.ServerCallBackInfo).commit();
		// The parser reads the same text that was just stored. The return type is a raw List, so
		// callers must cast its elements themselves.
		return new ParseServerInfo().parseDailyAndNewbieList(info.ServerCallBackInfo);
	}

	@Override
	protected void onPostExecute(List result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("result", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
