/*
 * Mutable, serializable record of one user in a guard relation, which UserGuardDao maps column by
 * column to and from tab_user_guard.
 */
package com.obdario.user.model;

import java.io.Serializable;

/**
 * 守护关系里的用户(表tab_user_guard)
 */
public class UserGuardInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts as "", so a getter returns null only after a setter was given null, for
	 * example from a NULL column in the cursor.
	 */
	private String userid = "";
	private String avatar = "";
	private String username = "";
	private String nickname = "";
	/**
	 * Only a getter exists, so the field keeps "" unless set through serialization.
	 */
	private String gender = "";
	private String friendly = "";
	private String is_angel = "";

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getFriendly() {
		return friendly;
	}

	public void setFriendly(String friendly) {
		this.friendly = friendly;
	}

	public String getIs_angel() {
		return is_angel;
	}

	public void setIs_angel(String is_angel) {
		this.is_angel = is_angel;
	}
}
