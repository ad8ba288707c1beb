/*
 * Builds the server requests. Each method picks a host, a script path and a parameter map, hands
 * them to HttpNet's Get, Post or PostFile, and returns the RequestCallBackInfo for the caller to
 * check and parse. The call returns only once the reply is in, so these methods belong on a
 * background thread. getFirstInfo also saves parts of its reply locally, upload hands a file to
 * UploadService, and a few methods only build address strings.
 */
package com.obdario.model.net;

import android.content.Context;

import com.alexbbb.uploadservice.UploadRequest;
import com.alexbbb.uploadservice.UploadService;
import com.obdario.control.init.AppSetting;
import com.obdario.control.tools.AppTool;
import com.obdario.model.net.json.OperateJson;
import com.obdario.user.model.UserLoginInfo;
import com.weihua.tools.SharePreferenceHelp;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器接口地址和请求参数。返回JSON: errno(0成功), content(提示), 以及各接口自己的字段
 */
public class HttpInterfaceUri {

	/** 账号, 资料, 相册, 设置 */
	public static final String USER_HOST = "http://user.app.example";
	/** 版本, 配置, 反馈, 帮助页 */
	public static final String SETTING_HOST = "http://setting.service.example";
	/**
	 * Script paths are appended to these hosts with a leading slash, so the hosts carry no
	 * trailing slash.
	 */
	public static final String RANK_HOST = "http://rank.app.example";
	public static final String CHAT_HOST = "http://chat.app.example";
	public static final String BLOG_HOST = "http://blog.app.example";
	public static final String MATCH_HOST = "http://match.example";

	/**
	 * Turns alternating key and value arguments into a map; LinkedHashMap keeps them in call
	 * order. Arguments have to come in pairs: an odd count throws ArrayIndexOutOfBoundsException
	 * at the last key, and a repeated key keeps only its last value.
	 */
	private static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	// ---------------------------------------------------------------- 注册, 登录

	/**
	 * 发送验证码
	 * @param smstype "1"注册 "2"找回密码
	 * @param codetype "1"短信 "2"语音
	 * @return errno 0(islast "1"表示语音次数已用完), 301已注册, 312未注册
	 */
	public static HttpNet.RequestCallBackInfo RequestSmsCode(String areacode, String mobile, String smstype, String codetype) {
		// All four codes go as text exactly as the caller gives them, so the caller must already
		// use the values listed above.
		return HttpNet.Post(USER_HOST + "/sms_code.php",
				params("areacode", areacode, "mobile", mobile, "smstype", smstype, "codetype", codetype));
	}

	/** 手机号是否可以注册: errno 0可以, 301已注册 */
	public static HttpNet.RequestCallBackInfo RequestCheckUsername(String areacode, String mobile) {
		return HttpNet.Post(USER_HOST + "/check_user.php", params("areacode", areacode, "mobile", mobile));
	}

	/** 验证码注册: errno 0, password(MyCrpty加密的密码); 301已注册, 302验证码错误 */
	public static HttpNet.RequestCallBackInfo RequestRegister(String areacode, String mobile, String verifycode) {
		return HttpNet.Post(USER_HOST + "/register.php",
				params("areacode", areacode, "mobile", mobile, "verifycode", verifycode));
	}

	/** 验证码重设密码: errno 0; 302验证码错误, 312未注册 */
	public static HttpNet.RequestCallBackInfo RequestFindPwd(String areacode, String mobile, String verifycode, String password) {
		return HttpNet.Post(USER_HOST + "/find_pwd.php",
				params("areacode", areacode, "mobile", mobile, "verifycode", verifycode, "password", password));
	}

	/**
	 * 手机号登录: errno 0, content, userid, token, gender, avatar, isblank("1"资料未完善);
	 * 305密码错误, 312未注册, 612账号异常
	 */
	public static HttpNet.RequestCallBackInfo RequestLogin(String areacode, String mobile, String password) {
		// The password is sent as the caller passes it. The errno values above decide whether the
		// caller goes on to read userid and token.
		return HttpNet.Post(USER_HOST + "/login.php", params("areacode", areacode, "mobile", mobile, "password", password));
	}

