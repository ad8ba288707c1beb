/*
 * Read-only set of three image URLs for one VIP level, each empty rather than null when absent.
 */
package com.obdario.more.entity;

/**
 * VIP等级的图片: 充值页背景, VIP页图标, 列表徽章
 */
public class VipImage {
	private String img_url = "";
	private String img_info = "";
	private String img_list = "";

	public String getImg_url() {
		return img_url;
	}

	public String getImg_info() {
		return img_info;
	}

	public String getImg_list() {
		return img_list;
	}
}
