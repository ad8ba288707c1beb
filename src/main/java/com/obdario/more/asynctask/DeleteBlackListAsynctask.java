/*
 * Posts a userid to the blacklist delete endpoint and reports the outcome under "suc" with the
 * fixed task number 2.
 */
package com.obdario.more.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 从黑名单删除: 参数为对方userid。回调任务号2, suc为是否成功
 */
public class DeleteBlackListAsynctask extends AsyncTask<String, Integer, Boolean> {

	private IAscTaskCallBack iAscTaskCallBack = null;

	public DeleteBlackListAsynctask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", params[0]);
		HttpNet.RequestCallBackInfo info = HttpNet.Post("http://friend.app.example/black_delete.php", map);
		// True only for status 200 with errno 0. A body that is not JSON, or that lacks errno,
		// reads as -1 and therefore counts as failure.
		return info.ServerStatusCode == 200
				&& OperateJson.getInt(OperateJson.ReadJsonString(info.ServerCallBackInfo, false), "errno", -1) == 0;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("suc", result);
			iAscTaskCallBack.doAfterAscTask(2, data);
		}
	}
}
