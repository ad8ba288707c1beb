/*
 * Shows a list of coin recharge packages with an optional ad banner, first from values cached in
 * ApplicationBase.settings and then from server responses. onCreate binds the views and renders
 * the cache; each onResume starts the ad and recharge-list tasks, whose results come back through
 * doAfterAscTask keyed by task id. The cached and the fetched recharge JSON are both parsed by
 * ParseServerInfo into the list field, and fillListContent pushes that list into the adapter.
 * Tapping a row, or the adapter's callback with event 100, opens ChooseRechargeWayActivity with
 * the package's title, price text, id and pay modes.
 */
package com.obdario.more.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.json.ParseJsonData;
import com.obdario.common.util.StringUtil;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.more.adapter.RechargeListAdapter;
import com.obdario.more.asynctask.GetRechargeListAsynctask;
import com.obdario.more.entity.Recharge;
import com.obdario.nearby.asynctask.GetAdInfoAsynctask;
import com.obdario.nearby.entity.AdInfo;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.view.BaseActivity;
import com.obdario.view.activity.SetHelpActivity;
import com.weihua.http.NetState;
import com.weihua.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

/**金币充值**/
public class RechargeCoinsActivity extends BaseActivity implements View.OnClickListener,IAscTaskCallBack{
	//list
	private List<Recharge> list = new ArrayList<Recharge>();
	/**
	 * Built in initView over the initial list; later lists are handed over with resetData, because
	 * list is reassigned rather than filled in place.
	 */
	private RechargeListAdapter rechargeListAdapter;
	
	/**
	 * Coin balance read from the "goldcoin" setting and replaced by a task 0 result; a non-empty
	 * value leads to fillContent.
	 */
	private String goldcoin;//用户现有金币
	/**
	 * Holds "ad_id", the id of the ad the user last closed, which keeps that same ad hidden on
	 * later loads.
	 */
	private SharePreferenceHelp sHelp = SharePreferenceHelp.getInstance(ApplicationBase.ctx);

	/**
	 * Non-null only while a spinner is shown; hideLoadingProgress dismisses it and clears the
	 * reference, so a second call does nothing.
	 */
	private CustomizecLoadingProgress customizecLoadingProgress;
	

	/**
	 * Task id matched in doAfterAscTask for the ad-info result, whose map carries the AdInfo under
	 * "adInfo".
	 */
	public static final int ASYNCTASK_TYPE_GET_AD_INFO = 5; //请求广告的线程类型

	// 展示的广告实体
	private AdInfo	adInfo	= null;
	/**
	 * Container for the ad banner; made visible only when an ad has an id different from the
	 * stored "ad_id" and a non-empty URL.
	 */
	private RelativeLayout rl_ad;
	private WebView webView_ad ;
	/**
	 * Sent as a string as the only argument to GetAdInfoAsynctask.
	 */
	private Integer goldCoinAdflag = 2;

	//充值列表
	private String rechargeList = "";
	
	/**
	 * initView must run before getCacheData, which sets visibility on rl_ad and pushes data into
	 * the adapter that initView creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_coins);
		initView();
		getCacheData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Refetches on every return to the screen, so the cached rendering from onCreate is
		// replaced once fresh data arrives.
		getServerData();
	} // end method onResume.

	/**
	 * 显示加载进度圈.
	 *
	 */
	private void showLoadingProgress() {
	    customizecLoadingProgress = new CustomizecLoadingProgress(this);
	    customizecLoadingProgress.setSmallLayout();
	    customizecLoadingProgress.showLoading();
	}
	
	/**
	 * 关闭加载进度圈.
	 *
	 */
	private void hideLoadingProgress() {
	    if (customizecLoadingProgress != null) {
	        customizecLoadingProgress.dismiss();
	        customizecLoadingProgress = null;
	    }
	}