	/** 第三方登录(type "wx"/"qq"/"sina"), 回应同手机号登录 */
	public static HttpNet.RequestCallBackInfo RequestLoginOther(String type, String accessToken, String openid) {
		// The token and openid come from the caller's third-party sign-in, and type names which
		// service issued them.
		return HttpNet.Post(USER_HOST + "/login_other.php",
				params("type", type, "access_token", accessToken, "openid", openid));
	}

	/** 修改密码: errno 0; 305原密码错误 */
	public static HttpNet.RequestCallBackInfo Requestusermodpwd(String oldPwd, String newPwd) {
		return HttpNet.Post(USER_HOST + "/modify_pwd.php", params("oldpwd", oldPwd, "newpwd", newPwd));
	}

	/** 网页登录时附加的用户参数 */
	public static String getWebViewUserInfo(UserLoginInfo info) {
		// Built for appending to a page address. For example, user 42 with token abc gives
		// _userid=42&_token=abc; the values are inserted as they are.
		return "_userid=" + info.getUserid() + "&_token=" + info.getToken();
	}

	// ---------------------------------------------------------------- 用户资料

	/** 用户资料: errno 0, data(UserInfo的字段); 310用户不存在 */
	public static HttpNet.RequestCallBackInfo RequestUserInfo(String userid) {
		// A GET, unlike the account calls, with userid as its only parameter.
		return HttpNet.Get(USER_HOST + "/user_info.php", params("userid", userid));
	}

	/** 修改资料(只传要改的字段): errno 0, content; 303不能保存(content为原因) */
	public static HttpNet.RequestCallBackInfo RequestUpdateUserInfo(Map<String, String> info) {
		// The caller's map is sent unchanged, so its keys must already be the server's field
		// names.
		return HttpNet.Post(USER_HOST + "/update_info.php", info);
	}

	/** 上传头像: errno 0, avatar, avatar_large */
	public static HttpNet.RequestCallBackInfo UploadUserHeader(String path) {
		// The third argument names the field that carries the file; null means no extra parameters
		// are sent with it.
		return HttpNet.PostFile(USER_HOST + "/upload_avatar.php", null, "avatar", path);
	}

	/** 上传语音签名: errno 0, content, signsound(地址) */
	public static HttpNet.RequestCallBackInfo uploadRecodeFile(String path, String seconds) {
		// seconds, the length of the recording, travels as a parameter beside the sound file.
		return HttpNet.PostFile(USER_HOST + "/upload_signsound.php", params("seconds", seconds), "sound", path);
	}

	/** 上传认证照片: errno 0, url, content */
	public static HttpNet.RequestCallBackInfo UploadAuthPhoto(String path) {
		return HttpNet.PostFile(USER_HOST + "/auth_photo.php", null, "photo", path);
	}

	/** 取认证照片: errno 0, url */
	public static HttpNet.RequestCallBackInfo RequestAuthPhoto() {
		// Same script as UploadAuthPhoto, read with GET instead of posted to.
		return HttpNet.Get(USER_HOST + "/auth_photo.php", null);
	}

	/** 修改好友备注: errno 0, content; 310用户不存在 */
	public static HttpNet.RequestCallBackInfo RequestFriendremark(long friendid, String alia) {
		// The friend id is sent as decimal text under friendid, and the remark under alias.
		return HttpNet.Post(USER_HOST + "/remark.php", params("friendid", String.valueOf(friendid), "alias", alia));
	}

	/** 上传位置 */
	public static HttpNet.RequestCallBackInfo uploadLocation(String lat, String lng) {
		return HttpNet.Post(USER_HOST + "/location.php", params("lat", lat, "lng", lng));
	}

