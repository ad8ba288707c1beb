/*
 * Holds one gift as plain data that is filled by reflection (all fields but indexFrom have getters
 * only) and can be passed through Java serialization; price, friendly and the other
 * numeric-looking values stay as strings, so callers parse them themselves.
 */
package com.obdario.chat.entity;

import java.io.Serializable;

/**
 * 礼物 (filled by Gson from the gift list, and sent as the body of a gift message).
 */
public class Gift implements Serializable {

    /**
     * Keep this fixed: changing it makes gifts serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String image;
    /** 价格 (金币) */
    private String price;
    /** "1" 系统礼物 */
    private String type;
    /** 描述, may hold "{friendly}" */
    private String desc;
    /** 每个增加的亲密度 */
    private String friendly;
    private String tag;
    /** 送礼物来源 (1: the chat screen). */
    private int indexFrom;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getFriendly() {
        return friendly;
    }

    public String getTag() {
        return tag;
    }

    public int getIndexFrom() {
        return indexFrom;
    }

    /**
     * The only mutator, so the source of a send is stamped onto an already filled gift before it
     * is used.
     */
    public void setIndexFrom(int indexFrom) {
        this.indexFrom = indexFrom;
    }
}
