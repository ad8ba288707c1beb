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

	private String userid = "";
	private String username = "";
	/** 手机号(服务器用MyCrpty加密) */
	private String mobile = "";
	private String province = "";
	private String city = "";
	private String online = "";
	private String isdnd = "";
	private String avatar = "";
	private String avatar_large = "";
	private String nickname = "";
	private String remarkName = "";
	/** 每分钟通话价格(金币) */
	private String goldcoin = "0";
	/** 年-月-日 */
	private String birthday = "";
	private String age = "";
	private String constellation = "";
	/** 1男 2女 */
	private String gender = "0";
	private String signsound = "";
	private String signtext = "";
	private String avatarstatus = "";
	private String mobilestatus = "";
	private String signsoundstatus = "";
	/** 自己的金币 */
	private String glod = "0";
	private String experience = "";
	private String nextexperience = "";
	private String charm = "";
	private String level = "";
	private String followers = "0";
	private String following = "0";
	private String flower = "";
	private String praise = "";
	private String pictrues = "";
	private String distance = "";
	private String lastlogin = "";
	private String job = "";
	private String hobby = "";
	private String voice_value = "";
	private String cdr_time = "";
	private String gift_num = "";
	private String tuhao_value = "0";
	private String star_level = "";
	private String allow_call = "0";
	private String tuhao_honor = "";
	private String charm_honor = "";
	private String receive_pictrue = "";
	/** "0"不是VIP */
	private String vip_level = "0";
	private String msg_style = "";
	private String medal_img = "";
	/** 认证: 0无 1通过 3审核中 */
	private String avatar_verify = "0";
	private String soundsign_praised = "";
	private String soundsignpraise = "";
	/** 语音签名秒数 */
	private String signsoundtime = "";
	/** "1"已关注 */
	private String isfollowed = "";
	private String invite_code = "";
	/** 亲密度 */
	private String friendly = "0";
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

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public void setOnline(String online) {
		this.online = online;
	}

	public String getIsdnd() {
		return isdnd;
	}

	public void setIsdnd(String isdnd) {
		this.isdnd = isdnd;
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

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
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

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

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

	public String getAvatarstatus() {
		return avatarstatus;
	}

	public void setAvatarstatus(String avatarstatus) {
		this.avatarstatus = avatarstatus;
	}

	public String getMobilestatus() {
		return mobilestatus;
	}

	public void setMobilestatus(String mobilestatus) {
		this.mobilestatus = mobilestatus;
	}

	public String getSignsoundstatus() {
		return signsoundstatus;
	}

	public void setSignsoundstatus(String signsoundstatus) {
		this.signsoundstatus = signsoundstatus;
	}

	public String getGlod() {
		return glod;
	}

	public void setGlod(String glod) {
		this.glod = glod;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getNextexperience() {
		return nextexperience;
	}

	public void setNextexperience(String nextexperience) {
		this.nextexperience = nextexperience;
	}

	public String getCharm() {
		return charm;
	}

	public void setCharm(String charm) {
		this.charm = charm;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getFollowers() {
		return followers;
	}

	public void setFollowers(String followers) {
		this.followers = followers;
	}

	public String getFollowing() {
		return following;
	}

	public void setFollowing(String following) {
		this.following = following;
	}

	public String getFlower() {
		return flower;
	}

	public void setFlower(String flower) {
		this.flower = flower;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getPictrues() {
		return pictrues;
	}

	public void setPictrues(String pictrues) {
		this.pictrues = pictrues;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLastlogin() {
		return lastlogin;
	}

	public void setLastlogin(String lastlogin) {
		this.lastlogin = lastlogin;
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

	public String getVoice_value() {
		return voice_value;
	}

	public void setVoice_value(String voice_value) {
		this.voice_value = voice_value;
	}

	public String getCdr_time() {
		return cdr_time;
	}

	public void setCdr_time(String cdr_time) {
		this.cdr_time = cdr_time;
	}

	public String getGift_num() {
		return gift_num;
	}

	public void setGift_num(String gift_num) {
		this.gift_num = gift_num;
	}

	public String getTuhao_value() {
		return tuhao_value;
	}

	public void setTuhao_value(String tuhao_value) {
		this.tuhao_value = tuhao_value;
	}

	public String getStar_level() {
		return star_level;
	}

	public void setStar_level(String star_level) {
		this.star_level = star_level;
	}

	public String getAllow_call() {
		return allow_call;
	}

	public void setAllow_call(String allow_call) {
		this.allow_call = allow_call;
	}

	public String getTuhao_honor() {
		return tuhao_honor;
	}

	public void setTuhao_honor(String tuhao_honor) {
		this.tuhao_honor = tuhao_honor;
	}

	public String getCharm_honor() {
		return charm_honor;
	}

	public void setCharm_honor(String charm_honor) {
		this.charm_honor = charm_honor;
	}

	public String getReceive_pictrue() {
		return receive_pictrue;
	}

	public void setReceive_pictrue(String receive_pictrue) {
		this.receive_pictrue = receive_pictrue;
	}

	public String getVip_level() {
		return vip_level;
	}

	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}

	public String getMsg_style() {
		return msg_style;
	}

	public void setMsg_style(String msg_style) {
		this.msg_style = msg_style;
	}

	public String getMedal_img() {
		return medal_img;
	}

	public void setMedal_img(String medal_img) {
		this.medal_img = medal_img;
	}

	public String getAvatar_verify() {
		return avatar_verify;
	}

	public void setAvatar_verify(String avatar_verify) {
		this.avatar_verify = avatar_verify;
	}

	public String getSoundsign_praised() {
		return soundsign_praised;
	}

	public void setSoundsign_praised(String soundsign_praised) {
		this.soundsign_praised = soundsign_praised;
	}

	public String getSoundsignpraise() {
		return soundsignpraise;
	}

	public void setSoundsignpraise(String soundsignpraise) {
		this.soundsignpraise = soundsignpraise;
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

	public void setMake_call(UserMakeCall make_call) {
		this.make_call = make_call;
	}

	public List<String> getMedal_id() {
		return medal_id;
	}

	public void setMedal_id(List<String> medal_id) {
		this.medal_id = medal_id;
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
