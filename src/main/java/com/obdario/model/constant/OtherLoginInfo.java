/*
 * Mutable static strings, empty by default, so any class can read or overwrite them without an
 * instance.
 */
package com.obdario.model.constant;

/**
 * 第三方登录得到的昵称, 头像和性别, used to fill in the profile form; cleared on logout.
 */
public class OtherLoginInfo {

    public static String nickName = "";
    public static String headImage = "";
    /** "1"/"m"/"男" or "2"/"f"/"女" */
    public static String sex = "";
}
