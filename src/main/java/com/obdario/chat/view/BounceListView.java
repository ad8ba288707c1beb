/*
 * A ListView that can be dragged past its top and springs back on release. A GestureDetector
 * watches scrolls. When the list sits at its very top and the finger moves down, the view's scroll
 * offset follows half the drag distance. dispatchTouchEvent runs every event through the detector
 * and reports to ScrollOverListener whether a pull is in progress. On release or cancel it
 * animates the content back to rest.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.obdario.control.CallBack.FastCallBack;

public class BounceListView extends ListView {
	/**
	 * 下拉距离
	 */
	private int distance;
	/**
	 * Raw screen Y where the current pull began; distances are measured from it.
	 */
	private int firstOut;

	/**
	 * True once the detector has consumed an event, i.e. a pull is in progress; cleared on
	 * release, cancel, or an unconsumed event.
	 */
	private boolean outBound = false;
	/**
	 * 1 while this event moved the pulled content, otherwise 0.
	 */
	public int IsOverModel = 0;
	private Context context;
	public FastCallBack ScrollOverListener;

	GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
										float distanceY) {
					int firstPos = getFirstVisiblePosition();
					int lastPos = getLastVisiblePosition();
					int itemCount = getCount();
					// If a pull is active but the list shows neither its first nor its last item,
					// the offset is reset and the pull ends.
					if (outBound && firstPos != 0 && lastPos != itemCount - 1) {
						scrollTo(0, 0);
						IsOverModel = 0;
					} else {
						View view = getChildAt(firstPos);
						int top = view == null ? -1 : view.getTop();
						if (!outBound) {
							// The start point is captured only on the first scroll of a pull, so
							// later events measure from the same origin.
							firstOut = (int) e2.getRawY();
						}

						if (view != null && (outBound
								|| firstPos == 0 && top == 0 && distanceY < 0)) {
							IsOverModel = 1;
							// Example: firstOut 500, finger now at 700, so distance is -200 and
							// scrollTo(0, -100) shifts the content down 100 px.
							distance = firstOut - (int) e2.getRawY();
							scrollTo(0, distance/2);
							return true;
						} else {
							IsOverModel = 0;
						}
					}
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
									   float velocityY) {
					return false;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Reset on every event, so the callback reflects only what the detector did with this one.
		IsOverModel = 0;
		int act = ev.getAction();
		if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
			if (outBound) {
				outBound = false;
			}
		}
		if (!gestureDetector.onTouchEvent(ev)) {
			outBound = false;
			if(ScrollOverListener != null) {
				// The listener gets 0 while pulling and 1 otherwise, on consumed and unconsumed
				// events alike.
				ScrollOverListener.callback(IsOverModel == 1 ? 0 :1, this);
			}
		} else {
			if(ScrollOverListener != null) {
				ScrollOverListener.callback(IsOverModel == 1 ? 0 :1, this);
			}
			/**
			 * 以下实现ListView恢复操作
			 */
			outBound = true;
		}
		// This runs only on release or cancel. The list is scrolled back to 0 and
		// animated from -rect.top to 0 over 1 s.
		if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
			Rect rect = new Rect();
			getLocalVisibleRect(rect);
			TranslateAnimation am = new TranslateAnimation(0, 0, -rect.top, 0);
			am.setDuration(1000);
			startAnimation(am);
			scrollTo(0, 0);
		}
		return super.dispatchTouchEvent(ev);
	}

	public BounceListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		/**
		 * 避免滑动时出现黑色背景
		 */
		setCacheColorHint(Color.TRANSPARENT);
	}

}
