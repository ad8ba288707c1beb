/*
 * A ScrollView with a switch that stops its automatic scroll toward a child rectangle. It forwards
 * every scroll position change to an optional MyScrollViewForPath.ScrollChangeCallback.
 */
package com.obdario.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obdario.view.custom.scrollview.MyScrollViewForPath;

/**
 * ScrollView：可关掉“子控件加入/获得焦点时自动滚到它”的行为，并把滚动变化通知回调。
 */
public class XScrollView extends ScrollView {

	private boolean mScrollEnableWhenChildAdded = true;
	private MyScrollViewForPath.ScrollChangeCallback mScrollChangeCallback = null;

	public XScrollView(Context context) {
		super(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** false 时，子控件加入或获得焦点不会让本控件滚动 */
	public void setScrollEnableWhenChildAdded(boolean enable) {
		mScrollEnableWhenChildAdded = enable;
	}

	public void setScrollChangeCallback(MyScrollViewForPath.ScrollChangeCallback callback) {
		mScrollChangeCallback = callback;
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// ScrollView uses this delta when a focused or newly added child asks to be brought on
		// screen. Returning 0 leaves the scroll position unchanged for those requests, while
		// scrolls by the user or by scrollTo still work.
		return mScrollEnableWhenChildAdded ? super.computeScrollDeltaToGetChildRectOnScreen(rect) : 0;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Runs after the super call for every change, including flings, with the new position (l,
		// t) and the previous one (oldl, oldt).
		if (mScrollChangeCallback != null) {
			mScrollChangeCallback.onScrollChange(l, t, oldl, oldt);
		}
	}
}
