/*
 * Sends a report about a user as a form POST, or as a multipart upload with a "photo" part when a
 * fourth, non-empty argument holds a screenshot path. The raw reply text, or "" on any non-200
 * status, goes to the callback under task number 1, so the receiver parses the JSON itself.
 */
package com.obdario.nearby.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.common.util.StringUtil;
import com.obdario.model.net.HttpNet;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报用户: 参数(userid, 原因编号, 说明[, 截图路径])。回调任务号1, result为回应文本
 * (errno 0成功, 103不能举报时content为原因; 失败时为"")
 */
public class ReportAsynctask extends AsyncTask<String, Integer, String> {

	private IAscTaskCallBack iAscTaskCallBack = null;

	public ReportAsynctask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		// The first three execute arguments are required, and they are sent as given.
		map.put("userid", params[0]);
		map.put("reason", params[1]);
		map.put("text", params[2]);
		String url = "http://friend.app.example/report.php";
		// For example, execute("12","2","x") and execute("12","2","x","") both use the plain post.
		// Only a non-empty fourth argument attaches the file.
		HttpNet.RequestCallBackInfo info = params.length > 3 && !StringUtil.stringEmpty(params[3])
				? HttpNet.PostFile(url, map, "photo", params[3]) : HttpNet.Post(url, map);
		return info.ServerStatusCode == 200 ? info.ServerCallBackInfo : "";
	}

	@Override
	protected void onPostExecute(String result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("result", result);
			iAscTaskCallBack.doAfterAscTask(1, data);
		}
	}
}
