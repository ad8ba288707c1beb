/*
 * A PullToRefreshBase whose content is a ListView built from the same layout attributes. It
 * decides pull readiness from the first and last visible children. It puts its own scroll listener
 * on the list to detect the last item and forwards scroll events to a listener set through
 * setOnScrollListener. It reports the static suc value, shared by all instances, as the refresh
 * result.
 */
package com.obdario.common.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新/上拉加载的 ListView。布局中的 ListView 属性交给里面的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/**
	 * 本次加载的结果，调用方在 onRefreshComplete 之前设置：2 拿到了数据，1 没有数据或失败。
	 * 收起时头部/底部显示对应的“刷新成功/失败”。
	 */
	public static int suc = 0;

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private AbsListView.OnScrollListener mOnScrollListener;
	private boolean mLastItemVisible = false;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Callers must register scroll listeners through this class's setOnScrollListener; setting
		// one directly on the list would replace this listener and stop last-item detection.
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停下时最后一项在屏幕上，通知“最后一项可见”
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With 20 items, first visible 15 and 4 visible, 15 + 4 = 19 >= 19 makes it true;
				// an empty list never counts.
				mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// An empty or not yet laid out list counts as ready, so pulling also works with no
		// content.
		if (lv.getAdapter() == null || lv.getAdapter().isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		// Ready only when item 0 is shown and its top has not moved above the list's top padding.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		if (lv.getAdapter() == null || lv.getAdapter().isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		// The last position, getCount() - 1, must be visible, with its bottom inside the padded
		// area.
		return lv.getLastVisiblePosition() == lv.getCount() - 1 && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	@Override
	protected int getRefreshResult() {
		return suc;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}
}
