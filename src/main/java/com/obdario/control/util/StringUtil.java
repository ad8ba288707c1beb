/*
 * Delegates to the inherited stringEmpty and to String.replace, which treats oldStr literally
 * rather than as a regex; a null src gives null.
 */
package com.obdario.control.util;

/**
 * 字符串工具：在common.util.StringUtil之外加上旧接口的方法名
 */
public class StringUtil extends com.obdario.common.util.StringUtil {

	/** null或""为空 */
	public static boolean StringEmpty(String str) {
		return stringEmpty(str);
	}

	/** 把src中所有的oldStr替换为newStr */
	public static String ReplaceStr(String src, String oldStr, String newStr) {
		return src == null ? null : src.replace(oldStr, newStr);
	}
}
