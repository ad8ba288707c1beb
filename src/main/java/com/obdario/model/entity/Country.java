/*
 * Serializable country with its list of provinces; the list starts empty rather than null.
 * getProvinceArray returns the stored list itself, so changes made through it alter this object.
 */
package com.obdario.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 国家及其省份(地区选择)
 */
public class Country implements Serializable {
	private static final long serialVersionUID = 1L;

	private String country = "";
	private ArrayList<Province> provinceArray = new ArrayList<Province>();

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public ArrayList<Province> getProvinceArray() {
		return provinceArray;
	}

	public void setProvinceArray(ArrayList<Province> provinceArray) {
		this.provinceArray = provinceArray;
	}
}
