/*
 * Binds WatchEntity guardians to adapter_watch_item rows, showing avatar, title, description and
 * friendliness. The constructor keeps the context and the list by reference, so the owner's edits
 * to the list appear after notifyDataSetChanged. Item ids are positions.
 */
package com.obdario.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdario.more.entity.WatchEntity;

import java.util.List;

import yueliao.weiling.R;

/**
 * 守护者列表: 头像, 称号和说明, 亲密度。myWatch为true时是我守护的人, WatchActivity里是守护我的人(false), 行的内容相同
 */
public class WatchMeAdapter extends BaseAdapter {

	private Context context;
	private List<WatchEntity> data;
	/**
	 * Shared by every row. The default square header shows while an avatar loads and on failure,
	 * with memory and disk caching.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header_square)
			.showImageOnFail(R.drawable.ms_common_def_header_square).cacheInMemory(true).cacheOnDisc(true).build();

	public WatchMeAdapter(Context context, List<WatchEntity> data, boolean myWatch) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public WatchEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are recycled, and a new one is inflated only when none is offered.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_watch_item, null);
		}
		// All four fields are set on every bind, so a reused row shows only the current entity.
		WatchEntity entity = getItem(position);
		ImageLoader.getInstance().displayImage(entity.getAvatar(), (ImageView) view.findViewById(R.id.iv_watch_head), options);
		((TextView) view.findViewById(R.id.tv_watch_item_name)).setText(entity.getWatch_name());
		((TextView) view.findViewById(R.id.tv_watch_item_desc)).setText(entity.getDescription());
		((TextView) view.findViewById(R.id.tv_watch_item_friendly)).setText(entity.getFriendly());
		return view;
	}
}
