/*
 * Loads the gifts a user received. doInBackground fetches them, checks the HTTP status and errno,
 * and maps the data array onto MyGift with Gson. onPostExecute passes the list on under the task
 * number given at construction.
 */
package com.obdario.nearby.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.entity.MyGift;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户收到的礼物: 参数为userid, 回应data[{image, num, name}]。
 * 回调构造时给的任务号, list为礼物列表(失败时为空列表)
 */
public class GetUserGiftAsynctask extends AsyncTask<String, Integer, List<MyGift>> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public GetUserGiftAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected List<MyGift> doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", params[0]);
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://friend.app.example/user_gift.php", map);
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		// A non-200 reply, a non-zero or missing errno, or a missing data array all leave data
		// null.
		JSONArray data = OperateJson.getInt(json, "errno", -1) == 0 ? json.optJSONArray("data") : null;
		if (data == null) {
			// Failure still yields a list, so the callback gets a non-null list either way; an
			// empty list can mean no gifts or a failed request.
			return new ArrayList<MyGift>();
		}
		// The TypeToken keeps the List<MyGift> element type through Gson's generic parsing.
		return new Gson().fromJson(data.toString(), new TypeToken<List<MyGift>>() {}.getType());
	}

	@Override
	protected void onPostExecute(List<MyGift> result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("list", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
