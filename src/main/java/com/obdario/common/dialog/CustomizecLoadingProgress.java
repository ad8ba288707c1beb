/*
 * Loading dialog whose style flag is read only inside show(String). setSmallLayout or setLayout
 * must therefore be called before showing to take effect. showLoading supplies the common_loading
 * string.
 */
package com.obdario.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obdario.control.dialogs.DialogBase;

import yueliao.weiling.R;

/**
 * 加载中对话框：小样式只有转圈，普通样式下面加一行文字
 */
public class CustomizecLoadingProgress extends DialogBase {

	private final TextView m_text;
	private boolean m_small = false;

	public CustomizecLoadingProgress(Context context) {
		super(context, R.style.mydialog);
		View view = LayoutInflater.from(context).inflate(R.layout.common_loading_progress, null);
		m_text = (TextView) view.findViewById(R.id.common_loading_progress_text);
		setContentView(view);
	}

	/** 只显示转圈 */
	public void setSmallLayout() {
		m_small = true;
	}

	/** 转圈加文字 */
	public void setLayout() {
		m_small = false;
	}

	/** 以默认文字显示 */
	public void showLoading() {
		show(getContext().getString(R.string.common_loading));
	}

	/** 以text显示（小样式不显示文字） */
	public void show(String text) {
		m_text.setText(text);
		// In the small style the text is still set but hidden. A dialog already on screen changes
		// style only on the next show call.
		m_text.setVisibility(m_small ? View.GONE : View.VISIBLE);
		show();
	}
}
