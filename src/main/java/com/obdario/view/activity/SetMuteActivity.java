/*
 * Runs a do-not-disturb settings screen: it loads the logged-in user's stored mute flag and start
 * and end times, shows them, and saves each change at once through DB_UserSet.UpdataUserMute. One
 * shared click listener handles taps on the toggle row, the two time labels and the return button.
 * The fields muteBoolean, sound_of_start and Sound_of_end hold the current state and are always
 * saved together, so each handler passes all three even when only one changed. The defaults 22:00
 * and 8:00 stay in place unless the stored record has non-empty times.
 */
package com.obdario.view.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obdario.control.init.ApplicationBase;
import com.obdario.control.util.StringUtil;
import com.obdario.model.database.DB_UserSet;
import com.obdario.model.entity.UserSet;
import com.obdario.view.BaseActivity;
import com.weihua.tools.SharePreferenceHelp;

import java.util.Calendar;

import yueliao.weiling.R;

public class SetMuteActivity extends BaseActivity {
	private CheckBox receive_mute_sound_checkbox;// 免打扰
	private RelativeLayout receive_mute_sound_layout, mute_sound_rel_text;
	private TextView mute_sound_time_start_text, mute_sound_time_end_text;
	private String sound_of_start = "22:00";
	private String Sound_of_end = "8:00";
	private Button view_mute_button_return;
	private Calendar calendar;
	private TimePickerDialog dialog;
	private  UserSet m_userSet;

	/**
	 * 1 means mute is on and 0 means off. It starts at 0 and stays 0 when no user record is found.
	 */
	private int muteBoolean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_mute_layout);
		SetActivityBackBound(null);
		// init must run before initListener, because the listeners are attached to views that init
		// looks up.
		init();
		initListener();
	}

	private void init() {
		receive_mute_sound_checkbox = (CheckBox)findViewById(R.id.receive_mute_sound_checkbox);
		receive_mute_sound_layout = (RelativeLayout)findViewById(R.id.receive_mute_sound_layout);
		view_mute_button_return = (Button) findViewById(R.id.view_mute_button_return);
		mute_sound_rel_text = (RelativeLayout) findViewById(R.id.mute_sound_rel_text);
		mute_sound_time_start_text = (TextView) findViewById(R.id.mute_sound_time_start_text);
		mute_sound_time_end_text = (TextView) findViewById(R.id.mute_sound_time_end_text);
		calendar = Calendar.getInstance();
		String loginUserid = SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid");
		// The record is looked up by the userid kept in shared preferences. If it is null,
		// initLayout changes nothing, so the labels keep their layout text and the default times
		// stay in the fields.
		m_userSet = DB_UserSet.getUserInfoSet(loginUserid);
		initLayout(m_userSet);
	}

	private void initLayout(UserSet info){
		if(null != info){
			muteBoolean = info.Sound_Of_Start_Boolean;
			if(!StringUtil.StringEmpty(info.m_sound_of_start)){
				sound_of_start = info.m_sound_of_start;
			}
			if(!StringUtil.StringEmpty(info.m_sound_of_end)){
				Sound_of_end = info.m_sound_of_end;
			}
			mute_sound_time_start_text.setText(sound_of_start);
			mute_sound_time_end_text.setText(Sound_of_end);
			// Any stored value other than 1 counts as off, which unchecks the box and hides the
			// time row.
			if(1 == info.Sound_Of_Start_Boolean){
				receive_mute_sound_checkbox.setChecked(true);
				mute_sound_rel_text.setVisibility(View.VISIBLE);
			}else{
				receive_mute_sound_checkbox.setChecked(false);
				mute_sound_rel_text.setVisibility(View.GONE);
			}
		}
	}


	private void initListener() {
		receive_mute_sound_layout.setOnClickListener(m_lister);
		mute_sound_time_start_text.setOnClickListener(m_lister);
		mute_sound_time_end_text.setOnClickListener(m_lister);
		view_mute_button_return.setOnClickListener(m_lister);
	}

	View.OnClickListener m_lister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.receive_mute_sound_layout:// 免打扰按钮
				// The checkbox is flipped by hand from its current state, so a tap on the row
				// toggles it. The time row is shown only while mute is on.
				if (receive_mute_sound_checkbox.isChecked()) {
					receive_mute_sound_checkbox.setChecked(false);
					mute_sound_rel_text.setVisibility(View.GONE);
					muteBoolean = 0;
				} else {
					receive_mute_sound_checkbox.setChecked(true);
					mute_sound_rel_text.setVisibility(View.VISIBLE);
					muteBoolean = 1;
				}
				 DB_UserSet.UpdataUserMute(muteBoolean, sound_of_start,
						 Sound_of_end);
				break;
			case R.id.mute_sound_time_start_text:
				dialog = new TimePickerDialog(SetMuteActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// Single-digit minutes are zero-padded, so 7 h 5 min becomes
								// "7:05" and 23 h 30 min becomes "23:30". Hours are not padded,
								// which matches the default "8:00".
								if (minute >= 10) {
									sound_of_start = hourOfDay + ":" + minute; // 最终的到时间格式
									mute_sound_time_start_text.setText(sound_of_start);
								} else {
									sound_of_start = hourOfDay + ":0" + minute;
									mute_sound_time_start_text.setText(sound_of_start);
								}
								 DB_UserSet.UpdataUserMute(muteBoolean,
										 sound_of_start, Sound_of_end);
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), 0, true);
				dialog.show();
				break;
			case R.id.mute_sound_time_end_text:
				dialog = new TimePickerDialog(SetMuteActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								if (minute >= 10) {
									Sound_of_end = hourOfDay + ":" + minute; // 最终的到时间格式
									mute_sound_time_end_text.setText(Sound_of_end);
								} else {
									Sound_of_end = hourOfDay + ":0" + minute;
									mute_sound_time_end_text.setText(Sound_of_end);
								}
								 // The end time is saved the same way as the start time, together
								 // with the current flag and start time.
								 DB_UserSet.UpdataUserMute(muteBoolean,
										 sound_of_start, Sound_of_end);
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), 0, true);
				dialog.show();
				break;
			case R.id.view_mute_button_return:
				
				// Nothing is saved here, since each change was saved when it was made.
				finish();
				break;
			default:
				break;
			}
		}
	};
}
