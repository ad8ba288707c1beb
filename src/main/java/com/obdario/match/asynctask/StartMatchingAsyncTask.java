/*
 * Posts a start-matching request in the background and hands its errno to the callback under
 * "result" with task id 1. The static startMatch holds the request itself. AskOnlineAsynctask
 * calls it too, so both tasks share one endpoint and one errno rule.
 */
package com.obdario.match.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 男生开始速配: 参数(身份"1"男生, "1"开始), 进入速配队列, 配对成功后服务器推送"trueheart"。
 * 回调任务号1, result为errno(0成功, 502金币不足, 请求失败为-1)
 */
public class StartMatchingAsyncTask extends AsyncTask<String, Integer, Integer> {

	/** 最近一次开始速配成功的时间, 由界面记录 */
	public static long lastStartMatchTime = 0;

	private IAscTaskCallBack iAscTaskCallBack = null;

	public StartMatchingAsyncTask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Expects params[0] to be the type and params[1] the status; fewer than two entries
		// throws.
		return startMatch(params[0], params[1]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("result", result);
			iAscTaskCallBack.doAfterAscTask(1, data);
		}
	}

	/** 进入速配(男生)或在线等待来电(女生), 返回errno, 请求失败为-1 */
	static int startMatch(String type, String status) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("status", status);
		HttpNet.RequestCallBackInfo info = HttpNet.Post(HttpInterfaceUri.MATCH_HOST + "/start_match.php", map);
		// Both the request flag and a 200 status are required; otherwise the result is -1. A 200
		// reply without errno also gives -1, through the getInt default.
		if (info.RequestStatus && info.ServerStatusCode == 200) {
			return OperateJson.getInt(OperateJson.ReadJsonString(info.ServerCallBackInfo, false), "errno", -1);
		}
		return -1;
	}
}
