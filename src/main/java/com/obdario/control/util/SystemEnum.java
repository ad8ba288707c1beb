/*
 * Three enums that describe a dialog: which buttons it shows, which button was pressed, and its
 * icon.
 */
package com.obdario.control.util;

/**
 * 对话框与提示用的枚举
 */
public class SystemEnum {

	/** 对话框按钮组合 */
	public static enum DialogType {
		None, ok, cancel, ok_cancel, ok_cancel_retry
	}

	/** 点击的按钮 */
	public static enum DialogPick {
		ok, cancel, retry
	}

	/** 对话框/提示的图标 */
	public static enum DialogsIco {
		None, Error, General, Warning, Logo
	}
}
