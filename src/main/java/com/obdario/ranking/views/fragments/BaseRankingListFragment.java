/*
 * Base class for ranking list pages. It reads the ranking type name from the fragment arguments,
 * inflates a pull-to-refresh list and registers the subclass as both its refresh listener and its
 * item-click listener. The list is held only through a weak reference, so subclasses reach it
 * through getListView() and must handle a null result.
 */
package com.obdario.ranking.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdario.common.Globals;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshBase;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshListView;
import com.obdario.view.pager.BasePagerFragment;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.ref.WeakReference;

import yueliao.weiling.R;

public abstract class BaseRankingListFragment extends BasePagerFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = "BaseRankingListFragment";
	
	private WeakReference<PullToRefreshListView> mPTRListViewWeakReference;
	
	public static final String KEY_RANKING_TYPE_NAME = "rankingTypeName";
	
	protected String mRankingTypeName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // getArguments() must be non-null by the time onCreate runs. If the key is absent, the
        // type name is null.
        mRankingTypeName = getArguments().getString(KEY_RANKING_TYPE_NAME);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.ptr_list, container, false);
		
		PullToRefreshListView mPTRListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// Image loading keeps going during ordinary scrolling and is paused only while the list is
		// flinging.
		mPTRListView.setOnScrollListener(new PauseOnScrollListener(
				Globals.imageLoader, false, true));
		mPTRListView.setOnRefreshListener(this);
		mPTRListView.setOnItemClickListener(this);
		
		// Only a weak reference is stored, so this fragment never keeps the list view alive by
		// itself.
		mPTRListViewWeakReference = new WeakReference<PullToRefreshListView>(mPTRListView);
		
		return view;
	}
	
	/**
	 * Returns null before onCreateView has run, or once the list view has been garbage collected.
	 */
	protected PullToRefreshListView getListView() {
		PullToRefreshListView result = null;
		
		if (mPTRListViewWeakReference != null) {
			result = mPTRListViewWeakReference.get();
		}
		
		return result;
	}

}
