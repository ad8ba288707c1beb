/*
 * Fetches the shop gift list from the server on the service's worker thread and stores each gift
 * category's value in AppData under a "giftlist_" plus key name, then records the category array
 * itself. Nothing is stored unless errno is 0 and both the "type" array and the "data" object are
 * present. A network failure, a non-200 status, a null body or a parse failure ends the call
 * silently. A local gift-list refresh broadcast is posted on the main thread unless an identical
 * category array was already stored.
 */
package com.obdario.chat.asynctask;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obdario.common.service.BaseTaskIntentService;
import com.obdario.control.init.AppData;
import com.obdario.control.tools.AppLogs;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：获取礼物列表
 *
 */
public class GetGiftListIntentService extends BaseTaskIntentService {

	private static final String TAG = "GetGiftListIntentService";
	
	/**
	 * Constructor
	 */
	public GetGiftListIntentService() {
		super("GetGiftListIntentService");
	}

	/*
	 * (non-Javadoc)
	 * @see com.obdario.common.service.BaseTaskIntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		HttpNet.RequestCallBackInfo rcbi = HttpInterfaceUri.getAllShopGift();
		AppLogs.PrintLog(TAG, rcbi.ServerCallBackInfo);
		if (rcbi.RequestStatus) {
			if (rcbi.ServerStatusCode == 200) {
				if (rcbi.ServerCallBackInfo != null) {
					JSONObject jo = null;
					try {
						jo = new JSONObject(rcbi.ServerCallBackInfo);
					} catch (JSONException e) {
						AppLogs.PrintLog(TAG, "gift list json parse failed.");
					}
					// A parse failure leaves jo null, and a missing errno reads as -1, so both
					// cases skip storing.
					if (jo != null && jo.optInt("errno", -1) == 0){
						JSONArray ja = jo.optJSONArray("type");
						if (ja != null) {
							JSONObject data = jo.optJSONObject("data");
							if (data != null) {
								for (int i = 0; i < ja.length(); i++) {
									JSONObject itemJO = ja.optJSONObject(i);
									if (itemJO != null) {
										String key = itemJO.optString("key");
										// optString gives "" when an entry has no "key", so such
										// entries are skipped; the stored value is data's entry
										// for that key, or "" if data lacks it.
										if (!"".equals(key)) {
											String value = data.optString(key);
											AppLogs.PrintLog(TAG, "key: " + key 
													+ "---value: " + value);
											AppData.setStringData("giftlist_" + key, value);
										}
									}
								}
								// must ends true only when an array was stored before and equals
								// the new one. On the first run the stored value is null, so must
								// stays false and the "" default never matches the new array. That
								// run clears the last chosen type and broadcasts, as does any
								// changed array. An unchanged later run sends no broadcast.
								boolean must = false;
								if (AppData.getStringData("giftlist_type_array", null) != null) {
									must = true;
								}
								if (!AppData.getStringData("giftlist_type_array", "").equals(ja.toString())) {
									AppData.setStringData("last_chosen_giftlist_type", "");
									must = false;
								}
								AppData.setStringData("giftlist_type_array", ja.toString());
								if (!must) {
									runOnMainThread(new Runnable() {
										public void run() {
											LocalBroadcastManager.getInstance(GetGiftListIntentService.this).sendBroadcast(
												new Intent("yueliao.weiling.intent.action.GIFT_LIST_REFRESH"));
										}
									});
								}
								return;
							}
						}
					}
				}
			}
		}
	}

}
