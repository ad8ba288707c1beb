/*
 * Shows an account-error message by reusing the guard dialog layout, filling only a fixed title,
 * the message from the "erronContant" extra and a dismiss button. onCreate reads the extra, and
 * initView then binds the views and calls setValue. That call order matters because setValue
 * writes into the bound views.
 */
package com.obdario.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.chat.activity.GiftShopActivity;
import com.obdario.common.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import yueliao.weiling.R;

/**
 * 账号异常提示弹窗
 */
public class UserAccountErrorDialog extends Activity  {

    private TextView txt_gruard_name, txt_gurad_contact, txt_gurad_btn_two, txt_gurad_btn_one;
    private ImageView img_guard_head, img_my_guard_head;
    private LinearLayout layout_btn1, layout_btn2;
    private RelativeLayout relative_my_guard;

    String erronContant = "";

    private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header)
            .showImageOnFail(R.drawable.ms_common_def_header)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .displayer(new CircleBitmapDisplayer())
            .imageScaleType(ImageScaleType.EXACTLY).build();
    private String need_gold = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Shares the guard dialog's layout, so the view ids below are the same ones
        // GuardDialogActivity binds.
        setContentView(R.layout.guard_dialog_layout);
        getIntentValue();
        initView();
    }

    /**
     * 获取intent参数
     */
    public void getIntentValue() {
        erronContant = getIntent().getStringExtra("erronContant");
    }

    /**
     * 给控件赋值
     */
    public void setValue() {

        // The second-head block in the shared layout has no role here, so it is removed from the
        // layout.
        relative_my_guard.setVisibility(View.GONE);

        txt_gruard_name.setText("温馨提示");
        txt_gurad_contact.setText(erronContant);

        // INVISIBLE rather than GONE keeps the first button's space in the layout, so the
        // remaining button stays in place.
        layout_btn1.setVisibility(View.INVISIBLE);
        txt_gurad_btn_two.setText("我知道了");
        // Sets the head as a background resource, not through the image loader, so the unused
        // avatar options play no part.
        img_guard_head.setBackgroundResource(R.drawable.xiaomo);

    }

    /**
     * 绑定控件
     */
    public void initView() {
        txt_gruard_name = (TextView) findViewById(R.id.txt_gruard_name);
        txt_gurad_contact = (TextView) findViewById(R.id.txt_gurad_contact);
        txt_gurad_btn_two = (TextView) findViewById(R.id.txt_gurad_btn_two);
        txt_gurad_btn_one = (TextView) findViewById(R.id.txt_gurad_btn_one);
        img_guard_head = (ImageView) findViewById(R.id.img_guard_head);
        img_my_guard_head = (ImageView) findViewById(R.id.img_my_guard_head);
        layout_btn1 = (LinearLayout) findViewById(R.id.layout_btn1);
        layout_btn2 = (LinearLayout) findViewById(R.id.layout_btn2);
        relative_my_guard = (RelativeLayout) findViewById(R.id.relative_my_guard);

        layout_btn1.setOnClickListener(clickListener);
        layout_btn2.setOnClickListener(clickListener);
        setValue();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_btn1:
                    Intent intent = new Intent(UserAccountErrorDialog.this, GiftShopActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.layout_btn2:
                    // The only visible button just closes the dialog, with no result passed back.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
