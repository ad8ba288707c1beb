/*
 * Read-only record for one person in the guard list; every field, including numeric ones such as
 * friendly and percent, is a string that defaults to empty, so a caller must parse it and handle
 * an empty value before using it as a number.
 */
package com.obdario.more.entity;

/**
 * 守护我的人: is_angel "1"守护天使(亲密度最高), "0"守护者, "2"曾经守护; percent为亲密度在本级的进度(0-100);
 * watch_type "2"紫色框 "3"橙色框
 */
public class WatchEntity {
	private String userid = "";
	private String avatar = "";
	private String is_angel = "";
	private String description = "";
	private String watch_honor = "";
	private String friendly = "";
	private String watch_name = "";
	private String percent = "";
	private String watch_type = "";

	public String getUserid() {
		return userid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getIs_angel() {
		return is_angel;
	}

	public String getDescription() {
		return description;
	}

	public String getWatch_honor() {
		return watch_honor;
	}

	public String getFriendly() {
		return friendly;
	}

	public String getWatch_name() {
		return watch_name;
	}

	public String getPercent() {
		return percent;
	}

	public String getWatch_type() {
		return watch_type;
	}
}
