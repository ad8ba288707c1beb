/*
 * Shows a list of image addresses as swipeable full-screen pages, starting at a chosen one. Call
 * setImageUrlList and setIndex before the view is created: the pager and its adapter are built in
 * onCreateView and read the fragment's list directly. Each page is a bare ImageView that the
 * shared ImageLoader fills asynchronously, with a placeholder drawable when loading fails.
 */
package com.obdario.chat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import yueliao.weiling.R;

/**
 * 聊天图片浏览: 一页一张图片(本地文件或服务器地址), 从指定的一张开始
 */
public class ImagePagerFragment extends Fragment {

	private ArrayList<String> mImageUrlList = new ArrayList<String>();
	private int mIndex = 0;

	public void setImageUrlList(ArrayList<String> imageUrlList) {
		// A null list becomes empty so getCount never throws; the list is not copied, and the
		// adapter is never notified when it changes.
		mImageUrlList = imageUrlList == null ? new ArrayList<String>() : imageUrlList;
	}

	public void setIndex(int index) {
		// Not range-checked here; ViewPager clamps setCurrentItem into 0..count-1.
		mIndex = index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built in code with no layout resource and no view id.
		ViewPager pager = new ViewPager(getActivity());
		// One options object for every page: results are cached in memory and on disk, and a
		// failed load shows the square header placeholder.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImageUrlList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself, so identity is the page test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(container.getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Added before loading starts so the image has a parent sized to the whole page.
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ImageLoader.getInstance().displayImage(mImageUrlList.get(position), imageView, options);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view is what frees a page that scrolled out of ViewPager's kept
				// range.
				container.removeView((View) object);
			}
		});
		// Must come after setAdapter; with no adapter yet there are no pages to move to.
		pager.setCurrentItem(mIndex);
		return pager;
	}
}
