/*
 * Edits the user's do-not-disturb settings: whether it is on, whether it covers everyone or only
 * strangers, and a start and end time as "HH:mm" text. initLayout fills the screen from the stored
 * UserSet, the click handlers and pickers change the working fields muteBoolean, allnot_disturb,
 * sound_of_start and sound_of_end, and leaving the screen saves them. On leaving, updataData sends
 * the UserSet to the server on a logic thread, the local database and PushMessageReceiver are
 * updated at once, and a non-empty server "content" reply is routed through m_handler, which
 * writes the database again and broadcasts the new on/off state.
 */
package com.obdario.view.activity;

import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.CustomizeDialogMenu.IDialogsMenuCallBack;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.receiver.PushMessageReceiver;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.StringUtil;
import com.obdario.model.database.DB_UserSet;
import com.obdario.model.entity.UserSet;
import com.obdario.model.net.NetState;
import com.obdario.model.net.entry.SetHelper;
import com.obdario.model.net.json.OperateJson;
import com.obdario.view.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import yueliao.weiling.R;

/**
* @Description:  免打扰界面
 */
public class SetNotDisturbActivity extends BaseActivity {

    /**
     * Clicking this row toggles do-not-disturb on or off, and the check box beside it only mirrors
     * the state.
     */
    private RelativeLayout receive_not_disturb_sound_layout;
    private TextView not_disturb_sound_text;
    /**
     * Declared and never assigned here; the on/off state is shown by
     * receive_not_disturb_sound_checkbox.
     */
    private RadioButton not_disturb_sound_checkbox,use_not_disturb_sound_checkbox;
    /**
     * Defaults used for the start and end times when the stored settings hold none; after that
     * they always hold the time currently shown, zero-padded.
     */
    private String sound_of_start = "22:00";
    private String sound_of_end = "08:00";
    private Button button_right_save;
    private RelativeLayout use_not_disturb_of_layout,use_not_disturb_sound_layout,use_not_disturb_of_layout_time,use_not_disturb_sound_layout_time;
    private RelativeLayout not_disturb_sound_rel_text;
    private CheckBox receive_not_disturb_sound_checkbox;
    private Button view_not_disturb_button_return;
    private RelativeLayout rl_object_layout;
    private TextView tv_object;
    /**
     * Working copies of the setting: muteBoolean is 1 when on and 0 when off, allnot_disturb is 1
     * for everyone and 0 for strangers only.
     */
    private int muteBoolean ,allnot_disturb;
    /**
     * Reassigned by each time-row click, so it references only the latest picker.
     */
    private TimePickerDialog dialog;
    private UserSet m_userSet;
    /**
     * Shared by both time rows as scratch space for building the picker's initial hour and minute.
     */
    private Calendar calendar;
    private TextView not_disturb_time_start_text, not_disturb_time_end_text;
    /**
     * Rebuilt on every click of the target row by showDialogSelect.
     */
    CustomizeDialogMenu customizeMenu1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_not_disturb);
        //设置通用的返回事件
        SetActivityBackBound(null);

        // This value from the Intent is replaced in init by the database copy, or by a fresh
        // UserSet if the database has none.
        m_userSet = (UserSet) getIntent().getSerializableExtra("userSet");
        // init must run before initListener, because the listeners are attached to views that init
        // looks up.
        init();
        initListener();
    }

    private void init() {
        button_right_save = (Button) findViewById(R.id.button_right_save);
        use_not_disturb_of_layout_time = (RelativeLayout)findViewById(R.id.use_not_disturb_of_layout_time);
        use_not_disturb_sound_layout_time = (RelativeLayout)findViewById(R.id.use_not_disturb_sound_layout_time);
        receive_not_disturb_sound_layout = (RelativeLayout)findViewById(R.id.receive_not_disturb_sound_layout);
        view_not_disturb_button_return = (Button) findViewById(R.id.view_not_disturb_button_return);
        not_disturb_sound_rel_text = (RelativeLayout) findViewById(R.id.not_disturb_sound_rel_text);
        receive_not_disturb_sound_checkbox = (CheckBox) findViewById(R.id.receive_not_disturb_sound_checkbox);
        not_disturb_time_start_text = (TextView) findViewById(R.id.not_disturb_time_start_text);
        not_disturb_time_end_text = (TextView) findViewById(R.id.not_disturb_time_end_text);
        tv_object = (TextView) findViewById(R.id.tv_object);
        not_disturb_sound_text = (TextView) findViewById(R.id.not_disturb_sound_text);
        calendar = Calendar.getInstance();
        // Loads the settings for the logged-in user, so ApplicationBase.userInfo must already be
        // set when this screen opens.
        m_userSet= DB_UserSet.getUserInfoSet(ApplicationBase.userInfo.getUserid());
        if(m_userSet == null)
            m_userSet = new UserSet();
        rl_object_layout = (RelativeLayout) findViewById(R.id.rl_object_layout);
        initLayout(m_userSet);
    }

    private void initListener() {
        receive_not_disturb_sound_layout.setOnClickListener(m_listener);
        use_not_disturb_sound_layout_time.setOnClickListener(m_listener);
        use_not_disturb_of_layout_time.setOnClickListener(m_listener);
        view_not_disturb_button_return.setOnClickListener(m_listener);
        button_right_save.setOnClickListener(m_listener);
        rl_object_layout.setOnClickListener(m_listener);
    }

    /**
     * Copies a UserSet into the working fields and the views; it is public but is only called from
     * init here.
     */
    public void initLayout(UserSet info) {
        // 1 means do-not-disturb is on, 0 means off. Times and the target are read from info
        // either way, so they are kept when it is turned on again; times not stored keep the
        // "22:00"/"08:00" defaults.
        muteBoolean = info.Not_Disturb_Start_Boolean;
        if (!StringUtil.StringEmpty(info.m_not_disturb_start)) {
            sound_of_start = info.m_not_disturb_start;
        }
        if (!StringUtil.stringEmpty(info.m_not_disturb_end)) {
            sound_of_end = info.m_not_disturb_end;
        }

        not_disturb_time_start_text.setText(sound_of_start);
        not_disturb_time_end_text.setText(sound_of_end);
        allnot_disturb = info.m_not_disturb_all;
        // Any value other than 1, including 0 from a new UserSet, shows the "strangers" label.
        if (1 == allnot_disturb)
            tv_object.setText("所有人");
        else
            tv_object.setText("陌生人");
        // Either the plain status text or the row holding the two times is shown, never both.
        if (1 == info.Not_Disturb_Start_Boolean) {
            receive_not_disturb_sound_checkbox.setChecked(true);
            not_disturb_sound_text.setVisibility(View.GONE);
            not_disturb_sound_rel_text.setVisibility(View.VISIBLE);
        }else {
            receive_not_disturb_sound_checkbox.setChecked(false);
            not_disturb_sound_text.setVisibility(View.VISIBLE);
            not_disturb_sound_rel_text.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves every clickable row and button, dispatching on the view id.
     */
    View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_not_disturb_button_return:
                    // With no connection the screen closes without saving anything, not even to
                    // the local database.
                    if (!NetState.CheckNetConnection(true)) {
                        MyToast.SystemToast(SetNotDisturbActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT);
                        finish();
                        return;
                    }
                    // Starts the server update on another thread and returns at once; the database
                    // and PushMessageReceiver writes below do not wait for the reply.
                    updataData(muteBoolean,allnot_disturb,sound_of_start,sound_of_end);
                    DB_UserSet.UpdataUserNotDisturb(muteBoolean,allnot_disturb,sound_of_start,sound_of_end);
                    m_userSet.Not_Disturb_Start_Boolean = muteBoolean;
                    m_userSet.m_not_disturb_all = allnot_disturb;
                    m_userSet.m_not_disturb_start= sound_of_start;
                    m_userSet.m_not_disturb_end = sound_of_end;
                    PushMessageReceiver.getInstance().updateUserSet(m_userSet);
                    AppLogs.PrintLog("devuser", muteBoolean+allnot_disturb+sound_of_start+sound_of_end);
                    finish();
                    break;
                // Flips the state from the check box, and so flips muteBoolean between 0 and 1,
                // only in memory until the screen is left.
                case R.id.receive_not_disturb_sound_layout:
                    if (receive_not_disturb_sound_checkbox.isChecked()) {
                        muteBoolean = 0;
                        receive_not_disturb_sound_checkbox.setChecked(false);
                        not_disturb_sound_text.setVisibility(View.VISIBLE);
                        not_disturb_sound_rel_text.setVisibility(View.GONE);
                        rl_object_layout.setVisibility(View.GONE);
                    } else {
                        muteBoolean = 1;
                        receive_not_disturb_sound_checkbox.setChecked(true);
                        not_disturb_sound_text.setVisibility(View.GONE);
                        not_disturb_sound_rel_text.setVisibility(View.VISIBLE);
                        rl_object_layout.setVisibility(View.VISIBLE);
                    }
                    break;
                // Opens a 24-hour picker preset to the start time shown, so the text must stay in
                // "H:mm" form for the split and parse to work.
                case R.id.use_not_disturb_sound_layout_time:
                    String[] startTimeArray = not_disturb_time_start_text.getText().toString().split(":");
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimeArray[0]));
                    calendar.set(Calendar.MINUTE, Integer.parseInt(startTimeArray[1]));
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // Reads back the hour and minute just set, so h and m equal the parsed values;
                    // for "22:00", h is 22 and m is 0.
                    int h = calendar.get(Calendar.HOUR_OF_DAY);
                    int m = calendar.get(Calendar.MINUTE);

                    dialog = new TimePickerDialog(SetNotDisturbActivity.this, new OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Pads hour and minute to two digits each: 7 and 5 give "07:05" and 22
                            // and 30 give "22:30", so the text can be parsed again next time.
                            if(minute >= 10){
                                if(hourOfDay >= 10){
                                    sound_of_start = hourOfDay + ":" + minute;
                                }else{
                                    sound_of_start = "0" + hourOfDay + ":" + minute;
                                }
                                not_disturb_time_start_text.setText(sound_of_start);
                            }else{
                                if(hourOfDay >= 10){
                                    sound_of_start = hourOfDay + ":0" + minute;
                                }else{
                                    sound_of_start = "0" + hourOfDay + ":0" + minute;
                                }
                                not_disturb_time_start_text.setText(sound_of_start);
                            }
                        }
                    }, h, m, true);
                    // The dialog stays open after a touch outside it; a cancelled picker leaves
                    // sound_of_start unchanged.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    break;
                // Same steps for the end time, writing sound_of_end and its label.
                case R.id.use_not_disturb_of_layout_time:
                    String[] startTime = not_disturb_time_end_text.getText().toString().split(":");
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTime[0]));
                    calendar.set(Calendar.MINUTE, Integer.parseInt(startTime[1]));
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    int h2 = calendar.get(Calendar.HOUR_OF_DAY);
                    int m2 = calendar.get(Calendar.MINUTE);
                    dialog = new TimePickerDialog(SetNotDisturbActivity.this, new OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            if(minute >= 10){
                                if(hourOfDay >= 10){
                                    sound_of_end = hourOfDay + ":" + minute;
                                }else{
                                    sound_of_end = "0" + hourOfDay+ ":" + minute;
                                }
                                not_disturb_time_end_text.setText(sound_of_end);
                            }else{
                                if(hourOfDay >= 10){
                                    sound_of_end = hourOfDay + ":0" + minute;
                                }else{
                                    sound_of_end = "0" + hourOfDay + ":0" + minute;
                                }
                                not_disturb_time_end_text.setText(sound_of_end);
                            }
                        }
                    }, h2, m2, true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    break;
                case R.id.rl_object_layout:
                    showDialogSelect();
                    break;
            }
        }
    };

    /**
     * Built during field setup on the main thread, so handleMessage runs there; it receives the
     * server result that parseContent posts from the logic thread.
     */
    Handler m_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 3:
                    String str = (String) msg.obj;
                    // An empty or missing "content" value skips both the second database write and
                    // the broadcast.
                    if(!StringUtil.StringEmpty(str)){
                        DB_UserSet.UpdataUserNotDisturb(muteBoolean,allnot_disturb,sound_of_start,sound_of_end);
                        // Receivers get type 5 and isopen, the current 0 or 1 on/off value.
                        Intent intentNotDis = new Intent("yueliao.weiling.setting.disturb.action");
                        intentNotDis.putExtra("type", 5);
                        intentNotDis.putExtra("isopen",muteBoolean);
                        ApplicationBase.ctx.sendBroadcast(intentNotDis);
                    }
            }
        }
    };

    /**
     * Runs the save request for updataData and hands the parsed reply to m_handler.
     */
    CallBackListener updataListListener = new CallBackListener() {
        // Kept for the listener's lifetime, so retries used by one save count against later saves
        // in the same activity.
        int requestCount = 0;
        @Override
        public void EventActivated(EventArges eventObject) {

            // Acts only on the call not marked as a UI delegate callback, which is where the
            // blocking network request is made.
            if(!eventObject.IsUiDelegateCallBack){
                try {
                    UserSet userset = (UserSet) eventObject.getSender();
                    // The sender of the returned EventArges is a Boolean telling whether the
                    // request succeeded, and its event data holds the JSON reply.
                    EventArges data=SetHelper.RequestSetConfigt(userset);
                    if((Boolean)data.getSender()){
                        parseContent(data);
                    }else {
                        // On failure it retries while requestCount is below 2: with count 0, a
                        // failure leads to a second request, and a second failure leads to a
                        // third, which is parsed whatever its outcome.
                        if(requestCount<2){
                            requestCount++;
                            UserSet userset1 = (UserSet) eventObject.getSender();
                            EventArges data1=SetHelper.RequestSetConfigt(userset1);
                            if((Boolean)data1.getSender()){
                                parseContent(data1);
                            }else {
                                if(requestCount<2){
                                    requestCount++;
                                    UserSet userset2 = (UserSet) eventObject.getSender();
                                    EventArges data2=SetHelper.RequestSetConfigt(userset2);
                                    parseContent(data2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogs.PrintException(e);
                }
            }
        }

        // Reads the reply text from the event data and passes its "content" field to m_handler as
        // message 3.
        private void parseContent(EventArges data) {
            String jsonString = (String) data.getEventAges();
            //解析返回的Json
            String str = OperateJson.getString(OperateJson.ReadJsonString(jsonString, false), "content");
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = str;
            m_handler.sendMessage(msg);
        }
    };

    /**
     * Writes the given values into m_userSet first, because that object is what the logic thread
     * sends.
     */
    private void updataData(int muteBoolean, int allnot_disturb,String sound_of_start,String sound_of_end) {

        m_userSet.Not_Disturb_Start_Boolean = muteBoolean;
        m_userSet.m_not_disturb_all = allnot_disturb;
        m_userSet.m_not_disturb_start= sound_of_start;
        m_userSet.m_not_disturb_end = sound_of_end;
        // Sets the listener and the UserSet before executeEvent_Logic_Thread, which starts the
        // call.
        DelegateAgent ld = new DelegateAgent();
        ld.SetListener_Logic_Thread(updataListListener);
        ld.SetLogic_EventArges(new EventArges(m_userSet));
        ld.executeEvent_Logic_Thread();
    }

    /**
     * Two fixed choices, id 1 for everyone and id 2 for strangers, which map to allnot_disturb 1
     * and 0.
     */
    private void showDialogSelect() {
        customizeMenu1 = new CustomizeDialogMenu(this);
        List<DialogsMenuItemInfo> menuItemInfosList1 = new ArrayList<DialogsMenuItemInfo>();
        DialogsMenuItemInfo dialogsItemInfo1 = new DialogsMenuItemInfo(1, "所有人");
        DialogsMenuItemInfo dialogsItemInfo2 = new DialogsMenuItemInfo(2, "陌生人");
        menuItemInfosList1.add(dialogsItemInfo1);
        menuItemInfosList1.add(dialogsItemInfo2);
        customizeMenu1.setItems(menuItemInfosList1, false);
        customizeMenu1.setTitle("选择免打扰对象");
        customizeMenu1.SetListener(new IDialogsMenuCallBack() {
            @Override
            public void CallBack(int MenuId, CustomizeDialogMenu thisDiaLogs, Object object, Object object2) {
                // Any other id leaves the current choice as it is.
                switch(MenuId) {
                    case 1:
                        allnot_disturb = 1;
                        m_userSet.m_not_disturb_all = allnot_disturb;
                        tv_object.setText("所有人");
                        break;
                    case 2:
                        allnot_disturb = 0;
                        m_userSet.m_not_disturb_all = allnot_disturb;
                        tv_object.setText("陌生人");
                        break;
                }
            }
        });
        customizeMenu1.show();
    }

    /**
     * Saves through the same steps as the return button, but without the network check, so the
     * server request is tried even when offline.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held Back key saves; repeat events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            updataData(muteBoolean,allnot_disturb,sound_of_start,sound_of_end);
            DB_UserSet.UpdataUserNotDisturb(muteBoolean,allnot_disturb,sound_of_start,sound_of_end);
            m_userSet.Not_Disturb_Start_Boolean = muteBoolean;
            m_userSet.m_not_disturb_all = allnot_disturb;
            m_userSet.m_not_disturb_start= sound_of_start;
            m_userSet.m_not_disturb_end = sound_of_end;
            PushMessageReceiver.getInstance().updateUserSet(m_userSet);
            finish();
            // The screen is closed by finish above, so the default Back handling in super is not
            // invoked.
            return false;
        }else return super.onKeyDown(keyCode, event);
    }

}
