/*
 * Holds one user row as Gson reads it from list replies; the field names match the JSON keys, and
 * NearByBiz relies on the same names when it converts UserInfo to this class. It is Serializable
 * so it can travel in Intent extras, as UserInfoDetailActivity's "userInfo" extra does. Every
 * string field defaults to "" and medal_id to an empty list, so missing keys give empty values
 * instead of nulls.
 */
package com.obdario.nearby.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表里的用户(附近, 粉丝, 关注, 黑名单...)
 */
public class UserBaseInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Intent extras readable as long as this class stays
	 * field-compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String userid = "";
	private String nickname = "";
	private String avatar = "";
	private String avatar_verify = "";
	private String gender = "";
	private String age = "";
	private String distance = "";
	private String lastlogin = "";
	private String signsound = "";
	private String signsoundtime = "";
	private String signtext = "";
	private String vip_level = "";
	/**
	 * "1" means followed; UserInfoDetailActivity treats any other value as not followed.
	 */
	private String isfollowed = "";
	private String dateline = "";
	/**
	 * Stays an empty list when the reply has no medal_id.
	 */
	private List<String> medal_id = new ArrayList<String>();

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar_verify() {
		return avatar_verify;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getDistance() {
		return distance;
	}

	public String getLastlogin() {
		return lastlogin;
	}

	public String getSignsound() {
		return signsound;
	}

	public void setSignsound(String signsound) {
		this.signsound = signsound;
	}

	public String getSignsoundtime() {
		return signsoundtime;
	}

	public void setSignsoundtime(String signsoundtime) {
		this.signsoundtime = signsoundtime;
	}

	public String getSigntext() {
		return signtext;
	}

	public void setSigntext(String signtext) {
		this.signtext = signtext;
	}

	public String getVip_level() {
		return vip_level;
	}

	public String getIsfollowed() {
		return isfollowed;
	}

	public void setIsfollowed(String isfollowed) {
		this.isfollowed = isfollowed;
	}

	public String getDateline() {
		return dateline;
	}

	/**
	 * Returns the live list, so a caller that changes it changes this object.
	 */
	public List<String> getMedal_id() {
		return medal_id;
	}
}