	/** 推荐用户: errno 0, custom_contact, description, data[{userid, nickname, avatar}] */
	public static HttpNet.RequestCallBackInfo getRecommendList() {
		return HttpNet.Get(USER_HOST + "/recommend_list.php", null);
	}

	// ---------------------------------------------------------------- 设置

	/** 取设置: errno 0, data{receive_message, system_sound, shake, not_disturb...} */
	public static HttpNet.RequestCallBackInfo RequestGetConfig() {
		return HttpNet.Get(USER_HOST + "/get_setting.php", null);
	}

	/** 保存设置(只传要改的项): errno 0, content */
	public static HttpNet.RequestCallBackInfo SetConfig(Map<String, String> config) {
		return HttpNet.Post(USER_HOST + "/set_setting.php", config);
	}

	/** 版本检查: errno 0, data{update 0/1, title, update_desc, downurl} */
	public static HttpNet.RequestCallBackInfo updata() {
		// The current version name and a fixed os value let the server decide whether to offer an
		// update.
		return HttpNet.Get(SETTING_HOST + "/updata.php", params("version", AppTool.getVersionName(), "os", "android"));
	}

	/**
	 * 启动配置: errno 0, data{smscounts, qqgroup, max_pictrues, avatar_verify_enable, watchme_enable,
	 * user_tips, medal_img{勋章id: 图片地址}}, 保存到本地: max_pictrues在SharePreferenceHelp里,
	 * 其余写入AppData读取的文件user_sjb
	 */
	public static HttpNet.RequestCallBackInfo getFirstInfo() {
		HttpNet.RequestCallBackInfo info = HttpNet.Get(SETTING_HOST + "/first_info.php", null);
		// The body is parsed before the status check. Only a 200 reply whose errno is 0 is saved;
		// anything else leaves the stored values untouched.
		JSONObject json = OperateJson.ReadJsonString(info.ServerCallBackInfo, false);
		if (info.ServerStatusCode == 200 && OperateJson.getInt(json, "errno", -1) == 0) {
			JSONObject data = json.optJSONObject("data");
			// The values go into the user_sjb preferences, with smscounts defaulting to 2 when
			// absent. commit writes synchronously on this thread.
			AppSetting.ThisApplication.getSharedPreferences("user_sjb", 0).edit()
					.putInt("smscounts", OperateJson.getInt(data, "smscounts", 2))
					.putString("qqgroup", OperateJson.getString(data, "qqgroup"))
					.putString("avatar_verify_enable", OperateJson.getString(data, "avatar_verify_enable"))
					.putString("watchme_enable", OperateJson.getString(data, "watchme_enable"))
					.putString("user_tips", OperateJson.getString(data, "user_tips"))
					.putString("medal_img", OperateJson.getString(data, "medal_img")).commit();
			// max_pictrues is kept separately, in the SharePreferenceHelp store, so readers of
			// that store find it.
			SharePreferenceHelp.getInstance(AppSetting.ThisApplication).setStringValue("max_pictrues",
					OperateJson.getString(data, "max_pictrues"));
		}
		// The raw info is returned in every case, so callers still check the status and errno
		// themselves.
		return info;
	}

	/** 意见反馈: errno 0, content */
	public static HttpNet.RequestCallBackInfo setFeedBack(String contact, String description) {
		return HttpNet.Post(SETTING_HOST + "/feedback.php", params("contact", contact, "description", description));
	}

	/** 上传错误日志 */
	public static HttpNet.RequestCallBackInfo UploadErrorLog(String msg) {
		return HttpNet.Post(SETTING_HOST + "/error_log.php", params("msg", msg));
	}

	/** 分享到新浪微博的说明页 */
	public static String shareXinlangWeibo() {
		// Only builds the address; no request is made.
		return SETTING_HOST + "/help.php?act=weibo#weibo";
	}

