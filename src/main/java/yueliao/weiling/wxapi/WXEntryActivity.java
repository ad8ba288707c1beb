/*
 * The WeChat SDK callback screen. onCreate hands the launching intent to the SDK, which calls back
 * onReq or onResp; the screen closes after either, or at once if the SDK does not take the intent.
 * A successful sign-in passes its token and openId to BoardCastManager.getWXtoken. A share
 * response goes to ShareUtils.weixinShareDone whatever its error code.
 */
package yueliao.weiling.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.obdario.model.constant.UserConstant;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.more.util.ShareUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页：授权登录成功后把 token、openid 广播给登录/注册页；分享成功后报告分享
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, UserConstant.SHARE_APPID, false);
		// handleIntent returns false when the intent is not an SDK callback; no callback will
		// follow, so the screen is closed here.
		if (!api.handleIntent(getIntent(), this))
			finish();
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// An errCode of 0 is the SDK's success code; failed or cancelled sign-ins fall through and
		// only close the screen.
		if (resp.errCode == 0 && resp instanceof SendAuth.Resp) {
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			BoardCastManager.getWXtoken(authResp.token, authResp.openId);
		} else if (resp instanceof SendMessageToWX.Resp) {
			ShareUtils.weixinShareDone(resp);
		}
		finish();
	}
}
