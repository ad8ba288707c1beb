/*
 * Read-only holder for one user on a ranking page. There are no setters, constructor or defaults
 * here, so every field, the medal list included, stays null unless it is filled from outside, for
 * example by JSON field binding.
 */
package com.obdario.ranking.entity;

import java.util.List;

/**
 * 排行榜用户数据: duration为语音签名秒数, description为榜单数值的说明, medal_id为勋章id
 */
public class RankingUser {

    private String userid;
    private String nickname;
    private String avatar;
    private String gender;
    private String age;
    private String signsound;
    /**
     * The seconds are kept as text, so parse the string before doing any arithmetic with it.
     */
    private String duration;
    private String signtext;
    /**
     * vip_level and avatar_verify are string codes, so compare them as text, not as numbers.
     */
    private String vip_level;
    private String avatar_verify;
    private String description;
    /**
     * Null until set, not an empty list, so code that iterates it must check for null first.
     */
    private List<String> medal_id;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getSignsound() {
        return signsound;
    }

    public String getDuration() {
        return duration;
    }

    public String getSigntext() {
        return signtext;
    }

    public String getVip_level() {
        return vip_level;
    }

    public String getAvatar_verify() {
        return avatar_verify;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getMedal_id() {
        return medal_id;
    }
}
