/*
 * Stand-in for the UnionPay plug-in's payment screen (com.unionpay.uppay, outside code; billing
 * can't be had here). It closes at once with the result extra "pay_result" = "cancel" (unpaid).
 * Only a test may make it answer "success", by setting payResult.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	/** The result the screen answers: "cancel" unless a test sets "success" */
	public static String payResult = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		setResult(RESULT_OK, data);
		finish();
	}
}
