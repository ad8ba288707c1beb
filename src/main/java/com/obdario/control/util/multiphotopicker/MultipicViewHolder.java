/*
 * Row wrapper that inflates the item layout and tags the root with itself, so the adapter can
 * recover it from a recycled view. It caches child lookups by id, and its setters return the
 * holder for chaining.
 */
package com.obdario.control.util.multiphotopicker;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * 多图选择列表项的ViewHolder：缓存项内的子View
 */
public class MultipicViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private MultipicViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Inflating against the parent without attaching gives the root proper layout params; the
		// adapter adds it to the list.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/** 复用convertView中的holder，没有时新建 */
	public static MultipicViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new MultipicViewHolder(context, parent, layoutId);
		}
		// Assumes the recycled view was made by this class, since only its tag is read.
		return (MultipicViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing id stores null, so the next call searches again.
			mViews.put(viewId, view);
		}
		return view;
	}

	public MultipicViewHolder setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
		return this;
	}

	/** 显示本地图片文件 */
	public MultipicViewHolder setImageByUrl(int viewId, String path) {
		// Wrapping adds the file scheme so ImageLoader reads the path from local storage.
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), (ImageView) getView(viewId));
		return this;
	}
}
