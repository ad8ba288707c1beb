package com.obdario.dynamic.entity;

import com.obdario.more.entity.ShareEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态实体
 *
 */
public class BlogEntity extends BlogCommonEntity implements Serializable{
    /**
     * Changing this value makes previously serialized instances fail to deserialize. Serialization
     * also writes pictures, member_list, comment_list and share, so their element types must be
     * Serializable or writing throws NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    // "id":动态id
    private String id = "";

    // "sound":语音
    private String sound = "";

    //soundtime.语音时长
    private String soundtime = "";
    //userid:用户id
    private String userid = "";
    //avatar:用户头像地址
    private String avatar = "";
    
    //nickname:用户昵称
    private String nickname = "";
    
    //avatar_verify:头像是否经过认证
    private String avatar_verify = "";
    
    //vip_level:会员级别
    private String vip_level = "";
    //gender:用户性别
    private String gender = "";
    
    //age:用户年龄
    private String age = "";
    
    //hot:热度
    private String hot = "";
    
    //gifts:礼物数
    private String gifts = "";
    
    //comments:评论数
    private String comments = "";
    // dateline:和现在的时间间隔
    private String dateline = "";
    
    //语音发表的实际时间
    private long publictime = 0;
    
    

    /**
     * 图片
     */
    private List<BlogImageEntity> pictures = new ArrayList<BlogImageEntity>();

    /**
     * 点赞列表
     */
    private List<BlogMemberEntity> member_list = new ArrayList<BlogMemberEntity>();

    /**
     * 评论列表
     */
    private List<CommentsInfo> comment_list = new ArrayList<CommentsInfo>();

    /**
     * 分享
     */
    private ShareEntity share = null;
    
    /**
     * Keeps all defaults: empty strings, publictime 0, empty lists and a null share.
     */
    public BlogEntity() {
    }
    
    /**
     * Keeps the given lists themselves rather than copies, and stores any null argument as null.
     * publictime is not set here and stays 0.
     */
    public BlogEntity(String id, String sound, String soundtime,
            String userid, String avatar, String nickname,
            String avatar_verify,String vip_level,String gender,String age,String hot,String gifts,String comments,
            String dateline,
            List<BlogImageEntity> pictures, List<BlogMemberEntity> member_list,
            List<CommentsInfo> comment_list,ShareEntity share) {
        super();
        this.id = id;
        this.sound = sound;
        this.soundtime = soundtime;
        this.userid = userid;
        this.avatar = avatar;
        this.nickname = nickname;
        this.avatar_verify = avatar_verify;
        this.vip_level = vip_level;
        this.gender = gender;
        this.age = age;
        this.hot = hot;
        this.gifts = gifts;
        this.comments = comments;
        this.dateline = dateline;
        this.pictures = pictures;
        this.member_list = member_list;
        this.comment_list = comment_list;
        this.share = share;
    }
    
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
     * @return the sound
     */
    public String getSound() {
        return sound;
    }

    /**
     * @param sound
     *            the sound to set
     */
    public void setSound(String sound) {
        this.sound = sound;
    }
    
    /**
     * @return the publictime
     */
    public long getPublictime() {
        // Returns 0 until setPublictime is called, since neither constructor assigns it.
        return publictime;
    }

    /**
     * @param publictime
     *            the publictime to set
     */
    public void setPublictime(long publictime) {
        this.publictime = publictime;
    }
    

    /**
     * @return the soundtime
     */
    public String getSoundtime() {
        return soundtime;
    }

    /**
     * @param soundtime
     *            the soundtime to set
     */
    public void setSoundtime(String soundtime) {
        this.soundtime = soundtime;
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
     * @return the avatar_verify
     */
    public String getAvatar_verify() {
        return avatar_verify;
    }

    /**
     * @param avatar_verify
     *            the avatar_verify to set
     */
    public void setAvatar_verify(String avatar_verify) {
        this.avatar_verify = avatar_verify;
    }
    

    /**
     * @return the vip_level
     */
    public String getVip_level() {
        return vip_level;
    }

    /**
     * @param vip_level
     *            the vip_level to set
     */
    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }
    

    /**
     * @return the gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * @param gender
     *            the gender to set
     */
    public void setGender(String gender) {
        this.gender = gender;
    }
    

    /**
     * @return the age
     */
    public String getAge() {
        return age;
    }

    /**
     * @param age
     *            the age to set
     */
    public void setAge(String age) {
        this.age = age;
    }
    

    /**
     * @return the hot
     */
    public String getHot() {
        return hot;
    }

    /**
     * @param hot
     *            the hot to set
     */
    public void setHot(String hot) {
        this.hot = hot;
    }
    

    /**
     * @return the gifts
     */
    public String getGifts() {
        return gifts;
    }

    /**
     * @param gifts
     *            the gifts to set
     */
    public void setGifts(String gifts) {
        this.gifts = gifts;
    }
    

    /**
     * @return the comments
     */
    public String getComments() {
        return comments;
    }

    /**
     * @param comments
     *            the comments to set
     */
    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * @return the dateline
     */
    public String getDateline() {
        return dateline;
    }

    /**
     * @param dateline
     *            the dateline to set
     */
    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    /**
     * @return the pictures
     */
    public List<BlogImageEntity> getPictures() {
        // Returns the live list, so changes made by the caller alter this entity. Returns null
        // after setPictures(null).
        return pictures;
    }

    /**
     * @param pictures
     *            the pictures to set
     */
    public void setPictures(List<BlogImageEntity> pictures) {
        this.pictures = pictures;
    }

    /**
     * @return the member_list
     */
    public List<BlogMemberEntity> getMember_list() {
        // Returns the live list, so the caller's changes alter this entity.
        return member_list;
    }

    /**
     * @param member_list
     *            the member_list to set
     */
    public void setMember_list(List<BlogMemberEntity> member_list) {
        this.member_list = member_list;
    }

    /**
     * @return the comment_list
     */
    public List<CommentsInfo> getComment_list() {
        // Returns the live list, so the caller's changes alter this entity.
        return comment_list;
    }

    /**
     * @param comment_list
     *            the comment_list to set
     */
    public void setComment_list(List<CommentsInfo> comment_list) {
        this.comment_list = comment_list;
    }

    /**
     * @return the share
     */
    public ShareEntity getShare() {
        // Null unless a share was passed to the constructor or to setShare.
        return share;
    }

    /**
     * @param share
     *            the share to set
     */
    public void setShare(ShareEntity share) {
        this.share = share;
    }

    @Override
    public String toString() {
        // Leaves out publictime and the fields inherited from BlogCommonEntity. The lists are
        // printed through their own toString.
        return "BlogEntity [id=" + id + ", sound=" + sound + ", soundtime="
                + soundtime + ", userid=" + userid + ", avatar=" + avatar
                + ", nickname=" + nickname + ", avatar_verify=" + avatar_verify
                + ", vip_level=" + vip_level + ", gender=" + gender + ", age="
                + age + ", hot=" + hot + ", gifts=" + gifts + ", comments="
                + comments + ", dateline=" + dateline + ", pictures="
                + pictures + ", member_list=" + member_list + ", comment_list="
                + comment_list + ", share=" + share + "]";
    }

}
