/*
 * Looks up a user by keyword with a GET and turns the reply into a three-element String array: the
 * userid, errno as text, and the server's content message. The array goes to the callback under
 * task number 1. A failed request gives errno "-1" with a null userid.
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
 * 按约聊号找用户: 参数为约聊号。回调任务号1, result为{userid(没找到为null), 状态(errno, 404为没有此人),
 * 服务器的提示}
 */
public class SearchUserAsynctask extends AsyncTask<String, Integer, String[]> {

	private IAscTaskCallBack iAscTaskCallBack = null;

	public SearchUserAsynctask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected String[] doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("keyword", params[0]);
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://nearby.app.example/search.php", map);
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		int errno = OperateJson.getInt(json, "errno", -1);
		// The userid is read only when errno is 0. For example, errno 404 gives {null, "404",
		// content}, so the receiver must check index 0 for null first.
		return new String[] { errno == 0 ? OperateJson.getString(json, "userid") : null, String.valueOf(errno),
				OperateJson.getString(json, "content") };
	}

	@Override
	protected void onPostExecute(String[] result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("result", result);
			iAscTaskCallBack.doAfterAscTask(1, data);
		}
	}
}
