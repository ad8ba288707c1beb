/*
 * Profile record whose field names serve as the JSON keys. UserBiz turns it into a JSON tree to
 * write tab_user_detial columns, and binds table rows back into it. The string fields start as ""
 * or "0", never null. checkUserInfo treats "" as unset, but "0" is a real value, so it overwrites
 * stored data. medal_id and the nested permission objects are not primitives, so UserBiz never
 * writes them to the table.
 */
package com.obdario.user.model;

import com.obdario.nearby.entity.UserMakeCall;
import com.obdario.nearby.entity.UserReceivePrivateImage;
import com.obdario.nearby.entity.UserReceiveVideo;
import com.obdario.nearby.entity.UserSendImage;
import com.obdario.nearby.entity.UserSendPrivateImage;
import com.obdario.nearby.entity.UserSendVideo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料(服务器返回的字段名, 表tab_user_detial)
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * UserBiz saves and looks up profiles by this key, so it must be set before saving; otherwise
	 * the row is keyed by "".
	 */
	private String userid = "";
	private String username = "";
	/** 手机号(服务器用MyCrpty加密) */
	private String mobile = "";
	private String province = "";
	private String city = "";
	private String online = "";
	private String avatar = "";
	private String avatar_large = "";
	private String nickname = "";
	/** 每分钟通话价格(金币) */
	private String goldcoin = "0";
	/** 年-月-日 */
	private String birthday = "";
	/**
	 * Kept apart from birthday; nothing here derives one from the other, so changing one leaves
	 * the other as it was.
	 */
	private String age = "";
	private String constellation = "";
	/** 1男 2女 */
	private String gender = "0";
	private String signsound = "";
	private String signtext = "";
	/** 自己的金币 */
	private String glod = "0";
	private String level = "";
	/**
	 * followers and following default to "0", not "", so checkUserInfo saves them even when they
	 * were never set, overwriting stored counts with 0.
	 */
	private String followers = "0";
	private String following = "0";
	private String distance = "";
	/** No accessor: the nearby list's cache is read back through this class into UserBaseInfo (NearByBiz), which shows it. */
	private String lastlogin = "";
	private String job = "";
	private String hobby = "";
	/**
	 * tuhao_value and allow_call default to "0" and have only getters here, so they get other
	 * values only through JSON binding.
	 */
	private String tuhao_value = "0";
	private String allow_call = "0";
	/** "0"不是VIP */
	private String vip_level = "0";
	private String msg_style = "";
	/** 认证: 0无 1通过 3审核中 */
	private String avatar_verify = "0";
	/** 语音签名秒数 */
	private String signsoundtime = "";
	/** "1"已关注 */
	private String isfollowed = "";
	private String invite_code = "";
	/** 亲密度 */
	private String friendly = "0";
	/**
	 * make_call and the permission objects start null and have no setters. UserBiz stores only
	 * primitive fields, so these objects never come back from tab_user_detial.
	 */
	private UserMakeCall make_call;
	/** 勋章id */
	private List<String> medal_id = new ArrayList<String>();
	/** 按亲密度开放的权限 */
	private UserSendImage send_image;
	private UserSendPrivateImage send_private_image;
	private UserSendVideo send_video;
	private UserReceivePrivateImage receive_private_image;
	private UserReceiveVideo receive_video;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getOnline() {
		return online;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGoldcoin() {
		return goldcoin;
	}

	public void setGoldcoin(String goldcoin) {
		this.goldcoin = goldcoin;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getConstellation() {
		return constellation;
	}

	/**
	 * Returns the raw code. The default "0" is neither of the two codes, so callers must treat it
	 * as unknown.
	 */
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSignsound() {
		return signsound;
	}

	public void setSignsound(String signsound) {
		this.signsound = signsound;
	}

	public String getSigntext() {
		return signtext;
	}

	public void setSigntext(String signtext) {
		this.signtext = signtext;
	}

	public String getGlod() {
		return glod;
	}

	public String getLevel() {
		return level;
	}

	public String getFollowers() {
		return followers;
	}

	public String getFollowing() {
		return following;
	}

	public void setFollowing(String following) {
		this.following = following;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getTuhao_value() {
		return tuhao_value;
	}

	public String getAllow_call() {
		return allow_call;
	}

	public String getVip_level() {
		return vip_level;
	}

	public String getMsg_style() {
		return msg_style;
	}

	public String getAvatar_verify() {
		return avatar_verify;
	}

	public void setAvatar_verify(String avatar_verify) {
		this.avatar_verify = avatar_verify;
	}

	public String getSignsoundtime() {
		return signsoundtime;
	}

	public void setSignsoundtime(String signsoundtime) {
		this.signsoundtime = signsoundtime;
	}

	public String getIsfollowed() {
		return isfollowed;
	}

	public void setIsfollowed(String isfollowed) {
		this.isfollowed = isfollowed;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public String getFriendly() {
		return friendly;
	}

	public void setFriendly(String friendly) {
		this.friendly = friendly;
	}

	public UserMakeCall getMake_call() {
		return make_call;
	}

	/**
	 * Returns this object's own list, not a copy, so adding to it changes this profile.
	 */
	public List<String> getMedal_id() {
		return medal_id;
	}

	public UserSendImage getSend_image() {
		return send_image;
	}

	public UserSendPrivateImage getSend_private_image() {
		return send_private_image;
	}

	public UserSendVideo getSend_video() {
		return send_video;
	}

	public UserReceivePrivateImage getReceive_private_image() {
		return receive_private_image;
	}

	public UserReceiveVideo getReceive_video() {
		return receive_video;
	}
}
