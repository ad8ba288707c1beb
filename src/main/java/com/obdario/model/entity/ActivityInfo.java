/*
 * Read-only holder of an activity message's title, empty by default.
 */
package com.obdario.model.entity;

/**
 * 活动消息
 */
public class ActivityInfo {
	private String title = "";

	public String getTitle() {
		return title;
	}
}
