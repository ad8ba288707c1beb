/*
 * Read-only medal record whose fields default to empty strings, with is_own starting at "0" so an
 * unfilled medal reads as not owned; being Serializable lets it be put into an Intent extra.
 */
package com.obdario.more.entity;

import java.io.Serializable;

/**
 * 勋章: image为未点亮的图, image_lighten为点亮的图, charm为点亮后加的魅力值, is_own "1"已拥有
 */
public class MedalEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name = "";
	private String desc = "";
	private String charm = "";
	private String image = "";
	private String image_lighten = "";
	private String is_own = "0";

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getCharm() {
		return charm;
	}

	public String getImage() {
		return image;
	}

	public String getImage_lighten() {
		return image_lighten;
	}

	public String getIs_own() {
		return is_own;
	}
}
