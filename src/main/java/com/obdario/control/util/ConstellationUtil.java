/*
 * Looks up a sign name from the month and day of a dash-separated birthday string.
 */
package com.obdario.control.util;

/**
 * 由生日得到星座
 */
public class ConstellationUtil {

	/** 每月中下一个星座开始的日子（1月20日起为水瓶座……） */
	private static final int[] START_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	/** 第i个月START_DAY之前的星座；第12项为12月START_DAY起的星座 */
	private static final String[] NAMES = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

	/**
	 * @param birthday "年-月-日"，如"1990-3-21"
	 * @return 星座名，如"白羊座"；格式不对时为""
	 */
	public static String calculateConstellation(String birthday) {
		try {
			String[] parts = birthday.split("-");
			int month = Integer.parseInt(parts[1].trim());
			int day = Integer.parseInt(parts[2].trim());
			// Before the month's start day the sign is NAMES[month-1], otherwise NAMES[month];
			// e.g. 12-25 reaches 22 and gives index 12. A bad month, a missing part or a
			// non-number ends in the catch.
			return day < START_DAY[month - 1] ? NAMES[month - 1] : NAMES[month];
		} catch (Exception e) {
			return "";
		}
	}
}
