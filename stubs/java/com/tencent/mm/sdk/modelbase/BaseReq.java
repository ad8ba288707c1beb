/*
 * Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk, outside code): a request the app
 * hands to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Unlike the WeChat SDK's BaseReq, there is no getType or checkArgs here.
 */
public abstract class BaseReq {
	public String transaction;
}
