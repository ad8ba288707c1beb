/*
 * Shows a recharge success message with the amount from the goldcoin extra and plays a sound
 * through the shared MyRingAudio instance. The sound is stopped when the user goes on to the
 * recharge screen or when this activity is destroyed.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdario.control.util.MyRingAudio;
import com.obdario.view.BaseActivity;

import yueliao.weiling.R;

/**
 * @desc     充值成功提示
 */
public class ChargeSuccessActivity extends BaseActivity {

    private TextView tv_charge_success;
    private Button leftButton;
    private String goldcoin;
    MyRingAudio audio=MyRingAudio.instance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_success_layout);
        goldcoin = getIntent().getStringExtra("goldcoin");
        initView();
        // Any sound already playing is stopped before this one starts.
        audio.imMessagePlayStop();
        audio.imMessagePlay(35);
    }

    private void initView() {
        tv_charge_success = (TextView) findViewById(R.id.tv_charge_success);
        leftButton = (Button) findViewById(R.id.leftButton);
        // If the goldcoin extra is missing, string concatenation puts null before the suffix.
        tv_charge_success.setText(goldcoin+"充值成功");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audio.imMessagePlayStop();
                // Going back leads to the coin recharge screen, and this screen is finished.
                startActivity(new Intent(ChargeSuccessActivity.this, RechargeCoinsActivity.class ));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        audio.imMessagePlayStop();
        super.onDestroy();
    }
}
