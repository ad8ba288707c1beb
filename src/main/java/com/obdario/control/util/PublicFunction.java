/*
 * Duration formatting; minutes are not capped, so 3600 seconds gives "60:00".
 */
package com.obdario.control.util;

/**
 * 公用格式化
 */
public class PublicFunction {

	/** 秒数显示为"分:秒"，如5为"0:05"，75为"1:15" */
	public static String getSoundTime(long seconds) {
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
