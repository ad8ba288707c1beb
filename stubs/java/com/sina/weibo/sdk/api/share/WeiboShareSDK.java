/*
 * Stand-in for the Weibo SDK's share (com.sina.weibo.sdk, outside code). Weibo can't be had here:
 * a share is answered as Weibo does when the person posts it. The sending activity is brought back
 * with the answer (errCode 0, done), which handleWeiboResponse hands to the app's handler.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInShareApi();
	}

	static class StandInShareApi implements IWeiboShareAPI {
		private static final String EXTRA_TRANSACTION = "_weibo_resp_transaction";
		private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";

		@Override
		public boolean isWeiboAppInstalled() {
			// Always true in this stub; the SDK checks whether the Weibo app is on the device.
			return true;
		}

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			Intent intent = new Intent(activity, activity.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(EXTRA_TRANSACTION, request.transaction);
			intent.putExtra(EXTRA_ERRCODE, 0);
			activity.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERRCODE))
				return false;
			BaseResponse response = new BaseResponse();
			response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			response.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
			handler.onResponse(response);
			return true;
		}
	}
}
