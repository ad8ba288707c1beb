/*
 * Ends a guard relationship. doInBackground posts the userid and keeps the parsed reply only on
 * HTTP 200, and onPostExecute pulls errno and content out of it for the callback.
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
 * 解除守护: 参数为自己守护的用户userid。回调任务号1, errno为结果(0成功, 请求失败为-1), content为服务器的提示
 */
public class DissolveWatchAsynctask extends AsyncTask<String, Integer, JSONObject> {

	private IAscTaskCallBack iAscTaskCallBack = null;

	public DissolveWatchAsynctask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", params[0]);
		HttpNet.RequestCallBackInfo info = HttpNet.Post("http://friend.app.example/watch_dissolve.php", map);
		// A non-200 reply yields null, which onPostExecute reports through the -1 errno default.
		return info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			// Read here rather than in the background step, so result may be null. The -1 default
			// covers both a failed request and a reply without errno.
			data.put("errno", OperateJson.getInt(result, "errno", -1));
			data.put("content", OperateJson.getString(result, "content"));
			iAscTaskCallBack.doAfterAscTask(1, data);
		}
	}
}
