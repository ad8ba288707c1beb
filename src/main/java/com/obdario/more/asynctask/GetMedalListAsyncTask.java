/*
 * Fetches a user's medals by userid and converts the data array into MedalEntity objects. The list
 * goes to the callback under "list" with the task number chosen by the caller, and is null when
 * the request, the JSON, the errno or the array fails.
 */
package com.obdario.more.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.more.entity.MedalEntity;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户的勋章(全部勋章, is_own标出已拥有的): 参数为userid。回调构造时给的任务号, list为勋章列表(失败时为null)
 */
public class GetMedalListAsyncTask extends AsyncTask<String, Integer, ArrayList<MedalEntity>> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public GetMedalListAsyncTask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected ArrayList<MedalEntity> doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", params[0]);
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://friend.app.example/medal_list.php", map);
		// Only a 200 response is parsed; any other status leaves json null.
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		// A null json reads as errno -1, so json is dereferenced only after it parsed with errno
		// 0.
		JSONArray data = OperateJson.getInt(json, "errno", -1) == 0 ? json.optJSONArray("data") : null;
		if (data == null) {
			return null;
		}
		// The TypeToken subclass tells Gson the element type, so each entry becomes a MedalEntity.
		return new Gson().fromJson(data.toString(), new TypeToken<ArrayList<MedalEntity>>() {}.getType());
	}

	@Override
	protected void onPostExecute(ArrayList<MedalEntity> result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("list", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
