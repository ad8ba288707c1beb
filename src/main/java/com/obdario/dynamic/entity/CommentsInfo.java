package com.obdario.dynamic.entity;

import java.io.Serializable;

/**
 * 对动态评论实体
 *
 */
public class CommentsInfo implements Serializable{

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public CommentsInfo() {
    }
    
    /**
     * Arguments are assigned in the order listed. Swapping two of these String parameters at a
     * call site still compiles but fills the wrong fields.
     */
    public CommentsInfo(String id, String blog_id, String nickname, String avatar, String content, String giftid,
            String gifturl, String giftname, String level, String hot, String userid, String replyto_userid, String replyto_nickname,
            String avatar_verify, String gender, String dateline, String vip_level, String gifts, String comments) {
        this.id = id;
        this.blog_id = blog_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.content = content;
        this.giftid = giftid;
        this.gifturl = gifturl;
        this.giftname = giftname;
        this.level = level;
        this.hot = hot;
        this.userid = userid;
        this.replyto_userid = replyto_userid;
        this.replyto_nickname = replyto_nickname;
        this.avatar_verify = avatar_verify;
        this.gender = gender;
        this.dateline = dateline;
        this.vip_level = vip_level;
        this.gifts = gifts;
        this.comments = comments;
    }
    @Override
    public String toString() {
        return "CommentsInfo [id=" + id + ", blog_id=" + blog_id + ", nickname=" + nickname + ", avatar=" + avatar
                + ", content=" + content + ", giftid=" + giftid + ", gifturl=" + gifturl + ", giftname="
                + giftname + ", level=" + level + ", hot=" + hot + ", userid=" + userid
                + ", replyto_userid=" + replyto_userid + ", replyto_nickname=" + replyto_nickname
                + ", avatar_verify=" + avatar_verify + ", gender=" + gender + ", dateline=" + dateline + ", vip_level="+vip_level+ ", gifts="+gifts+ ", comments="+comments+
                "]";
    }

    /**
     * These fields are public and also exposed through getters and setters, so they can be changed
     * either way. All default to an empty string except vip_level, which defaults to "0".
     */
    public String id = "";
    public String blog_id = "";
    public String nickname = "";
    public String avatar = "";
    public String content = "";
    public String giftid = "";
    public String gifturl = "";
    public String giftname = "";
    // 级别
    public String level = "";
    public String hot = "";
    // 发布评论用的id
    public String userid = "";

    // 回复评论用的id
    public String replyto_userid = "";

    // 回复评论用的昵称
    public String replyto_nickname = "";
    
    public String avatar_verify = "";
    
    public String gender = "";
    
    public String dateline = "";
    //vip_level:会员级别
    public String vip_level = "0";
    public String gifts = "";
    public String comments = "";

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the blog_id
     */
    public String getBlog_id() {
        return blog_id;
    }

    /**
     * @param blog_id
     *            the blog_id to set
     */
    public void setBlog_id(String blog_id) {
        this.blog_id = blog_id;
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
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the giftid
     */
    public String getGiftid() {
        return giftid;
    }

    /**
     * @param giftid
     *            the giftid to set
     */
    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    /**
     * @return the gifturl
     */
    public String getGifturl() {
        return gifturl;
    }

    /**
     * @param gifturl
     *            the gifturl to set
     */
    public void setGifturl(String gifturl) {
        this.gifturl = gifturl;
    }

    /**
     * @return the giftname
     */
    public String getGiftname() {
        return giftname;
    }

    /**
     * @param giftname
     *            the giftname to set
     */
    public void setGiftname(String giftname) {
        this.giftname = giftname;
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
    
    public String getHot() {
        return hot;
    }
    
    public void setHot(String hot) {
        this.hot = hot;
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
    public String getReplyto_userid() {
        return replyto_userid;
    }

    /**
     * @param replyto_userid
     *            the replyto_userid to set
     */
    public void setReplyto_userid(String replyto_userid) {
        this.replyto_userid = replyto_userid;
    }

    /**
     * @return the replyto_nickname
     */
    public String getReplyto_nickname() {
        return replyto_nickname;
    }

    /**
     * @param replyto_nickname
     *            the replyto_nickname to set
     */
    public void setReplyto_nickname(String replyto_nickname) {
        this.replyto_nickname = replyto_nickname;
    }

    public String getAvatar_verify() {
        return avatar_verify;
    }

    public void setAvatar_verify(String avatar_verify) {
        this.avatar_verify = avatar_verify;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
    
    public String getDateline() {
        return dateline;
    }
    
    public void setDateline(String dateline) {
        this.dateline = dateline;
    }


    public String getVip_level() {
        return vip_level;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }
    
    public String getGifts() {
        return gifts;
    }

    public void setGifts(String gifts) {
        this.gifts = gifts;
    }
    
    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
    
    
    @Override
    public boolean equals(Object o) {
        // Two comments are equal when their id matches, so contains, indexOf and remove on a list
        // hit that comment and not another by the same user. A null id here falls back to
        // identity, and a null id on the other object gives false.
        if (o != null && o instanceof CommentsInfo && id != null) {
            CommentsInfo temp = (CommentsInfo) o;
            return id.equals(temp.id);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }
}
