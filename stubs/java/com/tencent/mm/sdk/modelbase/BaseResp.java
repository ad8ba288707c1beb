/*
 * Stand-in for the WeChat SDK's response base (com.tencent.mm.sdk, outside code): the answer
 * WeChat hands back to the app's wxapi activity. errCode 0 means the person accepted.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	/** the transaction of the request answered */
	public String transaction;
}
