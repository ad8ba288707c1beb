/*
 * Holds one commenter for a blog entry in serializable form: nickname, avatar, level, user id,
 * reply target and display extras. Several accessors read fields with other names. Time is kept in
 * heat, reply user id in giftid, reply nickname in giftname, VIP level in gifturl and avatar
 * verification in verify. equals and hashCode depend only on userid, so lists and hash sets treat
 * two guests with the same user id as one.
 */
package com.obdario.dynamic.entity;

import java.io.Serializable;

/**
 * 对动态评论实体
 *
 */
public class CommentsGuestInfo implements Serializable{

    private static final long serialVersionUID = 1L;

    private String nickname = "";

    // 头像
    private String avatar = "";

    // 级别
    private String level = "";

    // 发布评论用的id
    private String userid = "";
    
    private String giftid = "";
    private String giftname = "";
    private String verify = "";
    private String heat = "";
    private String gifturl = "";

    public CommentsGuestInfo() {
    }

    /**
     * CommentsGuestInfo
     * @param nickname
     * @param avatar
     * @param signtext
     * @param time
     * @param level
     * @param userid
     * @param replyto_userid
     * @param replyto_nickname
     */
    public CommentsGuestInfo(String nickname, String avatar,
            String signtext, String time,String level, String userid,
            String replyto_userid, String replyto_nickname) {
        // Maps time to heat, replyto_userid to giftid and replyto_nickname to giftname. The verify
        // and gifturl fields stay empty until their setters run.
        super();
        this.nickname = nickname;
        this.avatar = avatar;
        this.level = level;
        this.userid = userid;
        this.heat = time;
        this.giftid = replyto_userid;
        this.giftname = replyto_nickname;
    }

    /**
     * The VIP level is read from the gifturl field, which is the field setVip_level writes.
     */
    public String getVip_level() {
        return gifturl;
    }

    public void setVip_level(String vip_level) {
        this.gifturl = vip_level;
    }

    public String getAvatar_verify() {
        return verify;
    }

    public void setAvatar_verify(String avatar_verify) {
        this.verify = avatar_verify;
    }

    public String getReplyNickname() {
        return giftname;
    }

    public void setReplyNickname(String replynickname) {
        this.giftname = replynickname;
    }

    /**
     * @return the nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * @param nickname
     *            the nickname to set
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * @return the avatar
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * @param avatar
     *            the avatar to set
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * @return the level
     */
    public String getLevel() {
        return level;
    }

    /**
     * @param level
     *            the level to set
     */
    public void setLevel(String level) {
        this.level = level;
    }
    
    /**
     * Time shares the heat field, so setTime and the constructor's time argument overwrite each
     * other.
     */
    public String getTime() {
        return heat;
    }

    public void setTime(String time) {
        this.heat = time;
    }

    /**
     * @return the userid
     */
    public String getUserid() {
        return userid;
    }

    /**
     * @param userid
     *            the userid to set
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * @return the replyto_userid
     */
    public String getReplyUserid() {
        // The reply target's user id is kept in giftid, which is where setReplyUserid and the
        // constructor store it.
        return giftid;
    }

    /**
     * @param reuserid
     *            the replyto_userid to set
     */
    public void setReplyUserid(String reuserid) {
        this.giftid = reuserid;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    @Override
    public String toString() {
        // Prints the reply fields under their replyto names. Time, verification and VIP level are
        // left out.
        return "UserBaseInfo [nickname=" + nickname + ", avatar=" + avatar
                + ", level=" + level + ", userid=" + userid
                + ", replyto_userid=" + giftid + ", replyto_nickname="
                + giftname + "]";
    }
    
    
    @Override
    public boolean equals(Object o) {
        // Two guests are equal when their user ids match. A null userid on this object falls back
        // to identity, and a null userid on the other object gives false.
        if (o != null && o instanceof CommentsGuestInfo && userid != null) {
            CommentsGuestInfo temp = (CommentsGuestInfo) o;
            return userid.equals(temp.userid);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals. For example, two guests with userid "42" are equal and hash
        // alike, so a HashSet keeps one.
        return userid != null ? userid.hashCode() : super.hashCode();
    }
}
