/*
 * Gson target for an ad. If the JSON lacks a key, that field stays an empty string.
 */
package com.obdario.nearby.entity;

/**
 * 广告: aid为空时不显示, url为广告页
 */
public class AdInfo {
	private String aid = "";
	private String url = "";

	public String getAid() {
		return aid;
	}

	public String getUrl() {
		return url;
	}
}
