/*
 * Posts the chosen answer off the UI thread and reports the server's errno on it. doInBackground
 * reads params[0] and params[1], so it needs both. A failed request or a status other than 200
 * gives -1, and -1 is also the default passed when reading errno. onPostExecute reports code 11
 * only when a callback was given.
 */
package com.obdario.chat.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交真心话的回答。参数: 问题id(qaid), 选中的答案id(aid)。
 * 完成后回调 doAfterAscTask(11, {"errno": 服务器的errno}), 请求失败时为 -1
 */
public class GetAnswerAsyncTask extends AsyncTask<String, Integer, Integer> {

	private IAscTaskCallBack iAscTaskCallBack;

	public GetAnswerAsyncTask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected Integer doInBackground(String... params) {
		HttpNet.RequestCallBackInfo info = HttpInterfaceUri.answerTruthQuestion(params[0], params[1]);
		if (info.RequestStatus && info.ServerStatusCode == 200) {
			return OperateJson.getInt(OperateJson.ReadJsonString(info.ServerCallBackInfo, false), "errno", -1);
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer errno) {
		if (iAscTaskCallBack != null) {
			// A new map is built for every call, so the receiver may keep it.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("errno", errno);
			iAscTaskCallBack.doAfterAscTask(11, data);
		}
	}
}
