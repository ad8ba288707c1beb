/*
 * Requests and uploads user profile data, then shapes each reply into an EventArges or a String
 * array. It also holds the package helpers reply, message and sent, which the other helpers in
 * this package use. reply parses only a 200 body, message picks the server's content or a network
 * prompt, and sent hands back the raw body. The other methods judge success by errno in the parsed
 * reply, while sent judges only the transport.
 */
package com.obdario.model.net.entry;

import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.util.Function;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 用户资料: 取资料, 提交资料, 头像, 语音签名, 认证照片
 */
public class UserLoginHelper {

	/** 取用户资料并存到本地: sender为是否成功, eventAges为UserInfo(失败时为提示) */
	public static EventArges getUserInfo(String userid) {
		HttpNet.RequestCallBackInfo info = HttpInterfaceUri.RequestUserInfo(userid);
		JSONObject json = reply(info);
		if (OperateJson.getInt(json, "errno", -1) != 0) {
			return new EventArges(false, message(json));
		}
		// Gson maps the data object onto UserInfo by field name, and the user is saved locally
		// before being returned.
		UserInfo user = new Gson().fromJson(json.optJSONObject("data").toString(), UserInfo.class);
		new UserBiz().insertUserInfo(user);
		return new EventArges(true, user);
	}

	/**
	 * 提交资料: sender为请求是否成功, eventAges为服务器返回的JSON(errno, content)
	 */
	public static EventArges uploadBaseInfo(UserInfo user) {
		// The form keeps insertion order, and fields whose getters return null are still put in
		// the map.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("nickname", user.getNickname());
		params.put("gender", user.getGender());
		params.put("birthday", user.getBirthday());
		params.put("age", user.getAge());
		params.put("constellation", user.getConstellation());
		params.put("province", user.getProvince());
		params.put("city", user.getCity());
		params.put("signtext", user.getSigntext());
		params.put("job", user.getJob());
		params.put("hobby", user.getHobby());
		params.put("invite_code", user.getInvite_code());
		// 头像上传时服务器已保存, 这里只在有新地址时带上
		if (user.getAvatar_large() != null && user.getAvatar_large().length() > 0) {
			params.put("avatar_large", user.getAvatar_large());
		}
		return sent(HttpInterfaceUri.RequestUpdateUserInfo(params));
	}

	/**
	 * 上传头像: 成功时eventAges为{"0", 大图地址, 小图地址}, needBitmap时otherEventAges为图片;
	 * 失败时eventAges为提示
	 */
	public static EventArges updateUserInfoHeader(String path, boolean needBitmap) {
		JSONObject json = reply(HttpInterfaceUri.UploadUserHeader(path));
		if (OperateJson.getInt(json, "errno", -1) != 0) {
			return new EventArges(false, message(json));
		}
		String[] urls = { "0", OperateJson.getString(json, "avatar_large"), OperateJson.getString(json, "avatar") };
		// decodeFile reads the local file that was uploaded, not the server image, and gives null
		// if the file cannot be decoded.
		return new EventArges(true, urls, needBitmap ? BitmapFactory.decodeFile(path) : null);
	}

	/** 上传语音签名: sender为请求是否成功, eventAges为服务器返回的JSON(errno, content, signsound) */
	public static EventArges uploadRecodeFile(String path, String seconds) {
		return sent(HttpInterfaceUri.uploadRecodeFile(path, seconds));
	}

	/** 上传认证照片: {errno, 照片地址, 提示} */
	public static String[] UpdatePhoto(String path) {
		JSONObject json = reply(HttpInterfaceUri.UploadAuthPhoto(path));
		// errno is turned into text, so a missing errno reads as "-1". A failed request gives the
		// network prompt as the message.
		return new String[] { String.valueOf(OperateJson.getInt(json, "errno", -1)), OperateJson.getString(json, "url"),
				message(json) };
	}

	/** 取认证照片: {errno, 照片地址} */
	public static String[] getAuthPhoto() {
		JSONObject json = reply(HttpInterfaceUri.RequestAuthPhoto());
		return new String[] { String.valueOf(OperateJson.getInt(json, "errno", -1)), OperateJson.getString(json, "url") };
	}

	/** 服务器返回的JSON, 请求失败时为null */
	static JSONObject reply(HttpNet.RequestCallBackInfo info) {
		// Both a received reply and status 200 are required, so a 404 or 500 body is never parsed.
		return info.RequestStatus && info.ServerStatusCode == 200 ? OperateJson.ReadJsonString(info.ServerCallBackInfo, false)
				: null;
	}

	/** 服务器的提示, 请求失败时为网络提示 */
	static String message(JSONObject json) {
		// A null json means the request failed, so the network prompt from resources is used
		// instead of content.
		return json == null ? Function.GetResourcesString(R.string.http_network_response) : OperateJson.getString(json, "content");
	}

	/** sender为请求是否成功, eventAges为服务器返回的内容(失败时为网络提示) */
	static EventArges sent(HttpNet.RequestCallBackInfo info) {
		// No JSON is parsed here, so a 200 reply with a nonzero errno still gives sender true.
		if (info.RequestStatus && info.ServerStatusCode == 200) {
			return new EventArges(true, info.ServerCallBackInfo);
		}
		return new EventArges(false, Function.GetResourcesString(R.string.http_network_response));
	}
}
