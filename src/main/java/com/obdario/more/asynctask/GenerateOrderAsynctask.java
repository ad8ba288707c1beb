/*
 * Posts an item id and a pay mode to the order endpoint. It hands the unparsed response text to
 * the callback under "result" with the caller's task number, and the caller reads the payment
 * fields from that text itself.
 */
package com.obdario.more.asynctask;

import com.obdario.common.asynctask.AsyncTask;
import com.obdario.model.net.HttpNet;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成充值订单: 参数(充值项或VIP的id, 支付方式"alipay"/"wxpay"/"unionpay"),
 * 回调构造时给的任务号, result为回应文本: errno, data{paymode, alipay_sign, unionpay_tn, wxpay_args}
 * (失败时为"")
 */
public class GenerateOrderAsynctask extends AsyncTask<String, Integer, String> {

	private IAscTaskCallBack iAscTaskCallBack = null;
	private int taskId;

	public GenerateOrderAsynctask(IAscTaskCallBack callBack, int taskId) {
		iAscTaskCallBack = callBack;
		this.taskId = taskId;
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", params[0]);
		map.put("paymode", params[1]);
		HttpNet.RequestCallBackInfo info = HttpNet.Post("http://pay.app.example/order.php", map);
		// Only the status code is checked here; errno is left to the caller. A non-200 response
		// becomes "".
		return info.ServerStatusCode == 200 ? info.ServerCallBackInfo : "";
	}

	@Override
	protected void onPostExecute(String result) {
		if (iAscTaskCallBack != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("result", result);
			iAscTaskCallBack.doAfterAscTask(taskId, data);
		}
	}
}
