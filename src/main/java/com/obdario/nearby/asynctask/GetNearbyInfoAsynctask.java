/*
 * Loads a page of nearby users. doInBackground maps the six positional parameters onto query keys,
 * checks errno, stores the match summary in shared preferences when it is present, and returns the
 * raw reply text. onPostExecute hands that text to the callback under the task number given at
 * construction, and parsing the user list is left to the receiver.
 */
package com.obdario.nearby.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.weihua.tools.SharePreferenceHelp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 附近的人: 参数(性别"0"不限/"1"男/"2"女, 经度, 纬度, offset, limit, 上一页回应的timestamp)。
 * 回应: data[用户, 按距离排序], timestamp, match{num, title, desc}(正在速配的人数和首页速配栏的文字,
 * 存入nowMatchingUserNumber, match_title, match_desc)。回调构造时给的任务号, resultStr为回应文本(失败时为"")
 */
public class GetNearbyInfoAsynctask extends AsyncTask<String, Integer, String> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public GetNearbyInfoAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected String doInBackground(String... params) {
		// Parameters must come in this key order, and all six are read by index.
		String[] keys = { "sex", "lng", "lat", "offset", "limit", "timestamp" };
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], params[i]);
		}
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://nearby.app.example/nearby.php", map);
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		// Non-200, unparseable and non-zero-errno replies all collapse to the empty string; the -1
		// default covers a missing errno.
		if (OperateJson.getInt(json, "errno", -1) != 0) {
			return "";
		}
		// Past the errno check, json holds the parsed reply; a reply without match leaves the
		// stored values unchanged.
		JSONObject match = json.optJSONObject("match");
		if (match != null) {
			SharePreferenceHelp help = SharePreferenceHelp.getInstance(ApplicationBase.ctx);
			// A missing num stores 0.
			help.setIntValue("nowMatchingUserNumber", OperateJson.getInt(match, "num", 0));
			help.setStringValue("match_title", OperateJson.getString(match, "title"));
			help.setStringValue("match_desc", OperateJson.getString(match, "desc"));
		}
		// The raw text is returned rather than json, so the callback gets exactly what the server
		// sent.
		return info.ServerCallBackInfo;
	}

	@Override
	protected void onPostExecute(String result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("resultStr", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
