/*
 * Two-way message bridge between page script and the app, built on a WebViewClient. After each
 * page load the injected script defines the page-side object. The page queues messages and signals
 * by loading a SCHEME URL in a hidden iframe. shouldOverrideUrlLoading then asks the page to flush
 * its queue, and the flushed JSON array comes back as a RETURN_QUEUE URL that dispatch routes to
 * handlers or pending callbacks. Messages to the page go out through send as javascript: URLs.
 * Each side numbers its callbacks with its own prefix, and a callback is forgotten once its
 * response arrives.
 */
package com.obdario.more.view.webview;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页与应用互相调用的桥。页面加载完后注入脚本 window.WebViewJavascriptBridge
 * (registerHandler(name, fn), callHandler(name, data, callback));
 * 页面发消息时跳转 wvjbscheme://__WVJB_QUEUE_MESSAGE__, 应用再取走消息队列
 * (脚本跳转 wvjbscheme://return/消息JSON数组)。消息: {handlerName, data, callbackId} 或回应 {responseId, responseData}
 */
public class WVJBWebViewClient extends WebViewClient {

	private static final String SCHEME = "wvjbscheme://";
	private static final String QUEUE_HAS_MESSAGE = SCHEME + "__WVJB_QUEUE_MESSAGE__";
	private static final String RETURN_QUEUE = SCHEME + "return/";

	/**
	 * The existing-object check at the start makes re-injection on every page finish keep queued
	 * messages and registered handlers.
	 */
	private static final String SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
			+ "var queue=[],handlers={},callbacks={},uid=1,frame=document.createElement('iframe');"
			+ "frame.style.display='none';document.documentElement.appendChild(frame);"
			+ "function send(m){queue.push(m);frame.src='" + QUEUE_HAS_MESSAGE + "';}"
			+ "window.WebViewJavascriptBridge={"
			+ "registerHandler:function(n,h){handlers[n]=h;},"
			+ "callHandler:function(n,d,cb){var m={handlerName:n,data:d};"
			+ "if(cb){var id='js_'+(uid++);callbacks[id]=cb;m.callbackId=id;}send(m);},"
			+ "_fetchQueue:function(){var s=JSON.stringify(queue);queue=[];"
			+ "frame.src='" + RETURN_QUEUE + "'+encodeURIComponent(s);},"
			+ "_handleMessageFromJava:function(m){if(m.responseId){var cb=callbacks[m.responseId];"
			+ "delete callbacks[m.responseId];if(cb)cb(m.responseData);return;}"
			+ "var h=handlers[m.handlerName];if(h)h(m.data,function(r){"
			+ "if(m.callbackId)send({responseId:m.callbackId,responseData:r});});}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
			+ "document.dispatchEvent(e);})();";

	/** 页面调用应用的处理者 */
	public interface WVJBHandler {
		void request(Object data, WVJBResponseCallback callback);
	}

	/** 对方的回应 */
	public interface WVJBResponseCallback {
		void callback(Object data);
	}

	private final WebView webView;
	/** 没有handlerName的消息的处理者 */
	private final WVJBHandler messageHandler;
	private final Map<String, WVJBHandler> handlers = new HashMap<String, WVJBHandler>();
	private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<String, WVJBResponseCallback>();
	private long uniqueId = 0;

	public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
		this.webView = webView;
		this.messageHandler = messageHandler;
	}

	/** 注册页面可以调用的处理者 */
	public void registerHandler(String handlerName, WVJBHandler handler) {
		handlers.put(handlerName, handler);
	}

	/** 调用页面注册的处理者, callback收到页面的回应(可为null) */
	public void callHandler(String handlerName, Object data, WVJBResponseCallback callback) {
		JSONObject message = new JSONObject();
		try {
			message.put("handlerName", handlerName);
			message.put("data", data);
			if (callback != null) {
				// The java_ prefix keeps these ids apart from the page's js_ ids; the first one is
				// java_1.
				String callbackId = "java_" + (++uniqueId);
				responseCallbacks.put(callbackId, callback);
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			return;
		}
		send(message);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Runs after every page load, navigations inside the WebView included, so each new
		// document gets the page-side object.
		view.loadUrl("javascript:" + SCRIPT);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// RETURN_QUEUE also starts with SCHEME, so it must be tested first. Otherwise a flushed
		// queue would trigger another fetch instead of being dispatched.
		if (url.startsWith(RETURN_QUEUE)) {
			dispatch(Uri.decode(url.substring(RETURN_QUEUE.length())));
			// Returning true stops the WebView from navigating to bridge URLs.
			return true;
		} else if (url.startsWith(SCHEME)) {
			// Any other SCHEME URL is the queue signal. It asks the page to flush, and the reply
			// comes back through the branch above.
			view.loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();");
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	/** 处理页面发来的消息队列 */
	private void dispatch(String queue) {
		JSONArray messages;
		try {
			// A queue that does not parse as a JSON array is dropped whole; non-object entries are
			// skipped one by one below.
			messages = new JSONArray(queue);
		} catch (JSONException e) {
			return;
		}
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.optJSONObject(i);
			if (message == null) {
				continue;
			}
			if (message.has("responseId")) {
				// Removing the callback makes it fire at most once; a repeated or unknown
				// responseId is ignored.
				WVJBResponseCallback callback = responseCallbacks.remove(message.optString("responseId"));
				if (callback != null) {
					callback.callback(message.opt("responseData"));
				}
				continue;
			}
			// Null when the page wants no reply, and the response object below then does nothing.
			final String callbackId = message.optString("callbackId", null);
			WVJBResponseCallback response = new WVJBResponseCallback() {
				@Override
				public void callback(Object data) {
					if (callbackId != null) {
						JSONObject reply = new JSONObject();
						try {
							reply.put("responseId", callbackId);
							reply.put("responseData", data);
						} catch (JSONException e) {
							return;
						}
						send(reply);
					}
				}
			};
			// A message with no handlerName, or with JSON null, goes to messageHandler. An
			// unregistered name finds no handler, and the message is dropped without a reply.
			WVJBHandler handler = message.isNull("handlerName") ? messageHandler : handlers.get(message.optString("handlerName"));
			if (handler != null) {
				handler.request(message.opt("data"), response);
			}
		}
	}

	private void send(JSONObject message) {
		// The message JSON is inserted into the script as an object literal and passed to the
		// page's _handleMessageFromJava.
		webView.loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromJava(" + message.toString() + ");");
	}
}
