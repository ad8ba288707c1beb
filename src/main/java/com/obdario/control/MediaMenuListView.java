/*
 * Shows a list of MediaMenuInfo entries as grid cells, each with an icon, a label and an optional
 * badge. The first DataBinds call builds the inner adapter over the given list. Later calls only
 * notify that adapter, so a different list passed later is not shown, and the first list must be
 * changed in place. The outer getCount, getItem and checkPositionIn read the same list the adapter
 * holds. A static m_instance points to a view built with the one-argument constructor while it is
 * attached.
 */
package com.obdario.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.control.gif.MediaMenuInfo;

import java.util.List;

import yueliao.weiling.R;

public class MediaMenuListView extends GridView{
	
	/**
	 * Shared with the adapter by reference, so in-place edits show up after refreshList or
	 * DataBinds.
	 */
	private List<MediaMenuInfo> m_media_ItemsList = null;
	public  imgaeListAdapter m_media_Adapter = null;
	private Context
	m_Context = null;
	private int m_Layout_ID = -1;
	private int SelectIndex = -1;//选取的下标
	public static MediaMenuListView m_instance = null;
	/**
	 * Set only by the code-built constructor, so views inflated from XML never register themselves
	 * as m_instance.
	 */
	private boolean m_keepsInstance = false;
	public MediaMenuListView(Context context) {
		super(context);
		initControl(context);
		m_instance = this;
		m_keepsInstance = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers after a detach cleared the static, but never replaces another view that is
		// still registered.
		if(m_keepsInstance && m_instance == null){
			m_instance = this;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cleared only when this view is the registered one, so detaching an older view leaves a
		// newer one in place.
		if(m_instance == this){
			m_instance = null;
		}
		super.onDetachedFromWindow();
	}

	public MediaMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl(context);
	}
	
	private void initControl(Context context){
		m_Context = context;
		this.setCacheColorHint(0);
	}
	
	public int getItemClickPosition(){
		return SelectIndex;
	}
	
	public void DataBinds(List<MediaMenuInfo> media_ItemsList){
		if(m_media_Adapter == null){
			m_media_ItemsList = media_ItemsList;
			m_media_Adapter = new imgaeListAdapter(m_Context);
			m_media_Adapter.SetItems(m_media_ItemsList);
			this.setAdapter(m_media_Adapter);
		}else{
			m_media_Adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount(){
		int count = 0;
		// Null and empty lists both give 0.
		if(m_media_ItemsList != null && m_media_ItemsList.size() > 0) count = m_media_ItemsList.size();
		return count;
	}
	
	public MediaMenuInfo getItem(int position){
		// Out-of-range or unbound positions give null instead of throwing.
		return checkPositionIn(position)?m_media_ItemsList.get(position):null;
	}
	
	public boolean checkPositionIn(int position){ 
		return (m_media_ItemsList != null && position >= 0 && position < m_media_ItemsList.size());
	}
	
	/**
	 * 图片列表适配器
	 */
	public class imgaeListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private List<MediaMenuInfo> Items;

        /**
         * Scratch references overwritten for every cell, so they only hold the last bound cell's
         * views.
         */
        private ImageView itemImage, item_new_ico;
        private TextView itemText;
        
		public imgaeListAdapter(Context context){
			// 获得父窗口的系统布局服务
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void SetItems(List<MediaMenuInfo> item){
			Items = item;
		}
		
		public MediaMenuInfo getItem(int position){
			// Gives null only for a null list or a null entry; a position outside the list still
			// throws from List.get.
			return Items == null ? null : Items.get(position) != null ?Items.get(position):null;
		}
		
		public long getItemId(int position) {
			return position;

		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			MediaMenuInfo TempItem = getItem(position);
			View gridView = convertView;
			if(TempItem != null){
				// The layout id is resolved on the first bind and then kept in the outer field.
				if(m_Layout_ID <= 0){
					m_Layout_ID = R.layout.control_mediafunctionlist_gridview_item;
				}
				// Recycled cells are reused, and their child views are looked up by id again each
				// time.
				if (convertView == null) {
					gridView = mInflater.inflate(m_Layout_ID, parent, false);
				}
		        itemImage = (ImageView) gridView.findViewById(R.id.control_GridView_mediaItemImage);
		        itemImage.setImageResource(TempItem.m_resourceID);
		        itemText = (TextView) gridView.findViewById(R.id.control_GridView_mediaItemText);
		        itemText.setText(TempItem.m_MediaName);
		        item_new_ico = (ImageView) gridView.findViewById(R.id.control_GridView_newImageico);
		        item_new_ico.setVisibility(TempItem.m_IsShow?View.VISIBLE:View.GONE);
		        // The cell's tag records the position it was last bound to.
		        gridView.setTag(position);
			}
			return gridView;
		}

		@Override
		public int getCount() {
			return Items != null ? Items.size() : 0;
		}
	}
	
	public void refreshList(){
		if(m_media_Adapter != null){
			m_media_Adapter.notifyDataSetChanged();
		}
	}
}
