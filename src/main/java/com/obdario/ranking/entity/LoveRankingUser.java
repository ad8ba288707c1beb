/*
 * Serializable holder for one ranking entry. It pairs a user's identity, avatar, VIP level and
 * description with the same set of fields for a second user under from_ names, plus friendly and
 * trend values. Each getter returns its field as stored, and each setter assigns without any
 * checks.
 */
package com.obdario.ranking.entity;

import java.io.Serializable;

/**
 * 排行榜用户数据
 * 
 */
public class LoveRankingUser implements Serializable{

    /**
     * Every field is a String, including vip_level, friendly and trend, so any numeric value is
     * kept as text and must be parsed by whoever reads it.
     */
    private String userid;
    private String username;
    private String nickname;
    private String avatar;
    private String vip_level;
    private String description;
    private String friendly;
    /**
     * These five from_ fields repeat userid, username, nickname, avatar and vip_level for the
     * other user tied to this entry.
     */
    private String from_userid;
    private String from_username;
    private String from_nickname;
    private String from_avatar;
    private String from_vip_level;
    /**
     * Stays null until setTrend is called, as do all other fields, since there is no constructor
     * that fills them.
     */
    private String trend;


    /**
     * Setters accept null and empty values without change, so readers should allow for either.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setFriendly(String friendly) {
        this.friendly = friendly;
    }

    public String getFriendly() {
        return friendly;
    }


    public void setFrom_userid(String from_userid) {
        this.from_userid = from_userid;
    }

    public String getFrom_userid() {
        return from_userid;
    }

    public void setFrom_username(String from_username) {
        this.from_username = from_username;
    }

    public String getFrom_username() {
        return from_username;
    }

    public void setFrom_nickname(String from_nickname) {
        this.from_nickname = from_nickname;
    }

    public String getFrom_nickname() {
        return from_nickname;
    }

    public void setFrom_avatar(String from_avatar) {
        this.from_avatar = from_avatar;
    }

    public String getFrom_avatar() {
        return from_avatar;
    }

    public void setFrom_vip_level(String from_vip_level) {
        this.from_vip_level = from_vip_level;
    }

    public String getFrom_vip_level() {
        return from_vip_level;
    }
	/**
	 * @return the trend
	 */
	public String getTrend() {
		return trend;
	}

	/**
	 * @param trend the trend to set
	 */
	public void setTrend(String trend) {
		this.trend = trend;
	}

}
