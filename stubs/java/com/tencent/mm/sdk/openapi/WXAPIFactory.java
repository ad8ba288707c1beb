/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, outside code). WeChat can't be had here: a
 * sign-in request is answered as WeChat does when the person accepts. It opens the app's
 * "<package>.wxapi.WXEntryActivity" with the answer, which carries an openid kept for this install
 * and a fresh access token that the stand-in makes. A share message is answered the same way, as
 * sent (errCode 0, unless a test's own call sets {@link #shareErrCode}). Payment requests are not
 * sent (nothing is paid).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

	/** WeChat's answer to a share: 0 sent; only a test's own call sets another (-2: cancelled). */
	public static int shareErrCode = 0;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * appId and checkSignature are ignored in this stub; the WeChat SDK builds its API for that
	 * app id and can check WeChat's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context);
	}

	static class StandInApi implements IWXAPI {
		private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
		private static final String EXTRA_OPENID = "_wxapi_sendauth_resp_openid";
		private static final String EXTRA_TOKEN = "_wxapi_sendauth_resp_token";
		private static final String EXTRA_SHARE_ERRCODE = "_wxapi_baseresp_errcode";
		private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// Always true here, since nothing is contacted; the WeChat SDK registers the app id
			// with WeChat and can answer false.
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Intent intent = new Intent();
			// The WeChat SDK starts WeChat at this point and answers false when WeChat isn't
			// there; this stub never needs WeChat.
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null) {
				intent.putExtra(EXTRA_SHARE_ERRCODE, shareErrCode);
				intent.putExtra(EXTRA_TRANSACTION, req.transaction);
				context.startActivity(intent);
				return true;
			}
			if (!(req instanceof SendAuth.Req))
				return false;
			SharedPreferences prefs = context.getSharedPreferences("wechat_standin", 0);
			String openid = prefs.getString("openid", null);
			if (openid == null) {
				openid = "wx" + UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("openid", openid).commit();
			}
			intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
			intent.putExtra(EXTRA_OPENID, openid);
			intent.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""));
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent != null && intent.hasExtra(EXTRA_SHARE_ERRCODE)) {
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_SHARE_ERRCODE, 0);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
			if (intent == null || !intent.hasExtra(EXTRA_OPENID))
				return false;
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = 0;
			resp.state = intent.getStringExtra(EXTRA_STATE);
			resp.openId = intent.getStringExtra(EXTRA_OPENID);
			resp.token = intent.getStringExtra(EXTRA_TOKEN);
			handler.onResp(resp);
			return true;
		}
	}
}
