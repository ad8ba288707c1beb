/*
 * Shows the static pay information layout, and its return button finishes the activity.
 */
package com.obdario.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdario.view.BaseActivity;

import yueliao.weiling.R;

public class PayInfoActivity extends BaseActivity{
	private Button view_pay_liaodou_button_return_info;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_info_layout);
        init();
    }
	private void init() {
		// The return button is the only control wired here.
		view_pay_liaodou_button_return_info = (Button)this.findViewById(R.id.view_pay_liaodou_button_return_info);
		view_pay_liaodou_button_return_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayInfoActivity.this.finish();
			}
		});
	}
}
