/*
 * Fetches a page of blog posts on a background thread and hands the reply to the callback with
 * code 0. The arguments come in a fixed order: user id, type, sex, offset, limit and a time
 * string, with sex, offset and limit converted to int. A failed or non-200 request, or an empty
 * body, yields an empty string.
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
 * 动态列表
 */
public class GetBlogListAsynctask extends AsyncTask<String, Integer, String> {

	private IAscTaskCallBack iAscTaskCallBack = null;

	private String type;

	public GetBlogListAsynctask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		String userid = params[0];
		// Kept in a field so that onPostExecute can return the type alongside the result, letting
		// the caller tell which list answered.
		type = params[1];
		int sex = StringUtil.StringToInt(params[2]);
		int offset = StringUtil.StringToInt(params[3]);
		int limit = StringUtil.StringToInt(params[4]);
		String gettime = params[5];
		String resultStr = null;
		HttpNet.RequestCallBackInfo requestCallBackInfo = HttpInterfaceUri.RequestBlogList(userid, type, sex, offset, limit, gettime);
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
		params.put("type", type);

		if (iAscTaskCallBack != null) {
			iAscTaskCallBack.doAfterAscTask(0, params);
		}
	}
}
