/*
 * Loads one user's profile. doInBackground sends the userid with the caller's longitude and
 * latitude, checks the status and errno, and maps the data object onto UserInfo with Gson.
 * onPostExecute passes the result on under the task number given at construction.
 */
package com.obdario.nearby.asynctask;

import com.google.gson.Gson;
import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.user.model.UserInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户详细资料: 参数(userid, 经度, 纬度), 服务器按位置算出距离并记下这次访问。
 * 回调构造时给的任务号, userInfo为资料(失败时为null)
 */
public class GetUserInfoDetailAsynctask extends AsyncTask<String, Integer, UserInfo> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public GetUserInfoDetailAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected UserInfo doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", params[0]);
		map.put("lng", params[1]);
		// Parameter order is userid, longitude, latitude, and all three are read by index.
		map.put("lat", params[2]);
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://friend.app.example/user_detail.php", map);
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		// A missing data object counts as failure even when errno is 0; the -1 default also fails
		// a reply without errno.
		if (OperateJson.getInt(json, "errno", -1) != 0 || json.optJSONObject("data") == null) {
			return null;
		}
		return new Gson().fromJson(json.optJSONObject("data").toString(), UserInfo.class);
	}

	@Override
	protected void onPostExecute(UserInfo result) {
		// A null userInfo still reaches the callback, so the receiver must check it.
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("userInfo", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
