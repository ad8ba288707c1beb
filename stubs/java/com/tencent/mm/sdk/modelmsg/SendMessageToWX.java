/*
 * Stand-in for the WeChat SDK's share messages (com.tencent.mm.sdk, outside code): a message sent
 * to a chat (session) or to the moments (timeline), and WeChat's answer. The stand-in API answers
 * it as sent.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene;
	}

	/** WeChat's answer to a share: errCode 0 sent, -2 cancelled by the person. */
	public static class Resp extends BaseResp {
	}
}
