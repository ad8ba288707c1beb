/*
 * Dialog base that keeps its context and window for subclasses to use.
 */
package com.obdario.control.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框基类：保存上下文与窗口，并可设置窗口属性
 */
public class DialogBase extends Dialog {

	protected Context m_context_s = null;
	protected Window m_window = null;

	public DialogBase(Context context, int theme) {
		super(context, theme);
		m_context_s = context;
		m_window = getWindow();
	}

	/** 设置窗口属性（大小、位置、透明度等） */
	public void setProperty(WindowManager.LayoutParams params) {
		// Replaces the window's whole attribute set with params.
		m_window.setAttributes(params);
	}
}
