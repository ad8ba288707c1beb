/*
 * Reports when the soft keyboard appears or disappears by watching this layout's own height when
 * the window resizes. Only a height change larger than a quarter of the screen height counts, and
 * a shrink means shown. The listener is optional and receives one of the two state constants.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 能感知软键盘弹出/收起的 LinearLayout：窗口随键盘缩放时，按高度的变化通知监听者。
 */
public class KeyboardLinearLayout extends LinearLayout {

	/** 键盘弹出 */
	public static final int KEYBOARD_STATE_SHOW = 1;
	/** 键盘收起 */
	public static final int KEYBOARD_STATE_HIDE = 0;

	private onKybdsChangeListener m_listener = null;

	public KeyboardLinearLayout(Context context) {
		super(context);
	}

	public KeyboardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		m_listener = listener;
	}

	/**
	 * 高度变化超过屏幕高度的 1/4 才算键盘的弹出或收起，小的变化（如标题栏）不算。
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// E.g. a 1920-pixel-high screen gives a threshold of 480 pixels.
		int threshold = getResources().getDisplayMetrics().heightPixels / 4;
		// oldh > 0 skips the first layout, where the old height is 0 and any height would look
		// like a keyboard change.
		if (m_listener != null && oldh > 0 && Math.abs(oldh - h) > threshold) {
			// The layout shrinks when the keyboard takes space, so a smaller height means shown.
			m_listener.onKeyBoardStateChange(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
		}
	}

	public interface onKybdsChangeListener {
		public void onKeyBoardStateChange(int state);
	}
}
