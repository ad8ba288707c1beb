/*
 * Feeds a FragmentPagerAdapter from a list of page types, with one page per entry. A subclass
 * supplies each page's title and fragment. Fragments are cached by position in mFragments, and
 * instantiateItem replaces the cache entry with the instance the FragmentManager actually
 * attaches. setTypeList drops the cache and bumps mGeneration, so item ids, and with them the
 * fragment tags, change. The pager then creates new fragments instead of finding old ones.
 * setAutoLoadPosition marks one position so that its fragment is flagged to load at once.
 */
package com.obdario.view.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter with one page per item of a type list: the subclass names each page and builds
 * its fragment; a page is built once and kept, so getItem gives the fragment that is shown.
 */
public abstract class BaseFragmentPagerAdapter<T> extends FragmentPagerAdapter {

	protected Context mContext;
	private List<T> mTypeList = new ArrayList<T>();
	private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
	/** Changes with each type list, so the pager builds new pages instead of reusing old ones. */
	private int mGeneration = 0;
	private int mAutoLoadPosition = -1;

	public BaseFragmentPagerAdapter(FragmentActivity activity) {
		this(activity, activity.getSupportFragmentManager());
	}

	public BaseFragmentPagerAdapter(FragmentActivity activity, FragmentManager fm) {
		super(fm);
		mContext = activity;
	}

	public abstract CharSequence getPageTitle(int position, T data);

	public abstract Fragment generateFragment(int position, T data);

	/** The page at this position loads as soon as it is created. */
	public void setAutoLoadPosition(int position) {
		mAutoLoadPosition = position;
	}

	public void setTypeList(List<T> typeList) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		mTypeList = typeList == null ? new ArrayList<T>() : typeList;
		mFragments.clear();
		mGeneration++;
		notifyDataSetChanged();
	}

	public T getData(int position) {
		return mTypeList.get(position);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = mFragments.get(position);
		if (fragment == null) {
			// A freshly built page gets the auto-load flag only if it already has an arguments
			// bundle; without one the flag is silently not set.
			fragment = generateFragment(position, getData(position));
			if (position == mAutoLoadPosition && fragment.getArguments() != null) {
				fragment.getArguments().putBoolean(BasePagerFragment.KEY_AUTO_LOAD, true);
			}
			mFragments.put(position, fragment);
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The fragment manager may hand back a restored fragment rather than the one getItem
		// built, so the cache is realigned to the attached instance.
		Object item = super.instantiateItem(container, position);
		if (item instanceof Fragment) {
			mFragments.put(position, (Fragment) item);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The generation goes in the high 32 bits and the position in the low bits. For example,
		// generation 2 and position 3 give 2·2³² + 3 = 8589934595. Because each new list gets a
		// new generation, ids never repeat across lists.
		return ((long) mGeneration << 32) + position;
	}

	@Override
	public int getCount() {
		return mTypeList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return getPageTitle(position, getData(position));
	}
}
