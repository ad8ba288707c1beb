/*
 * Shows one clickable TextView per page title inside a horizontally scrolling LinearLayout.
 * Tapping a tab moves the ViewPager, and the pager's onPageSelected calls setCurrentItem, which
 * marks the tab selected and centres it. setViewPager must come before notifyDataSetChanged or
 * setCurrentItem, as both use mViewPager unchecked. It also takes over the pager's page-change
 * listener and forwards events to the one set with setOnPageChangeListener.
 */
package com.obdario.common.view.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import yueliao.weiling.R;

/**
 * 标签页指示器：一排以页标题（PagerAdapter.getPageTitle）为文字的标签，点击切换页面，
 * 当前页的标签为选中状态并滚动到可见处。标签不够宽时平分整行。
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTabIndex;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// A tab's child index equals its page index because tabs are added in page order.
			int index = mTabLayout.indexOfChild(view);
			mViewPager.setCurrentItem(index);
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Filling the viewport, together with weight 1 on each tab, stretches the tabs across the
		// row when their total width is less than the view.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	/** 按 PagerAdapter 重建全部标签 */
	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Each tab gets 12dp of horizontal padding, converted to pixels.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setTextColor(getResources().getColorStateList(R.color.tab_page_indicator_text));
			tab.setOnClickListener(mTabClickListener);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		// Keeps the selection in range after pages are removed; with no pages it becomes 0.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = Math.max(count - 1, 0);
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			final View tab = mTabLayout.getChildAt(i);
			tab.setSelected(i == item);
			if (i == item) {
				// Posted because tab positions are known only after layout; centring subtracts
				// half the spare width, so a tab with left 300 and width 100 in a 400px view
				// scrolls to 150.
				post(new Runnable() {
					@Override
					public void run() {
						smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
