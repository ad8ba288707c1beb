/*
 * Fetches who guards the current user. It saves the data array under a per-user key and the title
 * object under "watchTitle", then parses the array into WatchEntity objects. The task number is
 * not set by the constructor but taken from params[0] in doInBackground and read back in
 * onPostExecute, so execute must be given it.
 */
package com.obdario.more.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.common.asynctask.AsyncTask;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.more.entity.WatchEntity;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.weihua.tools.SharePreferenceHelp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 守护我的人: 参数为任务号。回应data[守护者], title{is_angel: 分组标题}; 列表存入"WatchMeList"+userid,
 * 标题存入"watchTitle"(GsonObject的JSON)。回调参数给的任务号, list为守护者列表(失败时为null)
 */
public class GetWatchListAsynctask extends AsyncTask<Integer, Integer, List<WatchEntity>> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public GetWatchListAsynctask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected List<WatchEntity> doInBackground(Integer... params) {
		taskId = params[0];
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://friend.app.example/watch_list.php", null);
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		// A null json reads as errno -1, so json is non-null whenever data is.
		JSONArray data = OperateJson.getInt(json, "errno", -1) == 0 ? json.optJSONArray("data") : null;
		if (data == null) {
			return null;
		}
		SharePreferenceHelp help = SharePreferenceHelp.getInstance(ApplicationBase.ctx);
		// Keying by userid keeps one cached list per account; for example, user 123 stores under
		// "WatchMeList123".
		help.setStringValue("WatchMeList" + ApplicationBase.userLoginInfo.getUserid(), data.toString());
		// The title object is wrapped as the value of "object". A missing title makes
		// optJSONObject return null, and concatenation then stores {"object":null}.
		help.setStringValue("watchTitle", "{\"object\":" + json.optJSONObject("title") + "}");
		// The list is parsed from the same text that was just stored, so the cache and the
		// callback agree.
		return new Gson().fromJson(data.toString(), new TypeToken<List<WatchEntity>>() {}.getType());
	}

	@Override
	protected void onPostExecute(List<WatchEntity> result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("list", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
