/*
 * Parses a semicolon-separated string of key={value} parts into three fields, leaving a field
 * empty when its part is missing or malformed.
 */
package com.obdario.more.pay.ali;

/**
 * 支付宝支付结果 "resultStatus={9000};memo={...};result={...}": 9000成功, 6001取消, 4000失败, 8000处理中
 */
public class Result {

	public String resultStatus = "";
	public String memo = "";
	public String result = "";

	public Result(String raw) {
		if (raw == null) {
			return;
		}
		for (String part : raw.split(";")) {
			int brace = part.indexOf("={");
			// A part counts only if it has "={" and ends with "}"; e.g. "memo={ok}" gives key
			// "memo" and value "ok", while "memo=ok" is skipped.
			if (brace < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, brace).trim();
			String value = part.substring(brace + 2, part.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("memo")) {
				memo = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}
}
