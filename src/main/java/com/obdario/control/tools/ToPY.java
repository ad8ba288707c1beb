/*
 * Maps each character to one letter. ASCII letters pass through, and characters whose two-byte
 * GB2312 code lies in the table's range get a lowercase initial. Everything else becomes '#'.
 */
package com.obdario.control.tools;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母。一级汉字在GB2312中按拼音排列，按其编码所在区间得到首字母。
 */
public class ToPY {

	/** 各首字母第一个一级汉字的GB2312编码，依次对应INITIALS */
	private static final int[] BOUNDS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1 };
	/**
	 * Twenty-three letters, one for each BOUNDS entry at the same index; i, u and v have no entry.
	 */
	private static final char[] INITIALS = "abcdefghjklmnopqrstwxyz".toCharArray();
	/** 最后一个一级汉字"座"之后 */
	private static final int LEVEL1_END = 0xD7FA;
	private static final Charset GB2312 = Charset.forName("GB2312");

	/**
	 * 每个字符的首字母：一级汉字为其拼音首字母(小写)，英文字母为其本身，其他字符为"#"
	 */
	public String getFirstPY(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			sb.append(firstLetter(text.charAt(i)));
		}
		return sb.toString();
	}

	private char firstLetter(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return c;
		}
		byte[] b = String.valueOf(c).getBytes(GB2312);
		if (b.length == 2) {
			// Joins the two bytes big-endian; the masks stop sign extension of negative bytes.
			int code = (b[0] & 0xff) << 8 | (b[1] & 0xff);
			if (code >= BOUNDS[0] && code < LEVEL1_END) {
				// Scanning from the end returns the initial of the last bound that is not above
				// the code; e.g. 0xB0C4 gives 'a' and 0xB0C5 gives 'b'.
				for (int i = BOUNDS.length - 1; i >= 0; i--) {
					if (code >= BOUNDS[i]) {
						return INITIALS[i];
					}
				}
			}
		}
		return '#';
	}
}
