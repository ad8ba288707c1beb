/*
 * Fetches the user's message settings from the server into a UserSet and posts edited settings
 * back. Both directions use the same field names. The fetch also reads hidden_position, invisible,
 * anonymous and msg_style, which the save does not send.
 */
package com.obdario.model.net.entry;

import com.obdario.control.CallBack.EventArges;
import com.obdario.control.init.AppSetting;
import com.obdario.model.entity.UserSet;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.json.OperateJson;
import com.weihua.tools.SharePreferenceHelp;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 消息设置在服务器上的读取和保存
 */
public class SetHelper {

	/** 取设置: sender为是否成功, eventAges为UserSet */
	public static EventArges RequestGetConfigt() {
		JSONObject json = UserLoginHelper.reply(HttpInterfaceUri.RequestGetConfig());
		// sender is true only when errno reads as 0; otherwise no UserSet is built.
		if (OperateJson.getInt(json, "errno", -1) != 0) {
			return new EventArges(false, null);
		}
		JSONObject data = json.optJSONObject("data");
		UserSet set = new UserSet();
		// The owner id comes from the locally stored login, not from the reply.
		set.m_UserId = SharePreferenceHelp.getInstance(AppSetting.ThisApplication).getStringValue("userid");
		// Defaults apply when a key is absent: receive_message falls back to 1, and the other
		// flags fall back to 0.
		set.m_receive_message = OperateJson.getInt(data, "receive_message", 1);
		set.m_receive_message_nomessage = OperateJson.getInt(data, "receive_message_nomessage", 0);
		set.m_system_sound = OperateJson.getInt(data, "system_sound", 0);
		set.m_shake = OperateJson.getInt(data, "shake", 0);
		set.Not_Disturb_Start_Boolean = OperateJson.getInt(data, "not_disturb", 0);
		set.m_not_disturb_all = OperateJson.getInt(data, "not_disturb_all", 0);
		// The do-not-disturb window bounds are kept as the strings read from the reply.
		set.m_not_disturb_start = OperateJson.getString(data, "not_disturb_start");
		set.m_not_disturb_end = OperateJson.getString(data, "not_disturb_end");
		set.hidden_position = OperateJson.getString(data, "hidden_position");
		set.invisible = OperateJson.getString(data, "invisible");
		set.anonymous = OperateJson.getString(data, "anonymous");
		set.msg_style = OperateJson.getString(data, "msg_style");
		return new EventArges(true, set);
	}

	/** 保存消息设置: sender为请求是否成功, eventAges为服务器返回的JSON(errno, content) */
	public static EventArges RequestSetConfigt(UserSet set) {
		// LinkedHashMap keeps the form fields in the order they are put in.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("receive_message", String.valueOf(set.m_receive_message));
		params.put("receive_message_nomessage", String.valueOf(set.m_receive_message_nomessage));
		params.put("system_sound", String.valueOf(set.m_system_sound));
		params.put("shake", String.valueOf(set.m_shake));
		params.put("not_disturb", String.valueOf(set.Not_Disturb_Start_Boolean));
		params.put("not_disturb_all", String.valueOf(set.m_not_disturb_all));
		params.put("not_disturb_start", set.m_not_disturb_start);
		params.put("not_disturb_end", set.m_not_disturb_end);
		// The body is passed back unparsed. sender only says that a 200 reply arrived, so callers
		// still have to read errno from the body.
		return UserLoginHelper.sent(HttpInterfaceUri.SetConfig(params));
	}
}
