/*
 * Plain mutable holder for one chat partner's input mode and draft; UserBehaviorDao fills it from
 * and writes it to the UserBehavior table.
 */
package com.obdario.user.model;

/**
 * 对某个聊天对象的输入习惯和草稿(表UserBehavior)
 */
public class UserBehavior {

	/**
	 * The key of the row; UserBehaviorDao matches on it both when reading and when replacing.
	 */
	private String toUserId;
	/** 输入方式 */
	private int inputWay;
	/** 草稿 */
	private String draft;

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public int getInputWay() {
		return inputWay;
	}

	public void setInputWay(int inputWay) {
		this.inputWay = inputWay;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}
}
