/*
 * Drives social sharing: UpdateInvertMessage fetches the share configuration and caches the raw
 * reply in AppData, and the getters re-parse that cache on each call to give channels, prize texts
 * and the invite text. The QQ and WeChat senders build a share request and report the channel
 * through uploadService on success, QQ directly from its listener and WeChat by prefixing the
 * channel to the transaction id that weixinShareDone later splits off. Until one fetch has
 * succeeded, the getters return only empty results or null.
 */
package com.obdario.more.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obdario.control.init.AppData;
import com.obdario.model.constant.UserConstant;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.more.entity.ShareEntity;
import com.obdario.more.weibo.SinaWeiboConstants;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享：分享的配置(渠道、奖励说明、邀请文字)从服务器取来存在AppData
 */
public class ShareUtils {

	/**
	 * 更新分享配置(工作线程里调用)。整个回复存为 "share_info"，其中个人资料的分享内容
	 * data.share_conf 另存为 "share_conf"。
	 */
	public static void UpdateInvertMessage() {
		HttpNet.RequestCallBackInfo info = HttpNet.Get(HttpInterfaceUri.USER_HOST + "/share_info.php", null);
		// Any status other than 200 leaves json null, so a failed fetch keeps the earlier cached
		// configuration instead of wiping it.
		JSONObject json = info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false) : null;
		if (json != null && OperateJson.getInt(json, "errno", -1) == 0) {
			// The whole reply is stored, not just data, so shareData re-parses it and reaches data
			// itself.
			AppData.setStringData("share_info", info.ServerCallBackInfo);
			JSONObject data = json.optJSONObject("data");
			// A reply without data or data.share_conf keeps the old share_conf entry.
			JSONObject conf = data == null ? null : data.optJSONObject("share_conf");
			if (conf != null) {
				AppData.setStringData("share_conf", conf.toString());
			}
		}
	}

	/** 缓存的分享配置里的data, 没有时为null */
	private static JSONObject shareData() {
		// No parsed copy is kept, so anything written by UpdateInvertMessage shows up on the next
		// call.
		JSONObject json = OperateJson.ReadJsonString(AppData.getStringData("share_info", null), false);
		return json == null ? null : json.optJSONObject("data");
	}

	/** 各分享渠道(data.list), 没有时为空列表 */
	public static List<ShareEntity> getShareInfo() {
		JSONObject data = shareData();
		// optJSONArray gives null both when list is missing and when it is not an array, so either
		// case yields an empty list.
		JSONArray list = data == null ? null : data.optJSONArray("list");
		if (list == null) {
			return new ArrayList<ShareEntity>();
		}
		// Gson matches each object's keys to the ShareEntity field names; unknown keys are ignored
		// and missing ones keep the empty defaults.
		return new Gson().fromJson(list.toString(), new TypeToken<List<ShareEntity>>() {}.getType());
	}

	/** 首次分享的奖励: [0]标题, [1]说明(可含表情码); 没有时为null */
	public static String[] getOnetimePrizeContent() {
		return prizeContent("onetime_prize");
	}

	/** 邀请注册的奖励: [0]标题, [1]说明(可含表情码); 没有时为null */
	public static String[] getRegPrizeContent() {
		return prizeContent("reg_prize");
	}

	private static String[] prizeContent(String key) {
		JSONObject data = shareData();
		JSONArray prize = data == null ? null : data.optJSONArray(key);
		// Fewer than two entries counts as absent; e.g. ["title"] returns null, while
		// ["title","text","extra"] returns the first two and drops the rest.
		if (prize == null || prize.length() < 2) {
			return null;
		}
		return new String[] { prize.optString(0), prize.optString(1) };
	}

	/** 复制用的邀请文字(带邀请链接) */
	public static String getInvite_urlContent() {
		JSONObject data = shareData();
		return data == null ? "" : data.optString("invite_url", "");
	}

	/** 向服务器报告一次分享成功(type为渠道), 服务器给该渠道的首次分享发奖励 */
	public static void uploadService(final String type) {
		// The report runs on its own thread so a UI-thread caller is not blocked; its reply is
		// ignored, so a failed report is not retried here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", type);
				HttpNet.Post(HttpInterfaceUri.USER_HOST + "/share_done.php", params);
			}
		}).start();
	}

	/** 微博登录用的授权信息 */
	public static AuthInfo getWeiboAuthInfo(Context context) {
		// A new AuthInfo is built on each call from the app key and the redirect URL and scope in
		// SinaWeiboConstants.
		return new AuthInfo(context, "YOUR_WEIBO_APP_KEY", SinaWeiboConstants.REDIRECT_URL, SinaWeiboConstants.SCOPE);
	}

	/** 分享给QQ好友, 成功后报告"qq" */
	public static void shareToQQ(Activity activity, String url, String imgurl, String title, String body) {
		// A fresh Tencent instance is created per share; the listener reports "qq" only from
		// onComplete, so errors and cancels report nothing.
		Tencent.createInstance(UserConstant.QQ_APPID, activity).shareToQQ(activity,
				qqParams(url, imgurl, title, body), new QQShareListener("qq"));
	}

	/** 分享到QQ空间, 成功后报告"qzone" */
	public static void shareToQZone(Activity activity, String url, String imgurl, String title, String body) {
		Tencent.createInstance(UserConstant.QQ_APPID, activity).shareToQzone(activity,
				qqParams(url, imgurl, title, body), new QQShareListener("qzone"));
	}

	/**
	 * Maps the four arguments onto the Bundle keys read by the Tencent share calls; the same
	 * Bundle serves both QQ friends and QQ zone.
	 */
	private static Bundle qqParams(String url, String imgurl, String title, String body) {
		Bundle params = new Bundle();
		params.putString("targetUrl", url);
		params.putString("imageUrl", imgurl);
		params.putString("title", title);
		params.putString("summary", body);
		return params;
	}

	/**
	 * Reports the channel it was built with once the share completes; error and cancel do nothing.
	 */
	private static class QQShareListener implements IUiListener {
		private final String type;

		QQShareListener(String type) {
			this.type = type;
		}

		@Override
		public void onComplete(Object response) {
			uploadService(type);
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/** 邀请: 分享给微信好友(title, description), 图片为缩略图 */
	public static void weixinShareByInvert4Item1(Context context, Bitmap bitmap, String url, String title,
			String timelineTitle, String description, String timelineDescription, String transaction, String appid) {
		// Sends title and description and drops the two timeline texts; the share is reported as
		// "weixin".
		weixinShare(context, bitmap, url, title, description, transaction, appid, SendMessageToWX.Req.WXSceneSession, "weixin");
	}

	/** 邀请: 分享到微信朋友圈(timelineTitle, timelineDescription) */
	public static void weixinShareByInvert4Item2(Activity activity, Bitmap bitmap, String url, String title,
			String timelineTitle, String description, String timelineDescription, String transaction, String appid) {
		// The reverse pick of Item1: the timeline texts are sent and title and description are
		// dropped; reported as "weixin_moments".
		weixinShare(activity, bitmap, url, timelineTitle, timelineDescription, transaction, appid,
				SendMessageToWX.Req.WXSceneTimeline, "weixin_moments");
	}

	/** 同Item2, 图片从imgurl取来 */
	public static void weixinShareByInvert4Item3(final Activity activity, String imgurl, final String url, final String title,
			final String timelineTitle, final String description, final String timelineDescription, final String transaction,
			final String appid) {
		// Both outcomes go on to share, so a failed image load still shares without a thumbnail; a
		// cancelled load hits the empty default in SimpleImageLoadingListener and sends nothing.
		ImageLoader.getInstance().loadImage(imgurl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				weixinShareByInvert4Item2(activity, loadedImage, url, title, timelineTitle, description, timelineDescription, transaction, appid);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				weixinShareByInvert4Item2(activity, null, url, title, timelineTitle, description, timelineDescription, transaction, appid);
			}
		});
	}

	/** 同Item1, 图片从imgurl取来 */
	public static void weixinShareByInvert4Item4(final Activity activity, String imgurl, final String url, final String title,
			final String timelineTitle, final String description, final String timelineDescription, final String transaction,
			final String appid) {
		ImageLoader.getInstance().loadImage(imgurl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				weixinShareByInvert4Item1(activity, loadedImage, url, title, timelineTitle, description, timelineDescription, transaction, appid);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				weixinShareByInvert4Item1(activity, null, url, title, timelineTitle, description, timelineDescription, transaction, appid);
			}
		});
	}

	/** 网页消息发给微信; type放在transaction前面, 微信回复分享成功时由WXEntryActivity报告 */
	private static void weixinShare(Context context, Bitmap bitmap, String url, String title, String description,
			String transaction, String appid, int scene, String type) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (bitmap != null) {
			// The thumbnail is always scaled to 120 by 120 pixels, whatever the source aspect
			// ratio.
			msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// E.g. type "weixin" and transaction "invite" give "weixin:invite" followed by the current
		// milliseconds; weixinShareDone splits on the colon, and the time keeps each id distinct.
		req.transaction = type + ":" + transaction + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		IWXAPI api = WXAPIFactory.createWXAPI(context, appid);
		api.registerApp(appid);
		api.sendReq(req);
	}

	/** 微信对分享的回复: 成功(errCode 0)时报告transaction前面的分享渠道 */
	public static void weixinShareDone(BaseResp resp) {
		// indexOf(':') > 0 requires a non-empty channel before the colon; e.g.
		// "weixin_moments:abc" reports "weixin_moments", while ":abc" or a transaction with no
		// colon reports nothing.
		if (resp.errCode == 0 && resp.transaction != null && resp.transaction.indexOf(':') > 0) {
			uploadService(resp.transaction.substring(0, resp.transaction.indexOf(':')));
		}
	}
}
