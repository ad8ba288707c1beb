/*
 * Header or footer view for pull to refresh. It moves through these states: the pull label, the
 * release label, refreshing with the spinner, then a result and a reset. The pull label is a
 * string resource id fixed at construction, so the same class serves both header and footer. The
 * state methods are package-private, so only code in this package switches them.
 */
package com.obdario.common.view.pulltorefresh.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import yueliao.weiling.R;

/**
 * 下拉刷新的头部（或上拉加载的底部）：一行状态文字、一行“最后更新”文字和一个进度圈。
 */
public class LoadingLayout extends FrameLayout {

	private final ProgressBar mProgress;
	private final TextView mText;
	private final TextView mSubText;
	private final int mPullLabel;

	/**
	 * @param pullLabel 拉动时显示的文字（头部为下拉刷新，底部为上拉加载）
	 */
	public LoadingLayout(Context context, int pullLabel) {
		super(context);
		mPullLabel = pullLabel;
		// attachToRoot true makes the inflated views children of this frame, so findViewById below
		// can find them.
		LayoutInflater.from(context).inflate(R.layout.ptr_loading_layout, this, true);
		mProgress = (ProgressBar) findViewById(R.id.ptr_progress);
		mText = (TextView) findViewById(R.id.ptr_text);
		mSubText = (TextView) findViewById(R.id.ptr_sub_text);
		// Starts in the pull state with the spinner hidden.
		reset();
	}

	/** 拉动距离还不够刷新 */
	void pullToRefresh() {
		mText.setText(mPullLabel);
	}

	/** 拉动距离已够，松开即刷新 */
	void releaseToRefresh() {
		mText.setText(R.string.ptr_release_label);
	}

	void refreshing() {
		mText.setText(R.string.ptr_refreshing_label);
		mProgress.setVisibility(View.VISIBLE);
	}

	/** 刷新结束：result 为 2 显示成功，为 1 显示失败，其它值不显示结果 */
	void showResult(int result) {
		// The spinner is hidden for any result; other values leave the refreshing text showing, so
		// 0 keeps the refreshing label.
		mProgress.setVisibility(View.GONE);
		if (result == 2) {
			mText.setText(R.string.ptr_refresh_succeeded);
		} else if (result == 1) {
			mText.setText(R.string.ptr_refresh_failed);
		}
	}

	void reset() {
		mText.setText(mPullLabel);
		mProgress.setVisibility(View.GONE);
	}

	void setLastUpdatedLabel(CharSequence label) {
		mSubText.setText(label);
		// A null or empty label hides the sub text entirely, so it takes no space.
		mSubText.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
