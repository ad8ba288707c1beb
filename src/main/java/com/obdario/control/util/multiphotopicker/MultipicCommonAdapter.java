/*
 * Generic list adapter. getView gets a recycled or new MultipicViewHolder for the item layout,
 * then passes it with the item to the subclass's convert.
 */
package com.obdario.control.util.multiphotopicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 多图选择用的通用适配器：每项用itemLayoutId布局，由子类在convert中绑定数据
 */
public abstract class MultipicCommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public MultipicCommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		mContext = context;
		// The list is kept by reference, so later changes to the caller's list show after
		// notifyDataSetChanged.
		mDatas = datas;
		mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultipicViewHolder holder = MultipicViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		// convert runs on every bind, including recycled rows, so it must set every view it uses.
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(MultipicViewHolder helper, T item);
}
