/*
 * Decides once, from the window flags at construction, whether content draws under a translucent
 * status bar. If so, it adds a hidden View as tall as the status bar at the top of the DecorView,
 * which callers then show and give a background. Without that flag, all setters do nothing.
 */
package com.obdario.common.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色：窗口为半透明状态栏时，在 DecorView 顶部铺一条与状态栏等高的着色 View。
 */
public class SystemStatusManager {

	private final boolean mStatusBarAvailable;
	private View mStatusBarTintView = null;

	public SystemStatusManager(Activity activity) {
		Window win = activity.getWindow();
		// The flag is read only here, so translucent status must be set on the window before this
		// object is created.
		mStatusBarAvailable = (win.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		if (mStatusBarAvailable) {
			int height = 0;
			// status_bar_height is looked up by name in the platform resources; if it is missing,
			// the height stays 0 and the tint view takes no space.
			int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resId > 0) {
				height = activity.getResources().getDimensionPixelSize(resId);
			}
			mStatusBarTintView = new View(activity);
			// FrameLayout params with TOP gravity pin the view to the top of the DecorView, which
			// is a FrameLayout.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			params.gravity = Gravity.TOP;
			mStatusBarTintView.setLayoutParams(params);
			// Hidden until setStatusBarTintEnabled(true) is called.
			mStatusBarTintView.setVisibility(View.GONE);
			((ViewGroup) win.getDecorView()).addView(mStatusBarTintView);
		}
	}

	/** 内容是否画到了状态栏下面（半透明状态栏） */
	public boolean isStatusBarAvailable() {
		return mStatusBarAvailable;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setStatusBarTintResource(int res) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setBackgroundResource(res);
		}
	}
}
