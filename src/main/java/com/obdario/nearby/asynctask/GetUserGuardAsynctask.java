/*
 * Loads a user's guard list. doInBackground fetches it and maps data onto UserGuardInfo with Gson.
 * As side effects it saves the list in UserGuardDao and records need_gold in
 * UserConstants.userGuradGoldmap, both keyed by the viewed userid. onPostExecute passes the list
 * on under the task number given at construction.
 */
package com.obdario.nearby.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.common.asynctask.AsyncTask;
import com.obdario.common.constants.UserConstants;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.user.dao.UserGuardDao;
import com.obdario.user.model.UserGuardInfo;
import com.weihua.tools.SharePreferenceHelp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户的守护者: 参数为userid, 回应data[守护者, 守护天使is_angel为"1"], need_gold(成为守护天使要送的金币)。
 * 守护者存入UserGuardDao(守护列表读它), need_gold存入UserConstants.userGuradGoldmap(守护框读它)。
 * 回调构造时给的任务号, list为守护者列表(失败时为null)
 */
public class GetUserGuardAsynctask extends AsyncTask<String, Integer, List<UserGuardInfo>> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public GetUserGuardAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected List<UserGuardInfo> doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", params[0]);
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://friend.app.example/watch_list.php", map);
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		// Any failure, including a reply with no data array, leaves data null.
		JSONArray data = OperateJson.getInt(json, "errno", -1) == 0 ? json.optJSONArray("data") : null;
		if (data == null) {
			// Failure returns before any storing, so the DAO and the gold map keep whatever they
			// held for this user.
			return null;
		}
		List<UserGuardInfo> list = new Gson().fromJson(data.toString(), new TypeToken<List<UserGuardInfo>>() {}.getType());
		// The DAO instance is picked by the logged-in user's id from shared preferences, and the
		// list is saved under the viewed user's id, params[0].
		UserGuardDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"))
				.saveGuardUsers(params[0], list);
		// Keyed by the viewed userid, so a later request for the same user replaces the amount.
		UserConstants.userGuradGoldmap.put(params[0], OperateJson.getString(json, "need_gold"));
		return list;
	}

	@Override
	protected void onPostExecute(List<UserGuardInfo> result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("list", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
