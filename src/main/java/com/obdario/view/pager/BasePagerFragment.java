/*
 * A ViewPager page that receives onRealVisible only when it truly becomes the shown page, not
 * merely resumed as a neighbour. A visibility call made before onResume is remembered in
 * mPendingVisible and delivered on the next resume. The KEY_AUTO_LOAD argument, set by newInstance
 * or by BaseFragmentPagerAdapter, makes the first resume count as shown. The subclass hook reports
 * whether this is the first showing.
 */
package com.obdario.view.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obdario.view.BaseFragment;

/**
 * A page of a ViewPager that learns when it is really shown to the user (the pager keeps the
 * pages beside the current one resumed too). Pages created with autoLoad count as shown as soon
 * as they are first resumed.
 */
public abstract class BasePagerFragment extends BaseFragment {

	static final String KEY_AUTO_LOAD = "BasePagerFragment.autoLoad";

	/** 已经对用户显示过 */
	private boolean mShownOnce = false;
	/** Visibility reported before the page was resumed, applied in onResume. */
	private Boolean mPendingVisible = null;

	/**
	 * When args is given, the flag is written into that same bundle. Fragment.instantiate creates
	 * the class by reflection, so the class needs a public no-argument constructor.
	 */
	public static Fragment newInstance(Context context, Class<? extends Fragment> clazz, Bundle args, boolean autoLoad) {
		Bundle arguments = args == null ? new Bundle() : args;
		arguments.putBoolean(KEY_AUTO_LOAD, autoLoad);
		return Fragment.instantiate(context, clazz.getName(), arguments);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-load only applies if no visibility call is pending and the page has never been
		// shown, so it cannot override an explicit hide.
		if (mPendingVisible == null && !mShownOnce && getArguments() != null
				&& getArguments().getBoolean(KEY_AUTO_LOAD)) {
			mPendingVisible = true;
		}
		if (mPendingVisible != null) {
			boolean visible = mPendingVisible;
			mPendingVisible = null;
			onRealVisible(visible);
		}
	}

	/** Tells the page whether it is now the one shown; before onResume it waits for it. */
	public void onRealVisible(boolean visible) {
		if (!isResumed()) {
			// Only the latest call before resuming is kept; for example, true then false leaves
			// false pending.
			mPendingVisible = visible;
			return;
		}
		// Computed before mShownOnce is set. A page shown, hidden and shown again receives
		// (true,true), then (false,false), then (false,true).
		boolean first = visible && !mShownOnce;
		if (visible) {
			mShownOnce = true;
		}
		onRealVisible(first, visible);
	}

	/**
	 * @param firstVisible true the first time the page is shown
	 * @param visible whether the page is now the one shown
	 */
	public abstract void onRealVisible(boolean firstVisible, boolean visible);
}
