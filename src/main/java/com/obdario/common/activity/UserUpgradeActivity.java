/*
 * Shows a full-screen dialog without a title bar that announces a user's new level, and plays a
 * sound when it opens. onCreate reads the "level" string extra, then initView finds the views and
 * passes that value to setUserLevel. setUserLevel draws the last two decimal digits of the level
 * as a pair of digit images. onClick sends the confirm button to ShareUsActivity and makes the
 * cancel button close the screen, and each button logs its own event code through YouMengTools.
 */
package com.obdario.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdario.common.util.StringUtil;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.MyRingAudio;
import com.obdario.more.view.ShareUsActivity;
import com.obdario.view.BaseActivity;

import yueliao.weiling.R;

public class UserUpgradeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row that holds both digit images; it is hidden when the level is empty or both digits are
     * zero.
     */
    private LinearLayout user_level;
    private ImageView iv_user_level1 ;
    private ImageView iv_user_level2 ;
    private LinearLayout control_customize_dialog_button_ok_layout;
    private LinearLayout control_customize_dialog_button_cancel_layout;
    /**
     * Written once in onCreate from the launching intent, before initView passes it to
     * setUserLevel.
     */
    private String level = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls must come before setContentView, because Android rejects
        // requestWindowFeature once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.customize_upgrade_dialog);

        Intent intent = getIntent();
        // Must be read before initView runs, because initView hands this value to setUserLevel.
        level = intent.getStringExtra("level");
        initView();
        MyRingAudio.instance().imMessagePlayStop();
        MyRingAudio.instance().imMessagePlay(36);
    }

    /**
     * The three level views must be found before setUserLevel runs, since it dereferences
     * user_level and both image views; swapping these steps would throw a NullPointerException.
     */
    private void initView(){
        user_level =(LinearLayout)findViewById(R.id.user_level);
        iv_user_level1 =(ImageView)findViewById(R.id.iv_user_level1);
        iv_user_level2 =(ImageView)findViewById(R.id.iv_user_level2);
        setUserLevel(level);

        control_customize_dialog_button_ok_layout = (LinearLayout) findViewById(R.id.control_customize_dialog_button_ok_layout);
        control_customize_dialog_button_cancel_layout = (LinearLayout) findViewById(R.id.control_customize_dialog_button_cancel_layout);
    }

    /**
     * Takes the tens digit as heart and the units digit as unit, and drops any higher digits.
     * Example: "57" gives 5 and 7, so both images show; "7" gives 0 and 7, so only the units image
     * shows; "123" gives 2 and 3; "0" or "100" hides the whole row. Empty input also hides the
     * row, while non-numeric text makes Long.parseLong throw NumberFormatException.
     */
    public void setUserLevel(String level){
        if (!StringUtil.stringEmpty(level)){
            int unit = 0,heart =0;
            Long users = Long.parseLong(level);
            unit = (int) (users % 10);
            heart = (int) (users / 10 % 10);

            int drawableId = 0;

            // Zero in both places hides the whole row instead of showing "00".
            if (heart == 0 && unit == 0){
                user_level.setVisibility(View.GONE);
            }else{
                // All three views are made visible again because an earlier call may have hidden
                // them; the tens switch below hides the tens image again where needed.
                user_level.setVisibility(View.VISIBLE);
                iv_user_level1.setVisibility(View.VISIBLE);
                iv_user_level2.setVisibility(View.VISIBLE);

                // A leading zero is not drawn, so a single-digit level appears as one image.
                switch(heart){
                case 0:
                    drawableId = R.drawable.ms_clss_digital_0;
                    iv_user_level1.setVisibility(View.GONE);
                    break;
                case 1:
                    drawableId = R.drawable.ms_clss_digital_1;
                    break;
                case 2:
                    drawableId = R.drawable.ms_clss_digital_2;
                    break;
                case 3:
                    drawableId = R.drawable.ms_clss_digital_3;
                    break;
                case 4:
                    drawableId = R.drawable.ms_clss_digital_4;
                    break;
                case 5:
                    drawableId = R.drawable.ms_clss_digital_5;
                    break;
                case 6:
                    drawableId = R.drawable.ms_clss_digital_6;
                    break;
                case 7:
                    drawableId = R.drawable.ms_clss_digital_7;
                    break;
                case 8:
                    drawableId = R.drawable.ms_clss_digital_8;
                    break;
                case 9:
                    drawableId = R.drawable.ms_clss_digital_9;
                    break;
                }
                iv_user_level1.setBackgroundResource(drawableId);


                // Zero is drawn in the units place, so 10 shows as the images for 1 and 0.
                switch(unit){
                case 0:
                    drawableId = R.drawable.ms_clss_digital_0;
                    break;
                case 1:
                    drawableId = R.drawable.ms_clss_digital_1;
                    break;
                case 2:
                    drawableId = R.drawable.ms_clss_digital_2;
                    break;
                case 3:
                    drawableId = R.drawable.ms_clss_digital_3;
                    break;
                case 4:
                    drawableId = R.drawable.ms_clss_digital_4;
                    break;
                case 5:
                    drawableId = R.drawable.ms_clss_digital_5;
                    break;
                case 6:
                    drawableId = R.drawable.ms_clss_digital_6;
                    break;
                case 7:
                    drawableId = R.drawable.ms_clss_digital_7;
                    break;
                case 8:
                    drawableId = R.drawable.ms_clss_digital_8;
                    break;
                case 9:
                    drawableId = R.drawable.ms_clss_digital_9;
                    break;
                }
                iv_user_level2.setBackgroundResource(drawableId);

            }
        }else{
            user_level.setVisibility(View.GONE);
        }
    }

    /**
     * Both handled buttons close the dialog with finish(); the confirm branch starts
     * ShareUsActivity first, so the share screen opens as this one closes. Any other view id is
     * ignored.
     */
    @Override
    public void onClick (View v) {
        switch (v.getId()) {
        case R.id.control_customize_dialog_button_ok_layout:
            YouMengTools.setUMeng(67);
            Intent intent = new Intent(this, ShareUsActivity.class);
            startActivity(intent);
            finish();
            break;
        case R.id.control_customize_dialog_button_cancel_layout:
            YouMengTools.setUMeng(68);
            finish();
            break;
        default:
            break;
        }
    }
}
