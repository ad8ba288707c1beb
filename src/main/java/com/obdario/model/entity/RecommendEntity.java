/*
 * Serializable, read-only record of a recommended user's id, nickname and avatar address, each
 * empty by default.
 */
package com.obdario.model.entity;

import java.io.Serializable;

/**
 * 推荐的用户
 */
public class RecommendEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userid = "";
	private String nickname = "";
	private String avatar = "";

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}
}
