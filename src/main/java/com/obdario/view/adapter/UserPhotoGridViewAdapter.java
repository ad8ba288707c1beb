/*
 * Shows album entries in a grid from their network icon URLs and marks an entry as private unless
 * its status is "1". A null status also shows the mark. GragGridView gets the live list through
 * getAlbumInfoList, reorders the entries in place, and refreshes the grid with
 * notifyDataSetChanged.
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
import java.util.List;

import yueliao.weiling.R;

/**
 * 相册网格: 照片小图, 私照(status不为"1")标出"私"。
 * 拖动排序由GragGridView完成, 之后通过m_IUpdataChange通知
 */
public class UserPhotoGridViewAdapter extends BaseAdapter {

	/** 是否已去掉"添加"项(m_IsAdd) */
	public boolean m_AddisRemove = false;
	/** 拖动排序后的回调: callback(1, 顺序变化的第一个位置) */
	public FastCallBack m_IUpdataChange = null;

	private Context m_Context;
	private ArrayList<DragUserAlbumInfo> m_AlbumInfos;

	/**
	 * @param readOnly 他人相册(只看); 是否可排序由是否设置m_IUpdataChange决定
	 */
	public UserPhotoGridViewAdapter(Context context, ArrayList<DragUserAlbumInfo> albumInfos, boolean readOnly) {
		m_Context = context;
		m_AlbumInfos = albumInfos;
	}

	/** 照片有变化, 重新显示 */
	public void ImageNotifAdapter() {
		notifyDataSetChanged();
	}

	public List<DragUserAlbumInfo> getAlbumInfoList() {
		// Returns the list itself rather than a copy, so changes made through it appear after a
		// notify.
		return m_AlbumInfos;
	}

	@Override
	public int getCount() {
		return m_AlbumInfos.size();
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
			convertView = LayoutInflater.from(m_Context).inflate(R.layout.user_photo_grid_item, parent, false);
		}
		DragUserAlbumInfo info = m_AlbumInfos.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.user_photo_gridview_item_image);
		// Clears a recycled row's previous photo so it does not show while the new one loads.
		image.setImageBitmap(null);
		ImageLoader.getInstance().displayImage(info.m_icoNetWorkUrl, image, UserConstant.optionsCommenRoundPx);
		TextView privateMark = (TextView) convertView.findViewById(R.id.user_photo_gridview_item_private);
		privateMark.setVisibility("1".equals(info.status) ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
