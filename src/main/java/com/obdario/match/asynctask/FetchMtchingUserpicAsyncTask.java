/*
 * Fetches the users who are currently matching and hands them to the callback under "users" with
 * task id 1. A non-200 response, a body that cannot be read, or a missing data array each give an
 * empty list rather than null, so the callback can iterate the result directly.
 */
package com.obdario.match.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.user.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 正在速配的用户(头像): 服务器返回data[用户], 回调任务号1, users为用户列表(失败时为空列表)
 */
public class FetchMtchingUserpicAsyncTask extends AsyncTask<Void, Integer, List<UserInfo>> {

	private IAscTaskCallBack iAscTaskCallBack = null;

	public FetchMtchingUserpicAsyncTask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected List<UserInfo> doInBackground(Void... params) {
		HttpNet.RequestCallBackInfo info = HttpNet.Get(HttpInterfaceUri.MATCH_HOST + "/matching_users.php", null);
		// The body is parsed only on status 200; any other status is treated the same as a missing
		// array.
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		JSONArray data = json == null ? null : json.optJSONArray("data");
		if (data == null) {
			return new ArrayList<UserInfo>();
		}
		// Gson maps each array element onto UserInfo fields by name. The TypeToken keeps the
		// element type, which a plain List class would lose.
		return new Gson().fromJson(data.toString(), new TypeToken<ArrayList<UserInfo>>() {}.getType());
	}

	@Override
	protected void onPostExecute(List<UserInfo> result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("users", result);
			iAscTaskCallBack.doAfterAscTask(1, data);
		}
	}
}
