/*
 * Fetches the hot topic strings and reports them under "result" with the caller's task number.
 * Unlike the other fetches in this package, errno is not read: any 200 response that parses and
 * has a data array produces topics.
 */
package com.obdario.more.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签名的热门话题。回调构造时给的任务号, result为话题列表(失败时为空列表)
 */
public class GetTopicAsynctask extends AsyncTask<Void, Integer, List<String>> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public GetTopicAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected List<String> doInBackground(Void... params) {
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://friend.app.example/topics.php", null);
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		// A parse failure leaves json null, and then data is null as well.
		JSONArray data = json == null ? null : json.optJSONArray("data");
		List<String> topics = new ArrayList<String>();
		// The data != null test inside the loop condition turns a missing array into an empty
		// list, so the result is never null. optString gives the text form of each entry.
		for (int i = 0; data != null && i < data.length(); i++) {
			topics.add(data.optString(i));
		}
		return topics;
	}

	@Override
	protected void onPostExecute(List<String> result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("result", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
