/*
 * Gson target for one album photo. If thumb is missing from the JSON, it stays empty.
 */
package com.obdario.nearby.entity;

/**
 * 相册里的一张照片: thumb为小图地址
 */
public class UserPhoto {
	private String thumb = "";

	public String getThumb() {
		return thumb;
	}
}
