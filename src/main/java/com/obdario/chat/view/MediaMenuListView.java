/*
 * A grid of media menu entries that also keeps one live instance in a static field. DataBinds
 * builds the inner adapter on its first call and hands it the list by reference. Later calls only
 * ask the adapter to redraw, so callers change that list in place and then call DataBinds or
 * refreshList. getCount, getItem and checkPositionIn read the same list the adapter renders, with
 * bounds checks.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.chat.entity.MediaMenuInfo;

import java.util.List;

import yueliao.weiling.R;

public class MediaMenuListView extends GridView{
	/**
	 * Only views built with the one-argument constructor claim this slot. Such a view clears the
	 * slot when it detaches and takes it back when it reattaches, if the slot is still empty.
	 */
	public static MediaMenuListView m_instance;
	private boolean m_keepsInstance = false;

	public MediaMenuListView(Context context) {
		super(context);
		initControl(context);
		m_instance=this;
		m_keepsInstance = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(m_keepsInstance && m_instance == null){
			m_instance = this;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if(m_instance == this){
			m_instance = null;
		}
		super.onDetachedFromWindow();
	}
	public MediaMenuListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initControl(context);
	}
	
	private void initControl(Context context)
	{
		m_Context = context;
		 this.setCacheColorHint(0) ;	
	}
	
	public class imgaeListAdapter extends BaseAdapter{
		 private List<MediaMenuInfo>  Items;  
		 private LayoutInflater mInflater;  
		 
		 private ImageView itemImage ;  
		  
		 private TextView itemText;  
		 private ImageView item_new_ico;
		 
	 	
		 public imgaeListAdapter(Context context){  
		 mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		 }  
		 
		 public void SetItems(List<MediaMenuInfo> item)
			{
				Items	=item;
			}
			public MediaMenuInfo getItem(int position){
				if(Items !=null)
				{
					 MediaMenuInfo temp= Items.get(position);
					return temp;
				}
				return null;
			}
			public long getItemId(int position){
				return position;
			}  
			/**
			 * Reuses convertView when one is given and otherwise inflates the item layout. It then
			 * fills the image, the label and the small icon, which is shown only when m_IsShow is
			 * set, and stores the position as the view's tag. When getItem yields null, the
			 * incoming convertView is returned unchanged.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {

				View currentView = convertView;  
				MediaMenuInfo TempItem = getItem(position);
				if (TempItem!=null) {
					// The layout id starts at -1, so the first call switches to the default grid
					// item layout and later calls keep it.
					if (m_Layout_ID<=0) {
						m_Layout_ID = R.layout.control_mediafunctionlist_gridview_item;
					}
					if (convertView == null) {
						currentView = mInflater.inflate(m_Layout_ID, parent, false);
					}
					this.itemImage = (ImageView)currentView.findViewById(R.id.control_GridView_mediaItemImage);
					this.itemImage.setImageResource(TempItem.m_resourceID);

					this.itemText = (TextView)currentView.findViewById(R.id.control_GridView_mediaItemText);
					this.itemText.setText( TempItem.m_MediaName);
					
					this.item_new_ico = (ImageView)currentView.findViewById(R.id.control_GridView_newImageico);
					this.item_new_ico.setVisibility(TempItem.m_IsShow?View.VISIBLE:View.GONE);
					currentView.setTag(position);
					return currentView;
				}
				return convertView;  
				} 
			public int getCount() {
				return Items != null ? Items.size() : 0;
			}  
	}
	
	private int m_Layout_ID=-1;
	private Context m_Context=null;
	
	private int SelectIndex=-1;

	public int getItemClickPosition()
	{
		return SelectIndex;
	}
	
	
	//绑定元素
	public  imgaeListAdapter  m_media_Adapter=null;
	private List<MediaMenuInfo > m_media_ItemsList=null;
	public void DataBinds(List<MediaMenuInfo > data)
	{

		// The adapter is built only once. On later calls the data argument is not used and the
		// adapter keeps the first list, so new contents must go into that same list.
		if(m_media_Adapter==null)
		{
			this.m_media_ItemsList = data;
			this.m_media_Adapter = new imgaeListAdapter(this.m_Context);
			this.m_media_Adapter.SetItems(m_media_ItemsList);
			this.setAdapter(m_media_Adapter);
		}
		else
		{
			m_media_Adapter.notifyDataSetChanged();
		}
	}

	public int getCount() {
		if (this.m_media_ItemsList!=null&&this.m_media_ItemsList.size()>0) {
				return this.m_media_ItemsList.size();
		}
		return 0;
	}
	
	public MediaMenuInfo getItem(int position) {
		if (checkPositionIn(position)) {
			return this.m_media_ItemsList.get(position);
		}
		return null;
	}
	public boolean checkPositionIn(int position)
	{
		// Example: with three items, positions 0 to 2 pass while 3 and -1 fail; every position
		// fails when no list is bound.
		if (this.m_media_ItemsList!=null&&position>=0&&position<this.m_media_ItemsList.size()) {
			return true;
		}
		return false;
	}

	public void refreshList() {
		if (m_media_Adapter!=null) {
			m_media_Adapter.notifyDataSetChanged();
		}
	}

	 
}
