/*
 * Shows the VIP purchase success message, built from the VipInfo passed as the vipInfo extra. The
 * message is rebuilt when a new intent is delivered, and MyInfoActivity is asked to reload its
 * info when this screen is destroyed.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdario.more.entity.VipInfo;
import com.obdario.view.BaseActivity;

import yueliao.weiling.R;

/**
 * 购买vip成功页
 */
public class BuyVipSucActivity extends BaseActivity {

    private TextView tv_charge_success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip_suc);
        Button leftButton = (Button) findViewById(R.id.leftButton);
        tv_charge_success = (TextView) findViewById(R.id.tv_charge_success);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                switch (arg0.getId()) {
                    case R.id.leftButton:
                        finish();
                        break;
                }
            }
        });
        // Without the extra, the layout's default text stays in place.
        VipInfo vipInfo = (VipInfo) getIntent().getSerializableExtra("vipInfo");
        if (vipInfo != null) {
            tv_charge_success.setText("恭喜，" + vipInfo.getName() + "开通成功");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, so the message reflects the
        // newly delivered VIP rather than the one from creation.
        setIntent(intent);
        VipInfo vipInfo = (VipInfo) getIntent().getSerializableExtra("vipInfo");
        if (vipInfo != null) {
            tv_charge_success.setText("恭喜，" + vipInfo.getName() + "开通成功");
        }
    }

    @Override
    protected void onDestroy() {
        // MyInfoActivity keeps a static reference to itself; when it is set, its getMyInfo is
        // called before this screen goes away, and when it is null nothing happens.
        if (MyInfoActivity.myInfoActivity != null)
            MyInfoActivity.myInfoActivity.getMyInfo();
        super.onDestroy();
    }

}
