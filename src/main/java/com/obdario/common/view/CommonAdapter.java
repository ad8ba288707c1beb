/*
 * A BaseAdapter for any item type. A subclass supplies a row layout and the ids of the views to
 * fill, and implements setViewValue, which getView calls once per listed id for every row. Found
 * views are cached in a SparseArray tag on each row, so findViewById runs only when a row is
 * inflated. setData and addData do not call notifyDataSetChanged, so the caller must.
 */
package com.obdario.common.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：每行由 layoutRes 生成，行内 viewIds 列出的每个控件都交给 setViewValue 绑定数据。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	private final int mLayoutRes;
	/**
	 * Every row layout is expected to contain each id; a missing one is stored as null and passed
	 * to setViewValue as null.
	 */
	private final int[] mViewIds;
	private List<T> mData = new ArrayList<T>();

	public CommonAdapter(Context context, int layoutRes, int[] viewIds) {
		mContext = context;
		mLayoutRes = layoutRes;
		mViewIds = viewIds;
	}

	/** 为一行中 id 在 viewIds 内的控件 v 绑定第 position 行的数据 */
	protected abstract void setViewValue(int position, View v, T data);

	protected void simpleSetTextView(TextView textView, String text) {
		textView.setText(text);
	}

	public void setData(List<T> data) {
		// Keeps the caller's list itself, not a copy, so later changes to that list show here; a
		// null list makes getCount return 0.
		mData = data;
	}

	/** 追加到已有数据之后 */
	public void addData(List<T> data) {
		// Appends into the current list, which after setData is the caller's own list.
		mData.addAll(data);
	}

	public List<T> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with an item when the data changes.
		return position;
	}

	/**
	 * 传入的 convertView 也重新绑定一遍（调用方用它刷新屏幕上已有的行）。
	 */
	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
			SparseArray<View> holder = new SparseArray<View>(mViewIds.length);
			for (int id : mViewIds) {
				holder.put(id, convertView.findViewById(id));
			}
			convertView.setTag(holder);
		}
		// The tag is always the SparseArray set when the row was inflated by this adapter.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		T data = getItem(position);
		for (int id : mViewIds) {
			setViewValue(position, holder.get(id), data);
		}
		return convertView;
	}
}