	/** 排行榜类型: errno 0, ranklist[{name, title, subrank[...]}] */
	public static HttpNet.RequestCallBackInfo getFirstGKlist() {
		return HttpNet.Get(RANK_HOST + "/ranklist_type.php", null);
	}

	// ---------------------------------------------------------------- 相册

	/** 上传相册照片(isPrivate私照): errno 0, data{id, thumb, large, status} */
	public static HttpNet.RequestCallBackInfo UploadAlbumPhoto(String path, String desc, boolean isPrivate) {
		// isPrivate is sent as "1" or "0" under private, next to the description and the photo
		// file.
		return HttpNet.PostFile(USER_HOST + "/album_upload.php", params("desc", desc, "private", isPrivate ? "1" : "0"),
				"photo", path);
	}

	/** 删除相册照片: errno 0, content */
	public static HttpNet.RequestCallBackInfo DeleteAlbumPhoto(long id) {
		return HttpNet.Post(USER_HOST + "/album_delete.php", params("id", String.valueOf(id)));
	}

	/** 设为私照或取消(status为当前状态): errno 0, status(新状态), content */
	public static HttpNet.RequestCallBackInfo EditAlbumPhoto(long id, String desc, int status) {
		// The id and the status are sent as decimal text; per the note above, status is the
		// photo's current state, not the wanted one.
		return HttpNet.Post(USER_HOST + "/album_edit.php",
				params("id", String.valueOf(id), "desc", desc, "status", String.valueOf(status)));
	}

	/** 相册照片排序(ids为显示顺序): errno 0 */
	public static HttpNet.RequestCallBackInfo UpLoadUserPhoto_sort(String userid, ArrayList<Long> ids) {
		// Joins the ids with commas in list order, so [5, 9, 2] becomes "5,9,2". An empty list
		// sends an empty string, and a null element appends "null".
		StringBuilder s = new StringBuilder();
		for (Long id : ids) {
			s.append(s.length() == 0 ? "" : ",").append(id);
		}
		return HttpNet.Post(USER_HOST + "/album_sort.php", params("userid", userid, "ids", s.toString()));
	}

	/** 赞照片: errno 0, content */
	public static HttpNet.RequestCallBackInfo PraiseAlbumPhoto(long id, long praise, long tread, String userid) {
		// The praise and tread counts go as decimal text together with the photo owner's id.
		return HttpNet.Post(USER_HOST + "/album_praise.php", params("id", String.valueOf(id),
				"praise", String.valueOf(praise), "tread", String.valueOf(tread), "userid", userid));
	}

	/** 举报照片(reason 1色情 2暴力 3政治 4盗用): errno 0, content */
	public static HttpNet.RequestCallBackInfo ComplainAlbumPhoto(long id, String reason, String text, String userid) {
		// reason is passed through as text, so it must be one of the codes listed above.
		return HttpNet.Post(USER_HOST + "/album_complain.php",
				params("id", String.valueOf(id), "reason", reason, "text", text, "userid", userid));
	}

	/** 解锁私照: errno 0, content; 619金币不足 */
	public static HttpNet.RequestCallBackInfo UnlockAlbumPhoto(String userid, long id) {
		return HttpNet.Post(USER_HOST + "/album_unlock.php", params("userid", userid, "id", String.valueOf(id)));
	}

	// ---------------------------------------------------------------- 聊天, 礼物, 速配

	/** 上传聊天文件: errno 0, mid */
	public static HttpNet.RequestCallBackInfo UpLoadChatImage(String path, String mediatype) {
		return HttpNet.PostFile(CHAT_HOST + "/upload.php", params("mediatype", mediatype), "file", path);
	}

