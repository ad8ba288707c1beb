/*
 * Stand-in for the Weibo SDK's share text (com.sina.weibo.sdk, outside code).
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
