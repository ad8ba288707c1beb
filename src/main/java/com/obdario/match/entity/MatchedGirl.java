/*
 * Serializable holder for one matched user's profile and matching state, filled through setters
 * and read back through getters with no logic in between. Every field is a String that starts as
 * "", so a getter returns "" rather than null unless a setter stored null. Numeric-looking values
 * such as age, distance, levels and coin counts are kept as text, and any parsing or range check
 * is left to callers.
 */
package com.obdario.match.entity;

import java.io.Serializable;

/**
 * Description:(匹配到的女生相关信息)
 */
public class MatchedGirl implements Serializable {

	/**
	 * Fixed stream version: changing it stops instances serialized under the old value from being
	 * read back.
	 */
	private static final long serialVersionUID = 1L;
	private String matchid =""; // 匹配id
	private String userid =""; // 女生id
	private String nickname= "";// 昵称
	/**
	 * Kept as an opaque string; this class gives no meaning to its values.
	 */
	private String calltype= "";// 匹配后两者的状态
	private String signsound= "";//语音签名URL
	private String avatar_verify= "";//头像是否通过审核
	/**
	 * Stored as text, so callers compare string values rather than booleans.
	 */
	private String iscalled = "";//匹配时女生是否被打招呼
	private String isfollowed = "";//匹配时女生是否被关注
	private String avatar = "";//头像
	private String myavatar = "";
	private String assess = "";//个性签名
	private String gender = "";//性别
	private String star_level = "";//明星等级
	private String vip_level = "";//VIP等级
	/**
	 * Text, not a number: "" means unset, and callers must parse it themselves and handle bad
	 * input.
	 */
	private String age = "";//年龄
	private String distance = "";//距离

	/**
	 * Like the other counters, no parsing or non-negative check happens here.
	 */
	private String goldcoin = "";//金币数
	private String flower = "";//花

	public String getAvatar_verify() {
		return avatar_verify;
	}
	public void setAvatar_verify(String avatar_verify) {
		this.avatar_verify = avatar_verify;
	}
	public String getSignsound() {
		return signsound;
	}
	public void setSignsound(String signsound) {
		this.signsound = signsound;
	}
	public String getVip_level() {
		return vip_level;
	}
	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}
	public String getStar_level() {
		return star_level;
	}
	public void setStar_level(String star_level) {
		this.star_level = star_level;
	}
	public String getMatchid() {
		return matchid;
	}
	public void setMatchid(String matchid) {
		// Setters assign as given, with no trimming or validation.
		this.matchid = matchid;
	}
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
	public String getCalltype() {
		return calltype;
	}
	public void setCalltype(String calltype) {
		this.calltype = calltype;
	}
	public String getIscalled() {
		return iscalled;
	}
	public void setIscalled(String iscalled) {
		this.iscalled = iscalled;
	}
	public String getIsfollowed() {
		return isfollowed;
	}
	public void setIsfollowed(String isfollowed) {
		this.isfollowed = isfollowed;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getMyavatar() {
		return myavatar;
	}
	public void setMyavatar(String myavatar) {
		this.myavatar = myavatar;
	}
	public String getAssess() {
		return assess;
	}
	public void setAssess(String assess) {
		this.assess = assess;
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
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getGoldcoin() {
		return goldcoin;
	}
	public void setGoldcoin(String goldcoin) {
		this.goldcoin = goldcoin;
	}
	public String getFlower() {
		return flower;
	}
	public void setFlower(String flower) {
		this.flower = flower;
	}

}
