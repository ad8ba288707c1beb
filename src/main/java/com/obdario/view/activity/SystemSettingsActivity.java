/*
 * Shows a settings screen with toggles for receiving messages, a no-message option, system sound
 * and vibration, plus a row that opens a separate mute screen. On creation and on every resume,
 * the logged-in user's saved settings are read from the local database (or a fresh UserSet when
 * none exist) and mirrored into the checkboxes. Tapping a row flips its checkbox and the matching
 * field, then saves the record locally, passes it to the push receiver and sends it to the server
 * on a logic thread. The system-sound field is stored inverted relative to its checkbox.
 */
package com.obdario.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.obdario.common.receiver.PushMessageReceiver;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.database.DB_UserSet;
import com.obdario.model.entity.UserSet;
import com.obdario.model.net.entry.SetHelper;
import com.obdario.view.BaseActivity;
import com.weihua.tools.SharePreferenceHelp;

import yueliao.weiling.R;

public class SystemSettingsActivity extends BaseActivity {

    private RelativeLayout receive_message_layout;

    private CheckBox receive_message_checkbox; // 全部

    private RelativeLayout receive_message_nomessage_layout;

    private CheckBox receive_message_nomessage_checkbox; // 无信息

    private RelativeLayout use_system_sound_layout;

    /**
     * Unlike the other three boxes, checked here corresponds to m_system_sound being 0, not 1.
     */
    private CheckBox use_system_sound_checkbox; // 是否使用系统声音

    private RelativeLayout set_shake_layout;

    private CheckBox set_shake_checkbox; // 是否使用震动

    private RelativeLayout use_sound_of_layout;

    private Button button_left;

