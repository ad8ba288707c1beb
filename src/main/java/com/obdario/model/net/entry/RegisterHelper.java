/*
 * Sends verification-code, number-check, password-reset and registration requests through
 * HttpInterfaceUri. Each reply is turned into an EventArges by result(), which uses
 * UserLoginHelper.reply to parse the reply and UserLoginHelper.message for fallback text.
 */
package com.obdario.model.net.entry;

import com.obdario.control.CallBack.EventArges;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;

import org.json.JSONObject;

/**
 * 注册和找回密码。返回的EventArges: sender为是否成功(errno为0), eventAges为服务器返回的JSON,
 * 没有连上服务器时为提示文字
 */
public class RegisterHelper {

	/**
	 * 发送验证码
	 * @param smstype "1"注册 "2"找回密码
	 * @param codetype "1"短信 "2"语音
	 */
	public static EventArges RequestregistetInfo(String areacode, String mobile, String smstype, String codetype) {
		return result(HttpInterfaceUri.RequestSmsCode(areacode, mobile, smstype, codetype));
	}

	/** 手机号是否可以注册(errno 301已注册) */
	public static EventArges RequestcheckUsername(String areacode, String mobile) {
		return result(HttpInterfaceUri.RequestCheckUsername(areacode, mobile));
	}

	/** 用验证码设置新密码 */
	public static EventArges RequestFindPwd(String areacode, String mobile, String verifycode, String newPwd) {
		return result(HttpInterfaceUri.RequestFindPwd(areacode, mobile, verifycode, newPwd));
	}

	/** 用验证码注册, 返回的password是加密的新密码 */
	public static EventArges RequestregistetLogin(String areacode, String mobile, String verifycode) {
		return result(HttpInterfaceUri.RequestRegister(areacode, mobile, verifycode));
	}

	private static EventArges result(HttpNet.RequestCallBackInfo info) {
		// reply is null for any failed request or non-200 status, which gives sender false and the
		// network message instead of a server body.
		JSONObject json = UserLoginHelper.reply(info);
		if (json == null) {
			return new EventArges(false, UserLoginHelper.message(null));
		}
		// On a parsed reply the raw body text is returned rather than the JSON object, so callers
		// parse it again. A missing errno counts as -1, which means failure.
		return new EventArges(OperateJson.getInt(json, "errno", -1) == 0, info.ServerCallBackInfo);
	}
}
