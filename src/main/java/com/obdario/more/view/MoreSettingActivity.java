/*
 * Settings hub that shows the do-not-disturb state and a new-item dot for About, opens the
 * sub-settings screens, and handles logout. The user's settings come from DB_UserSet in initView,
 * again in onResume, and when a broadcast with type 5 arrives; each reload ends in fillcontent.
 * The receiver is registered in onCreate and unregistered in onDestroy. Logout goes to the
 * change-password screen when the isFirstRegiser flag is set; otherwise it asks for confirmation,
 * then sends the user to login and clears the in-memory user data.
 */
package com.obdario.more.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.receiver.PushMessageReceiver;
import com.obdario.control.init.ActivityJumper;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.StringUtil;
import com.obdario.model.constant.OtherLoginInfo;
import com.obdario.model.database.DB_UserSet;
import com.obdario.model.entity.UserSet;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.more.util.NewPointUtil;
import com.obdario.view.BaseActivity;
import com.obdario.view.activity.SetAboutActivity;
import com.obdario.view.activity.SetChangePWDActivity;
import com.obdario.view.activity.SetNotDisturbActivity;
import com.obdario.view.activity.SystemSettingsActivity;
import com.weihua.tools.SharePreferenceHelp;

import yueliao.weiling.R;

public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * initView and onResume replace a missing record with an empty UserSet; the broadcast path
     * does not, which is why fillcontent checks for null.
     */
    private UserSet m_userSet = null;
    private TextView text_disturb_text;
    private ImageView img_check_update_newico;
    NewPointUtil newPointUtil = new NewPointUtil();
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_setting_activity);
        initView();
        registBroadCast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made in the sub-settings screens on return.
        m_userSet = DB_UserSet.getUserInfoSet(ApplicationBase.userLoginInfo.getUserid());
        if (m_userSet == null) {
            m_userSet = new UserSet();
        }
        fillcontent();
    }

    private MyBroadcastReceiver myBroadcastReceiver;

    private void registBroadCast() {
        IntentFilter myIntentFilter = new IntentFilter();
        // Only this action is received, and onReceive acts only on type 5.
        myIntentFilter.addAction("yueliao.weiling.setting.disturb.action");
        myBroadcastReceiver = new MyBroadcastReceiver();
        registerReceiver(myBroadcastReceiver, myIntentFilter);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int act = intent.getIntExtra("type", 0);
            // Type 5 means the do-not-disturb setting changed, so it is reloaded and redrawn at
            // once.
            if (act == 5) {//免打扰设置变更

                m_userSet = DB_UserSet.getUserInfoSet(ApplicationBase.userInfo.getUserid());
                fillcontent();

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the two must stay matched.
        unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    private void initView() {
        m_userSet = DB_UserSet.getUserInfoSet(ApplicationBase.userInfo.getUserid());
        if (m_userSet == null) {
            m_userSet = new UserSet();
        }
        text_disturb_text = (TextView) findViewById(R.id.text_disturb_text);
        img_check_update_newico = (ImageView) findViewById(R.id.img_check_update_newico);
        fillcontent();
    }


    /**
     * Not-disturb off shows "not enabled"; on with m_not_disturb_all equal to 1 shows "everyone";
     * any other value shows "strangers".
     */
    private void fillcontent() {
        if (null != m_userSet) {
            if (1 == m_userSet.Not_Disturb_Start_Boolean) {
                if (1 == m_userSet.m_not_disturb_all) {
                    text_disturb_text.setText("所有人");
                } else {
                    text_disturb_text.setText("陌生人");
                }
            } else {
                text_disturb_text.setText("未开启");
            }
            // The About dot follows the stored flag each time the content is filled.
            if (newPointUtil.isAboutPoint()) {
                img_check_update_newico.setVisibility(View.VISIBLE);
            } else {
                img_check_update_newico.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.vipRightsSettingsBar:
                ActivityJumper.jumpToVipRightsSettingsActivity(this);
                break;
            case R.id.rl_new_im://新消息
                YouMengTools.setUMeng(61);
                Intent newMsg_intent = new Intent(MoreSettingActivity.this, SystemSettingsActivity.class);
                // The current settings object travels to the sub-screen as an extra.
                newMsg_intent.putExtra("userSet", m_userSet);
                startActivity(newMsg_intent);
                break;
            case R.id.receive_not_disturb_layout://免打扰
                YouMengTools.setUMeng(62);
                Intent notDisturb_intent = new Intent(MoreSettingActivity.this, SetNotDisturbActivity.class);
                notDisturb_intent.putExtra("userSet", m_userSet);
                startActivity(notDisturb_intent);
                break;
            case R.id.rl_block_layout:
                YouMengTools.setUMeng(63);
                Intent blackListIntent = new Intent(MoreSettingActivity.this, BlackListActivity.class);
                startActivity(blackListIntent);
                break;
            case R.id.tableRow_about://关于
                YouMengTools.setUMeng(51);
                // The About flag is cleared before opening, so fillcontent in onResume hides the
                // dot on return.
                newPointUtil.setAboutPoint(false);
                startActivity(new Intent(MoreSettingActivity.this, SetAboutActivity.class));
                break;
            case R.id.rl_login_out://退出当前账号
                YouMengTools.setUMeng(64);

                // A non-empty isFirstRegiser value opens the change-password screen and closes
                // this one, with no confirmation dialog.
                String isFirstRegiser = SharePreferenceHelp.getInstance(MoreSettingActivity.this).getStringValue("isFirstRegiser");
                if (!StringUtil.StringEmpty(isFirstRegiser)) {//有注册标记时先进入修改密码界面
                    Intent intent_login_change = new Intent(MoreSettingActivity.this, SetChangePWDActivity.class);
                    startActivity(intent_login_change);
                    finish();
                } else {
                    final CustomizeDialogs customizeDialogs = new CustomizeDialogs(MoreSettingActivity.this);
                    customizeDialogs.setTitle("确定要退出吗？");
                    customizeDialogs.setMessage("退出后不会删除历史数据，下次登录时需要手动输入账号和密码");
                    customizeDialogs.setCancelable(true);
                    customizeDialogs.setButtonText("退出", "取消", null);
                    customizeDialogs.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
                        @Override
                        public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
                            // Only the ok choice acts; cancel just closes the dialog.
                            if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
                                // The login jump comes first, then the in-memory data is cleared,
                                // then this screen finishes.
                                BoardCastManager.gotoLogin("");
                                clearDate();//清除内存中的数据
                                finish();
                            }
                        }
                    });
                    customizeDialogs.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets static fields, so every screen that reads them afterwards sees no logged-in user and
     * empty third-party login details.
     */
    private void clearDate() {
        PushMessageReceiver.mPushMessageReceiver = null;
        ApplicationBase.userLoginInfo = null;//清除登录用户信息
        ApplicationBase.userInfo = null;//清除登录用户自己信息
        OtherLoginInfo.nickName = "";
        OtherLoginInfo.headImage = "";
        OtherLoginInfo.sex = "";
    }
}
