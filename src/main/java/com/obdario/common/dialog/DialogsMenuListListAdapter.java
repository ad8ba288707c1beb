/*
 * Supplies rows for the menu dialog's ListView. It keeps a reference to the caller's list and uses
 * each entry's m_id as the row id, so the list's click listener receives menu ids directly. The
 * rows show only m_text.
 */
package com.obdario.common.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import yueliao.weiling.R;

/**
 * 菜单对话框的列表适配器
 */
public class DialogsMenuListListAdapter extends BaseAdapter {

	private final Context m_context;
	private final List<DialogsMenuItemInfo> m_items;

	public DialogsMenuListListAdapter(Context context, List<DialogsMenuItemInfo> items) {
		m_context = context;
		m_items = items;
	}

	/** 按下时显示pressed、平时显示normal的背景 */
	public static StateListDrawable createImageSelectorExt(Drawable normal, Drawable pressed) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches every state, so it has to be added after pressed.
		// StateListDrawable uses the first matching entry.
		drawable.addState(new int[] {}, normal);
		return drawable;
	}

	@Override
	public int getCount() {
		return m_items.size();
	}

	@Override
	public DialogsMenuItemInfo getItem(int position) {
		return m_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returning m_id instead of the position is what makes the menu callback receive menu ids.
		return m_items.get(position).m_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered. The cast below treats the
			// row layout's root as a TextView.
			convertView = LayoutInflater.from(m_context).inflate(R.layout.common_dialog_menu_item, parent, false);
		}
		((TextView) convertView).setText(getItem(position).m_text);
		return convertView;
	}
}