	/**
	 * 进入界面加载缓存中的一些数据。
	 */
	private void getCacheData() {
		// The default "" makes an uncached balance count as empty, so fillContent is skipped.
		goldcoin = ApplicationBase.settings.getString("goldcoin", "");
		
		//TODO 是否要根据位置加载对应的广告?
		//充值列表缓存。
		rechargeList = ApplicationBase.settings.getString("rechargelist", "");
		
		//解析广告缓存
		ParseServerInfo serverInfo = new ParseServerInfo();
		// When no ad is cached, null is handed to parseAdInfo; whatever it returns goes through
		// the same visibility rules as a fetched ad.
		String adcoinInfo = ApplicationBase.settings.getString("adInfo", null);
		adInfo = serverInfo.parseAdInfo(adcoinInfo);
		
		if(!StringUtil.stringEmpty(goldcoin)){
			fillContent();
		}
		
		//广告栏隐藏显示。
		if (adInfo == null) {
			rl_ad.setVisibility(View.GONE);
		} else {
			// Shown only if the ad has an id, that id differs from the one stored when the user
			// last closed an ad, and it has a URL; e.g. a stored ad_id "7" and a cached aid "7"
			// keep the banner hidden.
			if (!StringUtil.stringEmpty(adInfo.getAid()) && !sHelp.getStringValue("ad_id").equals(adInfo.getAid())) {
				if (!StringUtil.stringEmpty(adInfo.getUrl())) {
					rl_ad.setVisibility(View.VISIBLE);
					
					loadWebView(adInfo.getUrl());
				} else {
					rl_ad.setVisibility(View.GONE);
				} // end if.
			} else {
				rl_ad.setVisibility(View.GONE);
			} // end if.
		} // end if.
		
		//金币充值列表。
		if (!StringUtil.stringEmpty(rechargeList)) {
			list.clear();
			// Replaces the list object itself; the adapter learns of the new list through
			// resetData in fillListContent.
			list = serverInfo.parseRechargeList(rechargeList);
			fillListContent();
		} else {
				// With no cached list the spinner stays up until the task 9 result calls
				// hideLoadingProgress.
				showLoadingProgress();
		} // end if.
			
	} // end method getCacheData.
	/**
	 * 异步请求服务端数据
	 */
	private void getServerData() {

		// Both tasks report back through this activity's IAscTaskCallBack methods; the recharge
		// task is given id 9, the value doAfterAscTask checks for it.
		new GetAdInfoAsynctask(this).execute(String.valueOf(goldCoinAdflag));
		new GetRechargeListAsynctask(this,9).execute();
		
	} // end method getServerData.

