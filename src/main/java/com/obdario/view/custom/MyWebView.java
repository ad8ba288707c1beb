/*
 * A WebView whose only addition is a differently named setter that passes a chrome client straight
 * to setWebChromeClient.
 */
package com.obdario.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 帮助页等使用的 WebView。
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置页面标题、进度等回调 */
	public void setMyWebChromeClient(WebChromeClient client) {
		setWebChromeClient(client);
	}
}
