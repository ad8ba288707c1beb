/*
 * Pairs a name with a list of medals; the constructor keeps the given list itself rather than a
 * copy, so later changes to that list show through getMedalList.
 */
package com.obdario.more.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个用户的勋章(name为用户昵称)
 */
public class MedalList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name = "";
	private List<MedalEntity> medalList = new ArrayList<MedalEntity>();

	public MedalList(String name, List<MedalEntity> medalList) {
		this.name = name;
		this.medalList = medalList;
	}

	public String getName() {
		return name;
	}

	public List<MedalEntity> getMedalList() {
		return medalList;
	}
}
