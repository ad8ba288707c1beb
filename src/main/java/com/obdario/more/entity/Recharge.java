/*
 * Read-only coin recharge option; every field starts as an empty string, so an unset one never
 * reads as null.
 */
package com.obdario.more.entity;

/**
 * 金币充值项, pay_modes如"alipay,wxpay,unionpay"
 */
public class Recharge {
	private String id = "";
	private String title = "";
	private String price_text = "";
	private String pay_modes = "";

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice_text() {
		return price_text;
	}

	public String getPay_modes() {
		return pay_modes;
	}
}
