/*
 * Photo album entry built on the network image base. It holds the owner nickname, local save path,
 * description, like and dislike counts, and the paid-unlock strings status, price, praise flag and
 * unlock count.
 */
package com.obdario.model.entity;

import com.obdario.model.net.entry.NetWorkImageInfoBase;

public class UserAlbumInfo extends NetWorkImageInfoBase {

	private static final long serialVersionUID = 1L;

	/**
	 * 昵称
	 */
	public String m_ailiaoName = null;

	/**
	 * 本地存储地址
	 */
	public String m_saveName = null;

	/**
	 * 描述字符串
	 */
	public String m_desc = null;

	/**
	 * 喜欢数
	 */
	public long m_praiseCount = 0;

	/**
	 * 不喜欢数
	 */
	public long m_treadCount = 0;

	/**
	 * 是否喜欢此照片
	 */
	public long m_myPraiseCount = 0;

	/**
	 * 是否不喜欢
	 */
	public long m_myTreadCount = 0;
	/**
	 * 1:喜欢2:不喜欢
	 */
	public int m_ord = 0;
	public int m_type = 0;

	/**
	 * 0:免费;1:钻石
	 */
	public String status = "";
	/**
	 * 单位:钻石
	 */
	public String price = "";
	/**
	 * 1:是;0:否
	 */
	public String is_praise = "";
	/**
	 * 已解锁的人数
	 */
	public String unlock_times = "";

	public UserAlbumInfo() {
		super();
	}

	/**
	 * phone_num goes to the nickname field, custom_photo to the save path and all_praise_num to
	 * the like count; every other field keeps its default.
	 */
	public UserAlbumInfo(String phone_num, String custom_photo,
			long all_praise_num) {
		super();
		this.m_ailiaoName = phone_num;
		this.m_saveName = custom_photo;
		this.m_praiseCount = all_praise_num;
	}

}
