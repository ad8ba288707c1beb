/*
 * Dialog that only applies the mydialog style; its content is left to callers.
 */
package com.obdario.control.dialogs;

import android.content.Context;

import yueliao.weiling.R;

/**
 * 上下文菜单对话框
 */
public class DialogMenu extends DialogBase {

	public DialogMenu(Context context) {
		super(context, R.style.mydialog);
	}
}
