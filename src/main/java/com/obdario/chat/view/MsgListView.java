/*
 * Turns a downward pull on a list already scrolled to its top into an onRefresh call for loading
 * older messages. The top state is recorded on touch down and checked again on release together
 * with the distance the finger moved.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 聊天消息列表：列表已在顶部时再向下拉，通知监听者加载更早的消息。
 */
public class MsgListView extends ListView {

	private OnListViewListener m_listener = null;
	private float m_downY;
	private boolean m_atTopOnDown = false;

	public MsgListView(Context context) {
		super(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnListViewListener(OnListViewListener listener) {
		m_listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_downY = ev.getY();
				// Taken at touch down so a fling that only reaches the top during this gesture
				// does not trigger a refresh.
				m_atTopOnDown = isAtTop();
				break;
			case MotionEvent.ACTION_UP:
				// 按下时就在顶部、松开时仍在顶部，且手指向下移过了滑动阈值
				if (m_listener != null && m_atTopOnDown && isAtTop()
						&& ev.getY() - m_downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					m_listener.onRefresh();
				}
				break;
		}
		// Always passed on, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// An empty list counts as at the top; otherwise the first item must be shown and its top
		// must not sit above the top padding.
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	public interface OnListViewListener {
		public void onRefresh();
	}
}
