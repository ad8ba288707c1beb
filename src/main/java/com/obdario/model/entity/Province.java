/*
 * Serializable province record: a name, its city names and a three-level switch, each with a
 * setter and a getter.
 */
package com.obdario.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Province implements Serializable{
	
	private static final long serialVersionUID = 3740032384407353656L;

	private ArrayList<String> cityArray = new ArrayList<String>();
	
	private boolean isThreeLevel = false;
	
	private String name = "";

	/**
	 * A null list is ignored, so cityArray, which starts as an empty list, is never null.
	 */
	public void setCityArray(ArrayList<String> cs) {
		if(cs!=null)
			cityArray = cs;
	}
	
	/**
	 * Returns the held list, not a copy, so a caller's edits change this province.
	 */
	public ArrayList<String> getCityArray() {
		return cityArray;
	}
	
	public void setProvince(String n) {
		name = n;
	}
	
	public String getProvince() {
		return name;
	}

	public void setThreeLevelEnable(boolean b) {
		isThreeLevel = b;
	}
	
	public boolean isThreeLevelEnable() {
		return isThreeLevel;
	}
	
}
