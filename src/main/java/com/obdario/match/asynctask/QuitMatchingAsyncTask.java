/*
 * Asks the server to leave the matching state on a background thread, then reports the outcome on
 * the UI thread to a weakly held callback. doInBackground turns the HTTP reply into an int: the
 * JSON "errno" when the request succeeded with status 200, otherwise -1. onPostExecute branches on
 * the callback's concrete activity type. A boy-side screen hears only about result 0, which also
 * clears the shared in-match flag and broadcasts a status change. A girl-side screen hears every
 * result.
 */
package com.obdario.match.asynctask;

import android.content.Intent;
import android.os.AsyncTask;

import com.obdario.control.init.ApplicationBase;
import com.obdario.match.activity.BoySearchingActivity;
import com.obdario.match.activity.GirlOnlineAcitivity;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.nearby.interfaces.IAscTaskCallBack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出匹配配对的异步任务，立刻退出匹配配对状态
 */
public class QuitMatchingAsyncTask extends AsyncTask<Void, Integer, Integer> {
	/**
	 * Held weakly so a closed activity can be collected while the request is still running.
	 */
	private WeakReference<IAscTaskCallBack> mIAscTaskCallBackWeakReference;

	public QuitMatchingAsyncTask(IAscTaskCallBack iAscTaskCallBack) {
		super();
		mIAscTaskCallBackWeakReference = new WeakReference<IAscTaskCallBack>(iAscTaskCallBack);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Stays -1 when the request fails, the status is not 200, or the body is not valid JSON.
		int result = -1;
		HttpNet.RequestCallBackInfo requestCallBackInfo = HttpInterfaceUri.quitMatch();
		if(requestCallBackInfo.RequestStatus&&requestCallBackInfo.ServerStatusCode==200){
			try {
				JSONObject json = new JSONObject(requestCallBackInfo.ServerCallBackInfo);
				result = (Integer)json.get("errno");
			} catch (JSONException e) {
			}
		}
		return result;
	}
	/**
	 * result 0:退出配对状态成功
	 * result -1:退出配对状态失败
	 */
	@Override
	protected void onPostExecute(Integer result) {
		if(mIAscTaskCallBackWeakReference!=null){
			// The activity may already be gone when the task finishes; then nothing is delivered.
			IAscTaskCallBack iAscTaskCallBack =mIAscTaskCallBackWeakReference.get();
			if(iAscTaskCallBack!=null){
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("result", result);
				if(iAscTaskCallBack instanceof BoySearchingActivity){
					/*-----------当是Boy时------------*/
					if(result == 0){
						// The callback runs first; the flag and the broadcast follow, so listeners
						// see the flag already cleared.
						iAscTaskCallBack.doAfterAscTask(2, data);
						BoySearchingActivity.inMatch = false; // 匹配中变量设置为false
						Intent inte = new Intent("yueliao.weiling.nearby.match.statu.change");
						ApplicationBase.ctx.sendBroadcast(inte);// 广播通知匹配状态变化
					}
				}else if(iAscTaskCallBack instanceof GirlOnlineAcitivity){
					/*-----------当是Girl时------------*/
					iAscTaskCallBack.doAfterAscTask(2, data);
				}
			}
		}
	}
}
