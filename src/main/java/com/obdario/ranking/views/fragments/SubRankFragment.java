/*
 * Shows the sub-rankings of one ranking type as tabs, taking the pages from the subrank list in
 * the fragment's arguments. Each page is a ranking list fragment, and the class is chosen from the
 * page's name. Only the first page the adapter generates is created with auto-loading on.
 * Visibility changes are passed on to the current page when it is resumed.
 */
package com.obdario.ranking.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdario.common.view.viewpagerindicator.TabPageIndicator;
import com.obdario.ranking.entity.RankingListType;
import com.obdario.view.pager.BaseFragmentPagerAdapter;
import com.obdario.view.pager.BasePagerFragment;
import com.obdario.view.pager.RealVisibleOnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;

public class SubRankFragment extends BasePagerFragment {

	public static final String KEY_RANKING_TYPE = "rankingType";

	private static final String TAG = "SubRankFragment";

	private ViewPager mPager;
	private TabPageIndicator mIndicator;
	private List<RankingListType> mRankingTypeList = new ArrayList<RankingListType>();
	private RankingListPagerAdapter mRankingListPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must be set; a missing ranking type or an empty subrank list leaves the
		// pager with no pages.
		RankingListType rankingType = (RankingListType) getArguments().getSerializable(KEY_RANKING_TYPE);
		if (rankingType != null) {
			List<RankingListType> subRankTypeList = rankingType.getSubrank();

			if (subRankTypeList != null && !subRankTypeList.isEmpty()) {
				mRankingTypeList.addAll(subRankTypeList);
			}
		}

		mRankingListPagerAdapter = new RankingListPagerAdapter(getActivity(), getChildFragmentManager());

		mRankingListPagerAdapter.setTypeList(mRankingTypeList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sub_rank, container,
				false);

		mPager = (ViewPager) view.findViewById(R.id.pager);
		mPager.setAdapter(mRankingListPagerAdapter);

		mIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// The visibility-forwarding listener is registered through the indicator, which
		// setViewPager has bound to the pager.
		mIndicator.setOnPageChangeListener(new RealVisibleOnPageChangeListener(mRankingListPagerAdapter));

		return view;
	}

	@Override
	public void onRealVisible(boolean firstVisibleToUser, boolean visibleToUser) {
		// Visibility is forwarded only to the current page and only once it is resumed; with no
		// pages nothing is forwarded.
		if (!mRankingTypeList.isEmpty()) {
			Fragment fragment = mRankingListPagerAdapter.getItem(mPager.getCurrentItem());
			if (fragment.isResumed()) {
				((BasePagerFragment) fragment).onRealVisible(visibleToUser);
			}
		}
	}

	private static class RankingListPagerAdapter extends
			BaseFragmentPagerAdapter<RankingListType> {
		
		/**
		 * Per adapter, so each SubRankFragment instance gives autoLoad true only to the first
		 * fragment that its own adapter generates.
		 */
		private boolean isAutoLoadSet = false;

		public RankingListPagerAdapter(FragmentActivity activity,
				FragmentManager fm) {
			super(activity, fm);
		}

		@Override
		public CharSequence getPageTitle(int position, RankingListType data) {
			return data.getTitle();
		}

		@Override
		public Fragment generateFragment(int position,
				RankingListType data) {
			Bundle args = new Bundle();
			String rankingTypeName = data.getName();
			// The page's name is passed under the key "rankingTypeName".
			args.putString("rankingTypeName", rankingTypeName);

			Class<? extends Fragment> fragmentClass = null;

			// Names beginning with "love" get LoveRankingListFragment, e.g. "love_week", and all
			// other names get RankingListFragment.
			if (rankingTypeName.startsWith("love")) {
				fragmentClass = LoveRankingListFragment.class;
			} else {
				fragmentClass = RankingListFragment.class;
			}
			
			// 只允许加载第一个数据
			boolean autoLoad = !isAutoLoadSet;
			// The flag is set after the first call, so every page generated after that is created
			// with autoLoad false.
			isAutoLoadSet = true;

			return BasePagerFragment.newInstance(
					mContext, fragmentClass, args, autoLoad);
		}
	}
}
