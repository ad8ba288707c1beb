/*
 * Fetches a truth question off the UI thread and passes the server's raw JSON back to the callback
 * with code 10. doInBackground reads params[0] and params[1], so it needs both. A failed request,
 * a status other than 200 or a null body all produce the same fallback JSON.
 */
package com.obdario.chat.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 取一道真心话问题。参数: 类型("free"免费/"charge"收费), 对方id。
 * 完成后回调 doAfterAscTask(10, {"result": 服务器返回的JSON原文}); 请求失败时为 errno -1 的同样格式的JSON
 */
public class GetQuestionAsyncTask extends AsyncTask<String, Integer, String> {

	private IAscTaskCallBack iAscTaskCallBack;

	public GetQuestionAsyncTask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpNet.RequestCallBackInfo info = HttpInterfaceUri.getTruthQuestion(params[0], params[1]);
		if (info.RequestStatus && info.ServerStatusCode == 200 && info.ServerCallBackInfo != null) {
			return info.ServerCallBackInfo;
		}
		// The fallback has the server's errno/content shape, so the receiver parses a single
		// format whether the request failed or not.
		return "{\"errno\":-1,\"content\":\"网络连接失败\"}";
	}

	@Override
	protected void onPostExecute(String result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("result", result);
			iAscTaskCallBack.doAfterAscTask(10, data);
		}
	}
}
