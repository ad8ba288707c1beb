/*
 * Serializable per-user settings: message receipt, sounds, vibration, night quiet hours and
 * privacy strings, kept as public fields with defaults.
 */
package com.obdario.model.entity;

import java.io.Serializable;

public class UserSet implements Serializable {

	/**
	 * 接收消息
	 */
	public int m_receive_message = 1;

	public int m_receive_message_nomessage;

	/**
	 * 系统声音
	 */
	public int m_system_sound = 0;

	/**
	 * 背景音乐
	 */
	public int m_background_music = 0;
	/**
	 * 夜间免打扰开关
	 */
	public int m_not_disturb_all;
	/**
	 * 夜间免打扰 开始结束时间
	 */
	public String m_not_disturb_start = "22:00";
	/**
	 * With these defaults the quiet window starts at 22:00 and ends at 08:00, so the end time of
	 * day comes before the start time.
	 */
	public String m_not_disturb_end = "08:00";

	public int Not_Disturb_Start_Boolean;

	public int Sound_Of_Start_Boolean;

	public String m_sound_of_start;

	public String m_sound_of_end;

	/**
	 * 震动
	 */
	public int m_shake;

	public String m_UserId;

	public String invisible;
	public String anonymous;
	public String msg_style; // 聊天铃声判断
	public String hidden_position; // 隐藏位置信息
	
}
