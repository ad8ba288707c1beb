/*
 * Stand-in for the WeChat SDK's share messages (com.tencent.mm.sdk, outside code): a message sent
 * to a chat (session) or to the moments (timeline). The stand-in API takes it as shared.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene;
	}
}
