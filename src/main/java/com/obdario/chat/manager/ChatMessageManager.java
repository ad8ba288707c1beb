/*
 * Builds, serializes, parses and sends chat messages as JSON bodies carried over SIP. Outgoing
 * messages are made with createMessage, turned into a ClientMsg string by createMessageTextJson
 * (or the gift variant), then handed to sendMessage. Incoming ClientMsg strings go back through
 * parseMessage, which reuses createMessage and adds the sender's coordinates and a distance
 * computed by getDistance. Both directions read the device position from ApplicationBase, so a
 * location must be available before either is used.
 */
package com.obdario.chat.manager;

import com.calmevik.sip.SipManager;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.control.init.ApplicationBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息：创建、转成SIP消息体、解析收到的消息体、发送
 * <p>
 * 消息体是JSON：{"cmd":"ClientMsg","MsgID","MsgType","CommType","Body","NickName","To",
 * "FileLength","Lat","Lon"}，已读回执是 {"cmd":"ReadMsg","MsgID","ReadID"}。
 */
public class ChatMessageManager {

	/**
	 * Shared by the outgoing path and parseMessage; createTime is always the local clock at
	 * creation, not a time from the sender.
	 */
	public static ChatMessage createMessage(String from, String to, String showName, String msgID, String body,
			int commType, String localFile, long fileLength, int state, String sendType) {
		ChatMessage cm = new ChatMessage();
		cm.setFromUserid(from);
		cm.setToUserid(to);
		cm.setShowName(showName);
		cm.setMsgID(msgID);
		cm.setBody(body);
		cm.setCommType(commType);
		cm.setLocalFileName(localFile);
		cm.setFileLength(fileLength);
		cm.setState(state);
		cm.setMsgSendType(sendType);
		cm.setCreateTime(System.currentTimeMillis());
		return cm;
	}

	/** 消息体，带上发送者当前的位置，接收方据此算距离 */
	public static String createMessageTextJson(ChatMessage cm, String type) {
		JSONObject json = new JSONObject();
		try {
			// Index 0 is written as Lat and index 1 as Lon.
			Double[] location = ApplicationBase.getLocation();
			json.put("cmd", "ClientMsg");
			json.put("MsgID", cm.getMsgID());
			json.put("MsgType", type);
			json.put("CommType", cm.getCommType());
			json.put("Body", cm.getBody());
			json.put("NickName", cm.getShowName());
			json.put("To", cm.getToUserid());
			json.put("FileLength", cm.getFileLength());
			json.put("Lat", location[0]);
			json.put("Lon", location[1]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** 礼物消息：Body 是礼物的JSON，FileLength 是个数 */
	public static String createMessageGiftJson(ChatMessage cm) {
		// The same ClientMsg layout, told apart only by MsgType "gift".
		return createMessageTextJson(cm, "gift");
	}

	/** 已读回执 */
	public static String createMessageAckJson(ChatMessage cm, String myUserid) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "ReadMsg");
			// The receipt gets its own id from the reader's userid plus the current millis, e.g.
			// "u42" and 123 give "u42123".
			json.put("MsgID", myUserid + System.currentTimeMillis());
			// ReadID carries the id of the message being acknowledged.
			json.put("ReadID", cm.getMsgID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** 收到的ClientMsg转成消息，from 是发送者的userid */
	public static ChatMessage parseMessage(String json, String from) throws JSONException {
		JSONObject obj = new JSONObject(json);
		// A missing CommType reads as 0.
		int commType = obj.optInt("CommType");
		// Only MsgID is required: getString throws JSONException when it is missing, while other
		// fields fall back to "" or 0; CommType 6 gets "unplay" as its local file name, state is 0
		// and the send type "receiver".
		ChatMessage cm = createMessage(from, obj.optString("To"), obj.optString("NickName"), obj.getString("MsgID"),
				obj.optString("Body"), commType, commType == 6 ? "unplay" : "", obj.optLong("FileLength"), 0, "receiver");
		// Missing coordinates become 0, so the distance is then measured from latitude 0,
		// longitude 0.
		cm.setLat(obj.optDouble("Lat", 0));
		cm.setLon(obj.optDouble("Lon", 0));
		cm.setTipContent(obj.optString("TipContent"));
		Double[] location = ApplicationBase.getLocation();
		// Distance from the sender's reported position to ours, stored as text such as "111.19km".
		cm.setDistance(getDistance(cm.getLat(), cm.getLon(), location[0], location[1]) + "km");
		return cm;
	}

	public static void sendMessage(String type, String json, String toUserid) {
		SipManager.getInstance().sendMessageByType(type, json, toUserid);
	}

	public static void sendAckMessage(String type, String json, String toUserid) {
		SipManager.getInstance().sendMessageByType(type, json, toUserid);
	}

	/** 两点间的距离，公里，保留两位小数 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		double km = 2 * 6371.0 * Math.asin(Math.sqrt(h));
		// Rounds to two decimals: 111.1949 × 100 rounds to 11119, giving 111.19.
		return Math.round(km * 100) / 100.0;
	}
}
