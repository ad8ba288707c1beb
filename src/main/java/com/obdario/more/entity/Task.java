/*
 * Task row whose status is the only field with a setter, so a caller can change a task's state
 * locally; goldcoin is kept as a string.
 */
package com.obdario.more.entity;

/**
 * 每日或新手任务, status: 1可领取 2未完成 3已领取
 */
public class Task {
	private String tid = "";
	private String name = "";
	private String goldcoin = "";
	private String status = "";
	private String go_to = "";

	public String getTid() {
		return tid;
	}

	public String getName() {
		return name;
	}

	public String getGoldcoin() {
		return goldcoin;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGo_to() {
		return go_to;
	}
}
