/*
 * Loads the call charge settings list and caches the raw response in settings under
 * "CallChargeList". It then parses the text with ParseServerInfo and reports the list under
 * "result" with the caller's task number, or null on failure.
 */
package com.obdario.more.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.more.entity.CallChargeSet;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通话收费设置列表: 回应存入设置"CallChargeList"(下次进入先显示), 回调构造时给的任务号,
 * result为列表(失败时为null)
 */
public class GetCallChargeListAsynctask extends AsyncTask<Void, Integer, List<CallChargeSet>> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public GetCallChargeListAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected List<CallChargeSet> doInBackground(Void... params) {
		HttpNet.RequestCallBackInfo info = HttpNet.Get("http://pay.app.example/call_charge_list.php", null);
		// A non-200 status, unparsable text or an errno other than 0 all return here before the
		// cache is touched, so a failed request leaves the previously cached list in place.
		if (info.ServerStatusCode != 200
				|| OperateJson.getInt(OperateJson.ReadJsonString(info.ServerCallBackInfo, false), "errno", -1) != 0) {
			return null;
		}
		// The cache is written before parsing, so the stored text is exactly what the parser
		// receives.
		ApplicationBase.settings.edit().putString("CallChargeList", info.ServerCallBackInfo).commit();
		return new ParseServerInfo().parseCallChargeList(info.ServerCallBackInfo);
	}

	@Override
	protected void onPostExecute(List<CallChargeSet> result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("result", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
