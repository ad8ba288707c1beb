/*
 * Menu dialog with an optional title, a list and a Cancel line, stretched to full width and
 * centered. setItems wraps the caller's list in DialogsMenuListListAdapter, whose item id is each
 * entry's m_id. A tap passes that id, the dialog and both tags to the listener, then dismisses.
 * The click handler reads the listener and tag fields at tap time, so they can be set any time
 * before the user taps.
 */
package com.obdario.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.control.dialogs.DialogBase;

import java.util.List;

import yueliao.weiling.R;

/**
 * 菜单对话框：一列菜单项（可带标题和"取消"），点击一项时回调其id并关闭。
 * 两个tag用于把调用者的数据带到回调中。
 */
public class CustomizeDialogMenu extends DialogBase {

	private final TextView m_title;
	private final ListView m_list;
	private final TextView m_cancel;
	private IDialogsMenuCallBack m_listener;
	private Object m_tag, m_tag2;

	public CustomizeDialogMenu(Context context) {
		super(context, R.style.mydialog);
		View panel = LayoutInflater.from(context).inflate(R.layout.common_dialog_menu, null);
		m_title = (TextView) panel.findViewById(R.id.common_dialog_menu_title);
		m_list = (ListView) panel.findViewById(R.id.common_dialog_menu_list);
		m_cancel = (TextView) panel.findViewById(R.id.common_dialog_menu_cancel);
		m_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel, unlike dismiss, also fires any OnCancelListener before the dialog
				// closes.
				cancel();
			}
		});
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_listener != null) {
					// id is the adapter's item id, meaning the entry's m_id and not its row
					// position. With items (7,"Copy") and (9,"Delete"), tapping Delete passes 9.
					m_listener.CallBack((int) id, CustomizeDialogMenu.this, m_tag, m_tag2);
				}
				// This runs even when no listener is set, so every tap closes the menu.
				dismiss();
			}
		});
		setContentView(panel);
		WindowManager.LayoutParams wl = m_window.getAttributes();
		wl.gravity = Gravity.CENTER;
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		setProperty(wl);
	}

	public void setItems(List<DialogsMenuItemInfo> items) {
		setItems(items, true);
	}

	/**
	 * @param showCancel 是否在最后显示"取消"
	 */
	public void setItems(List<DialogsMenuItemInfo> items, boolean showCancel) {
		m_list.setAdapter(new DialogsMenuListListAdapter(getContext(), items));
		// GONE also removes the row's space, so the list ends flush without Cancel.
		m_cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
	}

	public void setTitle(String title) {
		m_title.setText(title);
		// A null or empty title hides the whole title row instead of leaving a blank line.
		m_title.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void SetListener(IDialogsMenuCallBack listener) {
		m_listener = listener;
	}

	public void setTag(Object tag) {
		m_tag = tag;
	}

	public Object getTag() {
		return m_tag;
	}

	public void setTag2(Object tag2) {
		m_tag2 = tag2;
	}

	public Object getTag2() {
		return m_tag2;
	}

	/** 菜单项点击监听 */
	public static interface IDialogsMenuCallBack {
		public void CallBack(int menuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2);
	}
}
