/*
 * Binds a list of UserGuardInfo to rows of the adapter_watch_item layout, showing avatar, nickname
 * and friendliness. The list is held by reference, so changes made to it by the owner appear only
 * after notifyDataSetChanged. Item ids are simply positions.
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
import com.obdario.user.model.UserGuardInfo;

import java.util.List;

import yueliao.weiling.R;

/**
 * 一个用户的守护者: 头像, 昵称, 亲密度
 */
public class GuardListAdapter extends BaseAdapter {

	private Context context;
	private List<UserGuardInfo> data;
	/**
	 * Shared by every row. The default square header shows while an avatar loads and when it
	 * fails, and images are cached both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header_square)
			.showImageOnFail(R.drawable.ms_common_def_header_square).cacheInMemory(true).cacheOnDisc(true).build();

	public GuardListAdapter(Context context, List<UserGuardInfo> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public UserGuardInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are recycled, and a new one is inflated only when the list offers none to reuse.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_watch_item, null);
		}
		// Every field is written on each bind, and the description is explicitly blanked, so a
		// recycled row keeps no text from the position it showed before.
		UserGuardInfo info = getItem(position);
		ImageLoader.getInstance().displayImage(info.getAvatar(), (ImageView) view.findViewById(R.id.iv_watch_head), options);
		((TextView) view.findViewById(R.id.tv_watch_item_name)).setText(info.getNickname());
		((TextView) view.findViewById(R.id.tv_watch_item_desc)).setText("");
		((TextView) view.findViewById(R.id.tv_watch_item_friendly)).setText(info.getFriendly());
		return view;
	}
}
