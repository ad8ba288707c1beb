/*
 * Serializable record of a visitor's profile fields and visit time, all kept as strings that
 * default to empty. Only the voice signature has a setter, so it is the one field a caller can
 * replace after the object is built.
 */
package com.obdario.model.entity;

import java.io.Serializable;

/**
 * 访客记录里的用户
 */
public class VisitorEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userid = "";
	private String nickname = "";
	private String avatar = "";
	private String gender = "";
	private String age = "";
	private String avatar_verify = "";
	private String signsound = "";
	private String signsoundtime = "";
	private String dateline = "";

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}

	public String getAvatar_verify() {
		return avatar_verify;
	}

	public String getSignsound() {
		return signsound;
	}

	public void setSignsound(String signsound) {
		this.signsound = signsound;
	}

	public String getSignsoundtime() {
		return signsoundtime;
	}

	public String getDateline() {
		return dateline;
	}
}
