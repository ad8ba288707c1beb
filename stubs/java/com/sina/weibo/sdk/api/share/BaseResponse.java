/*
 * Stand-in for the Weibo SDK's share answer (com.sina.weibo.sdk, outside code); errCode 0 is done.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public String transaction;
	public int errCode;
}
