/*
 * Shows a screen without a title bar whose only text is the reward description from the "daily"
 * extra. Tapping the OK button finishes the activity, and nothing is returned to the caller.
 */
package com.obdario.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import yueliao.weiling.R;

/**
 * 每日登录奖励提示: 显示服务器推送的奖励说明(extra daily), "我知道了"关闭
 */
public class DailyLoginRewardActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView; requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.daily_login_reward_layout);
        ((TextView) findViewById(R.id.tv_daily_reward)).setText(getIntent().getStringExtra("daily"));
        findViewById(R.id.btn_daily_reward_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