	/** 后台上传聊天文件(uploadId为消息ID), 结果由UploadService广播 */
	public static void upload(Context context, String msgId, String filePath) {
		// msgId doubles as the upload id so that the broadcasts can be matched to their chat
		// message. The file goes under the same field and script that UpLoadChatImage uses.
		UploadRequest request = new UploadRequest(context, msgId, CHAT_HOST + "/upload.php");
		request.addFileToUpload(filePath, "file");
		// Returns at once; the upload runs inside UploadService, and no result comes back here.
		UploadService.startUpload(request);
	}

	/** 聊天文件的下载地址 */
	public static String downChatImage(String mid) {
		// Only builds the address, with mid appended as it is.
		return CHAT_HOST + "/download.php?mid=" + mid;
	}

	/** 真心话问题(type "free"/"charge"): errno 0, qaid, question{qcontent}, answer[{aid, acontent}]; 619金币不足 */
	public static HttpNet.RequestCallBackInfo getTruthQuestion(String type, String touid) {
		return HttpNet.Post(CHAT_HOST + "/truth_question.php", params("type", type, "touid", touid));
	}

	/** 回答真心话问题: errno 0 */
	public static HttpNet.RequestCallBackInfo answerTruthQuestion(String qaid, String aid) {
		return HttpNet.Post(CHAT_HOST + "/truth_answer.php", params("qaid", qaid, "aid", aid));
	}

	/** 解锁对方的秘密语音: errno 0; 619金币不足 */
	public static HttpNet.RequestCallBackInfo msgUnlock(String userid) {
		return HttpNet.Post(CHAT_HOST + "/msg_unlock.php", params("userid", userid));
	}

	/** 礼物列表: errno 0, type[{key, name}], data{key: [礼物]} */
	public static HttpNet.RequestCallBackInfo getAllShopGift() {
		return HttpNet.Get(CHAT_HOST + "/gift_list.php", null);
	}

	/** 送礼物: errno 0; 502金币不足, 503礼物已下架 */
	public static HttpNet.RequestCallBackInfo sendGift(String toUserId, String giftId, String number, String blogId) {
		// All four values go as text, so number is the count already converted to a string by the
		// caller.
		return HttpNet.Post(CHAT_HOST + "/send_gift.php",
				params("touserid", toUserId, "giftid", giftId, "number", number, "blog_id", blogId));
	}

	/** 退出速配: errno 0 */
	public static HttpNet.RequestCallBackInfo quitMatch() {
		// A POST with no parameters, so the map is null.
		return HttpNet.Post(MATCH_HOST + "/quit_match.php", null);
	}

	// ---------------------------------------------------------------- 动态

	/** 动态列表(type "hot"/"new", sex 0全部 1男 2女): errno 0, data[动态] */
	public static HttpNet.RequestCallBackInfo RequestBlogList(String userid, String type, int sex, int offset, int limit,
			String gettime) {
		// sex, offset and limit are converted from int; offset 20 with limit 10, for example, are
		// sent as "20" and "10".
		return HttpNet.Get(BLOG_HOST + "/blog_list.php", params("userid", userid, "type", type, "sex", String.valueOf(sex),
				"offset", String.valueOf(offset), "limit", String.valueOf(limit), "gettime", gettime));
	}

	/** 发布动态的权限: errno 0, data{blog_publish{perm, url}} */
	public static HttpNet.RequestCallBackInfo getBlogPerm(String userid) {
		return HttpNet.Get(BLOG_HOST + "/blog_perm.php", params("userid", userid));
	}

	/** 删除动态: errno 0 */
	public static HttpNet.RequestCallBackInfo deleteBlog(String blogId) {
		return HttpNet.Post(BLOG_HOST + "/blog_delete.php", params("blog_id", blogId));
	}

	/** 上传动态的图片或语音: errno 0, url */
	public static HttpNet.RequestCallBackInfo uploadBlog(String path) {
		// Unlike the other calls, this upload uses its own fixed address instead of one of the
		// host constants, and sends the file under attachment.
		return HttpNet.PostFile("http://dynamic.example/upload.php", null, "attachment", path);
	}
}
