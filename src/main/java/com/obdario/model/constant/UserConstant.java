/*
 * Collects app-wide constants: the post retry limit, the sharing and sign-in app ids with the
 * sign-in scope, and shared ImageLoader display options.
 */
package com.obdario.model.constant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 用户相关的常量
 */
public class UserConstant {

    /** 动态发布失败后最多重试的次数 (a post tried this often is shown as failed) */
    public static final int DYNAMIC_TRY_MAXNUMS = 20;

    /** 渠道, set from the app's channel at start */
    public static String RegLinkId = "";

    /** 微信 app id (placeholder) */
    public static final String SHARE_APPID = "wx0000000000000000";
    /** QQ app id (placeholder) */
    public static final String QQ_APPID = "100000000";
    /** QQ登录的授权范围 */
    public static final String SCOPE = "all";

    /** 圆角图片 (8px corners, as the avatars) */
    public static final DisplayImageOptions optionsCommenRoundPx = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(8))
            .build();

    /**
     * Another name for the same options object, not a copy, so both fields always display alike.
     */
    public static final DisplayImageOptions userRoundOptions1 = optionsCommenRoundPx;
}
