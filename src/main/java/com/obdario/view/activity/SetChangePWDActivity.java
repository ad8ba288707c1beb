/*
 * Changes the logged-in user's password from a single input field. The submit button is enabled
 * only while the field has text, and its background fades when disabled; an eye button toggles
 * masking. On submit the new password's length is checked. ModifyPasswordTask then sends the
 * stored current password and the new one off the UI thread, while a non-cancelable progress
 * dialog is shown. On success the session is cleared, the new password is saved locally and a
 * return to login is requested.
 */
package com.obdario.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdario.common.asynctask.SimpleAsyncTask;
import com.obdario.common.receiver.PushMessageReceiver;
import com.obdario.common.util.SimpleTextWatcher;
import com.obdario.control.dialogs.CustomizecProgress;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.StringUtil;
import com.obdario.model.constant.OtherLoginInfo;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.json.OperateJson;
import com.obdario.user.biz.UserLoginBiz;
import com.obdario.view.BaseActivity;
import com.weihua.tools.SharePreferenceHelp;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

public class SetChangePWDActivity extends BaseActivity {

    private EditText     user_find_pwd_newpas;

    /**
     * True while the password is masked; the next tap on chooseimg2 reveals it.
     */
    boolean isShowPwd = true;
    private Button  chooseimg2;

    private Button       change_password_comit;

    private Button       change_pwd_view_button_return;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        init();
        initlistener();
    }

    private void init() {
        change_pwd_view_button_return = (Button) findViewById(R.id.change_pwd_view_button_return);

        user_find_pwd_newpas = (EditText) findViewById(R.id.user_find_pwd_newpas);
        change_password_comit = (Button) findViewById(R.id.change_password_comit);
        // Matches the initial fade to the button's enabled state from the layout, before any text
        // is typed; alpha 127 is about half transparent and 255 is opaque.
        if (!change_password_comit.isEnabled()) {
            change_password_comit.getBackground().setAlpha(127);
        } else {
            change_password_comit.getBackground().setAlpha(255);
        }
        user_find_pwd_newpas.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action counts as a submit tap only when the button is enabled;
                // returning false leaves the default action handling in place.
                if (change_password_comit.isEnabled()) {
                    change_password_comit.performClick();
                }
                return false;
            }
        });
        user_find_pwd_newpas.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                checkIfRegisterButtonEnable();
            }
        });

        chooseimg2 = (Button) findViewById(R.id.chooseimg2);
        chooseimg2.setOnClickListener(click);
    }

    private void checkIfRegisterButtonEnable() {
        // Any non-empty text enables the button; the length rule is checked only on submit.
        change_password_comit.setEnabled(user_find_pwd_newpas.getText().length() > 0);

        if (!change_password_comit.isEnabled()) {
            change_password_comit.getBackground().setAlpha(127);
        } else {
            change_password_comit.getBackground().setAlpha(255);
        }

    }

    private void initlistener() {
        change_pwd_view_button_return.setOnClickListener(click);
        change_password_comit.setOnClickListener(click);
    }

    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.change_pwd_view_button_return:
                    finish();
                    break;
                case R.id.chooseimg2:
                    if (isShowPwd) {
                        isShowPwd = false;
                        // Revealing changes the input type only when there is text, while hiding
                        // always restores the masked type.
                        if (!StringUtil.stringEmpty(user_find_pwd_newpas.getText().toString())) {
                            user_find_pwd_newpas.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            // Puts the cursor back at the end of the text after the input type
                            // changes.
                            user_find_pwd_newpas.setSelection(user_find_pwd_newpas.getText()
                                    .toString().length());
                        }
                        chooseimg2.setBackgroundResource(R.drawable.ms_display_password_pressed);
                    } else {
                        isShowPwd = true;
                        chooseimg2.setBackgroundResource(R.drawable.ms_display_password_normal);
                        user_find_pwd_newpas.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        user_find_pwd_newpas.setSelection(user_find_pwd_newpas.getText()
                                .toString().length());
                    }
                    break;
                case R.id.change_password_comit:
                    try {

                        String newPassword = user_find_pwd_newpas.getText().toString();
                        // Only the length is checked, 6 to 12 characters inclusive. Example:
                        // "abc12" (5) shows the toast and sends nothing, while "abc123" (6) is
                        // submitted.
                        if (StringUtil.StringEmpty(newPassword) || (newPassword.length() < 6 || newPassword.length() > 12)) {
                            MyToastUtil.getInstance().showToastOnButtom("请输入密码为6-12位数字和字母");
                            return;
                        }
                        
                        executeModifyPasswordTask(newPassword);

                    } catch (Exception e) {
                        // Any exception while validating or starting the task is logged, and the
                        // tap has no other effect.
                        AppLogs.PrintException(e);
                    }
                    break;
            }
        }
    };

    private void executeModifyPasswordTask(final String newPassword) {
        ModifyPasswordTask mpt = new ModifyPasswordTask();
        mpt.setCallBack(new SimpleAsyncTask.SimpleAsyncTaskCallBack<Void, JSONObject>() {

            @Override
            protected void onStart() {
                CustomizecProgress progress = GetProgreeDialogs();
                progress.setCancelable(false);
                progress.setCanceledOnTouchOutside(false);
                progress.show();
            }

            @Override
            protected void onFinished(JSONObject jsonObject) {
                try {
                    // A null JSON (failed request, non-200 status or unparsable body) or an errno
                    // other than 0 counts as failure. The return still runs the finally block, so
                    // the dialog closes on both paths.
                    if (jsonObject == null || OperateJson.getInt(jsonObject, "errno", -1) != 0) {
                        showShortToast(R.string.set_password_fail);
                        return;
                    }
                    showShortToast(R.string.set_password_success);
                    BoardCastManager.gotoLogin("");


                    // This must run only after the request, because the task reads the current
                    // password from ApplicationBase.userLoginInfo, which clearDate sets to null.
                    clearDate(newPassword);
                    finish();

                } finally {
                    GetProgreeDialogs().cancel();
                }
            }
        });
        mpt.execute(newPassword);
    }

    /**
     * Drops the in-memory session (push receiver, login info, user info, nickname, head image and
     * sex fields). It then records the new password through UserLoginBiz and under the
     * "setPassword" preference, and empties the "isFirstRegiser" preference.
     */
    private void clearDate(String pwd) {
        PushMessageReceiver.mPushMessageReceiver = null;
        ApplicationBase.userLoginInfo = null;
        ApplicationBase.userInfo = null;
        OtherLoginInfo.nickName = "";
        OtherLoginInfo.headImage = "";
        OtherLoginInfo.sex = "";
        UserLoginBiz ulb = new UserLoginBiz();
        ulb.updateUserPwd(pwd);
        SharePreferenceHelp.getInstance(this).setStringValue("setPassword", pwd);
        SharePreferenceHelp.getInstance(this).setStringValue("isFirstRegiser", "");
    }

    private class ModifyPasswordTask extends SimpleAsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            // params[0] is the new password; the old one comes from the current login info.
            HttpNet.RequestCallBackInfo requestCallBackInfo = HttpInterfaceUri.Requestusermodpwd(ApplicationBase.userLoginInfo.getUserPassword(), params[0]);
            // A body is parsed only when the request succeeded with HTTP 200; a JSON parse error
            // falls through to null.
            if (requestCallBackInfo.RequestStatus && requestCallBackInfo.ServerStatusCode == HttpURLConnection.HTTP_OK) {

                try {
                    return new JSONObject(requestCallBackInfo.ServerCallBackInfo);
                } catch (JSONException exception) {
                }

            }
            return null;
        }

    }
}
