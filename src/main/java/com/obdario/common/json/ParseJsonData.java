package com.obdario.common.json;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.obdario.chat.activity.GiftShopActivity;
import com.obdario.model.entity.ActivityInfo;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.net.json.OperateJson;
import com.obdario.more.entity.Upgrade;
import com.obdario.more.util.NewPointUtil;
import com.obdario.view.activity.SetHelpActivity;

import org.json.JSONObject;

/**
 * 解析服务器推送和接口返回的数据, 以及网页和消息里的应用链接(obdario://)
 */
public class ParseJsonData {

	/**
	 * 版本信息: data{update, title, update_desc, downurl}, 填入Upgrade。
	 * 服务器推送(cmd "upgrade")有新版本时提示升级
	 */
	public void parseUpgrageJson(String json) {
		JSONObject obj = OperateJson.ReadJsonString(json, false);
		// optJSONObject gives null when "data" is missing or is not an object.
		JSONObject data = obj == null ? null : obj.optJSONObject("data");
		// Without data the earlier Upgrade values stay as they were.
		if (data == null) {
			return;
		}
		Upgrade.update = OperateJson.getInt(data, "update", 0);
		Upgrade.title = OperateJson.getString(data, "title");
		Upgrade.update_desc = OperateJson.getString(data, "update_desc");
		Upgrade.downurl = OperateJson.getString(data, "downurl");
		// The notice appears only for a pushed message, which carries "cmd", and only when update
		// is 1. A plain API response with update 1 but no cmd just refreshes the fields.
		if (obj.has("cmd") && Upgrade.update == 1) {
			BoardCastManager.showUpdateNotice();
		}
	}

	/** 推送: 任务完成(data.type "daily"/"newbie"), 显示可领取的红点 */
	public void parseFinishTask(String json) {
		JSONObject data = data(json);
		String type = OperateJson.getString(data, "type");
		if (type.equals("daily")) {
			new NewPointUtil().setDailyTaskPoint(true);
		} else if (type.equals("newbie")) {
			new NewPointUtil().setNewbieTaskPoint(true);
		}
		// This runs for any type, so the red dots are rechecked after every finish-task push.
		BoardCastManager.checkMorePoint();
	}

	/** 推送: 新提示(data.type "vip"/"photo_auth"/"share"/"about", "pay"带content), 显示红点 */
	public void paseNewTips(String json) {
		JSONObject data = data(json);
		String type = OperateJson.getString(data, "type");
		NewPointUtil point = new NewPointUtil();
		if (type.equals("vip")) {
			point.setVipNew(true);
		} else if (type.equals("photo_auth")) {
			point.setPhotoAuth(true);
		} else if (type.equals("share")) {
			point.setSharePoint(true);
		} else if (type.equals("about")) {
			point.setAboutPoint(true);
		} else if (type.equals("pay")) {
			// "pay" stores the content text rather than setting a boolean flag.
			point.setNewPayInfo(OperateJson.getString(data, "content"));
		}
		BoardCastManager.checkMorePoint();
	}

	/** 推送: 通话结束后的亲密度(data{userid, friendly}) */
	public void parserEndCallMessage(String json) {
		JSONObject data = data(json);
		BoardCastManager.sendEndCallFriend(OperateJson.getString(data, "userid"), OperateJson.getString(data, "friendly"));
	}

	/** 活动消息 */
	public ActivityInfo parserActivityInfo(String json) {
		// Gson fills the ActivityInfo fields whose names match JSON keys and ignores any other
		// keys.
		return new Gson().fromJson(json, ActivityInfo.class);
	}

	/**
	 * 处理应用链接: obdario://giftshop?userid=送礼物, obdario://xiaomishu_offline打开帮助。
	 * 是应用链接时返回true(网页不再加载它)
	 */
	public static boolean parseWebViewTag(String url, Context context) {
		// Null or any non-obdario URL returns false, which leaves loading to the WebView.
		if (url == null || !url.startsWith("obdario://")) {
			return false;
		}
		Uri uri = Uri.parse(url);
		if ("giftshop".equals(uri.getHost())) {
			Intent intent = new Intent(context, GiftShopActivity.class);
			intent.putExtra("userId", uri.getQueryParameter("userid"));
			context.startActivity(intent);
		} else if ("xiaomishu_offline".equals(uri.getHost())) {
			context.startActivity(new Intent(context, SetHelpActivity.class));
		}
		return true;
	}

	/**
	 * Shared by the push parsers. Gives null when the text does not parse or has no "data" object.
	 */
	private static JSONObject data(String json) {
		JSONObject obj = OperateJson.ReadJsonString(json, false);
		return obj == null ? null : obj.optJSONObject("data");
	}
}
