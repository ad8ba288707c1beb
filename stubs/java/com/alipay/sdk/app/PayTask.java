/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk, outside code; billing can't be had here).
 * pay() answers as Alipay does when the person leaves without paying: resultStatus 6001.
 * Only a test may make it answer paid, by setting resultStatus to "9000".
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The status pay() answers: "6001" (cancelled) unless a test sets "9000" */
	public static String resultStatus = "6001";

	/**
	 * Ignored here; the real PayTask opens its payment screen from it.
	 */
	public PayTask(Activity activity) {
	}

	/** Pays the signed order string; the answer is "resultStatus={..};memo={..};result={..}" */
	public String pay(String orderInfo) {
		String status = resultStatus;
		return "resultStatus={" + status + "};memo={" + ("9000".equals(status) ? "" : "用户中途取消")
				+ "};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
	}
}
