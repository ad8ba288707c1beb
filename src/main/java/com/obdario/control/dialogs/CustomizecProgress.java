/*
 * Dialog with the mydialog style whose content is an inflated progress layout; setTitle writes to
 * the text line instead of the window title.
 */
package com.obdario.control.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import yueliao.weiling.R;

/**
 * 进度对话框：转圈与一行文字（标题）
 */
public class CustomizecProgress extends DialogBase {

	private final TextView m_text;

	public CustomizecProgress(Context context) {
		super(context, R.style.mydialog);
		View view = LayoutInflater.from(context).inflate(R.layout.control_customize_progress, null);
		m_text = (TextView) view.findViewById(R.id.control_customize_progress_text);
		setContentView(view);
	}

	@Override
	public void setTitle(CharSequence title) {
		m_text.setText(title);
		// A null or empty title hides the line entirely.
		m_text.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
