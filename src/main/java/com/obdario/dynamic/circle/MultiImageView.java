/*
 * Lays out a post's images as a vertical stack of horizontal rows, three images to a row. Every
 * image is a 180dp square when there is one image and an 80dp square otherwise. setList rebuilds
 * all child views and starts an ImageLoader load for each image. Each image carries its list index
 * as its tag, which the shared click handler passes back to the OnItemClickListener. setPublicTime
 * decides between thumbnail and large image, so it takes effect only for a setList call made after
 * it.
 */
package com.obdario.dynamic.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.StringUtil;
import com.obdario.dynamic.entity.BlogImageEntity;

import java.util.List;

import yueliao.weiling.R;

/**
 * 动态的图片九宫格: 每行3张, 只有一张时显示大图。点击图片回调其序号
 */
public class MultiImageView extends LinearLayout {

	/** 每行图片数 */
	private static final int COLUMNS = 3;

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * The list last passed to setList. setOnItemClickListener uses its size to find the tagged
	 * images already built.
	 */
	private List<BlogImageEntity> mList;
	private long mPublicTime = 0;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * One options object is shared by all images: a placeholder while loading and on failure,
	 * memory and disk caching, and exact scaling to the view size.
	 */
	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header_square)
			.showImageOnFail(R.drawable.ms_common_def_header_square)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();

	public MultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Rows stack top to bottom; each row that setList creates is horizontal.
		setOrientation(VERTICAL);
	}

	/** 发布时间: 刚在本机发布的动态(非0)缩略图可能还未生成, 显示大图 */
	public void setPublicTime(long publicTime) {
		mPublicTime = publicTime;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		// Images that already exist get the shared handler attached or removed here, so the
		// listener may be set before or after setList.
		for (int i = 0; mList != null && i < mList.size(); i++) {
			View image = findViewWithTag(i);
			if (image != null) {
				image.setOnClickListener(listener == null ? null : mImageClick);
			}
		}
	}

	public void setList(List<BlogImageEntity> list) {
		mList = list;
		// Old rows are dropped first, so a null or empty list leaves the view empty.
		removeAllViews();
		if (list == null || list.isEmpty()) {
			return;
		}
		int gap = DensityUtil.dip2px(getContext(), 4);
		// For example, one image gives a single 180dp square, and four images give two rows (3 +
		// 1) of 80dp squares.
		int size = DensityUtil.dip2px(getContext(), list.size() == 1 ? 180 : 80);
		LinearLayout row = null;
		for (int i = 0; i < list.size(); i++) {
			// A new row starts at index 0, 3, 6 and so on. Index 0 always creates a row, so row is
			// never null at addView.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row);
			}
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// mImageClick reads this Integer index back, and findViewWithTag in
			// setOnItemClickListener matches on it.
			image.setTag(i);
			if (mOnItemClickListener != null) {
				image.setOnClickListener(mImageClick);
			}
			LayoutParams params = new LayoutParams(size, size);
			// A 4dp top margin and a 4dp right margin separate the rows and the columns.
			params.setMargins(0, gap, gap, 0);
			row.addView(image, params);
			ImageLoader.getInstance().displayImage(uri(list.get(i)), image, mOptions);
		}
	}

	/** 缩略图优先; 本地文件加上file:// */
	private String uri(BlogImageEntity item) {
		String path = StringUtil.stringNotEmpty(item.getThumb()) && mPublicTime == 0 ? item.getThumb() : item.getLarge();
		if (StringUtil.stringNotEmpty(path) && path.startsWith("/")) {
			return "file://" + path;
		}
		return path;
	}

	/**
	 * One handler serves every image. It reads the listener at click time, so a later
	 * setOnItemClickListener takes effect without rebuilding the images.
	 */
	private final OnClickListener mImageClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
			}
		}
	};
}
