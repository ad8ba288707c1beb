/*
 * Sends feedback through HttpInterfaceUri.setFeedBack with params[0] and params[1]. It passes the
 * raw response text to the callback under "result" with task number 1.
 */
package com.obdario.more.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈: 参数(联系方式, 内容)。回调任务号1, result为回应文本(errno, content; 失败时为"")
 */
public class CommitFeedBackAsynctask extends AsyncTask<String, Integer, String> {

	private IAscTaskCallBack iAscTaskCallBack = null;

	public CommitFeedBackAsynctask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpNet.RequestCallBackInfo info = HttpInterfaceUri.setFeedBack(params[0], params[1]);
		// Any status other than 200 gives "", so the caller tells failure by an empty string. The
		// text is not parsed here.
		return info.ServerStatusCode == 200 ? info.ServerCallBackInfo : "";
	}

	@Override
	protected void onPostExecute(String result) {
		// With a null callback the result is dropped.
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("result", result);
			iAscTaskCallBack.doAfterAscTask(1, data);
		}
	}
}
