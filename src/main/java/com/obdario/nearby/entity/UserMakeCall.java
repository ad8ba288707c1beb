/*
 * Gson-filled intimacy threshold for calling. status defaults to "0" and content to "" when the
 * server omits them.
 */
package com.obdario.nearby.entity;

import java.io.Serializable;

/**
 * 打电话需要的亲密度: status为亲密度门槛, content为不够时的提示
 */
public class UserMakeCall implements Serializable {
	private static final long serialVersionUID = 1L;

	private String status = "0";
	private String content = "";

	public String getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}
}
