/*
 * Empty checks, plus lenient number parsing that trims whitespace and returns zero on any failure.
 */
package com.obdario.common.util;

/**
 * 字符串工具：判空与数字转换。转换失败时返回0。
 */
public class StringUtil {

	/** null或""为空 */
	public static boolean stringEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean stringNotEmpty(String str) {
		return !stringEmpty(str);
	}

	public static int StringToInt(String str) {
		try {
			// A null argument throws inside trim and is caught like a format error, so null, "",
			// "abc" and the overflowing "2147483648" all give 0, while " 42 " gives 42.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int cInt(String str) {
		return StringToInt(str);
	}

	public static long StringToLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	public static double cDouble(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0d;
		}
	}
}
