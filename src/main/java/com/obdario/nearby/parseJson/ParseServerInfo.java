/*
 * Turns server JSON text into model objects: org.json finds the relevant node, and Gson maps that
 * node's text to an entity class. Reply parsers take the response string, while the VIP and medal
 * parsers read cached text from the "vipInfo" setting or AppData "medal_img". All list parsers go
 * through list(), so a missing reply or array gives an empty list. parseRecommendList and
 * parseAdInfo instead return null when there is nothing to read. One static Gson serves every
 * call.
 */
package com.obdario.nearby.parseJson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.entity.QuestionMessageEntity;
import com.obdario.model.entity.RecommendEntity;
import com.obdario.model.entity.RecommendList;
import com.obdario.model.net.json.OperateJson;
import com.obdario.more.entity.CallChargeSet;
import com.obdario.more.entity.Recharge;
import com.obdario.more.entity.Task;
import com.obdario.more.entity.VipImage;
import com.obdario.more.entity.VipInfo;
import com.obdario.more.entity.VipRight;
import com.obdario.nearby.entity.AdInfo;
import com.obdario.nearby.entity.UserBaseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 解析服务器返回的内容。带参数的方法解析服务器的回应(errno, data...);
 * 不带参数的方法解析本地缓存: VIP信息为服务器回应, 存在设置"vipInfo"里;
 * 勋章图片为启动配置里的medal_img, 存在AppData"medal_img"里
 */
public class ParseServerInfo {

	/** 守护提示 */
	public static String tipsMessage = "";

	/**
	 * Static so every instance and every call reuse the same Gson rather than building one each
	 * time.
	 */
	private static final Gson gson = new Gson();

	/** 推荐用户: custom_contact, description, data[{userid, nickname, avatar}] */
	public RecommendList parseRecommendList(String reply) {
		JSONObject json = OperateJson.ReadJsonString(reply, false);
		// Unlike the list parsers, an unreadable reply here returns null, so callers must check
		// before using the result.
		if (json == null) {
			return null;
		}
		RecommendList list = new RecommendList(OperateJson.getString(json, "custom_contact"),
				this.<RecommendEntity>list(json.optJSONArray("data"), new TypeToken<ArrayList<RecommendEntity>>() {}.getType()));
		list.setDescription(OperateJson.getString(json, "description"));
		return list;
	}

	/** 附近的用户: data[用户] */
	public ArrayList<UserBaseInfo> parseNearbyUsers(String reply) {
		JSONObject json = OperateJson.ReadJsonString(reply, false);
		// A null reply or a missing data array both end in list(null, ...) and so give an empty
		// list.
		return list(json == null ? null : json.optJSONArray("data"), new TypeToken<ArrayList<UserBaseInfo>>() {}.getType());
	}

	/** 附近的用户回应里的timestamp(下一页时带上) */
	public String ParseNearbyTimestamp(String reply) {
		// Reads only the top-level timestamp key; the data array is not touched.
		return OperateJson.getString(OperateJson.ReadJsonString(reply, false), "timestamp");
	}

	/** 广告: data{aid, url}, 没有时为null */
	public AdInfo parseAdInfo(String reply) {
		JSONObject json = OperateJson.ReadJsonString(reply, false);
		JSONObject data = json == null ? null : json.optJSONObject("data");
		// The node is turned back into text because Gson maps JSON text, not org.json objects. A
		// reply without a data object gives null, meaning there is no ad.
		return data == null ? null : gson.fromJson(data.toString(), AdInfo.class);
	}

	/** 通话收费设置: data[{cid, name, desc, extdesc, selected}] */
	public List<CallChargeSet> parseCallChargeList(String reply) {
		JSONObject json = OperateJson.ReadJsonString(reply, false);
		return list(json == null ? null : json.optJSONArray("data"), new TypeToken<ArrayList<CallChargeSet>>() {}.getType());
	}