    /**
     * The single settings object that every toggle edits and saves; init() and onResume() replace
     * it with a fresh database read or a default UserSet.
     */
    private UserSet m_userSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetActivityBackBound(null);
        m_userSet = (UserSet) this.getIntent().getSerializableExtra("userSet");
        // The layout must be set before init(), because findViewById only finds views once the
        // layout has been inflated.
        setContentView(R.layout.layout_system_set);
        init();
        initListener();
    }

    private void init() {
        receive_message_layout = (RelativeLayout) findViewById(R.id.receive_message_layout);
        receive_message_checkbox = (CheckBox) findViewById(R.id.receive_message_checkbox);
        receive_message_nomessage_layout = (RelativeLayout) findViewById(R.id.receive_message_nomessage_layout);
        receive_message_nomessage_checkbox = (CheckBox) findViewById(R.id.receive_message_nomessage_checkbox);
        use_system_sound_layout = (RelativeLayout) findViewById(R.id.use_system_sound_layout);
        use_system_sound_checkbox = (CheckBox) findViewById(R.id.use_system_sound_checkbox);
        set_shake_layout = (RelativeLayout) findViewById(R.id.set_shake_layout);
        set_shake_checkbox = (CheckBox) findViewById(R.id.set_shake_checkbox);
        use_sound_of_layout = (RelativeLayout) findViewById(R.id.use_sound_of_layout);
        button_left = (Button) findViewById(R.id.button_left);
        // Requires ApplicationBase.userInfo to be set, since the lookup uses its user id; a null
        // result falls back to a default UserSet so the checkboxes can still be filled.
        m_userSet = DB_UserSet.getUserInfoSet(ApplicationBase.userInfo.getUserid());
        if (m_userSet == null) {
            m_userSet = new UserSet();
        }
        initLayout(m_userSet);
    }

    /**
     * One listener serves the back button and every row, choosing the action by view id. Each
     * toggle row reads the checkbox's current state, flips it, writes the matching field, then
     * stores, notifies and uploads the same object.
     */
    View.OnClickListener m_lister = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button_left:
                SystemSettingsActivity.this.finish();
                break;
            case R.id.receive_message_layout:
                if (receive_message_checkbox.isChecked()) {
                    receive_message_checkbox.setChecked(false);
                    m_userSet.m_receive_message = 0;
                } else {
                    receive_message_checkbox.setChecked(true);
                    m_userSet.m_receive_message = 1;
                }

                DB_UserSet.InsertUpdataAllUser(m_userSet);
                PushMessageReceiver.getInstance().updateUserSet(m_userSet);
                updataData();
                break;
            case R.id.receive_message_nomessage_layout:
                if (receive_message_nomessage_checkbox.isChecked()) {
                    receive_message_nomessage_checkbox.setChecked(false);
                    m_userSet.m_receive_message_nomessage = 0;
                } else {
                    receive_message_nomessage_checkbox.setChecked(true);
                    m_userSet.m_receive_message_nomessage = 1;
                }
                DB_UserSet.InsertUpdataAllUser(m_userSet);
                PushMessageReceiver.getInstance().updateUserSet(m_userSet);
                updataData();
                break;
            case R.id.use_system_sound_layout:
                if (use_system_sound_checkbox.isChecked()) {
                    use_system_sound_checkbox.setChecked(false);
                    // Unchecking sets 1 and checking sets 0, which matches initLayout: a value of
                    // 0 shows as checked, 1 as unchecked.
                    m_userSet.m_system_sound = 1;
                } else {
                    use_system_sound_checkbox.setChecked(true);
                    m_userSet.m_system_sound = 0;
                }
                DB_UserSet.InsertUpdataAllUser(m_userSet);
                PushMessageReceiver.getInstance().updateUserSet(m_userSet);
                updataData();
                break;
            case R.id.set_shake_layout:
                if (set_shake_checkbox.isChecked()) {
                    set_shake_checkbox.setChecked(false);
                    m_userSet.m_shake = 0;
                    // Vibration is also kept in shared preferences under "set2VibratorMode", so
                    // two places hold this choice and both are written here.
                    SharePreferenceHelp.getInstance(ApplicationBase.ctx).setBooleanValue("set2VibratorMode",
                            false);
                } else {
                    set_shake_checkbox.setChecked(true);
                    m_userSet.m_shake = 1;
                    SharePreferenceHelp.getInstance(ApplicationBase.ctx).setBooleanValue("set2VibratorMode",
                            true);
                }
                DB_UserSet.InsertUpdataAllUser(m_userSet);
                PushMessageReceiver.getInstance().updateUserSet(m_userSet);
                updataData();
                break;
            case R.id.use_sound_of_layout:
                Intent intent = new Intent(SystemSettingsActivity.this, SetMuteActivity.class);
                // Request code 1; when the mute screen closes, onResume reloads the settings from
                // the database, so anything saved there is shown on return.
                startActivityForResult(intent, 1);
                break;
            }
        }
    };

    /**
     * Hands the current settings to a DelegateAgent so the server request runs on its logic thread
     * rather than the UI thread; the listener and arguments are set before
     * executeEvent_Logic_Thread starts it.
     */
    private void updataData() {
        DelegateAgent delegateAgent = new DelegateAgent();
        delegateAgent.SetListener_Logic_Thread(updataListListener);
        delegateAgent.SetLogic_EventArges(new EventArges(m_userSet));
        delegateAgent.executeEvent_Logic_Thread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so on first display the settings are read and applied
        // twice.
        m_userSet = DB_UserSet.getUserInfoSet(ApplicationBase.userInfo.getUserid());
        if (m_userSet == null) {
            m_userSet = new UserSet();
        }
        initLayout(m_userSet);

    }

    private void initListener() {
        receive_message_layout.setOnClickListener(m_lister);
        receive_message_nomessage_layout.setOnClickListener(m_lister);
        use_system_sound_layout.setOnClickListener(m_lister);
        set_shake_layout.setOnClickListener(m_lister);
        use_sound_of_layout.setOnClickListener(m_lister);
        button_left.setOnClickListener(m_lister);
        // Registers the listener for results from activities started with startActivityForResult,
        // such as the mute screen.
        setActivityResultCallBack(callBackResultListener);
    }

    CallBackListener callBackResultListener = new CallBackListener() {

        public void EventActivated(EventArges eventObject) {

        }

    };

    CallBackListener updataListListener = new CallBackListener() {

        public void EventActivated(EventArges eventObject) {
            // The request is sent only when this callback is not the UI-thread delivery, so the
            // network call stays off the main thread.
            if (!eventObject.IsUiDelegateCallBack) {
                UserSet usset = (UserSet) eventObject.getSender();
                // RequestSetConfigt uploads the settings and returns an EventArges whose sender
                // holds a Boolean result.
                EventArges event = SetHelper.RequestSetConfigt(usset);
                Boolean RequestSetresult = (Boolean) event.getSender();
            }
        }
    };

    /**
     * Sets each checkbox from a stored value: 1 checks the receive, no-message and vibration boxes
     * and any other value unchecks them. The sound and vibration checks read m_userSet rather than
     * info; both callers pass m_userSet, so they agree.
     */
    private void initLayout(UserSet info) {
        if (1 == info.m_receive_message) {
            receive_message_checkbox.setChecked(true);
        } else {
            receive_message_checkbox.setChecked(false);
        }
        if (1 == info.m_receive_message_nomessage) {
            receive_message_nomessage_checkbox.setChecked(true);
        } else {
            receive_message_nomessage_checkbox.setChecked(false);
        }
        // For example, m_system_sound 0 checks the box, while 1 or any other value leaves it
        // unchecked.
        if (m_userSet.m_system_sound == 0) {
            use_system_sound_checkbox.setChecked(true);
        } else {
            use_system_sound_checkbox.setChecked(false);
        }
        if (1 == m_userSet.m_shake) {
            set_shake_checkbox.setChecked(true);
        } else {
            set_shake_checkbox.setChecked(false);
        }
    }
}
