/*
 * Gson target for one kind of received gift. num is kept as text, and any missing key leaves an
 * empty string.
 */
package com.obdario.nearby.entity;

/**
 * 收到的一种礼物: image为礼物图片地址, num为数量, name为礼物名
 */
public class MyGift {
	private String image = "";
	private String num = "";
	private String name = "";

	public String getImage() {
		return image;
	}

	public String getNum() {
		return num;
	}

	public String getName() {
		return name;
	}
}
