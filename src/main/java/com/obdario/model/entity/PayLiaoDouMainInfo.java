/*
 * Public-field holder for one paid offer: amount, colours, texts, image URL and pay modes, with an
 * inner privilege record.
 */
package com.obdario.model.entity;

import java.util.ArrayList;

public class PayLiaoDouMainInfo {

	public long m_id ;
	public int m_titleNameColor;
	public int m_huodongColor;
	public double m_money;
	public String m_ImagePathUrl;
	public String m_titleName;
	public String m_huodongName;
	public String m_privilege_Liaodou_text;
	public String m_info;
	public String m_paymodes;
	
	
	/**
	 * Non-static inner class, so creating one needs an enclosing PayLiaoDouMainInfo instance.
	 */
	public class PayPrivilegeInfo{
		
		public String m_pageval;
		public String m_privilege_des;
		public String m_privilege_image_url;
		public ArrayList<PayLiaoDouMainInfo> m_privilegeList;
	}
	
	
}
