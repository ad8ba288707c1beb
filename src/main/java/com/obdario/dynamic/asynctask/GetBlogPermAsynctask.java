/*
 * Calls getBlogPerm on a background thread and hands the body of a successful 200 reply, or an
 * empty string otherwise, to the callback with code 1 under resultStr.
 */
package com.obdario.dynamic.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.common.util.StringUtil;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 发动态操作
 */
public class GetBlogPermAsynctask extends AsyncTask<String, Integer, String> {

	private IAscTaskCallBack iAscTaskCallBack = null;

	public GetBlogPermAsynctask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		String resultStr = null;
		// The empty argument is passed as it is, and the params given to execute are never read.
		HttpNet.RequestCallBackInfo requestCallBackInfo = HttpInterfaceUri.getBlogPerm("");
		if (requestCallBackInfo.RequestStatus && requestCallBackInfo.ServerStatusCode == 200) {
			resultStr = requestCallBackInfo.ServerCallBackInfo;
		}
		if (StringUtil.stringEmpty(resultStr)) {
			resultStr = "";
		}
		return resultStr;
	}

	@Override
	protected void onPostExecute(String result) {
		String resultStr = result;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("resultStr", resultStr);

		if (iAscTaskCallBack != null) {
			iAscTaskCallBack.doAfterAscTask(1, params);
		}
	}
}
