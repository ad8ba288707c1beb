/*
 * Serializable value object for one post image: its thumbnail and large addresses, plus a local
 * path that stays empty unless the three-argument constructor sets it.
 */
package com.obdario.dynamic.entity;

import java.io.Serializable;

/**
 * 动态的一张图片: "pictures"里的{thumb, large}, 发布中的动态还带本地文件路径
 */
public class BlogImageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    // 小图地址
    private String thumb = "";

    // 大图地址
    private String large = "";

    // 本地文件路径(发布中的动态)
    private String local = "";

    public BlogImageEntity(String thumb, String large) {
        this.thumb = thumb;
        this.large = large;
    }

    public BlogImageEntity(String thumb, String large, String local) {
        // Delegates so that both addresses are set the same way before the local path is added.
        this(thumb, large);
        this.local = local;
    }

    public String getThumb() {
        return thumb;
    }

    public String getLarge() {
        return large;
    }
}
