/*
 * Stand-in for the WeChat SDK's sign-in messages (com.tencent.mm.sdk, outside code). The answer
 * carries the openid and access token that the stand-in makes (see IWXAPI's implementation).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String state;
		public String openId;
		public String token;
	}
}
