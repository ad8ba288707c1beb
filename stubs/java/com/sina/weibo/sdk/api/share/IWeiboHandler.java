/*
 * Stand-in for the Weibo SDK's share callback (com.sina.weibo.sdk, outside code).
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
