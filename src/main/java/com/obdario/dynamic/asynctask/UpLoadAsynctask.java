/*
 * Uploads one saved task on a background thread and updates the local task tables from the reply.
 * The task comes as the first argument, and both DAOs are opened for the user id stored in shared
 * preferences. A failed or non-200 request, or an empty body, passes DYNAMIC_TRY_MAXNUMS to
 * updateTaskCount for the task's id. A reply with a nonzero errno calls deleteTaskBytype with the
 * task's type on both DAOs, and errno 0 changes nothing. The callback always gets code 0 and an
 * empty resultStr.
 */
package com.obdario.dynamic.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.dynamic.dao.TaskBlogDao;
import com.obdario.dynamic.dao.TaskDao;
import com.obdario.dynamic.entity.TaskEntity;
import com.obdario.model.constant.UserConstant;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.weihua.tools.SharePreferenceHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadAsynctask extends AsyncTask<Object, Integer, String> {
	private IAscTaskCallBack iAscTaskCallBack = null;
	String id = "";
	public UpLoadAsynctask(IAscTaskCallBack callBack) {
		this.iAscTaskCallBack = callBack;
	}

	@Override
	protected String doInBackground(Object... params) {
		TaskEntity mTaskEntity = (TaskEntity) params[0];
		TaskDao dbDao = TaskDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
		TaskBlogDao blogDao = TaskBlogDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
		// With a null task nothing is sent, and the callback still fires.
		if (mTaskEntity != null) {
			HttpNet.RequestCallBackInfo requestCallBackInfo = HttpInterfaceUri.uploadBlog(mTaskEntity.getTaskUploadPath());
			if (requestCallBackInfo.RequestStatus && requestCallBackInfo.ServerStatusCode == 200) {
				String blogUploadResult = requestCallBackInfo.ServerCallBackInfo;
				if (StringUtil.stringEmpty(blogUploadResult)) {
					dbDao.updateTaskCount(mTaskEntity.getTaskId(), UserConstant.DYNAMIC_TRY_MAXNUMS);
				} else {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(blogUploadResult);
						// A reply without errno, or one that is not valid JSON, leaves both tables
						// untouched; a parse error is only printed.
						if (jsonObj != null && jsonObj.has("errno")) {
							int errno = jsonObj.getInt("errno");
							if (errno == 0) {
								// url字段不handle
								jsonObj.optString("url");
							} else {
								dbDao.deleteTaskBytype(mTaskEntity.getTaskType());
								blogDao.deleteTaskBytype(mTaskEntity.getTaskType());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				dbDao.updateTaskCount(mTaskEntity.getTaskId(), UserConstant.DYNAMIC_TRY_MAXNUMS);
			}
		}
		return "";
	
	}

	@Override
	protected void onPostExecute(String result) {
		String resultStr = result;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("resultStr", resultStr);

		if (iAscTaskCallBack != null) {
			iAscTaskCallBack.doAfterAscTask(0, params);
		}
	}
	
}