	/** 充值项: data[{id, title, price_text, pay_modes}] */
	public List<Recharge> parseRechargeList(String reply) {
		JSONObject json = OperateJson.ReadJsonString(reply, false);
		return list(json == null ? null : json.optJSONArray("data"), new TypeToken<ArrayList<Recharge>>() {}.getType());
	}

	/** 任务: data{daily[], newbie[]}, 返回{每日任务列表, 新手任务列表} */
	public List parseDailyAndNewbieList(String reply) {
		JSONObject json = OperateJson.ReadJsonString(reply, false);
		JSONObject data = json == null ? null : json.optJSONObject("data");
		Type type = new TypeToken<ArrayList<Task>>() {}.getType();
		// The result always has two entries, daily at index 0 and newbie at index 1, each possibly
		// empty. The raw List return means callers cast each entry to ArrayList<Task>.
		List<ArrayList<Task>> result = new ArrayList<ArrayList<Task>>();
		result.add(this.<Task>list(data == null ? null : data.optJSONArray("daily"), type));
		result.add(this.<Task>list(data == null ? null : data.optJSONArray("newbie"), type));
		return result;
	}

	/** 真心话问题消息 */
	public QuestionMessageEntity parseQuestion(String message) {
		// Maps the whole message text directly, with no errno or data wrapper.
		return gson.fromJson(message, QuestionMessageEntity.class);
	}

	/** 勋章id对应的图片地址 */
	public Map<String, String> parseMedialMap() {
		Map<String, String> map = new HashMap<String, String>();
		// When nothing is cached, the "" default leaves json null and the method returns an empty
		// map.
		JSONObject json = OperateJson.ReadJsonString(AppData.getStringData("medal_img", ""), false);
		if (json != null) {
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				// optString keeps every value as text, so a nested object would be stored as its
				// JSON string.
				map.put(key, json.optString(key));
			}
		}
		return map;
	}

	/** VIP等级对应的图片: data.level_images{等级: {img_url, img_info, img_list}} */
	public Map<String, VipImage> parseVipImageMap() {
		Map<String, VipImage> map = new HashMap<String, VipImage>();
		// vipData never returns null, so no null check is needed before optJSONObject here.
		JSONObject images = vipData().optJSONObject("level_images");
		if (images != null) {
			for (Iterator<String> keys = images.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, gson.fromJson(images.optJSONObject(key).toString(), VipImage.class));
			}
		}
		return map;
	}

	/** 自己的VIP等级, "0"不是VIP */
	public String parseMyVipLevel() {
		// Each VIP getter re-reads and re-parses the cached settings string, so it sees whatever
		// "vipInfo" holds at call time.
		return OperateJson.getString(vipData(), "vip_level");
	}

	/** 自己的VIP有效期 */
	public String parseMyVipLimitTime() {
		return OperateJson.getString(vipData(), "limit_time");
	}

	/** 可购买的VIP: data.products[] */
	public List<VipInfo> parseVIPInfos() {
		return list(vipData().optJSONArray("products"), new TypeToken<ArrayList<VipInfo>>() {}.getType());
	}

	/** VIP特权: data.rights[] */
	public List<VipRight> parseVIPRights() {
		return list(vipData().optJSONArray("rights"), new TypeToken<ArrayList<VipRight>>() {}.getType());
	}

	/** 缓存的VIP信息的data, 没有时为空 */
	private JSONObject vipData() {
		JSONObject json = OperateJson.ReadJsonString(ApplicationBase.settings.getString("vipInfo", ""), false);
		JSONObject data = json == null ? null : json.optJSONObject("data");
		// An empty JSONObject instead of null lets callers chain opt and get calls; with no cache,
		// every VIP field reads as missing.
		return data == null ? new JSONObject() : data;
	}

	/** JSON数组转为实体列表, 没有时为空列表 */
	private <T> ArrayList<T> list(JSONArray array, Type type) {
		if (array == null) {
			return new ArrayList<T>();
		}
		// The unchecked assignment holds only if type describes an ArrayList of T, as every
		// caller's TypeToken does.
		return gson.fromJson(array.toString(), type);
	}
}
