/*
 * Deletes one blog post on a background thread, taking its id as the first argument, and passes
 * the server reply to the caller under the key resultStr. The reply is kept only when the request
 * succeeded with status 200; otherwise, or when stringEmpty reports it empty, an empty string is
 * sent instead.
 */
package com.obdario.dynamic.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.common.util.StringUtil;
import com.obdario.dynamic.view.DynamicActivity;
import com.obdario.dynamic.view.MyBlogActivity;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态删除
 */
public class DeleteBlogAsynctask extends AsyncTask<String, Integer, String> {

	private IAscTaskCallBack iAscTaskCallBack = null;

	public DeleteBlogAsynctask(IAscTaskCallBack callBack) {
		iAscTaskCallBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		String blogId = params[0];
		String resultStr = null;
		HttpNet.RequestCallBackInfo requestCallBackInfo = HttpInterfaceUri.deleteBlog(blogId);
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

		// The callback code depends on the caller's class: 1 for MyBlogActivity and 2 for
		// DynamicActivity. A callback of any other class receives nothing.
		if (iAscTaskCallBack != null && iAscTaskCallBack instanceof MyBlogActivity) {

			iAscTaskCallBack.doAfterAscTask(1, params);

		} else if (iAscTaskCallBack != null && iAscTaskCallBack instanceof DynamicActivity) {

			iAscTaskCallBack.doAfterAscTask(2, params);

		}
	}
}
