/*
 * Holds one settings row; title, desc and isSwitch are fixed at construction, while checked alone
 * can change later through setChecked.
 */
package com.obdario.more.entity;

/**
 * 设置列表的一项: 标题, 说明, 是否开关及其状态
 */
public class SettingsItemEntity {
	private String title;
	private String desc;
	private boolean isSwitch;
	private boolean checked;

	public SettingsItemEntity(String title, String desc, boolean isSwitch, boolean checked) {
		this.title = title;
		this.desc = desc;
		this.isSwitch = isSwitch;
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isSwitch() {
		return isSwitch;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