	private void initView() {
		rl_ad = (RelativeLayout) findViewById(R.id.rl_ad);
		
		webView_ad = (WebView) findViewById(R.id.webView_ad);

		// back is a field initializer, so it already exists when initView runs from onCreate.
		rechargeListAdapter = new RechargeListAdapter(this, list,back);
		
		ListView lv_goldcoin_recharge = (ListView) findViewById(R.id.lv_goldcoin_recharge);
		lv_goldcoin_recharge.setAdapter(rechargeListAdapter);
		lv_goldcoin_recharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Recharge recharge = (Recharge) parent.getItemAtPosition(position);
				if (recharge != null) {
					// The same four extras are built in back.callback; both paths must stay in
					// step for ChooseRechargeWayActivity.
					Intent intent = new Intent(RechargeCoinsActivity.this, ChooseRechargeWayActivity.class);
					intent.putExtra("goldcoin", recharge.getTitle());
					intent.putExtra("money", recharge.getPrice_text());
					intent.putExtra("id", recharge.getId());
					intent.putExtra("pay_type", recharge.getPay_modes());
					startMyActivity(intent);
				} // end if.
			} // end method onItemClick.
		});

	}
	
	/**
	 * Callback handed to RechargeListAdapter; event 100 carries a Recharge and opens the same
	 * payment screen as a row tap, while other events are ignored.
	 */
	FastCallBack back = new FastCallBack(){
		@Override
		public void callback(int eventModel, Object ob) {
			if (eventModel==100) {
				Recharge recharge = (Recharge) ob;
				if (recharge != null) {
					Intent intent = new Intent(RechargeCoinsActivity.this, ChooseRechargeWayActivity.class);
					intent.putExtra("goldcoin", recharge.getTitle());
					intent.putExtra("money", recharge.getPrice_text());
					intent.putExtra("id", recharge.getId());
					intent.putExtra("pay_type", recharge.getPay_modes());
					startMyActivity(intent);
				} // end if.
			}
		}
		// The four-argument form does nothing here.
		@Override
		public void callback(int eventModel, Object ob, Object ob2, Object ob3) {
			
		}
	};

	@Override
	public void onClick(View v) {
		// leftButton closes the screen, btn_right opens the help page, a tap on the ad opens its
		// URL in an external viewer, and the close icon hides the banner and remembers its id.
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.btn_right:
			// Without a connection the screen is closed instead of opening the help page.
			if (!NetState.checkNetConnection()) {
				MyToast.SystemToast(RechargeCoinsActivity.this,"网络异常，请检查网络",Toast.LENGTH_LONG);
				finish();
				return ;
			}
			Intent intent=new Intent(RechargeCoinsActivity.this,SetHelpActivity.class);
			intent.putExtra("helpName", "mycredit");
			startActivity(intent);
			break;
		case R.id.webView_ad:
			Uri uri = Uri.parse(adInfo.getUrl());
			Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent1);
			break;
		case R.id.iv_close_ad_tip:
			rl_ad.setVisibility(View.GONE);
			// Storing the aid makes getCacheData and the ad-task branch keep this same ad hidden
			// until a different aid arrives.
			sHelp.setStringValue("ad_id", adInfo.getAid());
			break;
			
		default:
			break;
		}
	}

	/**
	 * 填充Ui数据
	 */
	private void fillContent() {
	} // end method fillContent.

	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> map) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void doInAscTask(int taskID, Map<String, Object> result) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> result) {
		// Task 0 carries a JSONObject under "result"; the balance is replaced only when it has a
		// goldcoin key, but the current value is written back to settings either way.
		if (taskID == 0) {
			JSONObject object = (JSONObject) result.get("result");
			if (object != null) {
				try {
					if (object.has("goldcoin")) {
						goldcoin = object.getString("goldcoin");
					}
					ApplicationBase.settings.edit().putString("goldcoin", goldcoin).commit();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			fillContent();
			
		} else if(taskID == ASYNCTASK_TYPE_GET_AD_INFO){
			// Same visibility rules as getCacheData; the fetched ad replaces the cached one in
			// adInfo.
			adInfo = (AdInfo) result.get("adInfo");
			//广告栏隐藏显示。
			if (adInfo == null) {
				rl_ad.setVisibility(View.GONE);
			} else {
				if (!StringUtil.stringEmpty(adInfo.getAid()) && !sHelp.getStringValue("ad_id").equals(adInfo.getAid())) {
					if (!StringUtil.stringEmpty(adInfo.getUrl())) {
						rl_ad.setVisibility(View.VISIBLE);
						
						loadWebView(adInfo.getUrl());
					} else {
						rl_ad.setVisibility(View.GONE);
					} // end if.
				} else {
					rl_ad.setVisibility(View.GONE);
				} // end if.
			} // end if.
		}else if (taskID==9){
			// Hidden first, so the spinner closes even when the response is empty.
			hideLoadingProgress();
			rechargeList = (String) result.get("result");
			AppLogs.PrintLog("devtag", "充值列表："+rechargeList);
			if (!StringUtil.stringEmpty(rechargeList)) {
				
				ParseServerInfo serverInfo = new ParseServerInfo();
				List<Recharge> parsedList = serverInfo.parseRechargeList(rechargeList);
				// A null or empty parse result keeps the previous list, so the cached entries stay
				// on screen.
				if (parsedList != null && parsedList.size() > 0) {
					list.clear();
					list = parsedList;
				} // end if.
				
				// Runs even when the parse gave nothing, redrawing the existing list.
				fillListContent();
			} // end if.
		}
	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> map) {

	}
	
	//填充列表数据
	private void fillListContent(){
		// An empty list leaves the adapter untouched, so old rows are not cleared by an empty
		// load.
		if (list != null && list.size() > 0) {
			rechargeListAdapter.resetData(list);
			rechargeListAdapter.notifyDataSetChanged();
		} // end if.
	}

	/* WebView载入链接 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void loadWebView(final String adUrl){
		// Connectivity is checked once to pick the cache mode: LOAD_DEFAULT when online,
		// LOAD_CACHE_ONLY when offline.
		boolean ischeckNetConnection = NetState.checkNetConnection();
		webView_ad.loadUrl(adUrl);
		webView_ad.setFocusable(true);
		final WebSettings webSettings = webView_ad.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setSupportZoom( false);
		if (ischeckNetConnection) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//	LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
		}else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		//setAllowFileAccess 启用或禁止WebView访问文件数据 　　
		webSettings.setAllowFileAccess(false); // 设置禁止访问文件数据
		
		webSettings.setAppCacheEnabled(true);//是否使用缓存
		
		// On a load error the banner is blanked with an empty HTML page; each link navigation is
		// first passed to logicProcessUrl and then loaded inside this same WebView.
		webView_ad.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (webView_ad!=null) {
					webView_ad.loadData("<html><head><body></body></head></html>",
							"text/html","utf-8");
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				logicProcessUrl(url);
				
				if (webView_ad!=null) {
					view.loadUrl(url);
					view.requestFocus();
				}else{
					// Returning false lets the WebView handle the URL itself.
					return false;
				}
				return true;
			}
			
		});
		
	}
	
	/**
	 * Splits the text after the first "?" on "&" and each pair on "="; e.g. "a?x=1&y&z=2=3" gives
	 * {x=1, z=2}, since y has no value and only the part between the first and second "=" is kept.
	 * Returns null when there is no "?", and a later duplicate key overwrites an earlier one.
	 */
	private HashMap<String, String> parseUrlParams(String params){
		HashMap<String, String> map = null;
		if(params != null&&params.indexOf("?")!=-1){
			map = new HashMap<String, String>();
			String paramsAll = params.substring(params.indexOf("?")+1, params.length());
			String[] paramsArray = paramsAll.split("&");
			if(paramsArray!=null&&paramsArray.length>0){
				for (int i = 0; i < paramsArray.length; i++) {
					String[] paramsItem = paramsArray[i].split("=");
					if (paramsItem!=null&&paramsItem.length>1) {
						map.put(paramsItem[0], paramsItem[1]);
					}
				}
			}
		}
		return map;
	}

	/**
	 * 解析WebView链接中的控制标签并执行对应处理
	 * @param url
	 */
	private void logicProcessUrl(String url) {
		//获取控制类型
		ParseJsonData.parseWebViewTag(url,this);
	}


}
