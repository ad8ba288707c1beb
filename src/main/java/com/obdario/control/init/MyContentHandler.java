/*
 * Two static strings, null until some update check stores them.
 */
package com.obdario.control.init;

/**
 * 最近一次检查到的新版本：更新说明与下载地址
 */
public class MyContentHandler {

	public static String update_desc = null;
	public static String downurl = null;
}
