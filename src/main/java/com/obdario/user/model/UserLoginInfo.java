/*
 * Holds one login's user record together with the outcome the server gave for it. errno and
 * content carry the result code and the server's message, while the private fields carry account
 * and profile values through plain accessors.
 */
package com.obdario.user.model;

/**
 * 登录用户的信息(表tab_user_login)和登录结果
 */
public class UserLoginInfo {
	/** 登录结果: 0成功, 305密码错误, 312未注册, 612账号异常 */
	public int errno = -1;
	/** 登录手机号 */
	private String loginUserName;
	/** 国家区号, 如0086 */
	private String userCountry;
	private String userPassword;
	private String token;
	private String userid;
	/** "1"资料未完善 */
	private String isblank;
	private String gender;
	private String avatar;
	private String userloginTime;
	/** 服务器的提示 */
	private String content;

	public int getErrno() {
		return errno;
	}

	public String getLoginUserName() {
		return loginUserName;
	}

	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}

	public String getUserCountry() {
		return userCountry;
	}

	public void setUserCountry(String userCountry) {
		this.userCountry = userCountry;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIsblank() {
		return isblank;
	}

	public void setIsblank(String isblank) {
		this.isblank = isblank;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUserloginTime() {
		return userloginTime;
	}

	public void setUserloginTime(String userloginTime) {
		this.userloginTime = userloginTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
