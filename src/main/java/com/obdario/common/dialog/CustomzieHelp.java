/*
 * Enum types used by callers of the common dialogs; CustomizeDialogs converts them by constant
 * name.
 */
package com.obdario.common.dialog;

/**
 * 自定义对话框用的枚举（与control.util.SystemEnum同名同值）
 */
public class CustomzieHelp {

	/** 对话框按钮组合 */
	public static enum DialogType {
		None, ok, cancel, ok_cancel, ok_cancel_retry
	}

	/** 点击的按钮 */
	public static enum DialogPick {
		ok, cancel, retry
	}
}
