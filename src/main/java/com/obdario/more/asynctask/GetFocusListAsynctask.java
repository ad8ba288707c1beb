/*
 * Fetches the full list of users the current user follows, with no paging: the request carries an
 * empty parameter map. The data array becomes UserBaseInfo objects, reported under "list" with
 * task number 1, or null on any failure.
 */
package com.obdario.more.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我关注的人, 新的在前(不分页), 每项userid, nickname, avatar, signsound, dateline。回调任务号1, list为用户列表(失败时为null)
 */
public class GetFocusListAsynctask extends AsyncTask<String, Integer, ArrayList<UserBaseInfo>> {

	private IAscTaskCallBack iAscTaskCallBack = null;

	public GetFocusListAsynctask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected ArrayList<UserBaseInfo> doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://friend.app.example/focus_list.php", map);
		// Only a 200 response is parsed; any other status leaves json null.
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		// getInt gives -1 for a null json, so json is dereferenced only when it exists and errno
		// is 0. A missing or non-array data yields null.
		JSONArray data = OperateJson.getInt(json, "errno", -1) == 0 ? json.optJSONArray("data") : null;
		if (data == null) {
			return null;
		}
		// The anonymous TypeToken keeps the generic element type for Gson.
		return new Gson().fromJson(data.toString(), new TypeToken<ArrayList<UserBaseInfo>>() {}.getType());
	}

	@Override
	protected void onPostExecute(ArrayList<UserBaseInfo> result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("list", result);
			iAscTaskCallBack.doAfterAscTask(1, data);
		}
	}
}
