/*
 * Read-only VIP privilege: an image URL and its description, both defaulting to empty.
 */
package com.obdario.more.entity;

/**
 * VIP特权
 */
public class VipRight {
	private String img_url = "";
	private String description = "";

	public String getImg_url() {
		return img_url;
	}

	public String getDescription() {
		return description;
	}
}
