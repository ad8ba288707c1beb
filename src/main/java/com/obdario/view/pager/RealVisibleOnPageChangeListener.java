/*
 * A pager listener that remembers the current position. On each selection it tells the old page it
 * is hidden and the new page it is shown, via BasePagerFragment.onRealVisible. Fragments come from
 * the adapter's getItem, which may build them on demand.
 */
package com.obdario.view.pager;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

/**
 * Tells the pages of a BaseFragmentPagerAdapter which one is really shown: on a page change the
 * page left gets onRealVisible(false) and the page selected onRealVisible(true).
 */
public class RealVisibleOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private final BaseFragmentPagerAdapter<?> mAdapter;
	private int mCurrent;

	public RealVisibleOnPageChangeListener(BaseFragmentPagerAdapter<?> adapter) {
		this(adapter, 0);
	}

	/** @param current the page shown now */
	public RealVisibleOnPageChangeListener(BaseFragmentPagerAdapter<?> adapter, int current) {
		mAdapter = adapter;
		mCurrent = current;
	}

	@Override
	public void onPageSelected(int position) {
		// Reselecting the same page sends nothing, so a page never gets a hide and show pair for
		// staying put.
		if (position == mCurrent) {
			return;
		}
		// After a shorter type list, the remembered position may no longer exist, so the hide call
		// is skipped rather than asking for a missing item.
		if (mCurrent < mAdapter.getCount()) {
			notify(mAdapter.getItem(mCurrent), false);
		}
		mCurrent = position;
		notify(mAdapter.getItem(position), true);
	}

	private static void notify(Fragment fragment, boolean visible) {
		if (fragment instanceof BasePagerFragment) {
			((BasePagerFragment) fragment).onRealVisible(visible);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
