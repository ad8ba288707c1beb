/*
 * Static holder shared across the process, so each later check overwrites the earlier values.
 */
package com.obdario.more.entity;

/**
 * 最近一次版本检查的结果(ParseJsonData.parseUpgrageJson填写)
 */
public class Upgrade {
	/** 1有新版本 0没有 */
	public static int update = 0;
	public static String title = "";
	public static String update_desc = "";
	/** 安装包地址 */
	public static String downurl = "";
}
