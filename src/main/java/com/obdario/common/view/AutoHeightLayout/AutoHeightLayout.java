/*
 * Infers the soft keyboard from its own height changes. A shrink of more than a quarter of the
 * screen height counts as the keyboard opening, and the amount is stored through Utils so the
 * attached panel can take that height before it is shown. Panel resizing and listener calls run in
 * a posted Runnable after the size change. This class only shows, hides or resizes the panel; the
 * caller decides when to switch between the panel and the keyboard.
 */
package com.obdario.common.view.AutoHeightLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 随软键盘调整的根布局：窗口因软键盘缩小/恢复时通知监听者，并让指定的面板（表情、工具栏）
 * 与软键盘等高，键盘与面板切换时界面不跳动。
 */
public class AutoHeightLayout extends RelativeLayout {

	private View mAutoHeightLayoutView = null;
	private SimpleOnResizeListener mOnResizeListener = null;

	public AutoHeightLayout(Context context) {
		super(context);
	}

	public AutoHeightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置与软键盘等高的面板 */
	public void setAutoHeightLayoutView(View view) {
		mAutoHeightLayoutView = view;
		// Starting from the remembered or estimated height lets the panel match the keyboard
		// before any resize is seen in this session.
		setAutoViewHeight(Utils.getDefKeyboardHeight(getContext()));
	}

	public void setOnResizeListener2(SimpleOnResizeListener listener) {
		mOnResizeListener = listener;
	}

	/**
	 * 高度减少超过屏幕高度的 1/4 视为软键盘弹出，减少量即键盘高度；再增加同样多视为收起。
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int threshold = getResources().getDisplayMetrics().heightPixels / 4;
		// The threshold filters out small changes. On a 1920-pixel-high screen it is 480: a drop
		// from 1800 to 1100 counts as a pop, while a 200-pixel change is ignored. oldh <= 0 skips
		// the first layout.
		if (oldh <= 0 || Math.abs(oldh - h) <= threshold) {
			return;
		}
		// On close, the height passed on is the amount of growth; it is not saved.
		final int keyboardHeight = Math.abs(oldh - h);
		final boolean pop = h < oldh;
		if (pop) {
			// Saved only on a pop, so the next panel attached uses the latest measured keyboard
			// height.
			Utils.setDefKeyboardHeight(getContext(), keyboardHeight);
		}
		// 尺寸回调中不能直接再改布局，放到下一轮
		post(new Runnable() {
			@Override
			public void run() {
				// On close the panel keeps its current height.
				if (pop) {
					setAutoViewHeight(keyboardHeight);
				}
				if (mOnResizeListener != null) {
					if (pop) {
						mOnResizeListener.OnSoftPop(keyboardHeight);
					} else {
						mOnResizeListener.OnSoftClose(keyboardHeight);
					}
				}
			}
		});
	}

	/** 面板（表情、功能）是否在显示 */
	public boolean isAutoViewShowing() {
		return mAutoHeightLayoutView != null && mAutoHeightLayoutView.getVisibility() == View.VISIBLE;
	}

	public void showAutoView() {
		if (mAutoHeightLayoutView != null) {
			mAutoHeightLayoutView.setVisibility(View.VISIBLE);
		}
	}

	public void hideAutoView() {
		if (mAutoHeightLayoutView != null) {
			mAutoHeightLayoutView.setVisibility(View.GONE);
		}
	}

	private void setAutoViewHeight(int height) {
		if (mAutoHeightLayoutView == null) {
			return;
		}
		// The panel must already have layout params, meaning it is already placed in a layout,
		// before its height can be set.
		ViewGroup.LayoutParams params = mAutoHeightLayoutView.getLayoutParams();
		params.height = height;
		mAutoHeightLayoutView.setLayoutParams(params);
	}

	/** 软键盘弹出/收起的回调，按需覆盖 */
	public static class SimpleOnResizeListener {
		public void OnSoftPop(int height) {
		}

		public void OnSoftClose(int height) {
		}
	}
}
