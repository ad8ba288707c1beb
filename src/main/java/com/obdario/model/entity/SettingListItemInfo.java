/*
 * One settings list row: type code, text, icon fields, share URL and new badge, filled directly or
 * by two constructors that differ in their third argument.
 */
package com.obdario.model.entity;

public class SettingListItemInfo {
	/**
	 * 1 section_title色块,320*33 ， 2 setting_item, 3 setting_item_download,4
	 * setting_item_onlyRadioButton 5 setting_item_withuser_iconbutton
	 */
	public int m_ItemType = 0;

	/**
	 * 当item为iconUrl时，表示顶置缩略图 ，为section_title时，表示显示在灰条上面的提示文字
	 * */
	public String m_IconPath;
	public String m_Shareurl;
	public int m_IsTop;

	/**
	 * 表示item上面的提示文字
	 * */
	public String m_ItemText = "";
	public int m_Itemid;
	public String m_IconurlPath;

	/**
	 * 表示显示在右侧的值_前面边的小图标
	 * */
	public int m_IconSource = 0;
	/**
	 * 是否显示new
	 * */
	public Boolean m_IconNew = false;

	public SettingListItemInfo() {
	}

	/**
	 * Icon resource variant: it sets m_IconSource and leaves both path fields null.
	 */
	public SettingListItemInfo(int itemtype, String text, int iconsource,
			boolean icon_new) {
		this.m_ItemType = itemtype;
		this.m_ItemText = text;
		this.m_IconSource = iconsource;
		this.m_IconNew = icon_new;
	}

	/**
	 * The parameter shadows the field of the same name, so the path is stored in m_IconPath and
	 * the m_IconurlPath field stays null.
	 */
	public SettingListItemInfo(int itemtype, String text,
			String m_IconurlPath, boolean icon_new) {
		this.m_ItemType = itemtype;
		this.m_ItemText = text;
		this.m_IconPath = m_IconurlPath;
		this.m_IconNew = icon_new;
	}

}
