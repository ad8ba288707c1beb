/*
 * Fills a table with one Setting_ItemList_Child row per SettingListItemInfo and can reload one
 * row's icon later. FullSettingList clears the table, flags the first and last rows so each child
 * can pick its background, and fills each child in one of two modes chosen by type. ViewCallBack
 * is copied into each child when it is created, so it must be set before FullSettingList is
 * called.
 */
package com.obdario.view.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.obdario.control.CallBack.FastCallBack;
import com.obdario.model.entity.SettingListItemInfo;

import java.util.ArrayList;

public class Setting_ItemList extends TableLayout
{
	public FastCallBack ViewCallBack = null;
	ArrayList<SettingListItemInfo> m_array_ailiaoList = null;
	public ArrayList<Setting_ItemList_Child> m_childList;
	public Context context;
	public Setting_ItemList(Context context) 
	{
		super(context);
		this.context = context;
	}
	public Setting_ItemList(Context context,AttributeSet attrs) 
	{
		super(context,attrs);
		this.context = context;
	}
	/**
	 * @param SettingItemList
	 * 设置页面
	 */
	public void FullSettingList(ArrayList<SettingListItemInfo> SettingItemList,int type)
	{
		// A null list only clears the rows.
		this.removeAllViews();
		if( SettingItemList != null )
		{
			m_array_ailiaoList = SettingItemList;
			Setting_ItemList_Child item = null;
			SettingListItemInfo ItemInfo = null;
			m_childList = new ArrayList<Setting_ItemList_Child>();
			for( int i = 0 ; i < SettingItemList.size() ; i++ )
			{
				ItemInfo = SettingItemList.get(i);
				item = new Setting_ItemList_Child(context);
				m_childList.add(item);
				item.ViewCallBack = ViewCallBack;
				// A single-item list makes its one child both top and bottom.
				if( i == 0 ) item.IsTopChild = true;
				item.IsButtomChild = (i == SettingItemList.size()-1);
				switch (type) {
					case 1:
						item.FullSettingList(ItemInfo.m_ItemText,ItemInfo.m_IconSource,ItemInfo.m_ItemType,ItemInfo.m_IconNew);
						break;
					case 2:
						// Type 2 passes the position i as the item type, so clicks on these rows
						// report the row index; type 1 reports the stored item type.
						item.FullSettingList(ItemInfo.m_ItemText,ItemInfo.m_IconurlPath,i,ItemInfo.m_IconNew);

					default:
						break;
				}
				this.addView(item,new LinearLayout.LayoutParams(-1,-1));	
			}
		}
	}
	
	
	/**
	 * @param id
	 * 通知
	 */
	public void NotifIconAll( int id )
	{
		// Positions at or beyond the child count, or a call before any fill, are ignored.
		if( m_childList != null && m_childList.size() > id )
		{
			Setting_ItemList_Child item = null;
			item = m_childList.get(id);
			item.NotifIcon();
		}
	}
}
