/*
 * Shows photos waiting to upload, each row with its local image and a state label taken from
 * STATES by the entry's flag. Only failed rows are clickable, and a click calls the callback with
 * 0 and that entry so the owner can retry it. NotifAdapter redraws the rows after the owner
 * changes flags in the shared list.
 */
package com.obdario.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdario.control.CallBack.FastCallBack;
import com.obdario.model.constant.UserConstant;
import com.obdario.model.entity.DragUserAlbumInfo;

import java.util.ArrayList;

import yueliao.weiling.R;

/**
 * 正在上传的照片: 本地图片和上传状态(flag 0等待, 1上传中, 2完成, 3失败)。
 * 点失败的照片重新上传: callback(0, 照片)
 */
public class UserPhotoGridUploadAdapter extends BaseAdapter {

	private static final String[] STATES = { "等待上传", "上传中...", "上传成功", "上传失败,点击重试" };

	private Context m_Context;
	private ArrayList<DragUserAlbumInfo> m_AlbumInfos;
	private FastCallBack m_CallBack;

	public UserPhotoGridUploadAdapter(Context context, ArrayList<DragUserAlbumInfo> albumInfos, FastCallBack callBack) {
		m_Context = context;
		m_AlbumInfos = albumInfos;
		m_CallBack = callBack;
	}

	/** 上传状态有变化 */
	public void NotifAdapter() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return m_AlbumInfos == null ? 0 : m_AlbumInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return m_AlbumInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(m_Context).inflate(R.layout.user_photo_upload_item, parent, false);
		}
		final DragUserAlbumInfo info = m_AlbumInfos.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.user_photo_upload_item_image);
		// m_saveName is a local path, so the file scheme is added for the image loader.
		ImageLoader.getInstance().displayImage("file://" + info.m_saveName, image, UserConstant.optionsCommenRoundPx);
		TextView state = (TextView) convertView.findViewById(R.id.user_photo_upload_item_state);
		// flag indexes STATES directly, so it must be 0 to 3.
		state.setText(STATES[info.flag]);
		if (info.flag == 3) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_CallBack.callback(0, info);
				}
			});
		} else {
			// Rows are recycled, so a listener left from a failed photo must be removed. Setting a
			// listener makes a view clickable, so clickable is turned off too.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}
}
