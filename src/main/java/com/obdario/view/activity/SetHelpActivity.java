/*
 * Shows a help or web page in an embedded WebView, picking the address from the intent extras and
 * sending the logged-in user's id and token as request headers. onCreate reads the extras, and
 * init wires the views and calls loadingWebview, which loads the page, turns on JavaScript and
 * installs MyWebViewClient. Page-side calls ("setNavigationButton" over the bridge, or
 * bindButtonEvent) post message 1 to mHandler, which shows the title-bar right button. Tapping
 * that button calls back into the page through the stored clickName. shouldOverrideUrlLoading
 * routes in-page navigation, and a load error swaps the WebView for a retry image.
 */
package com.obdario.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.common.json.ParseJsonData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.StringUtil;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.NetState;
import com.obdario.model.net.json.OperateJson;
import com.obdario.more.view.webview.WVJBWebViewClient;
import com.obdario.view.BaseActivity;
import com.obdario.view.custom.MyWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

/**
 * 帮助
 */
public class SetHelpActivity extends BaseActivity{
	private TextView view_help_title,tv_loading_fail;
	private String name,title,url;
	private Button rightButton;
	private ImageView img_loading_fail;
	private  MyWebView m_webView;
	/**
	 * Name of the page-side bridge handler to call when the right button is tapped. It stays empty
	 * until the page supplies one.
	 */
	String clickName = "";
	private WVJBWebViewClient webViewClient;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_help);
		// Must run before init, because init ends in loadingWebview, which reads name, title and
		// url. Absent extras leave those fields null.
		getIntentValue();
		init();
	}

	public void getIntentValue() {
		Intent intent = getIntent();
		name = intent.getStringExtra("helpName");
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
	}

	private void init() {
		view_help_title = (TextView) findViewById(R.id.view_help_title);
		tv_loading_fail = (TextView) findViewById(R.id.tv_loading_fail);
		img_loading_fail = (ImageView) findViewById(R.id.img_loading_fail);
		rightButton = (Button) findViewById(R.id.rightButton);
		findViewById(R.id.view_help_button_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Retry tap: with no connection it only shows a toast and keeps the failure views.
		// Otherwise it hides them and reloads, and loadingWebview makes the WebView visible again.
		img_loading_fail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetState.CheckNetConnection()) {
					MyToastUtil.getInstance().showToastOnButtom("网络异常，请检查网络");
					return;
				}
				img_loading_fail.setVisibility(View.GONE);
				tv_loading_fail.setVisibility(View.GONE);
				loadingWebview();
			}
		});
		m_webView = (MyWebView) findViewById(R.id.set_help_webview);
		// A non-empty document title always replaces the header text, so the fixed titles set in
		// loadingWebview only show until the page reports its own title.
		m_webView.setMyWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if(!StringUtil.stringEmpty(title)){
					view_help_title.setText(title);
				}
			}
		});
		loadingWebview();
	}

	/**
	 * A non-empty name is matched case-sensitively against the built-in pages. An unknown name
	 * loads nothing but still applies the settings and client below. With no name, the title extra
	 * (or an empty title) and the url extra (or the default help page) are used.
	 */
	public void loadingWebview() {
		m_webView.setVisibility(View.VISIBLE);
		if (!StringUtil.StringEmpty(name)) {
			if (name.equals("agree")) {
				view_help_title.setText("约聊协议");
				loadUrlIng("http://user.service.example/policy.php");
				// the agreement page is shown without the web settings and client below
				return;
			} else if (name.equals("good")) {
				loadUrlIng("http://setting.service.example/help.php?act=flowers");
			} else if (name.equals("tuhao")) {
				loadUrlIng("http://setting.service.example/help.php?act=tuhao#tuhao");
			} else if (name.equals("star")) {
				loadUrlIng("http://setting.service.example/help.php?act=star#star");
			} else if (name.equals("voice_value")) {
				loadUrlIng("http://setting.service.example/help.php?act=voice_value#voice_value");
			} else if (name.equals("charm")) {
				loadUrlIng("http://setting.service.example/help.php?act=charm");
			} else if (name.equals("express")) {
				loadUrlIng("http://setting.service.example/help.php?act=experience#experience");
			} else if (name.equals("PointsMall")) {
				view_help_title.setText("积分兑换");
				loadUrlIng("http://mall.service.example/index.php?userid=" + ApplicationBase.userLoginInfo.getUserid());
			} else if (name.equals("GoldList")) {
				view_help_title.setText("金币清单");
				loadUrlIng("http://payment.service.example/credit_list.php?type=goldcoin");
			} else if (name.equals("PointList")) {
				view_help_title.setText("积分清单");
				loadUrlIng("http://payment.service.example/credit_list.php?type=jifen");
			} else if(name.equals("mycredit")){
				loadUrlIng("http://setting.service.example/help.php?act=mycredit#mycredit");
			} else if(name.equals("callcharge")){
				loadUrlIng("http://setting.service.example/help.php?act=callcharge#callcharge");
			} else if(name.equals("weibo")){
				view_help_title.setText("微博分享");
				loadUrlIng(HttpInterfaceUri.shareXinlangWeibo());
			} else if(name.equals("watch")){
				loadUrlIng("http://setting.service.example/help.php?act=watch#watch");
			} else if(name.equals("makemoneystrategy")){
				view_help_title.setText("赚钱攻略");
				loadUrlIng("http://m.guide.example/guide/");
			}
		} else {
			if(!StringUtil.stringEmpty(title)){
				view_help_title.setText(title);
			}else{
				view_help_title.setText("");
			}
			if(!StringUtil.stringEmpty(url)){
				loadUrlIng(url);
			}else{
				loadUrlIng("http://setting.service.example/help.php");
			}
		}
		// These settings and the client are applied after the load is requested. Each call,
		// including a retry, builds a new MyWebViewClient that replaces the previous one along
		// with its registered handlers.
		WebSettings setting = m_webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setAllowFileAccess(true);// 设置允许访问文件数据
		setting.setSupportZoom(false);// 设置是否支持变焦
		loadWebClient();
	}

	/**
	 * Every load sends the user agent twice, plus the user id and token from
	 * ApplicationBase.userLoginInfo, so a login must exist before this is called.
	 */
	public void loadUrlIng(String url) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("User-Agent", HttpNet.getUserAgent());
		map.put("X-API-UA", HttpNet.getUserAgent());
		map.put("X-API-USERID", ApplicationBase.userLoginInfo.getUserid());
		map.put("X-API-TOKEN", ApplicationBase.userLoginInfo.getToken());
		m_webView.loadUrl(url, map);
	}

	public void loadWebClient() {
		webViewClient = new MyWebViewClient(m_webView);
		m_webView.setWebViewClient(webViewClient);
	}

	/**
	 * Used for a trusted host whose path is exactly /weblogin.php: the page is reloaded with the
	 * user-info string first in the query. For example, query x=1 becomes the user info followed
	 * by &x=1, and a URL with no query simply gets ?userinfo. The method returns true only when
	 * that reload was issued. Parse errors or a null path are swallowed and give false.
	 */
	public static boolean webViewCheckLoginAction(WebView wv, String url) {
		boolean result = false;
		try {
			Uri uri = Uri.parse(url);
			if (isTrustedHost(uri) && uri.getPath().equals("/weblogin.php")) {
				int i = url.indexOf("?");
				if (i < 0) {
					wv.loadUrl(url
							+ "?"
							+ HttpInterfaceUri.getWebViewUserInfo(ApplicationBase.userLoginInfo));
				} else {
					wv.loadUrl(url.substring(0, i + 1)
							+ HttpInterfaceUri
									.getWebViewUserInfo(ApplicationBase.userLoginInfo)
							+ "&" + url.substring(i + 1));
				}
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Accepts the bare domain or any subdomain. The suffix includes the leading dot, so
	 * m.service.example passes but xservice.example does not. Schemes without a host give null and
	 * fail.
	 */
	private static boolean isTrustedHost(Uri uri) {
		String host = uri.getHost();
		return host != null && (host.equals("service.example") || host.endsWith(".service.example"));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && m_webView.canGoBack()) {
			m_webView.goBack();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		title = "";
	}

	/**
	 * Message 1 carries the button label. A non-empty label shows the button and binds
	 * clickListener, while an empty or null label hides it. The Handler is created with the
	 * activity, so these view changes run on that thread's looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					String btnName = (String) msg.obj;
					if(!StringUtil.stringEmpty(btnName)) {
						rightButton.setText(btnName);
						rightButton.setVisibility(View.VISIBLE);
						rightButton.setOnClickListener(clickListener);
					}else{
						rightButton.setVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * js 交互类
	 */
	final class JavaScriptInterface {
		public JavaScriptInterface() {
		}
		/**
		 * Has the same effect as the "setNavigationButton" bridge handler. clickName is set after
		 * posting, but it is only read when the button is tapped.
		 */
		public void bindButtonEvent(String name,String clickNmae) {
			Message message = new Message();
			message.what = 1;
			message.obj = name;
			mHandler.sendMessage(message);
			SetHelpActivity.this.clickName = clickNmae;
		}
	}

	/**
	 * Calls the page handler named by clickName with an empty JSON object and ignores any
	 * response. The catch exists only because the JSONObject constructor declares a checked
	 * exception.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				webViewClient.callHandler(clickName, new JSONObject("{}"), new WVJBWebViewClient.WVJBResponseCallback() {
					@Override
					public void callback(Object data) {

					}
				});
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * The default handler passed to super ignores incoming messages, so "setNavigationButton" is
	 * the only message this client acts on.
	 */
	class MyWebViewClient extends WVJBWebViewClient {
		public MyWebViewClient(WebView webView){
			super(webView, new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback callback) {

				}
			});
			registerHandler("setNavigationButton", new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback callback) {
					// Expects JSON with "name" (button label) and "callback" (page handler). A
					// missing key throws JSONException, which is logged, and the button is left as
					// it was.
					JSONObject docsss = OperateJson.ReadJsonString(data.toString(), false);
					try {
						String name = docsss.getString("name");
						clickName = docsss.getString("callback");
						Message message = new Message();
						message.what = 1;
						message.obj = name;
						mHandler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			// Any reported load error hides the page. The failure views stay until the retry image
			// is tapped.
			m_webView.setVisibility(View.GONE);
			img_loading_fail.setVisibility(View.VISIBLE);
			tv_loading_fail.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checks run in order: the close link finishes the activity, bridge-scheme links go to
			// the bridge, login pages are rewritten, then ParseJsonData may consume tagged links.
			// An empty URL returns true, so nothing loads.
			boolean result = true;
			if (!StringUtil.stringEmpty(url)) {
				if (url.startsWith("ui://close")) {
					result = true;
					finish();
					return result;
				} else if(url.startsWith("wvjbscheme")) {
					return super.shouldOverrideUrlLoading(view,url);
				}
				if (webViewCheckLoginAction(view, url)) {
					result = true;
					return result;
				}
				boolean reulst = ParseJsonData.parseWebViewTag(url,
						SetHelpActivity.this);
				if (reulst) {
					return true;
				} else {
					if (m_webView != null) {
						// Cleared on every ordinary navigation so a button bound by the previous
						// page is not left calling that page's handler.
						rightButton.setVisibility(View.INVISIBLE);
						// Non-trusted hosts return false, so the WebView loads them itself without
						// the identity headers. Trusted hosts are reloaded through loadUrlIng so
						// the headers go along.
						if (!isTrustedHost(Uri.parse(url))) {
							return false;
						}
						loadUrlIng(url);
						m_webView.requestFocus();
					}
				}
			}
			return result;

		}
	}
}
