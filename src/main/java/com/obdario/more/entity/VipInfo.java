/*
 * Read-only VIP product entry carrying the price both as price and as display text price_text,
 * plus product_id and pay_modes for purchase; all fields default to empty strings, and it is
 * Serializable so it can go into an Intent extra.
 */
package com.obdario.more.entity;

import java.io.Serializable;

/**
 * 可购买的VIP
 */
public class VipInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name = "";
	private String level = "";
	private String price = "";
	private String price_text = "";
	private String product_id = "";
	private String pay_modes = "";
	private String icon = "";
	private String description = "";

	public String getName() {
		return name;
	}

	public String getLevel() {
		return level;
	}

	public String getPrice() {
		return price;
	}

	public String getPrice_text() {
		return price_text;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getPay_modes() {
		return pay_modes;
	}

	public String getIcon() {
		return icon;
	}

	public String getDescription() {
		return description;
	}
}
