/*
 * Loads a page of a user's album. doInBackground maps four positional parameters onto query keys,
 * requests the list from HttpInterfaceUri.USER_HOST and maps data onto UserPhoto with Gson.
 * onPostExecute always reports under task number 1.
 */
package com.obdario.nearby.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.entity.UserPhoto;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户相册: 参数(userid, 类型"0"全部, limit, offset), 回应data[{thumb, ...}]。
 * 回调任务号1, resultPhotos为照片列表(失败时为空列表)
 */
public class GetUserPhotoAsyntask extends AsyncTask<String, Integer, List<UserPhoto>> {

	private IAscTaskCallBack iAscTaskCallBack = null;

	public GetUserPhotoAsyntask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected List<UserPhoto> doInBackground(String... params) {
		// Parameters must come in this order, limit before offset, and all four are read by index.
		String[] keys = { "userid", "type", "limit", "offset" };
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], params[i]);
		}
		HttpNet.RequestCallBackInfo info = HttpNet.Get(HttpInterfaceUri.USER_HOST + "/album_list.php", map);
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		// Non-200, a non-zero or missing errno, or no data array all leave data null.
		JSONArray data = OperateJson.getInt(json, "errno", -1) == 0 ? json.optJSONArray("data") : null;
		if (data == null) {
			// Failure returns an empty list, so resultPhotos is never null; an empty album page
			// and a failed request look the same.
			return new ArrayList<UserPhoto>();
		}
		// The TypeToken keeps the UserPhoto element type through Gson's generic parsing.
		return new Gson().fromJson(data.toString(), new TypeToken<List<UserPhoto>>() {}.getType());
	}

	@Override
	protected void onPostExecute(List<UserPhoto> result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("resultPhotos", result);
			// The task number is fixed and does not depend on the caller.
			iAscTaskCallBack.doAfterAscTask(1, data);
		}
	}
}
