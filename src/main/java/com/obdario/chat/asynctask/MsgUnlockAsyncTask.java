/*
 * Asks the server to unlock the friend's secret voice off the UI thread and reports the errno with
 * code 9. doInBackground reads only params[0]. A failed request or a status other than 200 gives
 * -1, which is also the default passed when reading errno. Nothing is reported when no callback
 * was given.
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
 * 解锁对方发来的秘密语音(扣金币)。参数: 对方id。
 * 完成后回调 doAfterAscTask(9, {"errno": 服务器的errno, 0成功, 619金币不足}), 请求失败时为 -1
 */
public class MsgUnlockAsyncTask extends AsyncTask<String, Integer, Integer> {

	private IAscTaskCallBack iAscTaskCallBack;

	public MsgUnlockAsyncTask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected Integer doInBackground(String... params) {
		HttpNet.RequestCallBackInfo info = HttpInterfaceUri.msgUnlock(params[0]);
		if (info.RequestStatus && info.ServerStatusCode == 200) {
			return OperateJson.getInt(OperateJson.ReadJsonString(info.ServerCallBackInfo, false), "errno", -1);
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer errno) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			// The receiver tells success, lack of coins and failure apart only by this integer.
			data.put("errno", errno);
			iAscTaskCallBack.doAfterAscTask(9, data);
		}
	}
}
