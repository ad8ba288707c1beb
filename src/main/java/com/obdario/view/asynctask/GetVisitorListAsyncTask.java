/*
 * Fetches a visitor list in the background for the rtype given as the first parameter. It stores
 * the server's count in a static field of VisitorRecordActivity and parses the data array into
 * VisitorEntity objects with Gson. onPostExecute passes the list, or null, under the key list
 * along with the task id from construction, so one callback can tell several tasks apart.
 */
package com.obdario.view.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.entity.VisitorEntity;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.view.activity.VisitorRecordActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 访客记录: 参数rtype, "visitme"看过我的 / "myvisit"我看过的。回调构造时给的任务号, list为访客列表(失败时为null);
 * 服务器给的人数(num)记入VisitorRecordActivity.visitorMeNum / myVisitorNum
 */
public class GetVisitorListAsyncTask extends AsyncTask<String, Integer, ArrayList<VisitorEntity>> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public GetVisitorListAsyncTask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected ArrayList<VisitorEntity> doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rtype", params[0]);
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://friend.app.example/visitor_list.php", map);
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		// The list is null when the HTTP status is not 200, errno is not 0, or data is absent; in
		// those cases the counts are left unchanged.
		JSONArray data = OperateJson.getInt(json, "errno", -1) == 0 ? json.optJSONArray("data") : null;
		if (data == null) {
			return null;
		}
		if ("visitme".equals(params[0])) {
			VisitorRecordActivity.visitorMeNum = OperateJson.getString(json, "num");
		} else {
			VisitorRecordActivity.myVisitorNum = OperateJson.getString(json, "num");
		}
		return new Gson().fromJson(data.toString(), new TypeToken<ArrayList<VisitorEntity>>() {}.getType());
	}

	@Override
	protected void onPostExecute(ArrayList<VisitorEntity> result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("list", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
