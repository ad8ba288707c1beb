/*
 * Stand-in for the UnionPay plug-in's UPPayAssistEx (com.unionpay, outside code; billing can't be
 * had here). It opens the payment screen (the stand-in com.unionpay.uppay.PayActivity) for a
 * result, as the plug-in does; that screen answers unpaid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** Request code of the payment screen */
	public static final int REQUEST_PAY = 10;

	/** Starts paying the order tn ("00" production mode); the result reaches onActivityResult */
	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_PAY);
		return 0;
	}
}
