/*
 * Plain holder; m_id becomes the adapter item id passed to the menu callback.
 */
package com.obdario.common.dialog;

/**
 * 菜单对话框的一项：回调时的菜单id与显示的文字
 */
public class DialogsMenuItemInfo {

	public int m_id;
	public String m_text;

	public DialogsMenuItemInfo(int id, String text) {
		m_id = id;
		m_text = text;
	}
}
