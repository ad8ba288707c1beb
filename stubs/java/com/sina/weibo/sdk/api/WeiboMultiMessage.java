/*
 * Stand-in for the Weibo SDK's share message (com.sina.weibo.sdk, outside code).
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
