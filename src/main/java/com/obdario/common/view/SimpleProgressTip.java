/*
 * Puts a centered progress bar over an activity's content; it starts hidden, and show and dismiss
 * switch it between visible and gone.
 */
package com.obdario.common.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import yueliao.weiling.R;

/**
 * 在Activity中居中加载普通的ProgressBar用于表示正在载入，dismiss动作会隐藏它。
 */
public class SimpleProgressTip {
	private Activity mActivity;
	private ProgressBar mProgressBar;
	
	public SimpleProgressTip(Activity activity) {
		mActivity = activity;
    	// The content frame is passed only so the layout params can be resolved, and the bar is
    	// not attached here. addContentView below places it over the existing content.
    	mProgressBar = (ProgressBar) LayoutInflater.from(mActivity)
				.inflate(R.layout.simple_progress_tip, (ViewGroup) activity.findViewById(android.R.id.content), false);
    	mProgressBar.setVisibility(View.GONE);
    	FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	progressParams.gravity = Gravity.CENTER;
    	mActivity.addContentView(mProgressBar, progressParams);
	}
	
	/**
	 * This can be called any number of times, and the bar is never added again.
	 */
	public void show() {
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	public void dismiss() {
		mProgressBar.setVisibility(View.GONE);
	}
}
