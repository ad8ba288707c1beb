/*
 * Dialog-style activity that shows a title, message and up to two buttons taken from intent
 * extras, falling back to a low-coins recharge prompt. The from extra selects what the confirm
 * button does: open the gift shop for the given user, record the paid-question notice as seen, or
 * open coin recharge. Either button then closes the activity.
 */
package com.obdario.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obdario.chat.activity.GiftShopActivity;
import com.obdario.control.init.AppData;
import com.obdario.control.util.StringUtil;
import com.obdario.more.view.RechargeCoinsActivity;

import yueliao.weiling.R;

/**
 * 提示弹窗。extras: from(来源), title, content, ok_text, cancel_text, userid。
 * 确定：余额不足类去充值；newChat_buyvip 去给 userid 送礼物；newChat_question 记下已看过私密真心话的收费提示。
 */
public class AlertDialogActivity extends Activity implements View.OnClickListener {

	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog_activity);
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		// A missing or empty extra falls back to the default title, low-coins message and recharge
		// label.
		setText(R.id.alert_title, intent.getStringExtra("title"), getString(R.string.alert_default_title));
		setText(R.id.alert_content, intent.getStringExtra("content"), getString(R.string.alert_lack_coins));
		setText(R.id.alert_ok, intent.getStringExtra("ok_text"), getString(R.string.alert_recharge));
		// An absent cancel_text gives the default label, while a present but empty one hides the
		// button.
		String cancel = intent.hasExtra("cancel_text") ? intent.getStringExtra("cancel_text") : getString(R.string.dialog_cancel);
		Button cancelButton = (Button) findViewById(R.id.alert_cancel);
		if (StringUtil.stringEmpty(cancel)) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setText(cancel);
		}
		findViewById(R.id.alert_ok).setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private void setText(int id, String text, String defaultText) {
		((TextView) findViewById(id)).setText(StringUtil.stringEmpty(text) ? defaultText : text);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.alert_ok) {
			// Without a recognised from value the confirm button opens recharge.
			if ("newChat_buyvip".equals(from)) {
				Intent intent = new Intent(this, GiftShopActivity.class);
				// The extra arrives as "userid" and is passed on as "userId".
				intent.putExtra("userId", getIntent().getStringExtra("userid"));
				startActivity(intent);
			} else if ("newChat_question".equals(from)) {
				// Stores the flag under "firstQuestion" so the notice is recorded as seen.
				AppData.setBooleanData("firstQuestion", true);
			} else {
				startActivity(new Intent(this, RechargeCoinsActivity.class));
			}
		}
		// Both buttons close the dialog, after any navigation above.
		finish();
	}
}
